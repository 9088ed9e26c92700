// Stand-in for the vendor log utility common.log.core.util.impl.Logger: hands on to android.util.Log.
package common.log.core.util.impl;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
