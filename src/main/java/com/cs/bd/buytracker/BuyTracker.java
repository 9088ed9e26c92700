/*
 * Public entry point of the tracker. Callers go through the shared INSTANCE, starting with init,
 * then activate the user, report user info, track events and register callbacks.
 */
package com.cs.bd.buytracker;

import android.content.Context;

import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

@SuppressWarnings("unused")
public interface BuyTracker {

    /**
     * Set when the interface is initialized, to the one BuyTrackerImpl held by SingletonHolder.
     */
    BuyTracker INSTANCE = BuyTrackerImpl.getInstance();

    /**
     * initialize
     */
    void init(Context context, InitParam param);

    /**
     * 上报本地缓存的用户信息
     */
    void checkUserInfo();

    /**
     * 激活用户，只能在主进程调用
     */
    void activateUser();

    /**
     * 标记隐私协议已同意，并在有权限时上报本地缓存的用户信息
     */
    void syncUserInfo();

    void trackEvent(Event event);

    UserInfo getUserInfo();

    /**
     * 添加回调
     */
    void addCallback(TrackerCallback callback);

    /**
     * 移除回调
     */
    void removeCallback(TrackerCallback callback);
}
