// Stand-in for the commerce SDK's NetStateObserver: tells listeners of Android's connectivity broadcasts.
package com.cs.bd.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.common.base.util.core.NetworkUtils;

public class NetStateObserver extends BroadcastReceiver {
    private static NetStateObserver instance;
    private final List<NetStateListener> listeners = new CopyOnWriteArrayList<>();
    private Context registeredOn;

    public interface NetStateListener {
        void onWifiStateChanged(boolean available);

        void onNetworkStateChanged(boolean available);
    }

    @SuppressWarnings("deprecation")
    public static synchronized NetStateObserver getInstance(Context context) {
        if (instance == null) {
            instance = new NetStateObserver();
        }
        Context app = context.getApplicationContext();
        if (instance.registeredOn != app) {
            app.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            instance.registeredOn = app;
        }
        return instance;
    }

    public void registerListener(NetStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(NetStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkUtils.isNetworkAvailable(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean wifi = available && info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        for (NetStateListener listener : listeners) {
            listener.onWifiStateChanged(wifi);
            listener.onNetworkStateChanged(available);
        }
    }
}
