// Stand-in for the vendor util's SdkVersion flags, read from Android's Build.
package base.util.device.system.sdk;

import android.os.Build;

public class SdkVersion {
    public static final boolean IS_KITKAT_OR_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
