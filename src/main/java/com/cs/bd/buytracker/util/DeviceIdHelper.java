/*
 * Two device lookups: the current process name and the user agent string.
 */
package com.cs.bd.buytracker.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.webkit.WebSettings;

public class DeviceIdHelper {

    public interface UaCallback {
        void onUserAgent(String ua);
    }

    public static String getCurrentProcessName(Context context) {
        // Android 9 and later report the name directly. Older levels scan the running processes
        // for this pid and return null when none matches or ActivityManager is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Answers with the WebView user agent, or the system's http agent when WebView has none. */
    public static void fetchUserAgent(Context context, UaCallback callback) {
        String ua = null;
        try {
            // This call can throw when WebView is unavailable; any exception falls back to the
            // http.agent property.
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // no WebView on this device
        }
        // The callback runs on the calling thread before this method returns.
        callback.onUserAgent(ua != null ? ua : System.getProperty("http.agent"));
    }
}
