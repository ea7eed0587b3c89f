/*
 * Wraps one ProgressDialog with a fixed Bengali wait message, and show and dismiss act on that
 * same dialog.
 */
package com.zenreria.codecompiler.homedeliveryapp.Global_Method;

import android.app.ProgressDialog;
import android.content.Context;

public class Progress {

    private final ProgressDialog progressDialog;

    public Progress(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("অনুগ্রহ করে অপেক্ষা করুন...");
        // Back and outside taps cannot close it, so only dismiss() removes it.
        progressDialog.setCancelable(false);
    }

    public void show() {
        progressDialog.show();
    }

    public void dismiss() {
        progressDialog.dismiss();
    }
}
