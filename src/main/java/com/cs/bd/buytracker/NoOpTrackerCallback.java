/*
 * Gives empty bodies for both TrackerCallback methods, so a listener can override only the update
 * it needs and pass the object to addCallback.
 */
package com.cs.bd.buytracker;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

/**
 * 如需监听事件实现此类的方法，并使用 {@link BuyTracker#addCallback(TrackerCallback)}
 * 和 {@link BuyTracker#removeCallback(TrackerCallback)}分别进行监听和取消监听。
 */
public class NoOpTrackerCallback implements TrackerCallback {

    @Override
    public void onUserInfo(UserInfo userInfo) {

    }

    @Override
    public void onAuditInfo(AuditInfo auditInfo) {

    }
}
