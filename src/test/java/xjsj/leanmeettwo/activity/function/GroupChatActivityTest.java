/*
 * Runs two players through group chat: the room list's member counts, entering a room, a message
 * passing from one player's conversation screen to the other's, and the sender's avatar leading to
 * her profile. The counts are read once more after both players have entered. The two conversation
 * screens share one entry intent, and logIn switches the current user before each one starts.
 */
package xjsj.leanmeettwo.activity.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import org.junit.Test;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;

public class GroupChatActivityTest extends PlayersTest
{
    /**
     * Reads the member-count label of the room row that item finds by the given name.
     */
    private static String num(RecyclerView rooms, String name)
    {
        return ((TextView) item(rooms, name).findViewById(R.id.item_group_tv_num)).getText().toString();
    }

    @Test
    public void roomsCountTheirMembersAndCarryMessagesBetweenPlayers()
    {
        launch();
        AVUser hong = player("小红", "女");
        player("小明", "男");
        startMain();
        // 小明's IM client opened at the start: the rooms show their member counts
        GroupChatActivity groups = start(GroupChatActivity.class, new Intent());
        RecyclerView rooms = laidOut((RecyclerView) groups.findViewById(R.id.activity_group_chat_rv_list));
        settle(300);
        // Before anyone has entered, the count of each room is 0.
        assertEquals("0", num(rooms, "杂谈"));
        assertEquals("0", num(rooms, "诗词"));
        assertEquals("0", num(rooms, "汉服"));

        item(rooms, "杂谈").performClick();
        Intent enter = nextStarted();
        assertEquals(LCIMConversationActivity.class.getName(), enter.getComponent().getClassName());
        // Both screens start from the same intent, each right after its own logIn, so the one room
        // is opened once as each player.
        logIn("小红");
        LCIMConversationActivity hongRoom = start(LCIMConversationActivity.class, enter);
        logIn("小明");
        LCIMConversationActivity mingRoom = start(LCIMConversationActivity.class, enter);
        ((EditText) hongRoom.findViewById(R.id.lcim_conversation_et_input)).setText("今晚放灯吗");
        hongRoom.findViewById(R.id.lcim_conversation_btn_send).performClick();
        settle(300);
        View received = item((RecyclerView) mingRoom.findViewById(R.id.lcim_conversation_rv_list), "今晚放灯吗");
        assertNotNull(received);

        // tapping the sender's avatar opens her profile
        while (nextStarted() != null) {
        }
        received.findViewById(R.id.chat_left_iv_avatar).performClick();
        settle(200);
        Intent profile = nextStarted();
        assertEquals(IntroductionActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(hong.getObjectId(), profile.getStringExtra("intent_key_owner_id"));

        // A fresh room list, read after both players entered 杂谈, counts 2 there.
        GroupChatActivity again = start(GroupChatActivity.class, new Intent());
        RecyclerView counted = laidOut((RecyclerView) again.findViewById(R.id.activity_group_chat_rv_list));
        settle(300);
        assertEquals("2", num(counted, "杂谈"));
    }
}
