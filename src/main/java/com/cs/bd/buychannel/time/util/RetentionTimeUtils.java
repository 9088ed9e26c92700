/*
 * Computes local-midnight boundaries for the day-2 retention check and parses a channel-info JSON
 * string into a BuyChannelInfo. Each date method truncates a timestamp to its calendar date by
 * formatting it as yyyyMMdd and parsing that text back, so results follow the default time zone.
 */
package com.cs.bd.buychannel.time.util;

import android.text.TextUtils;

import com.cs.bd.buychannel.time.model.BuyChannelInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used by BuyTrackerImpl for the day-2 retention. Dates are taken in the device's local time zone because
 * SimpleDateFormat uses the default zone.
 */
@Deprecated
public class RetentionTimeUtils {


    // 返回所在日期之后第二天0点的时间戳
    public static long getNextDayStart(long from) {
        // From 15:00 on day D, getDayStart gives D+1 00:00, so this returns D+2 00:00.
        return getDayStart(from) + 24 * 60 * 60 * 1000;
    }

    public static boolean isWithinNextDay(long from) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String format = sf.format(new Date(from));
        try {
            // For any from on day D, this returns true only while now is between D+1 00:00 and D+2
            // 00:00, both ends included.
            long time = sf.parse(format).getTime();
            // 加一天的时间
            long startTime = time + (24 * 60 * 60 * 1000);
            // 再加一天
            long endTime = startTime + (24 * 60 * 60 * 1000);

            // 获取当前时间的时间戳
            long currentTime = new Date().getTime();
            return currentTime >= startTime && currentTime <= endTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static BuyChannelInfo parseChannelInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            BuyChannelInfo info = new BuyChannelInfo();
            // The first four keys are required: a missing one throws JSONException, and the method
            // then returns null. The last three fall back to empty strings.
            info.setChannelFrom(jsonObject.getString("channelFrom"));
            info.setBuyChannel(jsonObject.getString("buyChannel"));
            info.setFirstUserType(jsonObject.getString("firstUserType"));
            // A non-numeric userType throws NumberFormatException, which this method does not
            // catch.
            info.setUserType(Integer.parseInt(jsonObject.getString("userType")));
            // An absent key yields "", which parses to false.
            info.setSuccessCheck(Boolean.parseBoolean(jsonObject.optString("isSuccessCheck")));
            info.setCampaign(jsonObject.optString("campaign"));
            info.setCampaignId(jsonObject.optString("campaignId"));
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 返回所在日期次日0点的时间戳
    public static long getDayStart(long birthTime) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");

        // 使用 SimpleDateFormat 格式化日期
        String formattedDate = sf.format(new Date(birthTime));

        long time;
        // 将日期转换为毫秒数

        try {
            time = sf.parse(formattedDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure gives 0 here, not a midnight value.
            return 0;
        }
        return time + 24 * 60 * 60 * 1000;
    }
}
