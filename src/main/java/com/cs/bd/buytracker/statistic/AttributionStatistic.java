/*
 * Records attribution and upgrade-user events only as debug log lines that include the app's
 * package name. The status is logged exactly as given, with no mapping.
 */
package com.cs.bd.buytracker.statistic;

import android.content.Context;

import com.cs.bd.buytracker.util.LogUtils;

/** Attribution statistics, written to the SDK log. */
public class AttributionStatistic {

    public static void uploadUpgradeUser(Context context) {
        LogUtils.d("statistic: upgrade user, pkg=" + context.getPackageName());
    }

    /** status -1 success, 1 failure reported by the server, 3 no user info (organic). */
    public static void uploadAttribution(Context context, int status) {
        LogUtils.d("statistic: attribution, pkg=" + context.getPackageName() + ", status=" + status);
    }
}
