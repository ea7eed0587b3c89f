// Stand-in for Firebase Auth (not served here): signs in with the code texted for that id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        PhoneAuthCredential sent = PhoneAuthProvider.SENT.get(credential.verificationId);
        if (sent == null || !sent.smsCode.equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid"));
        }
        // The same number always signs in as the same user.
        String uid = UUID.nameUUIDFromBytes(sent.phoneNumber.getBytes()).toString();
        FirebaseUser user = new FirebaseUser(uid);
        return Tasks.forResult(() -> user);
    }
}
