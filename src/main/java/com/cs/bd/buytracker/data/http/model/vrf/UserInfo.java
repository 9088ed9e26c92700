/*
 * Data holder for a device's attribution answer: type, source, channel, campaign, ad and account
 * fields, plus a success flag and two permission flags. Only isBuyUser derives anything from them,
 * and toString supplies the text of the statistic log line.
 */
package com.cs.bd.buytracker.data.http.model.vrf;

/**
 * Attribution result the server assigns to a device. userFrom tells where the user came from:
 * 0 unknown, 1 organic, 2 and above a paid (bought) source.
 */
public class UserInfo {
    /**
     * userType has a setter but no getter; only toString reads it.
     */
    private int userType;
    private int userFrom;
    private String channel;
    private String campaign;
    private String aid;
    private String aidName;
    private String accountId;
    /**
     * success, uploadAllowed and imeiEnabled have getters only, so they stay false unless whatever
     * fills the object from the answer sets them.
     */
    private boolean success;
    private boolean uploadAllowed;
    private boolean imeiEnabled;

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUploadAllowed() {
        return uploadAllowed;
    }

    public boolean isImeiEnabled() {
        return imeiEnabled;
    }

    /**
     * True for userFrom 2 and above: 1 gives false, 3 gives true.
     */
    public boolean isBuyUser() {
        return userFrom >= 2;
    }

    public int getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(int userFrom) {
        this.userFrom = userFrom;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAidName() {
        return aidName;
    }

    public void setAidName(String aidName) {
        this.aidName = aidName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Leaves out uploadAllowed and imeiEnabled. UserInfoStatistic logs this string.
     */
    @Override
    public String toString() {
        return "UserInfo{userType=" + userType + ", userFrom=" + userFrom + ", channel=" + channel
                + ", campaign=" + campaign + ", aid=" + aid + ", aidName=" + aidName
                + ", accountId=" + accountId + ", success=" + success + "}";
    }
}
