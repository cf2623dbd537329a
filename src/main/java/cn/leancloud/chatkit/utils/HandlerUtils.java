/*
 * Static holder that lets one component publish the input bottom bar Handler and a Context for
 * others to read. Each getter returns null until its setter runs, and a later set replaces the
 * earlier value.
 */
package cn.leancloud.chatkit.utils;

import android.content.Context;
import android.os.Handler;

public class HandlerUtils {
    private static Handler inputBottomBarHandler;
    private static Context context;

    public static void setInputBottomBarHandler(Handler inputBottomBarHandler) {
        HandlerUtils.inputBottomBarHandler = inputBottomBarHandler;
    }

    public static Handler getInputBottomBarHandler() {
        return inputBottomBarHandler;
    }

    public static void setContext(Context context) {
        HandlerUtils.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
