/*
 * Sends tracked events, each through its own RetryRequest with a one-minute retry interval and an
 * EventUploadTask. The static current field points at the most recently constructed uploader,
 * which trackEvent reuses, or creates if there is none. upload marks the event as the store's
 * retained one, so success clears the store's event data. trackEvent sends without touching the
 * store.
 */
package com.cs.bd.buytracker.statistic;

import android.content.Context;

import com.cs.bd.buytracker.BuyTrackerImpl;
import com.cs.bd.buytracker.config.UserConfigStore;
import com.cs.bd.buytracker.data.http.model.vrf.Event;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;
import com.cs.bd.buytracker.netretry.RetryRequest;
import com.cs.bd.buytracker.upload.EventUploadTask;
import com.cs.bd.buytracker.upload.UploadClient;

/**
 * Uploads events, retrying until the server takes them. The retained event of the store is
 * cleared once it is uploaded.
 */
public class EventUploader {
    /**
     * 60 × 1000 = 60000 ms, one minute between attempts.
     */
    static final long RETRY_INTERVAL_MS = 60 * 1000;

    private static EventUploader current;
    private final UserConfigStore store;
    private final UploadClient client;

    public EventUploader(UserConfigStore store, UploadClient client) {
        this.store = store;
        this.client = client;
        // Each new uploader replaces the static one, so trackEvent afterwards uses this instance's
        // store and client.
        current = this;
    }

    /** Uploads the store's retained event and clears it on success. */
    public void upload(Event event) {
        send(BuyTrackerImpl.getInstance().getContext(), event, true);
    }

    public static void trackEvent(Context context, Event event) {
        EventUploader uploader = current;
        if (uploader == null) {
            UserConfigStore store = new UserConfigStore();
            uploader = new EventUploader(store, new UploadClient(store));
        }
        uploader.send(context, event, false);
    }

    private void send(Context context, Event event, boolean retained) {
        RetryRequest<EventUpResponse> request = new RetryRequest<>(context);
        request.setRetryInterval(RETRY_INTERVAL_MS);
        if (retained) {
            request.setSuccessListener(response -> store.clearEventData());
        }
        request.start(new EventUploadTask(event, client));
    }
}
