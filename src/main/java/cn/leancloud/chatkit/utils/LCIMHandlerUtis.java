package cn.leancloud.chatkit.utils;

import android.os.Handler;

public class LCIMHandlerUtis {
    static Handler convHandler;

    public static void setConvHandler(Handler convHandler) {
        LCIMHandlerUtis.convHandler = convHandler;
    }

    public static Handler getConvHandler() {
        return convHandler;
    }
}
