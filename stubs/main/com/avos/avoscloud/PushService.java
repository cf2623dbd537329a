// Stand-in for LeanCloud's PushService (SDK not served here): no push channel here; the settings are only kept.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    static Class<? extends Activity> sDefaultCallback;
    static boolean sAutoWakeUp;
    static String sChannelId;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        sDefaultCallback = cls;
    }

    public static void setAutoWakeUp(boolean autoWakeUp) {
        sAutoWakeUp = autoWakeUp;
    }

    public static void setDefaultChannelId(Context context, String channelId) {
        sChannelId = channelId;
    }
}
