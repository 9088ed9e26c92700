// Stand-in for the buy-channel SDK's BuyChannelApi: a user counts as upgraded from that SDK when its
// preferences file holds a buy channel.
package com.cs.bd.buychannel;

import android.content.Context;
import android.text.TextUtils;

public class BuyChannelApi {
    private static final String PREFS = "buychannelsdk";
    private final Context context;

    private BuyChannelApi(Context context) {
        this.context = context;
    }

    public static BuyChannelApi getInstance(Context context) {
        return new BuyChannelApi(context.getApplicationContext());
    }

    public boolean isUpgradedUser() {
        return !TextUtils.isEmpty(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("buyChannel", null));
    }
}
