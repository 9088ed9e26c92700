/*
 * Posts an audit request carrying the product key and package name, with a requesttime header, and
 * enqueues it so the callback gets the answer asynchronously. The HTTP client and base URL come
 * from a private UploadClient built with no store. Audit calls therefore go through the same
 * OkHttp setup and to the same server as uploads.
 */
package com.cs.bd.buytracker.upload;

import android.content.Context;

import com.cs.bd.buytracker.BuyTrackerImpl;
import com.cs.bd.buytracker.data.http.model.audit.AuditInfoResponse;
import com.cs.bd.buytracker.netretry.PayloadEncoder;
import com.cs.bd.buytracker.util.SdkConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;

/** Asks the server for the app's review (audit) state; same server and client as UploadClient. */
public class AuditClient extends ApiServiceBase<BuyTrackerApi> {

    private final UploadClient uploadClient = new UploadClient(null);

    public void requestAudit(Callback<AuditInfoResponse> callback) {
        Context context = BuyTrackerImpl.getInstance().getContext();
        HashMap<String, String> headers = new HashMap<>();
        // The time of sending in epoch milliseconds, taken fresh on each call.
        headers.put("requesttime", String.valueOf(System.currentTimeMillis()));
        JSONObject data = new JSONObject();
        try {
            // An empty string when the SDK has no InitParam, as SdkConfig.getProdKey shows.
            data.put("prodKey", SdkConfig.getInstance(context).getProdKey());
            data.put("pkgName", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        createService().postAuditInfo(headers, PayloadEncoder.encode(data)).enqueue(callback);
    }

    @Override
    OkHttpClient createClient() {
        return uploadClient.createClient();
    }

    @Override
    String baseUrl() {
        return uploadClient.baseUrl();
    }
}
