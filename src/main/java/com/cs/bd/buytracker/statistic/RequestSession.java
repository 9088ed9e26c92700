/*
 * Measures how long a request takes on the monotonic elapsed-realtime clock. It also counts the
 * queued, started and ended tasks reported through UploadClient.RequestCounter. finish writes all
 * of it to the debug log.
 */
package com.cs.bd.buytracker.statistic;

import android.content.Context;
import android.os.SystemClock;

import com.cs.bd.buytracker.upload.UploadClient;
import com.cs.bd.buytracker.util.LogUtils;

/** Times one user-info request, from start until its answer, and counts the tasks it ran. */
public class RequestSession implements UploadClient.RequestCounter {

    private long startTime;
    private int queued;
    private int started;
    private int ended;

    public void start(Context context) {
        // Elapsed realtime ignores wall-clock changes. If start never ran, finish reports the time
        // since boot.
        startTime = SystemClock.elapsedRealtime();
    }

    public void finish() {
        LogUtils.d("request session: " + (SystemClock.elapsedRealtime() - startTime) + " ms, queued="
                + queued + ", started=" + started + ", ended=" + ended);
    }

    /**
     * Synchronized so that counts reported from several threads don't lose increments. The
     * counters are never reset.
     */
    @Override
    public synchronized void onTaskStart(int typeTask) {
        started++;
    }

    @Override
    public synchronized void onTaskEnd(int typeTask) {
        ended++;
    }

    @Override
    public synchronized void onTaskQueued(int typeTask) {
        queued++;
    }
}
