/*
 * Provides time helpers: the current time from ServerClock or from the device, a calendar-day
 * check in the default time zone, and minute and millisecond conversions.
 */
package com.ex.utils

import java.util.Calendar
import java.util.Date

/**
 * 时间工具类
 */
object TimeUtils {

    /**
     * 获取当前时间戳
     * @param useServerTime 是否使用服务器时间
     * @return 时间戳（毫秒）
     */
    fun getCurrentTime(useServerTime: Boolean = true): Long {
        // When the flag is true, which is the default, the time comes from ServerClock, which
        // itself uses the device clock in debug mode or before a fetch.
        return if (useServerTime) {
            ServerClock.currentTime()
        } else {
            System.currentTimeMillis()
        }
    }

    /**
     * 判断两个时间戳是否为同一天
     */
    fun isSameDay(time1: Long, time2: Long): Boolean {
        // Both Calendars use the default time zone, so two instants can count as the same day on
        // one device and not on another.
        val calendar1 = Calendar.getInstance().apply { time = Date(time1) }
        val calendar2 = Calendar.getInstance().apply { time = Date(time2) }
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * 毫秒转分钟
     */
    fun millisToMinutes(millis: Long): Long {
        // Integer division truncates, so 119999 ms gives 1 minute.
        return millis / 60 / 1000
    }

    /**
     * 分钟转毫秒
     */
    fun minutesToMillis(minutes: Long): Long {
        return minutes * 60 * 1000
    }

    /**
     * 分钟转毫秒（Int版本）
     */
    fun minutesToMillisInt(minutes: Int): Long {
        // The value is widened to Long before multiplying: 40000 minutes is 2400000000 ms, which
        // is more than Int can hold.
        return minutesToMillis(minutes.toLong())
    }
}
