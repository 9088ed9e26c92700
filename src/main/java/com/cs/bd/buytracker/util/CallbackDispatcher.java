/*
 * Subclasses decide how arguments reach a callback by implementing dispatch. The base class keeps
 * the list, ignores duplicate registrations and replays the last sticky arguments to each new
 * callback. setSticky notifies no one, and notifyCallbacks does not set the sticky value, so a
 * caller who wants both must call both.
 */
package com.cs.bd.buytracker.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps registered callbacks and hands each notification to {@link #dispatch}. Sticky arguments,
 * once set, are replayed to every callback registered later.
 */
public abstract class CallbackDispatcher<T> {

    private final List<T> callbacks;
    private volatile Object[] sticky;

    public CallbackDispatcher(boolean concurrent) {
        callbacks = concurrent ? new CopyOnWriteArrayList<>() : Collections.synchronizedList(new ArrayList<>());
    }

    protected abstract void dispatch(T callback, Object[] args);

    public void register(T callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        Object[] args = sticky;
        if (args != null) {
            // The replay runs on the registering thread before register returns.
            dispatch(callback, args);
        }
    }

    public void unregister(T callback) {
        callbacks.remove(callback);
    }

    public void setSticky(Object[] args) {
        sticky = args;
    }

    public void notifyCallbacks(Object... args) {
        // Iterates over a snapshot, so callbacks may register or unregister during dispatch. A
        // callback removed mid-loop still gets this notification.
        for (T callback : new ArrayList<>(callbacks)) {
            dispatch(callback, args);
        }
    }
}
