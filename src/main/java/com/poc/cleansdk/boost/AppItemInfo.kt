/*
 * Holds the details of one installed app: package and display name, version, install and update
 * times, running, enabled and system flags, and cache, data and code sizes. Every field is mutable
 * and starts as null, zero or false until the caller fills it in. clone gives a field-by-field
 * copy, and toString prints every field for logging.
 */
package com.poc.cleansdk.boost

/**
 * 记录已安装App的相关信息
 */
class AppItemInfo : Cloneable {
    var packageName: String? = null
    var appName: String? = null
    var versionCode = 0
    var versionName: String? = null
    var firstInstallTime: Long = 0
    var lastUpdateTime: Long = 0
    var isRunning = false
    var isEnable = false
    var appCacheSize: Long = 0
    var appDataSize: Long = 0
    var appCodeSize: Long = 0
    var isSysApp = false


    /**
     * Object.clone copies each field, and they are all primitives or Strings, so the copy shares
     * no mutable state. If the catch ever ran, copy would stay null and the !! would throw.
     */
    public override fun clone(): AppItemInfo {
        var copy: AppItemInfo? = null
        try {
            copy = super.clone() as AppItemInfo
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
        }
        return copy!!
    }

    override fun toString(): String {
        return "AppItemInfo{" +
                "mPackageName='" + packageName + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mVersionCode=" + versionCode +
                ", mVersionName='" + versionName + '\'' +
                ", mFirstInstallTime=" + firstInstallTime +
                ", mLastUpdateTime=" + lastUpdateTime +
                ", mIsRunning=" + isRunning +
                ", mIsEnable=" + isEnable +
                ", mAppCacheSize=" +  appCacheSize +
                ", mAppDataSize=" +  appDataSize +
                ", mAppCodeSize=" +  appCodeSize +
                ", mIsSysApp=" + isSysApp +
                '}'
    }
}
