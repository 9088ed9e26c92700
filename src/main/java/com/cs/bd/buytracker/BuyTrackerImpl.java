/*
 * Implements the tracker as a process-wide singleton. Once initialized in the main process, it
 * fetches audit and user info, activates the user and schedules a one-time day-2 retention event.
 * init builds configStore and then UserStateHolder, which listens to it, caches the user info and
 * passes changes on to registered TrackerCallbacks. Network calls run through RetryRequest, and
 * their success listeners save results into configStore. Activation and retention progress live in
 * BuyTrackerPrefs under four keys, so a restart can resume activation or schedule the retention
 * event again.
 */
package com.cs.bd.buytracker;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import base.util.device.system.sdk.SdkVersion;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.time.util.RetentionTimeUtils;
import com.cs.bd.buytracker.config.UserConfigStore;
import com.cs.bd.buytracker.config.prefs.BuyTrackerPrefs;
import com.cs.bd.buytracker.config.upload.ActivateUserTask;
import com.cs.bd.buytracker.upload.AuditClient;
import com.cs.bd.buytracker.upload.AuditInfoTask;
import com.cs.bd.buytracker.upload.UploadClient;
import com.cs.bd.buytracker.upload.UserInfoFetchTask;
import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.audit.AuditInfoResponse;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfoResponse;
import com.cs.bd.buytracker.statistic.AttributionStatistic;
import com.cs.bd.buytracker.statistic.EventUploader;
import com.cs.bd.buytracker.statistic.RequestSession;
import com.cs.bd.buytracker.statistic.UserInfoStatistic;
import com.cs.bd.buytracker.util.Checks;
import com.cs.bd.buytracker.util.DeviceIdHelper;
import com.cs.bd.buytracker.util.LogUtils;
import com.cs.bd.buytracker.netretry.RetryRequest;

@SuppressWarnings({"ConstantConditions", "WeakerAccess", "unused"})
public class BuyTrackerImpl implements BuyTracker {

    // Application context. It stays null until init succeeds, and init and getContext() both use
    // it as the initialized flag.
    private Context context;
    private boolean isUpgradedUser;
    private InitParam initParam;

    private UserStateHolder userStateHolder;
    private UserConfigStore configStore;
    private RequestSession userInfoSession;

    private RetryRequest<UserInfoResponse> activateRequest;
    private RetryRequest<UserInfoResponse> userInfoRequest;
    private RetryRequest<AuditInfoResponse> auditRequest;
    private EventUploader eventUploader;

    @SuppressWarnings("unused")
    public static BuyTrackerImpl getInstance() {
        // SingletonHolder's static field is created when that nested class is first loaded, so the
        // instance is built on the first getInstance call.
        return SingletonHolder.INSTANCE;
    }

    private String startUserTracking() {
        // One client serves both the event uploader and the user-info request. eventUploader is
        // set even for upgraded users, which lets UserStateHolder.onEventDataCleared upload
        // events.
        UploadClient uploadClient = new UploadClient(configStore);
        eventUploader = new EventUploader(this.configStore, uploadClient);
        // isUpgradedUser holds BuyChannelApi's isUpgradedUser result. When true, only the
        // upgrade statistic is sent: no audit, user info or activation.
        if (isUpgradedUser) {
            AttributionStatistic.uploadUpgradeUser(context);
            return "识别为从BuyChannelSdk升级上来的用户，不走自归因";
        }
        // Audit and user info are requested only when nothing is cached, so a restart with stored
        // data makes no request.
        if (configStore.getAuditInfo() == null) {
            requestAudit();
        }
        if (userStateHolder.getCachedUserInfo() == null) {
            requestUserInfo(uploadClient);
        }

        SharedPreferences sp = BuyTrackerPrefs.getPrefs();
        boolean hasBeenActivated = sp.getBoolean("user_has_been_activated", false);
        // Triggered but not activated means no activation success was recorded, so activation
        // starts again. Once activated, the stored time drives the retention check.
        if (!hasBeenActivated) {
            boolean hasBeenTriggered = sp.getBoolean("user_activation_has_been_triggered", false);
            if (hasBeenTriggered) {
                activateUser();
            }
        } else {
            // If the time key is missing, -1 gives a dayStart in early 1970, so
            // scheduleSecondRetention does nothing.
            long activatedTime = sp.getLong("user_activated_time", -1);
            scheduleSecondRetention(sp, activatedTime);
        }
        return "track user";
    }

