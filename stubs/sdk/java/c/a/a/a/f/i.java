// Stand-in for MPAndroidChart's Utils under the second shrink (c.a.a.a = charting, name i): only
// the SDK level (getSDKInt, obfuscated name r).
package c.a.a.a.f;

import android.os.Build;

public abstract class i {

    public static int r() {
        return Build.VERSION.SDK_INT;
    }
}
