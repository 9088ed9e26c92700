/*
 * Uploads a fixed batch of stored EventInfo records as one retryable unit: start() fires one
 * upload per event, and each BatchItemCallback feeds its answer into a shared BatchCounter. When
 * the last answer of the attempt arrives, the retry callback gets one combined result that is a
 * success only if every event succeeded. Each single answer also goes to an optional BatchListener
 * on a background thread. A retry resends the whole batch, including events that succeeded before.
 */
package com.cs.bd.buytracker.upload;

import com.cs.bd.buytracker.data.db.entities.EventInfo;
import com.cs.bd.buytracker.data.http.model.vrf.EventUpResponse;
import com.cs.bd.buytracker.util.Checks;
import com.cs.bd.buytracker.util.ThreadPools;
import com.cs.bd.buytracker.netretry.RetryRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * task for uploading a number of backup-events
 *
 */
public class BatchUploadTask implements RetryRequest.Starter<EventUpResponse> {

    private final BatchCounter counter;
    private final EventInfo[] events;

    private BatchListener listener;
    private UploadClient client;

    public interface BatchListener {
        void onEventFinished(boolean success, EventInfo event);
    }

    public BatchUploadTask(List<EventInfo> events, UploadClient client) {
        Checks.checkArgument(events != null && (!events.isEmpty()), "events can not be empty");
        // Copying into an array fixes the batch, so later changes to the caller's list do not
        // alter it.
        this.events = new EventInfo[events.size()];
        events.toArray(this.events);
        this.counter = new BatchCounter(this.events.length);
        this.client = client;


    }

    private void notifyEventResult(boolean success, EventInfo event) {
        // Read into a local so the posted task calls the listener seen now, even if setListener
        // replaces it before the task runs.
        final BatchListener current = this.listener;
        if(current != null) {
            ThreadPools.notMainThread.post(()-> current.onEventFinished(success, event));
        }
    }

    @Override
    public void start(final RetryRequest.ResultCallback<EventUpResponse> callback) {
        // Counts restart at zero on every attempt, so answers from a previous attempt do not count
        // toward this one.
        counter.reset();
        for(EventInfo info: events) {
            // upload and wait for result
            client.uploadEvent(info.toEvent(), new BatchItemCallback(callback, info));
        }
    }


    /**
     * set listener
     */
    public void setListener(BatchListener listener) {
        this.listener = listener;
    }

    /**
     * called when result arrives
     */
    class BatchItemCallback implements Callback<EventUpResponse> {
        private final RetryRequest.ResultCallback<EventUpResponse> callback;
        final EventInfo event;

        BatchItemCallback(RetryRequest.ResultCallback<EventUpResponse> callback, EventInfo event) {
            this.callback = callback;
            this.event = event;
        }

        @Override
        public void onFailure(Call<EventUpResponse> call, Throwable t) {
            notifyEventResult(false, event);
            // Failed calls have no body, so a batch whose last answer is a failure reports null.
            if(counter.record(false)) {// all results arrived
                callback.onResult(counter.allSucceeded(), null);
            }
        }

        @Override
        public void onResponse(Call<EventUpResponse> call, Response<EventUpResponse> response) {
            EventUpResponse body = response.body();
            // Only HTTP 200 counts. Example with three events answering 200, 500, 200: record
            // returns false, false, true; allSucceeded is false, so the callback receives false
            // together with the last response's body.
            boolean success = 200 == response.code();
            notifyEventResult(success, event);
            if(counter.record(success)) { // all results arrived
                callback.onResult(counter.allSucceeded(), body);
            }
        }
    }

    /**
     * Tracks one attempt's answers; total is the batch size and never changes, while both counts
     * are cleared by reset().
     */
    static class BatchCounter {
        private int successCount;
        private int failCount;
        private final int total;

        public BatchCounter(int total) {
            this.total = total;
        }

        /**
         * @return true if every request succeeded
         */
        public boolean allSucceeded() {
            return total <= successCount;
        }

        public void reset() {
            this.successCount = 0;
            this.failCount = 0;
        }

        /**
         * @param success whether the request succeeded
         * @return true if all results arrived
         */
        public boolean record(boolean success) {
            if(success) {
                successCount++;
            }else {
                failCount++;
            }
            // Returns true once every request of the attempt has reported; success is judged
            // separately by allSucceeded().
            return successCount + failCount >= total;
        }
    }


}
