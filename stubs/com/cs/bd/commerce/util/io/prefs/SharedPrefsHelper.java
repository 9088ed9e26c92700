// Stand-in for the commerce SDK's SharedPrefsHelper: hands on to Android's SharedPreferences.
package com.cs.bd.commerce.util.io.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
