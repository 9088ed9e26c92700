/*
 * Read-only holder of the user-info answer: a success flag and the UserInfo, which stay false and
 * null until filled.
 */
package com.cs.bd.buytracker.data.http.model.vrf;

/** Body of the user-info and activation answers. */
public class UserInfoResponse {
    private boolean success;
    private UserInfo userInfo;

    public boolean isSuccess() {
        return success;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
