/*
 * Covers the new-message alert on the receiver's main screen and the presenter's user data
 * refresh. The first test sends a friend request from one player's IM client to the other and
 * polls for the alert. The second calls updateUserData twice, with rows removed at different
 * moments. Through a handler, it checks that each call still reports its end.
 */
package xjsj.leanmeettwo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.leancloud.chatkit.LCChatKit;
import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.utils.CloudUtils;

public class NewMailAlertTest extends PlayersTest
{
    @Test
    public void aRequestSignalsTheReceiversMainScreen()
    {
        launch();
        AVUser hong = player("小红", "女");
        AVUser ming = player("小明", "男");
        startMain();
        // 小红's phone: her IM client is open, she sends 小明 a request
        LCChatKit.getInstance().open(hong.getObjectId(), new AVIMClientCallback()
        {
            @Override
            public void done(AVIMClient client, AVIMException e)
            {
            }
        });
        // The open callback is empty; this settle gives the client time to open before the request
        // is sent.
        settle(100);
        CloudUtils.sendAddMsgCloud(RuntimeEnvironment.getApplication(), "request", "2026-12-10 10:00:00", "小红", "小明",
                hong.getObjectId(), ming.getObjectId(), "交个朋友吧", "wait", "unread", "", "");
        AlertDialog alert = null;
        // Polls up to 30 rounds of 100 ms, taking the latest alert each time, until one is
        // showing.
        for (int i = 0; i < 30 && (alert == null || !alert.isShowing()); i++) {
            settle(100);
            alert = latestAlert();
        }
        assertEquals("你有1条新消息.", shadowOf(alert).getMessage().toString());
    }

    // the refresh moves pending coins from UserInfo into the user; it ends even when a save fails
    @Test
    public void aRefreshWithAFailedSaveEnds()
    {
        AVUser ming = player("小明", "男");
        String infoId = ming.getString("userInfo");
        Map<String, Object> info = row("UserInfo", infoId);
        info.put("addCoin", 3);
        final List<Integer> ended = new ArrayList<>();
        // Records the what of every message it receives on the main looper, so the order of
        // finished calls can be compared.
        Handler finish = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                ended.add(msg.what);
            }
        };
        // the pending record is gone when it is cleared: the user is not credited
        Object coin = row("_User", ming.getObjectId()).get("coin");
        new MainPresenter(null).updateUserData(finish, 1);
        // The UserInfo row is removed right after the call and before any settle, so the refresh
        // finds it gone while it runs.
        AVServer.table("UserInfo").remove(infoId);
        settle(300);
        // The coin value is unchanged: the 3 pending coins were not added.
        assertEquals(coin, row("_User", ming.getObjectId()).get("coin"));
        // the user's own row is gone when the user is credited
        AVServer.table("UserInfo").put(infoId, info);
        AVServer.table("_User").remove(ming.getObjectId());
        new MainPresenter(null).updateUserData(finish, 2);
        settle(300);
        // Both calls posted their end message, what 1 and then what 2, despite the missing rows.
        assertEquals(Arrays.asList(1, 2), ended);
    }
}
