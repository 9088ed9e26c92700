/*
 * Opens the same private "buyTrackerLocalConfigs" file as BuyTrackerPrefs, but through
 * SharedPrefsHelper rather than Context directly; the context comes from the BuyTrackerImpl
 * singleton, so that must be set up first.
 */
package com.cs.bd.buytracker.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.buytracker.BuyTrackerImpl;
import com.cs.bd.commerce.util.io.prefs.SharedPrefsHelper;

public class SafePrefs {

    // Name-Prefs-File
    private static final String PREFS_NAME = "buyTrackerLocalConfigs";

    public static SharedPreferences getPrefs() {
        return openPrefs(BuyTrackerImpl.getInstance().getContext(), PREFS_NAME);
    }

    private static SharedPreferences openPrefs(Context context, String name) {
        return SharedPrefsHelper.getSharedPreferences(context, name, Context.MODE_PRIVATE);
    }
}
