/*
 * Logs a user-info record at debug level. When full is true, the line also carries the device IMEI
 * from ImeiProvider; otherwise that value is empty.
 */
package com.cs.bd.buytracker.statistic;

import android.content.Context;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.buytracker.util.ImeiProvider;
import com.cs.bd.buytracker.util.LogUtils;

/** User-info statistic, written to the SDK log; only a full upload carries the IMEI. */
public class UserInfoStatistic {

    public static void upload(Context context, UserInfo userInfo, boolean full) {
        String imei = full ? ImeiProvider.getImei(context) : "";
        LogUtils.d("statistic: user info " + userInfo + ", full=" + full + ", imei=" + imei);
    }
}
