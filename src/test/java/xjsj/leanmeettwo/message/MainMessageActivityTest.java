/*
 * Walks a player's message centre from fetching to deleting. twoPlayersWithMail creates a receiver
 * and a sender, sends a friend request and a comment through the cloud helpers, and logs the
 * receiver in. The centre then moves the messages from the server into local storage. Each test
 * opens items from the list, checks the detail screen's start intent and extras, and acts on it
 * (reply or accept). It then checks the Message rows, each player's UserInfo id lists and the
 * local reply status.
 */
package xjsj.leanmeettwo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.MsgBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.CloudUtils;

public class MainMessageActivityTest extends PlayersTest
{
    // 小红 sends 小明 a friend request and a comment; 小明's message centre fetches both
    private static AVUser[] twoPlayersWithMail()
    {
        AVUser ming = player("小明", "男");
        AVUser hong = player("小红", "女");
        CloudUtils.sendAddMsgCloud(RuntimeEnvironment.getApplication(), "request", "2026-12-10 10:00:00", "小红", "小明",
                hong.getObjectId(), ming.getObjectId(), "交个朋友吧", "wait", "unread", "", "");
        settle(300);
        CloudUtils.sendCommentMsgCloud(RuntimeEnvironment.getApplication(), "comment", "2026-12-10 10:01:00", "小红", "小明",
                hong.getObjectId(), ming.getObjectId(), "写得真好", "not", "unread", "lamp1", "湖上的一盏灯");
        settle(300);
        // The receiver is logged in last, so the centre opens for 小明.
        logIn("小明");
        // Index 0 is the receiver and index 1 is the sender.
        return new AVUser[]{ming, hong};
    }

    @Test
    public void messagesAreFetchedShownRepliedAndDeleted()
    {
        AVUser[] p = twoPlayersWithMail();
        MainMessageActivity centre = start(MainMessageActivity.class, new Intent());
        settle(500);
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.activity_message_rv_recyclerview);
        assertEquals(2, laidOut(list).getChildCount());
        assertEquals(2, new StoreDao(centre).queryAllMsgs().size());
        // After the fetch, the server's Message table and the receiver's messageIdList are both
        // empty; the two messages now exist only in the local store.
        assertTrue(AVServer.table("Message").isEmpty());
        assertTrue(userInfoList(p[0], "messageIdList").isEmpty());

        // a comment opens its detail screen (its reply status came through) and is answered once
        item(list, "写得真好").performClick();
        Intent detail = nextStarted();
        assertEquals(CommentMessageActivity.class.getName(), detail.getComponent().getClassName());
        // The comment was sent with reply status not, and that value reaches the detail screen
        // through the intent.
        assertEquals("not", detail.getStringExtra("intent_key_message_reply_status"));
        CommentMessageActivity comment = start(CommentMessageActivity.class, detail);
        comment.findViewById(R.id.activity_comment_btn_response).performClick();
        // confirm answers the reply dialog with this text. One reply Message addressed to the
        // sender is written, and its id joins the sender's messageIdList.
        confirm("谢谢你");
        var replies = rows("Message", "type", "reply");
        assertEquals(1, replies.size());
        assertEquals(p[1].getObjectId(), replies.get(0).get("receiver_id"));
        assertEquals(1, userInfoList(p[1], "messageIdList").size());
        assertEquals("已回复", ((Button) comment.findViewById(R.id.activity_comment_btn_response)).getText().toString());
        for (MsgBean mb : new StoreDao(centre).queryAllMsgs()) {
            // Only the comment turns to yes; the request keeps not.
            assertEquals("comment".equals(mb.type) ? "yes" : "not", mb.replyStatus);
        }

        // edit, select all, delete
        centre.findViewById(R.id.activity_message_tv_edit).performClick();
        centre.findViewById(R.id.activity_message_tv_select_all).performClick();
        centre.findViewById(R.id.activity_message_tv_delete).performClick();
        // confirm(null) accepts the delete prompt without entering text. The list and the local
        // store both end empty.
        confirm(null);
        assertEquals(0, laidOut(list).getChildCount());
        assertTrue(new StoreDao(centre).queryAllMsgs().isEmpty());
    }

    @Test
    public void acceptingARequestMakesBothFriendsAndTellsTheSender()
    {
        AVUser[] p = twoPlayersWithMail();
        MainMessageActivity centre = start(MainMessageActivity.class, new Intent());
        settle(500);
        item((RecyclerView) centre.findViewById(R.id.activity_message_rv_recyclerview), "交个朋友吧").performClick();
        Intent detail = nextStarted();
        assertEquals(RequestMessageActivity.class.getName(), detail.getComponent().getClassName());
        RequestMessageActivity request = start(RequestMessageActivity.class, detail);
        request.findViewById(R.id.activity_request_message_btn_accept).performClick();
        settle(500);
        assertEquals("已同意", ((TextView) request.findViewById(R.id.activity_request_message_tv_status)).getText().toString());
        // Accepting adds each player to the other's addFriendIdList.
        assertTrue(userInfoList(p[0], "addFriendIdList").contains(p[1].getObjectId()));
        assertTrue(userInfoList(p[1], "addFriendIdList").contains(p[0].getObjectId()));
        var told = rows("Message", "type", "respond");
        assertEquals(1, told.size());
        // One respond Message is written, and its id is queued in the sender's messageIdList.
        assertTrue(userInfoList(p[1], "messageIdList").contains(told.get(0).get("objectId")));
    }

    @Test
    public void aReplyToAReadCommentMarksThatComment()
    {
        twoPlayersWithMail();
        MainMessageActivity centre = start(MainMessageActivity.class, new Intent());
        settle(500);
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.activity_message_rv_recyclerview);
        // the comment is read, then the request; the comment, opened again, is answered
        item(list, "写得真好").performClick();
        item(list, "交个朋友吧").performClick();
        item(list, "写得真好").performClick();
        // Each tap started an intent. The first two are discarded, and the third, from the second
        // opening of the comment, starts the detail screen.
        nextStarted();
        nextStarted();
        CommentMessageActivity comment = start(CommentMessageActivity.class, nextStarted());
        comment.findViewById(R.id.activity_comment_btn_response).performClick();
        confirm("谢谢你");
        // The reply still marks the comment even though the request was opened in between.
        for (MsgBean mb : new StoreDao(centre).queryAllMsgs()) {
            assertEquals("comment".equals(mb.type) ? "yes" : "not", mb.replyStatus);
        }
        // opened once more from the list, it is shown as answered
        item(list, "写得真好").performClick();
        // Read again from the local store, the status is now yes.
        assertEquals("yes", nextStarted().getStringExtra("intent_key_message_reply_status"));
    }
}
