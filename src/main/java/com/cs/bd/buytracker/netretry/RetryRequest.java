package com.cs.bd.buytracker.netretry;

import android.content.Context;

import com.cs.bd.buytracker.util.ThreadPools;
import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.concurrent.atomic.AtomicBoolean;

import lib.common.base.util.core.NetworkUtils;

/**
 * Runs a Starter until it reports success, retrying when the network comes back and, if an
 * interval is set, after each failure. A new start() is accepted only after the previous run has
 * succeeded or used up its retries.
 */
public class RetryRequest<Result> {

    private final Context appContext;
    private final RetryObserver observer;
    private Starter<Result> starter;
    private SuccessListener<Result> successListener;
    private final AtomicBoolean running;

    /**
     * Starts at -1 so that the first attempt brings it to 0. Each start() sets it back to -1, so
     * every run gets the whole limit.
     */
    private int retryCount = -1;
    /**
     * With the default no limit applies, and the attempts continue until one succeeds.
     */
    private int maxRetries =  Integer.MAX_VALUE;
    /**
     * Integer.MAX_VALUE means failures schedule no timed retry, so only network-up events trigger
     * another attempt.
     */
    private long retryIntervalMs = Integer.MAX_VALUE;


    public RetryRequest(Context context) {
        this.appContext = context.getApplicationContext();
        this.observer = new RetryObserver();
        this.running = new AtomicBoolean(false);
    }

    public interface Starter<Result> {
        void start(ResultCallback<Result> callback);

    }

    public interface SuccessListener<Result> {
        void onSuccess(Result result);
    }

    /**
     * result listener
     */
    public interface ResultCallback<Result> {
       /**
         * callback when task finish
         *
         * @param success whether task finish as expected
         * @param result result extras
         */
        void onResult(boolean success, Result result);
    }


    /**
     * set success-listener
     */
    public RetryRequest<Result> setSuccessListener(SuccessListener<Result> successListener) {
        this.successListener = successListener;
        return this;
    }


    /**
     * carry out network request
     *
     * @param starter task to be invoked
     */
    public boolean start(Starter<Result> starter) {
        // The compare-and-set admits only one active run; a second call returns false while the
        // first has not ended.
        if(running.compareAndSet(false, true)) {
            this.starter = starter;
            retryCount = -1;
            // The listener is registered before the availability check, so a network-up event that
            // arrives after the check still triggers an attempt. The pending flag prevents that
            // from causing a double start.
            NetStateObserver.getInstance(appContext).registerListener(observer);
            if(NetworkUtils.isNetworkAvailable(appContext)) {
                // If the network is down, nothing runs until onNetworkStateChanged(true) arrives.
                observer.retry();
            }
            return true;
        }
        return false;
    }

    /**
     * max count of task retry
     */

    public void setMaxRetries(int maxRetries) {
        // Negative values are clamped to 0. Attempts total maxRetries + 1: with 3, the starts run
        // at counts 0, 1, 2 and 3, and then 3 < 3 stops them.
        this.maxRetries = Math.max(maxRetries, 0);
    }

    /**
     * interval ms between two retries
     */

    public void setRetryInterval(long intervalMs) {
        this.retryIntervalMs = intervalMs;
    }

    /**
     * retry task if network become available
     *
     */
    class RetryObserver implements ResultCallback<Result>, Runnable, NetStateObserver.NetStateListener {

        /**
         * Set while one attempt is in flight, so network events and timed retries cannot start a
         * second concurrent attempt.
         */
        AtomicBoolean pending = new AtomicBoolean(false);

        private boolean canRetry() {
            return retryCount < maxRetries;
        }

        @Override
        public void onWifiStateChanged(boolean netAvaliable) {
            // left blank
        }

        @Override
        public void onNetworkStateChanged(boolean netAvaliable) {
            if(!netAvaliable) {
                return;
            }
            retry();
        }


        /**
         * Does nothing after success (running is false), after the limit is reached, or while an
         * attempt is pending.
         */
        private void retry() {
            if(!running.get()) {
                return;
            }
            if(!canRetry()) {
                return;
            }
            if(pending.compareAndSet(false, true)) {
                retryCount++;
                starter.start(observer);
            }
        }

        @Override
        public void onResult(boolean success, Result  result) {
            pending.compareAndSet(true, false);
            if(!success) {
                long retryInterval = retryIntervalMs;
                // Interval 0 retries immediately. A negative interval, or the Integer.MAX_VALUE
                // default, leaves retrying to network events.
                if(canRetry() && retryInterval != Integer.MAX_VALUE && retryInterval > -1) {
                    // try again after an interval
                    ThreadPools.asyncThread.removeCallbacks(this);
                    ThreadPools.asyncThread.postDelayed(this, retryInterval);
                } else if(!canRetry() && running.compareAndSet(true, false)) {
                    // the retries are used up: the run ends
                    NetStateObserver.getInstance(appContext).unregisterListener(observer);
                }
                return;
            }
            // succeeded
            if(running.compareAndSet(true, false)) {
                NetStateObserver.getInstance(appContext).unregisterListener(observer);
                if(successListener != null) {
                    successListener.onSuccess(result);
                }
            }
        }

        @Override
        public void run() {
            // try again if network is available
            if(NetworkUtils.isNetworkAvailable(appContext)) {
                retry();
            }
        }
    }

}
