/*
 * Holds the review state. isAudit is true only for state 1, so 0 (the default) or any other value
 * counts as not in review.
 */
package com.cs.bd.buytracker.data.http.model.audit;

/** Review state of the app: {@link #STATE_IN_REVIEW} while the store is reviewing it. */
public class AuditInfo {
    public static final int STATE_IN_REVIEW = 1;
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isAudit() {
        return state == STATE_IN_REVIEW;
    }
}
