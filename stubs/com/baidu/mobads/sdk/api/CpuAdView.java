// Stand-in for the Baidu content SDK's feed view (com.baidu.mobads.sdk.api.CpuAdView): a plain ad service.
// requestData() fills the view with one placeholder content item and one placeholder ad and reports their
// impressions; clicks on them are reported. With the system property stub.ads.nofill=true it answers no-fill.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CpuAdView extends LinearLayout {

    public interface CpuAdViewInternalStatusListener {
        void loadDataError(String message);

        void onAdClick();

        void onAdImpression(String impressionAdNums);

        void onContentClick();

        void onContentImpression(String impressionContentNums);
    }

    private final CpuAdViewInternalStatusListener listener;
    private final int channelId;

    /**
     * appId, the font size and the custom user id are never read here, and only lpDarkMode is
     * used, to pick the background. The SDK sends them with its content requests.
     */
    public CpuAdView(Activity activity, String appId, int channelId, CPUWebAdRequestParam param,
                     CpuAdViewInternalStatusListener listener) {
        super(activity);
        this.channelId = channelId;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(param.lpDarkMode ? Color.BLACK : Color.WHITE);
    }

    public void requestData() {
        removeAllViews();
        if (Boolean.getBoolean("stub.ads.nofill")) {
            listener.loadDataError("no fill");
            return;
        }
        TextView content = item("News " + channelId);
        content.setOnClickListener(v -> listener.onContentClick());
        TextView ad = item("Ad");
        ad.setOnClickListener(v -> listener.onAdClick());
        listener.onContentImpression("1");
        listener.onAdImpression("1");
    }

    private TextView item(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.GRAY);
        view.setPadding(24, 24, 24, 24);
        addView(view);
        return view;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }
}
