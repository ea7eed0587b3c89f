/*
 * Runs a three-step phone sign-in screen. The user enters a mobile number, receives an SMS code
 * through Firebase phone auth, and types it into a six-digit pin field. A successful credential
 * sign-in yields a user ID, which is looked up under the USER node of the Realtime Database. An
 * existing record is read; a missing one reveals the registration panel, whose submit writes a new
 * record. Both paths end in signInUser, which saves the profile to the "Login" shared preferences,
 * records login status and finishes the activity. The fields number, SentCode and UID carry state
 * between the asynchronous steps, so getOTP must run before verifyUser, and sign-in must succeed
 * before register.
 */
package com.zenreria.codecompiler.homedeliveryapp.LogIn_Reg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenreria.codecompiler.homedeliveryapp.Global_Method.HideKeyBoard;
import com.zenreria.codecompiler.homedeliveryapp.Global_Method.Network;
import com.zenreria.codecompiler.homedeliveryapp.Global_Method.Progress;
import com.zenreria.codecompiler.homedeliveryapp.Global_Method.SharedPreferenceConfig;
import com.zenreria.codecompiler.homedeliveryapp.R;

import java.util.concurrent.TimeUnit;

/**
 * Only one of the three layouts is meant to be visible at a time, and each step switches between
 * them. onBackPressed reads the mobile layout's visibility to tell whether the flow has started.
 */
public class LogIn extends AppCompatActivity {

