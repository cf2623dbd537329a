/*
 * Checks the friends page: three players sign up, and 小明, the last, lists only 小红 as a friend, so
 * only 小红's row is shown and 明月's is not. Clicking 小红's row starts IntroductionActivity with her
 * objectId as the owner id.
 */
package xjsj.leanmeettwo.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVUser;

import org.junit.Test;

import java.util.Arrays;

import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.main.MainActivity;

public class LampFriendFragmentTest extends PlayersTest
{
    @Test
    public void friendsPageListsThePlayersFriends()
    {
        launch();
        AVUser hong = player("小红", "女");
        player("明月", "女");
        AVUser ming = player("小明", "男");
        ming.put("friendIdList", Arrays.asList(hong.getObjectId()));
        ming.saveInBackground();
        settle(100);
        MainActivity main = startMain();
        main.findViewById(R.id.activity_main_rl_dy).performClick();
        settle(300);
        RecyclerView friends = (RecyclerView) main.findViewById(R.id.pager_lamp_friend_rv_list);
        assertEquals(1, laidOut(friends).getChildCount());
        // drains intents started earlier, so the next one read is the one from the click.
        while (nextStarted() != null) {
        }
        item(friends, "小红").performClick();
        Intent profile = nextStarted();
        assertEquals(IntroductionActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(hong.getObjectId(), profile.getStringExtra("intent_key_owner_id"));
    }
}
