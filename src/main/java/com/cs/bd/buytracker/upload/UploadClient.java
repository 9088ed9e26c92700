/*
 * Builds and sends the tracker's HTTP requests: user-info fetches, event uploads and timed audits.
 * Each public request first runs ensureOaid, which fetches the user agent, then the OAID, stores
 * both in fields, and only then builds a JSON body whose "phead" object describes the device, the
 * app and those two ids. The body is encoded by PayloadEncoder and posted asynchronously through a
 * BuyTrackerApi service backed by one OkHttpClient shared by all instances. An optional
 * RequestCounter is told when a request is queued and when its body is built.
 */
package com.cs.bd.buytracker.upload;

import android.content.Context;
import android.os.Build;

import com.cs.bd.buytracker.BuyTrackerImpl;
import com.cs.bd.buytracker.config.UserConfigStore;
import com.cs.bd.buytracker.config.upload.interceptor.DefaultInterceptor;
import com.cs.bd.buytracker.config.upload.interceptor.HeaderInterceptor;
import com.cs.bd.buytracker.config.upload.interceptor.SignatureInterceptor;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;
import com.cs.bd.buytracker.util.Checks;
import com.cs.bd.buytracker.util.DeviceIdHelper;
import com.cs.bd.buytracker.util.ImeiProvider;
import com.cs.bd.buytracker.util.SdkConfig;
import com.cs.bd.buytracker.netretry.PayloadEncoder;
import com.cs.statistic.IdManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import lib.common.base.util.core.device.DeviceInfo;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class UploadClient extends ApiServiceBase<BuyTrackerApi> {


    /**
     * Read once per request into a local, so each request reports to the counter that was set when
     * it was queued.
     */
    private RequestCounter counter;
    /**
     * Static, so every UploadClient shares one connection pool, interceptor chain and cache.
     */
    private static OkHttpClient sharedClient;
    private final UserConfigStore configStore;
    /**
     * Overwritten by every ensureOaid run; while null it is sent as an empty string.
     */
    private String oaid = null;
    private String userAgent = null;

    protected interface FinishCallback {
        void onFinish();
    }

    /**
     * counter to be notified when task starts/finish
     */
    public interface RequestCounter {
        void onTaskStart(int taskType);
        void onTaskEnd(int taskType);
        void onTaskQueued(int taskType);
    }

    public UploadClient(UserConfigStore store) {
        this.configStore = store;
    }

    private JSONObject buildPhead() {
        Context context = BuyTrackerImpl.getInstance().getContext();

        JSONObject phead = new JSONObject();
        try {
            phead.put("cversion", DeviceInfo.getVersionCode(context));
            phead.put("country", DeviceInfo.getCountry(context));
            phead.put("lang", DeviceInfo.getLanguage(context));
            phead.put("pkgName", context.getPackageName());
            phead.put("platform", "ANDROID");
            phead.put("androidid", DeviceInfo.getAndroidId(context));
            phead.put("model", Build.MODEL);
            phead.put("system", Build.VERSION.RELEASE);
            UserInfo userInfo = configStore.getUserInfo();
            // && binds tighter than ||, so the IMEI is sent when the stored user info enables it
            // or when privacy has been agreed, even with no user info stored; otherwise an empty
            // string goes out.
            boolean sendImei = userInfo != null && userInfo.isImeiEnabled() || configStore.isPrivacyAgreed();

            phead.put("imei", sendImei ? ImeiProvider.getImei(context) : "");
            phead.put("oaid", oaid == null ? "" : oaid);
            phead.put("ua", userAgent != null ? userAgent : "");
        }catch(JSONException e) {
            e.printStackTrace();
        }
        return phead;
    }

    /**
     * handle of prefetch oaid
     *
     * @param finishCallback finish callback
     * @param oaid target oaid
     */
    private void onOaidReady(FinishCallback finishCallback, String oaid) {
        this.oaid = oaid;
        finishCallback.onFinish();
    }

    /**
     * fetch oaid needed in any requests
     *
     * @param finishCallback finish callback
     * @param ua ua prefetched
     */

    private void fetchOaid(final FinishCallback finishCallback, String ua) {
        // Stored before the OAID fetch so both values are in place when the finish callback builds
        // the request.
        this.userAgent = ua;
        IdManager.getInstance().getOAID(oaid -> onOaidReady(finishCallback, oaid));
    }

    /**
     *  build user-info and send to server
     *
     * @param context  application context
     * @param callback handle
     */
    private void sendUserInfo(RequestCounter counter, Context context, Callback<UserInfoResponse> callback) {
        // Type 0 marks user-info requests and type 1 event uploads; the start and end calls
        // bracket only the building of the body, and the counter is not told when the response
        // arrives.
        if(counter != null) {
            counter.onTaskStart(0);
        }

        SdkConfig config = SdkConfig.getInstance(context);
        JSONObject data = new JSONObject();
        try {
            data.put("phead", buildPhead());
            data.put("prodKey", config.getProdKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(counter != null) {
            counter.onTaskEnd(0);
        }

        // A new Retrofit service is built per request; only the OkHttpClient underneath is reused.
        BuyTrackerApi service = createService();
        long requestTime = System.currentTimeMillis();
        RequestBody body = PayloadEncoder.encode(data);
        Call<UserInfoResponse> result = service.postUserInfo(requestTime, body);
        result.enqueue(callback);
    }

    /**
     *  build event and send to server
     *
     * @param context  application context
     * @param callback handle
     */
    private void buildAndSendEvent(RequestCounter counter, Context context, Event event, Callback<EventUpResponse> callback) {
        if(counter != null) {
            counter.onTaskStart(1);
        }
        SdkConfig config = SdkConfig.getInstance(context);

        JSONObject data = new JSONObject();
        try {
            data.put("phead", buildPhead());
            data.put("prodKey", config.getProdKey());
            data.put("type", event.getType());
            data.put("eventTime", event.getEventTime());

            // Attributes are numbered from 1: ["red", "big"] becomes attribute1 "red" and
            // attribute2 "big". A null array adds no attribute keys.
            String[] attributes = event.getAttributes();
            if(attributes != null) {
                for(int i = 1; i < attributes.length + 1; i++) {
                    data.put("attribute" + i, attributes[i - 1]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(counter != null) {
            counter.onTaskEnd(1);
        }

        BuyTrackerApi service = createService();
        long requestTime = System.currentTimeMillis();
        RequestBody body = PayloadEncoder.encode(data);

        Call<EventUpResponse> result =
                service.postEvent(requestTime, body);
        result.enqueue(callback);
    }

    /**
     *  @return the shared http client
     */
    @Override
    OkHttpClient createClient() {
        // Double-checked creation under the class lock, so concurrent first requests build a
        // single client.
        if(sharedClient == null) {
            synchronized (UploadClient.class) {
                if(sharedClient == null) {
                    HashMap<String, String> headParams = new HashMap<>();
                    headParams.put("Content-Type", "application/json");
                    Context context = BuyTrackerImpl.getInstance().getContext();
                    File cacheDir = new File(context.getCacheDir(), "buynet");
                    // OkHttp runs the interceptors in the order added: header, default, then
                    // signature. All three timeouts are 15 seconds, and responses may be cached up
                    // to 5 MiB in a "buynet" folder under the app cache directory.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .addInterceptor(new HeaderInterceptor(headParams, SdkConfig.getInstance(context).getSecretKey()))
                            .addInterceptor(new DefaultInterceptor())
                            .addInterceptor(new SignatureInterceptor("YOUR_SECRET_KEY", false))
                            .cache(new Cache(cacheDir, 5 * 1024 * 1024));
                    sharedClient = builder.build();
                }
            }
        }
        return sharedClient;
    }

    /**
     * upload audit-info to server
     *
     * @param callback handle on result arrived
     */
    public void requestAudit(final Callback<UserInfoResponse> callback) {
        // Audits go through the same user-agent and OAID step but never notify the RequestCounter.
        final Context context = BuyTrackerImpl.getInstance().getContext();
        ensureOaid(context, ()-> sendAudit(context, callback));
    }

    /**
     *  build audit request and send to server
     *
     * @param context  application context
     * @param callback handle
     */
    private void sendAudit(Context context, Callback<UserInfoResponse> callback) {
        SdkConfig config = SdkConfig.getInstance(context);
        JSONObject data = new JSONObject();
        try {
            data.put("phead", buildPhead());
            data.put("prodKey", config.getProdKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BuyTrackerApi service = createService();
        long requestTime = System.currentTimeMillis();
        RequestBody body = PayloadEncoder.encode(data);
        Call<UserInfoResponse> result = service.postTimedAudit(requestTime, body);
        result.enqueue(callback);
    }

    /**
     * The OAID fetch starts only from the user-agent callback, and the given FinishCallback only
     * from the OAID callback; if either fetch never calls back, the request is never sent.
     */
    protected void ensureOaid(Context context, FinishCallback callback) {
        // ensure userAgent first, then oaid
        DeviceIdHelper.fetchUserAgent(context, ua -> fetchOaid(callback, ua));
    }

    /**
     *  @return server's URL for sending request
     */
    @Override
    String baseUrl() {
        // Retrofit needs a base URL ending in "/", which every branch provides.
        BuyTrackerImpl sdk = BuyTrackerImpl.getInstance();
        Context context = sdk.getContext();
        // Debug mode always uses the staging server and ignores SdkConfig's domain settings.
        if(sdk.getInitParam().isDebug()) {
            return "https://staging.tracker.example/";
        }

        SdkConfig config = SdkConfig.getInstance(context);
        // With a domain enabled, the URL is the configured scheme, then "://anvrf.", the domain
        // and a slash; the state check fails when IP access is also enabled, since this client
        // supports domain access only.
        if(config.isDomainEnabled()) {
            Checks.checkState(!config.isIpEnabled(), "BuyTrackerSdk 只支持域名访问");
            return config.getScheme() + "://anvrf." + config.getDomain() + "/";
        }
        return "https://tracker.example/";
    }

    /**
     * request server to fetch user-info
     *
     * @param callback handle on result arrived
     */

    public void requestUserInfo(final Callback<UserInfoResponse> callback) {
        final Context context = BuyTrackerImpl.getInstance().getContext();
        // Copied to a local so the callback that runs after the fetches reports to the same
        // counter that got onTaskQueued.
        RequestCounter current = counter;
        if(current != null) {
            current.onTaskQueued(0);
        }
        ensureOaid(context, ()-> sendUserInfo(current, context, callback));
    }


    /**
     * sets counter to be notified by task
     *
     * @param current current counter in use
     */
    public void setCounter(RequestCounter current) {
        // Affects only requests queued after this call; requests already queued keep the counter
        // they captured.
        this.counter = current;
    }

    /**
     * send event to server
     *
     * @param event    event to be uploaded
     * @param callback handle on result arrives
     */
    public void uploadEvent(final Event event, final Callback<EventUpResponse> callback) {
        final Context context = BuyTrackerImpl.getInstance().getContext();
        RequestCounter counter = this.counter;
        if(counter != null) {
            counter.onTaskQueued(1);
        }
        ensureOaid(context, ()-> buildAndSendEvent(counter, context, event, callback));
    }
}