    // Uses an exact alarm on KitKat and above and a plain set below. Any exception is swallowed,
    // so a failed alarm just means no broadcast.
    private void setAlarm(AlarmManager alarmManager, int type, long time, PendingIntent op) {
        try {
            if (SdkVersion.IS_KITKAT_OR_ABOVE) {
                alarmManager.setExact(type, time, op);
            } else {
                alarmManager.set(type, time, op);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void requestUserInfo(UploadClient client) {
        // Each call opens a new session. onUserInfoResponse finishes it on success only, as no
        // failure listener is set.
        userInfoSession = new RequestSession();
        client.setCounter(userInfoSession);
        userInfoSession.start(context);

        userInfoRequest = new RetryRequest<>(context);
        userInfoRequest.setRetryInterval(0);
        userInfoRequest.setMaxRetries(1);
        userInfoRequest.setSuccessListener(this::onUserInfoResponse);
        LogUtils.d("发起获取用户信息请求...");
        userInfoRequest.start(new UserInfoFetchTask(client));
    }

    private void trackSecondRetention() {
        SharedPreferences sp = BuyTrackerPrefs.getPrefs();
        // The second_retention_tracked flag makes this one-shot: the day2Retention event is saved
        // into configStore at most once, whether reached directly or via the alarm broadcast. No
        // upload happens in this method.
        boolean alreadyTracked = sp.getBoolean("second_retention_tracked", false);
        if (!alreadyTracked) {
            Event.Builder builder = new Event.Builder("day2Retention");
            builder.setEventTime(System.currentTimeMillis());
            configStore.saveEventData(builder.build());

            sp.edit().putBoolean("second_retention_tracked", true).apply();
        }
    }

    // This acts only before dayStart, the midnight two days after the activation date. For
    // activation at 10:00 on day D: at 18:00 on D, isWithinNextDay is false, so an alarm is set
    // for D+1 00:00. At 09:00 on D+1 the event is stored at once. From D+2 00:00 on, nothing
    // happens.
    private void scheduleSecondRetention(SharedPreferences sp, long activatedTime) {
        boolean alreadyTracked = sp.getBoolean("second_retention_tracked", false);
        if (!alreadyTracked) {
            long dayStart = RetentionTimeUtils.getNextDayStart(activatedTime);
            long time = System.currentTimeMillis();
            if (time < dayStart) {
                boolean withinNextDay = RetentionTimeUtils.isWithinNextDay(activatedTime);
                if (withinNextDay) {
                    // 当前大于等于第二天，且在第三天之前，立即打点。
                    trackSecondRetention();
                } else {
                    // 当前还未到第二天，定时到第二天0点打点
                    scheduleRetentionBroadcast(activatedTime);
                }
            }
        }
    }

    private void scheduleRetentionBroadcast(long activatedTime) {
        final String action = context.getPackageName() + ".ACTION_SECONDARY_RETENTION_EVENT";

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (action.equals(intent.getAction()))
                    trackSecondRetention();
            }
        };
        // The receiver is registered at runtime on the application context, so the broadcast
        // reaches trackSecondRetention only while this process is alive.
        context.registerReceiver(receiver, new IntentFilter(action));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Fires at the midnight after the activation date, the start of the day counted as day
        // two.
        long time = RetentionTimeUtils.getDayStart(activatedTime);

        Intent intent = new Intent(action);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later call for the same action reuses
        // this PendingIntent, replacing the pending alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    private void onUserInfoResponse(UserInfoResponse response) {
        userInfoSession.finish();
        UserInfo userInfo = response.getUserInfo();
        boolean phoneStateAccessed;
        // status stays -1 for a successful lookup. It becomes 3 when the server returns no user
        // info, which is then saved as a natural user with userType -1. It becomes 1 when userInfo
        // reports failure.
        int status = -1;
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.setUserType(-1);
            LogUtils.d("服务器响应成功，但userInfo 为空的情况，则认为是自然用户");
            status = 3;
        } else {
            if (!userInfo.isSuccess()) {
                status = 1; //失败
            }
        }

        configStore.saveUserInfo(userInfo);
        phoneStateAccessed = hasPhoneStatePermission();

        // The third argument is true only with READ_PHONE_STATE granted and either server upload
        // permission or recorded privacy consent.
        UserInfoStatistic.upload(context, userInfo, phoneStateAccessed &&
                (userInfo.isUploadAllowed() || configStore.isPrivacyAgreed()));
        AttributionStatistic.uploadAttribution(context, status);

        LogUtils.d("获取用户信息成功！");
    }

