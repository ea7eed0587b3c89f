/*
 * Reports connectivity from the ConnectivityManager's active network and shows the long toast that
 * LogInTest matches as NO_NETWORK when a caller finds none.
 */
package com.zenreria.codecompiler.homedeliveryapp.Global_Method;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Network {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void networkNotPresent(Context context) {
        Toast.makeText(context, "ইন্টারনেট সংযোগ নেই, অনুগ্রহ করে সংযোগ চালু করুন|", Toast.LENGTH_LONG).show();
    }
}
