/*
 * Reports whether the device's active network exists and is available, using the system
 * ConnectivityManager.
 */
package com.talnorex.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class JudgeNetWorkState {

    public static boolean isConn(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns null, which is reported as not connected.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

}