    LinearLayout layMobile, layOTP, layRegistration;
    PinView pinView;
    /**
     * number is set by getOTP and reused for resending and for saving the profile; UID is set only
     * after a successful credential sign-in.
     */
    String otp, number, name, address, UID;
    EditText etMobile, etName, etAddress;
    TextView tvUserNumber;
    Progress progress;
    /**
     * Holds the verification ID from onCodeSent; it stays null until a code has been sent, and
     * verifyUser pairs it with the typed code.
     */
    String SentCode;
    /**
     * Stays false until 60 seconds after a code is sent, and gates the resend in otpBack.
     */
    boolean timer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        /*Initiating the Views*/
        layMobile = findViewById(R.id.layMobile_logIn);
        layOTP = findViewById(R.id.layOTP_logIn);
        layRegistration = findViewById(R.id.layRegistration_logIn);
        pinView = findViewById(R.id.pinview);
        etMobile = findViewById(R.id.et_logIn_userId);
        etName = findViewById(R.id.et_logIn_name);
        etAddress = findViewById(R.id.et_logIn_address);
        tvUserNumber = findViewById(R.id.tvUserNumber);
        progress = new Progress(LogIn.this);
        // There is no verify button: typing the sixth character starts verification directly.
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches exactly six characters, so deleting one
                // character and retyping it verifies again.
                if (s.length() == 6){
                    otp = s.toString();
                    HideKeyBoard.hideKeyboard(LogIn.this);
                    verifyUser(otp);
                }

            }
        });
    }

    /*******************Generating the OTP************************/
    public void getOTP(View v) {
        progress.show();
        HideKeyBoard.hideKeyboard(LogIn.this);
        etMobile.setError(null);
        // The check is on length only: an 11-character entry such as 01712345678 becomes
        // +8801712345678, which is 14 characters and passes.
        number = "+88" + etMobile.getText().toString();
        if (number.length() == 14) {
            if (Network.isNetworkAvailable(LogIn.this)) {
                // The progress dialog stays visible here; a callback in mCallbacks dismisses it.
                sendOTP(number);
            } else {
                Network.networkNotPresent(LogIn.this);
                progress.dismiss();
            }
        } else {
            etMobile.setError("অনুগ্রহ করে সঠিক নম্বর দিন");
            progress.dismiss();
        }
    }

    private void sendOTP(String phoneNumber) {
        // Uses a 60-second timeout. Passing the activity ties the callbacks to this screen.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                LogIn.this,
                mCallbacks);
    }


    /**
     * Receives the three outcomes of a send: automatic completion, failure, or a code sent that
     * the user must type.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            /*Verified without the user entering the code; sign in directly.*/
            signInWithPhoneAuthCredential(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Other exception types show no toast but still close the progress dialog.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(LogIn.this, "সাময়িক সমস্যার জন্য দুঃখিত, একটু পরে আবার চেষ্টা করুন|", Toast.LENGTH_SHORT).show();
            } else if (e instanceof FirebaseTooManyRequestsException) {
                Toast.makeText(LogIn.this, "অনেকবার চেষ্টা করা হয়েছে, একটু পরে আবার চেষ্টা করুন|", Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();
        }

        @Override
        public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
            // Kept for verifyUser, which builds the credential from this ID and the typed code.
            SentCode = verificationId;
            /******************************Setting the UI*********************************/
            layMobile.setVisibility(View.GONE);
            layOTP.setVisibility(View.VISIBLE);
            progress.dismiss();
            tvUserNumber.setText("আপনার প্রদত্ত "+number+" নম্বরে একটি কোড পাঠানো হয়েছে, সেটি নিম্নোক্ত ঘরে প্রবেশ করুন|");
            layRegistration.setVisibility(View.GONE);
            // Reset to false on every send, so a resend restarts the full wait before another is
            // allowed.
            timer = false;
            // 60000 ms matches the 60-second timeout given to verifyPhoneNumber, after which
            // resending is enabled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    timer = true;
                }
            }, 60000);

        }
    };

    /*******************Verifying the OTP************************/
    private void verifyUser(String otp){
        // Combines the stored verification ID with the six typed digits.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(SentCode, otp);
        signInWithPhoneAuthCredential(credential);
        progress.show();
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(LogIn.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, check whether the user is already registered
                            FirebaseUser user = task.getResult().getUser();
                            // Stored in the field so that register can later create the record
                            // under the same key.
                            UID = user.getUid();
                            checkIfUserExists(UID);
                        } else {
                            // Sign in failed, display a message

                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                Toast.makeText(LogIn.this, "কোডটি সঠিক নয়", Toast.LENGTH_SHORT).show();
                            }
                            progress.dismiss();
                        }
                    }
                });
    }
    /******************Checking whether the user exists********after a successful verification******************/
    private void checkIfUserExists(String uID) {
        DatabaseReference dref = FirebaseDatabase.getInstance().getReference();
        dref.child("USER")
                .child(uID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // An existing record supplies the name and address; the mobile number
                        // comes from the field set in getOTP.
                        if (dataSnapshot.exists()){
                            //The user exists: read the name and address, then sign in
                            name = dataSnapshot.child("userName").getValue().toString();
                            address = dataSnapshot.child("address").getValue().toString();
                            signInUser(name, number, UID);
                        } else {
                            //Otherwise, show the registration UI
                            layRegistration.setVisibility(View.VISIBLE);
                            layOTP.setVisibility(View.GONE);
                            layMobile.setVisibility(View.GONE);
                            progress.dismiss();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // The toast shows the string form of the database error.
                        Toast.makeText(LogIn.this, ""+databaseError, Toast.LENGTH_LONG).show();
                        progress.dismiss();
                    }
                });
    }

    private void signInUser(String name, String number, String uID) {
        // Saves the keys Mobile, Name, UID and Address. Address is read from the field, not from a
        // parameter.
        SharedPreferences sharedPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Mobile", number);
        editor.putString("Name", name);
        editor.putString("UID", uID);
        editor.putString("Address", address);
        // apply writes in the background without blocking the UI thread.
        editor.apply();
        SharedPreferenceConfig preferenceConfig = new SharedPreferenceConfig(LogIn.this);
        preferenceConfig.writeLoginStatus(true);
        // Waits 500 ms before closing the progress dialog and finishing the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                finish();
            }
        },500);
    }

    private void createUser(String userName, String userAddress, String mobile, String UID) {
        DatabaseReference dfref = FirebaseDatabase.getInstance().getReference();
        // The record is keyed by UID and uses the same child names (userName, address) that
        // checkIfUserExists reads. It also stores number and uID.
        DatabaseReference newRef = dfref.child("USER").child(UID);
        newRef.child("userName").setValue(userName);
        newRef.child("address").setValue(userAddress);
        newRef.child("number").setValue(mobile);
        newRef.child("uID").setValue(UID);
        // The writes above are not awaited: signInUser runs at once, whatever their outcome.
        signInUser(userName, mobile, UID);
    }

    public void otpBack(View v) {
        // Resends to the number kept from getOTP, but only once the 60-second wait set in
        // onCodeSent has passed.
        if (timer) {
            sendOTP(number);
        }else {
            Toast.makeText(this, "অনুগ্রহ করে কিছুক্ষণ অপেক্ষা করুন", Toast.LENGTH_SHORT).show();
        }
    }

    public void register(View v) {
        progress.show();
        etName.setError(null);
        etAddress.setError(null);
        name = etName.getText().toString();
        address = etAddress.getText().toString();
        // The name is checked first, so only the first empty field is flagged per attempt.
        if (name.isEmpty()) {
            etName.setError("আপনার নাম লিখুন");
            progress.dismiss();
        }else if(address.isEmpty()){
            etAddress.setError("আপনার ঠিকানা লিখুন");
            progress.dismiss();
        }else {
            if(Network.isNetworkAvailable(LogIn.this)){
                // Relies on number from getOTP and UID from the completed sign-in.
                createUser(name, address, number, UID);
            }else {
                Network.networkNotPresent(LogIn.this);
                progress.dismiss();
            }
        }
        HideKeyBoard.hideKeyboard(LogIn.this);
    }

    @Override
    public void onBackPressed() {
        // A hidden mobile layout means the user is at the OTP or registration step, so leaving
        // asks for confirmation first.
        if (layMobile.getVisibility() == View.GONE){
            AlertDialog alertDialog = new AlertDialog.Builder(LogIn.this).create();
            // Not cancelable, so the user must choose one of the two buttons.
            alertDialog.setCancelable(false);
            alertDialog.setTitle("আপনি কি নিশ্চিত?");
            alertDialog.setMessage("এখন ফিরে গেলে রেজিস্ট্রেশন পুনরায় প্রথম থেকে শুরু করতে হবে|");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "রেজিস্ট্রেশন শেষ করুন", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button only closes the dialog, keeping the user on the current
                    // step.
                    dialog.dismiss();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "ফিরে চলুন", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The neutral button runs the default back behavior, which leaves this screen.
                    LogIn.super.onBackPressed();
                }
            });
            alertDialog.show();
        }else {
            super.onBackPressed();
        }

    }
}
