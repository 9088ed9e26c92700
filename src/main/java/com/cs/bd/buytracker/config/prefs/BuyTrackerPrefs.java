/*
 * Opens the private "buyTrackerLocalConfigs" preference file directly through Context, using the
 * context held by the BuyTrackerImpl singleton, which must be set up before the first call.
 */
package com.cs.bd.buytracker.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.buytracker.BuyTrackerImpl;

public class BuyTrackerPrefs {

    // Name-Prefs-File
    private static final String PREFS_NAME = "buyTrackerLocalConfigs";

    public static SharedPreferences getPrefs() {
        return openPrefs(BuyTrackerImpl.getInstance().getContext(), PREFS_NAME);
    }

    private static SharedPreferences openPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
