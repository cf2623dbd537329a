// Stand-in for the Android support library (not served here): MultiDex. A JVM loads classes from jars,
// not from secondary dex files, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
