/*
 * Reads the device IMEI through TelephonyManager and always answers with a string. The string is
 * empty when the phone-state permission is missing, when there is no telephony service, or when
 * the call fails.
 */
package com.cs.bd.buytracker.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class ImeiProvider {

    /** The device IMEI, or "" without the phone-state permission or a phone. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // On Android 10 and later, getDeviceId throws SecurityException for ordinary apps even
            // with the permission, and that case ends up here.
            return "";
        }
    }
}
