/*
 * Intent extra keys for opening a conversation, plus the local broadcast action and extra key sent
 * when a chat avatar is tapped.
 */
package cn.leancloud.chatkit.utils;

public class LCIMConstants {
    /**
     * The prefix keeps extra keys distinct, e.g. CONVERSATION_ID becomes
     * "cn.leancloud.chatkit.conversation_id".
     */
    private static final String LEANCLOUD_PACKAGE = "cn.leancloud.chatkit.";

    //打开会话页时传入的会话id
    public static final String CONVERSATION_ID = LEANCLOUD_PACKAGE + "conversation_id";
    //会话是否是暂态聊天室
    public static final String IS_TRANSIENT = LEANCLOUD_PACKAGE + "is_transient";

    //点击聊天头像时发出的广播，附带 USER_ID
    public static final String ACTION_SHOW_IDENTIFY = "xjsj.leanmeettwo.action.ACTION_SHOW_IDENTIFY";
    /**
     * Unlike the keys above, this key is not prefixed, so receivers must read exactly "userId".
     */
    public static final String USER_ID = "userId";
}
