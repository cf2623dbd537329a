/*
 * Recalls a sent message in its conversation and, once the recall succeeds, drops the original
 * message from the conversation's local cache.
 */
package cn.leancloud.chatkit.utils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessageRecalledCallback;
import com.avos.avoscloud.im.v2.messages.AVIMRecalledMessage;

public class LCIMUtils {

    public static void recallMessage(final AVIMConversation conversation, final AVIMTypedMessage message) {
        conversation.recallMessage(message, new AVIMMessageRecalledCallback() {
            @Override
            public void done(AVIMRecalledMessage recalledMessage, AVException e) {
                // On failure nothing is removed and the error is not passed on, so the caller gets
                // no result either way.
                if (e == null) {

                    // Delete the message from the cache.
                    conversation.removeFromLocalCache(message);
                }
            }
        });
    }
}
