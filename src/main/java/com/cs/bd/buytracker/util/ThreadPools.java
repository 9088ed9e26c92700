/*
 * Starts one background HandlerThread when the class is first used. Work posted to asyncThread
 * runs there in order, so a slow task delays everything after it.
 */
package com.cs.bd.buytracker.util;

import android.os.Handler;
import android.os.HandlerThread;

/** Background handler for delayed SDK work. */
public class ThreadPools {

    public static final Handler asyncThread;

    static {
        HandlerThread thread = new HandlerThread("buytracker-async");
        thread.start();
        asyncThread = new Handler(thread.getLooper());
    }
}
