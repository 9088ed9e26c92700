/*
 * Keeps the tracker's local user state in the preference file returned by SafePrefs: privacy
 * consent, the up19 flag, the fields of a UserInfo, an audit state and one retained Event. Readers
 * rebuild model objects from the stored keys and return null when the key that marks presence is
 * absent. The constructor registers a preference listener that turns writes to three of those keys
 * into ChangeListener callbacks, so a listener set with setListener also hears this class's own
 * saves. Every write goes through apply().
 */
package com.cs.bd.buytracker.config;

import android.content.SharedPreferences;

import com.cs.bd.buytracker.config.prefs.SafePrefs;
import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

public class UserConfigStore {
    private static final String KEY_IS_PRIVACY_AGREED = "agree_privacy";
    private static final String KEY_UP19 = "up19";
    private static final String KEY_USER_FROM = "userFrom";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_CAMPAIGN = "campaign";
    private static final String KEY_AID = "aid";
    private static final String KEY_AID_NAME = "aidName";
    private static final String KEY_SEC_RETAIN_EVENT_DATA = "secRetainEventData";
    private static final String KEY_AUDIT_STATE = "audit_state";
    private static final String KEY_ACCOUNT_ID = "accountId";
    /**
     * Regex form of the literal "||" that saveEventData writes between type and time; split()
     * takes a pattern, so each pipe is escaped.
     */
    private static final String EVENT_SEPARATOR = "\\|\\|";
    private final SharedPreferences prefs;

    public interface ChangeListener {
        void onUserInfoChanged();
        void onEventDataCleared();
        void onAuditStateChanged();
    }

    /**
     * Read on every preference change; while no listener is set, changes are dropped, not queued
     * for a later listener.
     */
    private ChangeListener listener;
    // SharedPreferences keeps its listeners only weakly, so the store holds its own.
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public UserConfigStore() {
        this.prefs = SafePrefs.getPrefs();
        this.prefs.registerOnSharedPreferenceChangeListener(prefsListener =
                (sharedPreferences, key) -> {
                    onPrefsChanged(sharedPreferences, key);
                });
    }

    /**
     * The user-info callback keys off userFrom alone, and the event callback fires on any write to
     * the retained event key, both when saveEventData stores one and when clearEventData removes
     * it.
     */
    private void onPrefsChanged(SharedPreferences sharedPreferences, String key) {
        if(listener == null) return;
        if(KEY_USER_FROM.equals(key)) {
            listener.onUserInfoChanged();
        }else if(KEY_SEC_RETAIN_EVENT_DATA.equals(key)) {
            listener.onEventDataCleared();
        }else if(KEY_AUDIT_STATE.equals(key)) {
            listener.onAuditStateChanged();
        }
    }

    public void clearEventData() {
        saveEventData(null);
    }

    public boolean isPrivacyAgreed() {
        return prefs.getBoolean(KEY_IS_PRIVACY_AGREED, false);
    }

    /**
     * All six fields go through one editor, so they are applied together; putting a null string
     * removes that key, so getUserInfo later reads it back as null.
     */
    public void saveUserInfo(UserInfo info) {
        prefs.edit()
                .putInt(KEY_USER_FROM, info.getUserFrom())
                .putString(KEY_CHANNEL, info.getChannel())
                .putString(KEY_CAMPAIGN, info.getCampaign())
                .putString(KEY_AID, info.getAid())
                .putString(KEY_AID_NAME, info.getAidName())
                .putString(KEY_ACCOUNT_ID, info.getAccountId())
                .apply();
    }

    /**
     * A null info is ignored, leaving the previous state in place and firing no callback.
     */
    public void saveAuditInfo(AuditInfo info) {
        if(info == null) {
            return;
        }
        prefs.edit().putInt(KEY_AUDIT_STATE, info.getState()).apply();
    }

    /**
     * Only type and event time are persisted, and getEventData rebuilds the event from those two
     * values alone.
     */
    public void saveEventData(Event event) {
        if(event == null) {
            prefs.edit().remove(KEY_SEC_RETAIN_EVENT_DATA).apply();
            return;
        }

        // StringBuilder(String) throws NullPointerException for a null type. Example: type "pay"
        // with time 42 is stored as "pay||42".
        StringBuilder sb = new StringBuilder(event.getType());
        sb.append("||")
                .append(event.getEventTime());

        prefs.edit()
                .putString(KEY_SEC_RETAIN_EVENT_DATA, sb.toString())
                .apply();
    }

    public void setPrivacyAgreed() {
        prefs.edit().putBoolean(KEY_IS_PRIVACY_AGREED, true).apply();
    }

    public void setUp19() {
        prefs.edit().putBoolean(KEY_UP19, true).apply();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public boolean isUp19() {
        return prefs.getBoolean(KEY_UP19, false);
    }

    /**
     * Integer.MIN_VALUE marks absence: with no userFrom stored, the whole result is null even if
     * channel or other keys exist.
     */
    public UserInfo getUserInfo() {
        int userFrom = prefs.getInt(KEY_USER_FROM, Integer.MIN_VALUE);
        if(Integer.MIN_VALUE == userFrom) { // no usable value
            return null;
        }

        UserInfo info = new UserInfo();
        info.setUserFrom(userFrom);
        info.setChannel(prefs.getString(KEY_CHANNEL, null));
        info.setCampaign(prefs.getString(KEY_CAMPAIGN, null));
        info.setAid(prefs.getString(KEY_AID, null));
        info.setAidName(prefs.getString(KEY_AID_NAME, null));
        info.setAccountId(prefs.getString(KEY_ACCOUNT_ID, null));
        return info;
    }

    /**
     * Same absence marker as getUserInfo: no stored audit state gives null, not a default state.
     */
    public AuditInfo getAuditInfo() {
        int state = prefs.getInt(KEY_AUDIT_STATE, Integer.MIN_VALUE);
        if(Integer.MIN_VALUE == state) { // no usable value
            return null;
        }
        AuditInfo auditInfo = new AuditInfo();
        auditInfo.setState(state);
        return auditInfo;
    }


    public Event getEventData() {
        String data = prefs.getString(KEY_SEC_RETAIN_EVENT_DATA, null);
        if(data == null) {
            return null;
        }

        // Trailing empty strings are dropped by split, so "pay||" yields one element and the
        // method returns null, while "||42" yields an empty type and time 42. Only the first two
        // elements are read.
        String[] elements = data.split(EVENT_SEPARATOR);
        if(elements == null || elements.length <= 1) {
            return null;
        }

        String type = elements[0];
        String time = elements[1];

        // A time that is not a decimal long, such as in "pay||abc", makes the method return null;
        // the stored string is left as it is.
        try {
            long eventTime = Long.parseLong(time);
            Event.Builder builder = new Event.Builder(type);
            builder.setEventTime(eventTime);

            return builder.build();
        }catch(NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

    }

}
