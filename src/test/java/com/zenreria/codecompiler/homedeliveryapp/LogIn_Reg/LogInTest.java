/*
 * Drives the LogIn activity under Robolectric through its number, code and registration steps and
 * checks what each step shows, stores and refuses. The phone-auth provider used here logs each
 * code under the tag PhoneAuthProvider and posts its callbacks, like the database reads, to the
 * main looper. So the helpers read the code back from ShadowLog and idle the looper after each
 * action before anything is asserted. Preference files and the USER record are read back to check
 * what sign-in wrote.
 */
package com.zenreria.codecompiler.homedeliveryapp.LogIn_Reg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenreria.codecompiler.homedeliveryapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Each test starts from the fresh activity that start() builds, and helpers find views by id.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    /**
     * Must match the toast in Network.networkNotPresent character for character, since
     * assertEquals compares them.
     */
    private static final String NO_NETWORK = "ইন্টারনেট সংযোগ নেই, অনুগ্রহ করে সংযোগ চালু করুন|";
    private static final String WRONG_CODE = "কোডটি সঠিক নয়";
    /**
     * Toast for a resend pressed before the sixty-second wait has run out.
     */
    private static final String WAIT = "অনুগ্রহ করে কিছুক্ষণ অপেক্ষা করুন";
    private LogIn logIn;

    @Before
    public void start() {
        // setup() creates, starts and resumes the activity; the registered-user test calls start()
        // again to reopen the screen.
        logIn = Robolectric.buildActivity(LogIn.class).setup().get();
    }

    @Test
    public void startsAtTheNumberStep() {
        assertTrue(shown(R.id.layMobile_logIn));
        assertFalse(shown(R.id.layOTP_logIn) || shown(R.id.layRegistration_logIn));
    }

    @Test
    public void getOTPTextsACodeToTheNumberAndShowsTheCodeStep() {
        // The log line ends in the six-digit code, so a match proves a code was sent; the screen
        // shows the number with the +88 prefix added.
        assertTrue(askCode("01712345678").matches("\\d{6}"));
        assertFalse(shown(R.id.layMobile_logIn));
        assertTrue(shown(R.id.layOTP_logIn));
        assertTrue(((TextView) logIn.findViewById(R.id.tvUserNumber)).getText().toString().contains("+8801712345678"));
    }

    @Test
    public void getOTPRefusesAWrongNumberOrNoNetwork() {
        // Ten digits are refused with an error on the number field.
        askCode("0171234567");
        assertEquals("অনুগ্রহ করে সঠিক নম্বর দিন", error(R.id.et_logIn_userId));
        // Eleven characters get past the field, but the letter fails the provider's \+\d+ check,
        // and that failure ends in this toast.
        askCode("0171234567a");
        assertEquals("সাময়িক সমস্যার জন্য দুঃখিত, একটু পরে আবার চেষ্টা করুন|", toast());
        noNetwork();
        askCode("01712345678");
        assertEquals(NO_NETWORK, toast());
        assertTrue(shown(R.id.layMobile_logIn));
    }

    @Test
    public void theTextedCodeSignsInANewUserToRegistration() {
        String code = askCode("01811111111");
        // Picks a code that can never equal the sent one: 000000, or 111111 when the sent code is
        // 000000.
        type(code.equals("000000") ? "111111" : "000000");
        assertEquals(WRONG_CODE, toast());
        assertTrue(shown(R.id.layOTP_logIn));
        // A number not yet registered moves on to registration once the right code is typed.
        type(code);
        assertFalse(shown(R.id.layOTP_logIn));
        assertTrue(shown(R.id.layRegistration_logIn));
    }

    @Test
    public void registerStoresTheUserAndSignsIn() {
        type(askCode("01922222222"));
        register("রহিম", "ঢাকা");
        // The UID saved in the Login file keys the USER record read below.
        String uid = login().getString("UID", null);
        assertEquals("+8801922222222 রহিম ঢাকা", login().getString("Mobile", null) + " "
                + login().getString("Name", null) + " " + login().getString("Address", null));
        // The flag is read from LoginStatus, the file SharedPreferenceConfig writes, and defaults
        // to false when missing.
        assertTrue(logIn.getSharedPreferences("LoginStatus", Context.MODE_PRIVATE).getBoolean("status", false));
        DataSnapshot[] user = new DataSnapshot[1];
        // The read is answered by a post to the main looper, so user[0] stays null until the idle
        // below runs.
        FirebaseDatabase.getInstance().getReference().child("USER").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                user[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(getMainLooper()).idle();
        // The record must hold userName, address, number and uID with the same values as the
        // preferences.
        assertEquals("রহিম ঢাকা +8801922222222 " + uid, user[0].child("userName").getValue() + " "
                + user[0].child("address").getValue() + " " + user[0].child("number").getValue() + " "
                + user[0].child("uID").getValue());
        assertTrue(logIn.isFinishing());
    }

    @Test
    public void registerRefusesAMissingNameOrAddressOrNoNetwork() {
        type(askCode("01533333333"));
        // Each missing field sets its own error, and the other field is filled so only one check
        // can fail.
        register("", "ঢাকা");
        assertEquals("আপনার নাম লিখুন", error(R.id.et_logIn_name));
        register("করিম", "");
        assertEquals("আপনার ঠিকানা লিখুন", error(R.id.et_logIn_address));
        noNetwork();
        register("করিম", "ঢাকা");
        assertEquals(NO_NETWORK, toast());
        // With no network nothing is saved and the screen stays open.
        assertNull(login().getString("UID", null));
        assertFalse(logIn.isFinishing());
    }

    @Test
    public void aRegisteredUserSignsInAgainWithoutRegistering() {
        type(askCode("01644444444"));
        register("সালমা", "খুলনা");
        // Clears the saved profile, so the values asserted below have to be written again by this
        // sign-in rather than left over.
        login().edit().clear().commit();
        // Reopens the screen; the same number signs in as the same uid because the auth provider
        // derives the uid from the phone number.
        start();
        type(askCode("01644444444"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shown(R.id.layRegistration_logIn));
        assertEquals("+8801644444444 সালমা খুলনা", login().getString("Mobile", null) + " "
                + login().getString("Name", null) + " " + login().getString("Address", null));
        assertTrue(logIn.isFinishing());
    }

    @Test
    public void otpBackWaitsSixtySecondsThenTextsANewCode() {
        String first = askCode("01355555555");
        // Resend is the last view of the code step, so click() on layOTP_logIn presses it.
        click(R.id.layOTP_logIn);
        assertEquals(WAIT, toast());
        // Sixty seconds of looper time let the wait run out, so the next press texts a new code.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(R.id.layOTP_logIn);
        String second = sentCode();
        // A press right after the new code is refused again and logs nothing, so sentCode() still
        // returns the same code.
        click(R.id.layOTP_logIn);
        assertEquals(WAIT, toast());
        assertEquals(second, sentCode());
        // Codes are random and repeat about once in a million sends; only when they differ can the
        // first be shown to fail after a resend.
        if (!first.equals(second)) {
            type(first);
            assertEquals(WRONG_CODE, toast());
        }
        type(second);
        assertTrue(shown(R.id.layRegistration_logIn));
    }

    @Test
    public void backAsksBeforeLeavingTheCodeStep() {
        askCode("01766666666");
        // On the code step, back opens a confirmation dialog instead of leaving.
        logIn.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("আপনি কি নিশ্চিত?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button closes the dialog and keeps the activity open; the neutral one,
        // pressed next, finishes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing() || logIn.isFinishing());
        logIn.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(logIn.isFinishing());
    }

    @Test
    public void backAtTheNumberStepLeavesAtOnce() {
        // On the number step back needs no dialog and finishes at once.
        logIn.onBackPressed();
        assertTrue(logIn.isFinishing());
    }

    /** Types the number and presses the code button; returns the last code texted. */
    private String askCode(String number) {
        ((EditText) logIn.findViewById(R.id.et_logIn_userId)).setText(number);
        click(R.id.layMobile_logIn);
        return sentCode();
    }

    private String sentCode() {
        // Reads the latest line under the provider's tag, such as "SMS to +8801712345678: 042917",
        // and keeps its last six characters, 042917; with no line it returns "".
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = sms.isEmpty() ? "" : sms.get(sms.size() - 1).msg;
        // Math.max stops substring from getting a negative start when the message is shorter than
        // six characters, as the empty one is.
        return msg.substring(Math.max(0, msg.length() - 6));
    }

    private void type(String code) {
        ((EditText) logIn.findViewById(R.id.pinview)).setText(code);
        // Idling runs the posted sign-in result, so asserts after type() see its toast or step
        // change.
        shadowOf(getMainLooper()).idle();
    }

    private void register(String name, String address) {
        ((EditText) logIn.findViewById(R.id.et_logIn_name)).setText(name);
        ((EditText) logIn.findViewById(R.id.et_logIn_address)).setText(address);
        click(R.id.layRegistration_logIn);
        // Advances the looper 500 ms past the press so posted and briefly delayed tasks have run
        // before asserting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Presses the button of a step: the last view of its layout. */
    private void click(int step) {
        LinearLayout layout = logIn.findViewById(step);
        // Relies on each step's button being the last child of its layout, and every test that
        // uses click() depends on that order.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return logIn.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private CharSequence error(int id) {
        return ((EditText) logIn.findViewById(id)).getError();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private SharedPreferences login() {
        // Login holds the profile (UID, Mobile, Name, Address), apart from the LoginStatus flag
        // file.
        return logIn.getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    private void noNetwork() {
        // A null active network makes Network.isNetworkAvailable return false for the rest of the
        // test.
        shadowOf((ConnectivityManager) logIn.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