    private void onActivateResponse(UserInfoResponse response) {
        SharedPreferences sp = BuyTrackerPrefs.getPrefs();
        SharedPreferences.Editor editor = sp.edit();
        // Activation is marked first. user_activated_time is written only if absent, so a repeated
        // success keeps the first activation time.
        editor.putBoolean("user_has_been_activated", true).apply();
        UserInfo userInfo = response.getUserInfo();
        LogUtils.d("用户激活成功！");
        LogUtils.d(String.valueOf(userInfo));
        long activatedTime = sp.getLong("user_activated_time", -1);
        if (activatedTime == -1) {
            activatedTime = System.currentTimeMillis();
            editor.putLong("user_activated_time", activatedTime).apply();
        }
        // This is the same retention check as on startup, so activation during a run schedules day
        // two without a restart.
        scheduleSecondRetention(sp, activatedTime);
    }

    private boolean hasPhoneStatePermission() {
        // Below Android 6.0 permissions are granted at install, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getContext();
            return context.getPackageManager().checkPermission(
                    Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return true;

    }

    private void onAuditResponse(AuditInfoResponse response) {
        // A null response or a non-zero code leaves any stored audit info unchanged.
        if (response == null || response.getCode() != 0) {
            return;
        }

        AuditInfo auditInfo = response.getAuditInfo();
        configStore.saveAuditInfo(auditInfo);
    }

    @Override
    public void addCallback(TrackerCallback listener) {
        getContext();
        userStateHolder.addCallback(listener);
    }

    /**
     * 标记隐私协议已同意，有读取手机状态权限时上报本地缓存的用户信息
     */
    @Override
    public void syncUserInfo() {
        getContext();
        // Consent is stored before the permission check, so it counts for later uploads even when
        // this call uploads nothing.
        configStore.setPrivacyAgreed();
        if (hasPhoneStatePermission()) {
            UserInfo userInfo = configStore.getUserInfo();
            if (userInfo != null) {
                UserInfoStatistic.upload(context, userInfo, true);
            }
        }
    }

    public InitParam getInitParam() {
        return initParam;
    }

    /**
     * 本地缓存有用户信息时才会上报
     */
    @Override
    public void checkUserInfo() {
        getContext();
        UserInfo userInfo = configStore.getUserInfo();
        // Unlike syncUserInfo, this path does not check READ_PHONE_STATE.
        if (userInfo != null && (userInfo.isUploadAllowed() || configStore.isPrivacyAgreed())) {
            UserInfoStatistic.upload(context, userInfo, true);
        }
    }

    @Override
    public void removeCallback(TrackerCallback listener) {
        getContext();
        userStateHolder.removeCallback(listener);
    }

    // Uses the same zero-interval, one-retry settings as the other requests, with onAuditResponse
    // handling success.
    public void requestAudit() {
        AuditClient client = new AuditClient();
        auditRequest = new RetryRequest<>(context);
        auditRequest.setRetryInterval(0);
        auditRequest.setMaxRetries(1);
        auditRequest.setSuccessListener(this::onAuditResponse);
        auditRequest.start(new AuditInfoTask(client));

    }

    public Context getContext() {
        Checks.checkNotNull(context, "未初始化SDK!");
        return context;
    }

    @Override
    public void trackEvent(Event event) {
        EventUploader.trackEvent(getContext(), event);
    }

    @Override
    public void activateUser() {
        // Only the main process may activate; elsewhere the call only logs.
        if (initParam.getMainProcessName().equals(DeviceIdHelper.getCurrentProcessName(context))) {
            if (BuyTrackerPrefs.getPrefs().getBoolean("user_has_been_activated", false)) {
                return;
            }

            // The triggered flag is written before the request, so if it does not succeed,
            // startUserTracking on a later launch starts activation again.
            BuyTrackerPrefs.getPrefs().edit().putBoolean("user_activation_has_been_triggered", true).apply();

            UploadClient client = new UploadClient(configStore);
            activateRequest = new RetryRequest<>(context);
            activateRequest.setRetryInterval(0);
            activateRequest.setMaxRetries(1);
            activateRequest.setSuccessListener(this::onActivateResponse);
            LogUtils.d("发起用户激活请求...");
            activateRequest.start(new ActivateUserTask(client));
        } else {
            LogUtils.d("用户必须在主进程激活！");
        }
    }

    @Override
    public synchronized void init(Context context, InitParam param) {
        // context doubles as the initialized flag, so a second call returns here without changing
        // any state. synchronized keeps two concurrent calls from both passing.
        if (this.context != null) {
            LogUtils.w("init-忽略重复初始化");
            return;
        }
        Checks.checkNotNull(context, "不能传入空的Context");
        Checks.checkNotNull(param, "InitParam");
        Checks.checkArgument(!TextUtils.isEmpty(param.getMainProcessName()), "不能传入空的MainProcessName");
        Checks.checkNotNull(param.getUploader(), "不能传入空的Statistic19Uploader");

        Context appContext = context.getApplicationContext();
        this.context = appContext;
        this.initParam = param;
        String trackerBrief = "not main process";
        // Must come before UserStateHolder, whose constructor reads configStore.
        configStore = new UserConfigStore();
        userStateHolder = new UserStateHolder();
        configStore.setListener(userStateHolder);
        // Read in every process, before the main-process check, so isMainProcess reports it
        // everywhere.
        isUpgradedUser = BuyChannelApi.getInstance(appContext).isUpgradedUser();
        // Tracking, requests and retention scheduling run only in the main process. Other
        // processes get only config access and callbacks.
        if (param.getMainProcessName().equals(DeviceIdHelper.getCurrentProcessName(appContext))) {
            trackerBrief = startUserTracking();
        }
        LogUtils.d("init-done; " + trackerBrief);
    }

    @SuppressWarnings("unused")
    public boolean isMainProcess() {
        getContext();
        // Returns the upgraded-user flag read in init, not a process check.
        return isUpgradedUser;
    }

    @Override
    public UserInfo getUserInfo() {
        getContext();
        return configStore.getUserInfo();
    }

    private BuyTrackerImpl() {
    }

    // An inner class, so it reads configStore, initParam and eventUploader from the outer
    // instance.
    final class UserStateHolder implements UserConfigStore.ChangeListener {

        /**
         * A concurrent dispatcher. User info and audit info both pass through it, and
         * TrackerCallbackDispatcher routes each by type.
         */
        private final TrackerCallbackDispatcher callbacks;
        private UserInfo userInfo;

        public UserStateHolder() {
            userInfo = configStore.getUserInfo();
            callbacks = new TrackerCallbackDispatcher(true);
            if (userInfo != null) {
                // The cached user info is set as the sticky arguments, so the dispatcher holds it
                // before any change arrives.
                callbacks.setSticky(new Object[]{userInfo});
            }
        }

        @Override
        public void onEventDataCleared() {
            // 如果没有初始化. 不处理事件类原始埋点
            if (eventUploader == null) {
                // eventUploader is null outside the main process, since only startUserTracking
                // sets it.
                return;
            }
            Event event = configStore.getEventData();
            if (event != null) {
                eventUploader.upload(event);
            }
        }

        void addCallback(TrackerCallback callback) {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void onAuditStateChanged() {
            // A null audit info fails both instanceof tests in the dispatcher, so no callback
            // fires.
            callbacks.notifyCallbacks(configStore.getAuditInfo());
        }

        public UserInfo getCachedUserInfo() {
            return userInfo;
        }

        @Override
        public void onUserInfoChanged() {
            UserInfo info = configStore.getUserInfo();
            if (info == null) {
                return;
            }
            // The statistic19 uploader runs on the first non-null user info. setUp19 marks it so
            // later changes skip it.
            if (!configStore.isUp19()) {
                initParam.getUploader().upload();
                configStore.setUp19();
            }

            userInfo = info;
            callbacks.notifyCallbacks(info);
        }

        void removeCallback(TrackerCallback callback) {
            callbacks.unregister(callback);
        }
    }

    static class SingletonHolder {
        static final BuyTrackerImpl INSTANCE = new BuyTrackerImpl();
    }
}
