/*
 * Writes debug and warning lines under the BuyTracker tag, with no level check of its own.
 */
package com.cs.bd.buytracker.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "BuyTracker";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
