// Stand-in for the keep-alive daemon SDK's client (its obfuscated entry class): keeps the two
// switches the app sets, in this process.
package com.cs.bd.daemon;

import android.content.Context;

public class I {
    private static final I INSTANCE = new I();
    private volatile boolean firstSwitch;
    private volatile boolean secondSwitch;

    public static I Il1() {
        return INSTANCE;
    }

    public void ll1(boolean enabled, Context context) {
        firstSwitch = enabled;
    }

    public void l1I(boolean enabled, Context context) {
        secondSwitch = enabled;
    }
}
