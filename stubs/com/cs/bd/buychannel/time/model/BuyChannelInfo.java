// Stand-in for the buy-channel SDK's BuyChannelInfo model: the fields RetentionTimeUtils sets.
package com.cs.bd.buychannel.time.model;

public class BuyChannelInfo {
    private String channelFrom;
    private String buyChannel;
    private String firstUserType;
    private int userType;
    private boolean successCheck;
    private String campaign;
    private String campaignId;

    public void setChannelFrom(String channelFrom) {
        this.channelFrom = channelFrom;
    }

    public void setBuyChannel(String buyChannel) {
        this.buyChannel = buyChannel;
    }

    public void setFirstUserType(String firstUserType) {
        this.firstUserType = firstUserType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setSuccessCheck(boolean successCheck) {
        this.successCheck = successCheck;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
}
