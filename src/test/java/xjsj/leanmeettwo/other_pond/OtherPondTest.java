/*
 * Visits a friend's pond. A friend is registered with one plant, the visitor's friend list names
 * that friend, and the friend's pond screen is opened from the friend drawer of the visitor's own
 * pond. The test checks the names, the plant shown when a plot is touched, and the plant book
 * dialog. It also checks that rebuilding the GL context keeps one set of plots and plants. A
 * second test opens a pond whose owner id the server does not know.
 */
package xjsj.leanmeettwo.other_pond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.OtherPlantBookDialog;
import xjsj.leanmeettwo.pond.PondActivity;
import xjsj.leanmeettwo.pond.PondTestBase;
import xjsj.leanmeettwo.utils.PreferenceUtil;

public class OtherPondTest extends PondTestBase
{
    @Test
    public void friendDrawerOpensTheFriendsPond()
    {
        AVUser friend = register("池友");
        // The friend's pond gets 荷花 on plot 5 with growth 0.5, which shows below as 50%.
        seedPond(friend, "荷花", 0.5, 5);
        AVUser.logOut();
        AVUser me = register("访客");
        me.put("friendIdList", Arrays.asList(friend.getObjectId()));
        me.saveInBackground();
        // The first-visit flag is cleared so the pond opens without its first-time flow.
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        // The move icon opens the friend drawer; its one row is the friend.
        pond.findViewById(R.id.activity_pond_iv_move).performClick();
        settle(300);
        RecyclerView friends = (RecyclerView) pond.findViewById(R.id.activity_pond_rv_friend_list);
        assertEquals(1, friends.getChildCount());
        assertEquals("池友", ((TextView) friends.getChildAt(0).findViewById(R.id.item_pond_friend_tv_name)).getText().toString());
        friends.getChildAt(0).performClick();
        Intent visit = nextStarted();
        assertEquals(OtherPondActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals(friend.getObjectId(), visit.getStringExtra("intent_key_owner_id"));

        OtherPondActivity other = start(OtherPondActivity.class, visit);
        // Waits while the loading dialog fpd is showing, for at most 100 rounds of 100 ms, then
        // another 300 ms for the scene.
        for (int i = 0; i < 100 && other.fpd.isShowing(); i++) {
            settle(100);
        }
        settle(300);
        assertFalse(other.fpd.isShowing());
        assertEquals("池友", text(other, R.id.activity_other_pond_tv_name));
        touchPlot(other, 5);
        assertEquals("荷花", text(other, R.id.activity_other_pond_tv_plant_name));
        assertEquals("成长度: 50%", text(other, R.id.activity_other_pond_tv_plant_grow_percent));
        // leaving the app and coming back makes the scene's GL context again: its plots and plant are there once
        leaveAndComeBack(other);
        ViewGroup rl = (ViewGroup) other.findViewById(R.id.activity_other_pond_rl_layout);
        // Only children that are OtherPondView are checked. Each must hold 14 cursors and one
        // plant, not twice as many.
        for (int i = 0; i < rl.getChildCount(); i++) {
            if (rl.getChildAt(i) instanceof OtherPondView) {
                assertEquals(14, ((OtherPondView) rl.getChildAt(i)).cursors.size());
                assertEquals(1, ((OtherPondView) rl.getChildAt(i)).existPlantBeanList.size());
            }
        }

        other.findViewById(R.id.activity_other_pond_rl_book).performClick();
        settle(200);
        Dialog book = topDialog();
        assertTrue(book instanceof OtherPlantBookDialog);
        // The plant book lists two entries.
        assertEquals(2, ((RecyclerView) book.findViewById(R.id.dialog_plant_book_rv_plant_book)).getChildCount());
    }

    // an owner the server does not know (an account gone): the screen is left, not kept blocked by its loader
    @Test
    public void anUnknownOwnerLeavesTheScreen()
    {
        OtherPondActivity other = start(OtherPondActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OtherPondActivity.class).putExtra("intent_key_owner_id", "5c00000000000000000000ff"));
        settle(300);
        // Within 300 ms the screen is already finishing.
        assertTrue(other.isFinishing());
    }
}
