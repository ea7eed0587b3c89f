// Stand-in for Firebase Auth (not served here): texts a random code to the Android log.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    /** The codes texted, under their verification ids. */
    static final Map<String, PhoneAuthCredential> SENT = new ConcurrentHashMap<>();
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Random RANDOM = new Random();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!phoneNumber.matches("\\+\\d+")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("Invalid phone number: " + phoneNumber)));
            return;
        }
        String id = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        SENT.put(id, new PhoneAuthCredential(id, code, phoneNumber));
        // Unlike Firebase, which texts the code to the phone, this stub writes it to the Android
        // log, and it ignores timeout, unit and activity.
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code);
        main.post(() -> callbacks.onCodeSent(id, new ForceResendingToken()));
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
