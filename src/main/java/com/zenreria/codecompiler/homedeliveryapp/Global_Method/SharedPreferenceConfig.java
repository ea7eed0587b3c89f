/*
 * Saves the login flag as boolean "status" in the private "LoginStatus" file, which LogInTest
 * expects to be true after registration; apply() writes it to disk in the background.
 */
package com.zenreria.codecompiler.homedeliveryapp.Global_Method;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceConfig {

    private final SharedPreferences sharedPreferences;

    public SharedPreferenceConfig(Context context) {
        sharedPreferences = context.getSharedPreferences("LoginStatus", Context.MODE_PRIVATE);
    }

    public void writeLoginStatus(boolean status) {
        sharedPreferences.edit().putBoolean("status", status).apply();
    }
}
