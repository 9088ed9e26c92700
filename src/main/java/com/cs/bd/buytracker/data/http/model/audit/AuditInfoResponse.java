/*
 * Read-only holder of the audit answer's code and AuditInfo. Callers should expect auditInfo to be
 * null when it was never filled.
 */
package com.cs.bd.buytracker.data.http.model.audit;

/** Body of the audit answer; code 0 means the audit info is valid. */
public class AuditInfoResponse {
    private int code;
    private AuditInfo auditInfo;

    public int getCode() {
        return code;
    }

    public AuditInfo getAuditInfo() {
        return auditInfo;
    }
}
