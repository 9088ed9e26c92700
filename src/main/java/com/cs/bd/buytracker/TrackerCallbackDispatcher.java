/*
 * Routes each dispatched argument array to a TrackerCallback by the runtime type of its first
 * element; the concurrent flag passes to CallbackDispatcher unchanged.
 */
package com.cs.bd.buytracker;

import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.buytracker.util.CallbackDispatcher;

public class TrackerCallbackDispatcher extends CallbackDispatcher<TrackerCallback> {

    public TrackerCallbackDispatcher(boolean concurrent) {
        super(concurrent);
    }

    @Override
    protected void dispatch(TrackerCallback callback, Object[] args) {
        // Any other type, or null, is dropped silently.
        if (args[0] instanceof UserInfo) {
            callback.onUserInfo((UserInfo) args[0]);
        } else if (args[0] instanceof AuditInfo) {
            callback.onAuditInfo((AuditInfo) args[0]);
        }
    }
}
