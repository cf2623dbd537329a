/*
 * Static holder for a conversation Handler, which getConvHandler returns as null until
 * setConvHandler is called.
 */
package cn.leancloud.chatkit.utils;

import android.os.Handler;

public class LCIMHandlerUtils {
    static Handler convHandler;

    public static void setConvHandler(Handler convHandler) {
        LCIMHandlerUtils.convHandler = convHandler;
    }

    public static Handler getConvHandler() {
        return convHandler;
    }
}
