// Stand-in for Firebase Auth (not served here): a verification id, its code and number.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId, smsCode, phoneNumber;

    PhoneAuthCredential(String verificationId, String smsCode, String phoneNumber) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
        this.phoneNumber = phoneNumber;
    }
}
