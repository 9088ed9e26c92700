/*
 * Receives user-info and audit-info updates; TrackerCallbackDispatcher picks the method from the
 * dispatched object's type.
 */
package com.cs.bd.buytracker;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

public interface TrackerCallback {

    /**
     * 用户信息更新后回调
     */
    void onUserInfo(UserInfo userInfo);

    /**
     * 审核信息更新后回调
     */
    void onAuditInfo(AuditInfo auditInfo);
}
