/*
 * Holds marker strings that tag custom text messages, plus a static slot for the conversation
 * Activity. getConvContext returns null until setConvContext is called.
 */
package cn.leancloud.chatkit.utils;

import android.app.Activity;

public class MsgConstants {
    //自定义消息关键字
    public static final String KEY_UPDATE_MAIL_BOX = "$%UpdateMailBox%$";
    public static final String KEY_SEND_GIFT = "$%SendGift%$";
    public static final String KEY_SUCCEED_ADD_FRIEND = "$%SucceedAddFriend%$";
    static Activity convActivity;

    public static void setConvContext(Activity convActivity) {
        MsgConstants.convActivity = convActivity;
    }

    public static Activity getConvContext() {
        return convActivity;
    }
}
