/*
 * Process-wide settings object. The manifest meta-data bundle is read once, on the first
 * getInstance, and kept. The product key and secret are looked up from BuyTrackerImpl's InitParam
 * on every call, so they follow whichever InitParam is current. The meta-data supplies the
 * optional domain, scheme and IP switch, with defaults when absent.
 */
package com.cs.bd.buytracker.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cs.bd.buytracker.BuyTrackerImpl;
import com.cs.bd.buytracker.InitParam;

/**
 * Server settings: the product key and secret come from InitParam's ServerInfo (the app passes
 * its product key and access key); a custom domain may be set in the manifest's meta-data.
 */
public class SdkConfig {
    private static final String META_DOMAIN = "com.cs.bd.buytracker.DOMAIN";
    private static final String META_SCHEME = "com.cs.bd.buytracker.SCHEME";
    private static final String META_IP = "com.cs.bd.buytracker.IP_ENABLED";
    private static SdkConfig instance;

    private final Bundle meta;

    private SdkConfig(Context context) {
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data
        }
        // A missing package or missing meta-data leaves an empty Bundle, so every getter falls
        // back to its default.
        meta = data != null ? data : new Bundle();
    }

    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig(context.getApplicationContext());
        }
        return instance;
    }

    private InitParam.ServerInfo serverInfo() {
        InitParam param = BuyTrackerImpl.getInstance().getInitParam();
        return param == null ? null : param.getServerInfo();
    }

    public String getProdKey() {
        InitParam.ServerInfo info = serverInfo();
        // Empty string until both an InitParam and its ServerInfo exist.
        return info == null ? "" : info.host;
    }

    public String getSecretKey() {
        InitParam.ServerInfo info = serverInfo();
        return info == null ? "" : info.key;
    }

    public boolean isDomainEnabled() {
        // True only when the domain key holds a string; a value of any other type reads as null.
        return getDomain() != null;
    }

    public boolean isIpEnabled() {
        // A meta-data value written as true is stored as a boolean; a value of any other type
        // reads as false.
        return meta.getBoolean(META_IP, false);
    }

    public String getScheme() {
        return meta.getString(META_SCHEME, "https");
    }

    public String getDomain() {
        return meta.getString(META_DOMAIN);
    }
}
