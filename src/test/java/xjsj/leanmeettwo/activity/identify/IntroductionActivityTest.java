/*
 * Checks the profile screen. It covers another player's fields and the add-friend button, and
 * friend requests written to the Message table and to the receiver's UserInfo. It also covers the
 * three free requests a day, the coin charged past them, the refusal toward an existing friend,
 * and the photo list. confirm answers the latest dialog with the given text, or accepts it when
 * given null. The photo test steps the profile and identification screens one main-looper task at
 * a time and destroys each before its remaining loads run.
 */
package xjsj.leanmeettwo.activity.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.PreferenceUtil;

public class IntroductionActivityTest extends PlayersTest
{
    /**
     * The profile screen reads the owner's object id from the intent_key_owner_id extra.
     */
    private static IntroductionActivity profileOf(AVUser owner)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroductionActivity.class);
        intent.putExtra("intent_key_owner_id", owner.getObjectId());
        return start(IntroductionActivity.class, intent);
    }

    private static String text(IntroductionActivity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherPlayersProfileSendsAFriendRequest()
    {
        // 小明 plays an old version: his account has no UserInfo
        AVUser ming = signUp("小明");
        ming.put("sex", "男");
        ming.put("sign", "湖边看灯");
        ming.put("reputation", 12);
        ming.saveInBackground();
        settle(100);
        // 小红 is created last and is the one sending, as the sender_id check below shows.
        AVUser hong = player("小红", "女");
        String hongInfo = hong.getString("userInfo");

        IntroductionActivity profile = profileOf(ming);
        assertEquals("小明", text(profile, R.id.activity_introduction_tv_name));
        assertEquals("湖边看灯", text(profile, R.id.activity_introduction_tv_sign));
        assertEquals("12", text(profile, R.id.activity_introduction_tv_reputation));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.activity_introduction_tv_add).getVisibility());

        profile.findViewById(R.id.activity_introduction_tv_add).performClick();
        // The text given to confirm becomes the content of the request message.
        confirm("交个朋友吧");
        var sent = rows("Message", "type", "request");
        assertEquals(1, sent.size());
        assertEquals("交个朋友吧", sent.get(0).get("content"));
        assertEquals(hong.getObjectId(), sent.get(0).get("sender_id"));
        // the request reached 小明's new UserInfo; 小红 keeps her own
        assertEquals(hongInfo, row("_User", hong.getObjectId()).get("userInfo"));
        // The receiver's messageIdList holds exactly the new message's objectId.
        assertEquals(Arrays.asList(sent.get(0).get("objectId")), userInfoList(ming, "messageIdList"));
        assertEquals("已发送", text(profile, R.id.activity_introduction_tv_add));
        // one's own profile has no add button
        assertEquals(View.INVISIBLE, profileOf(hong).findViewById(R.id.activity_introduction_tv_add).getVisibility());
    }

    @Test
    public void threeFreeRequestsADayThenACoinAndNoneToAFriend()
    {
        AVUser ming = player("小明", "男");
        AVUser hong = player("小红", "女");
        hong.put("coin", 5);
        hong.saveInBackground();
        settle(100);
        IntroductionActivity profile = profileOf(ming);
        // Three requests cost nothing, so the coin balance stays at 5.
        for (int i = 0; i < 3; i++) {
            profile.findViewById(R.id.activity_introduction_tv_add).performClick();
            confirm("你好");
        }
        assertEquals(3, rows("Message", "type", "request").size());
        assertEquals(5, hong.getInt("coin"));

        // the fourth asks for a coin first
        profile.findViewById(R.id.activity_introduction_tv_add).performClick();
        // The fourth request first shows a prompt. confirm(null) accepts it, then the text dialog
        // follows, and one coin is taken: 5 becomes 4, and the day counter reads 4.
        assertTrue(latestAlert().isShowing());
        confirm(null);
        confirm("再问一次");
        assertEquals(4, rows("Message", "type", "request").size());
        assertEquals(4, row("_User", hong.getObjectId()).get("coin"));
        assertEquals(4, PreferenceUtil.getInt("today_add_friend_times"));

        // a friend is told so, and nothing is sent
        PreferenceUtil.putInt("today_add_friend_times", 0);
        hong.put("friendIdList", Arrays.asList(ming.getObjectId()));
        profile.findViewById(R.id.activity_introduction_tv_add).performClick();
        confirm("你好");
        assertEquals("对方已经是你的好友了", ShadowToast.getTextOfLatestToast());
        assertEquals(4, rows("Message", "type", "request").size());
    }

    // the photos still on the server are listed; the screen closes before their staggered loads run
    private static void showsTwoThenCloses(ActivityController<? extends Activity> screen, int list)
    {
        // Runs main-looper tasks one at a time, at most 100, until two rows exist, so the screen
        // is stopped while later queued work is still pending.
        RecyclerView photos = (RecyclerView) screen.get().findViewById(list);
        for (int i = 0; i < 100 && photos.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(2, photos.getChildCount());
        // The settle after destroy lets any still-queued loads run, so a load that outlived the
        // screen would surface during it.
        screen.pause().stop().destroy();
        settle(500);
    }

    @Test
    public void photosShowWhenTheLastFailsAndNoLoadOutlivesTheScreen()
    {
        AVUser ming = player("小明", "男");
        List<String> ids = photos(ming, 3);
        // Removing the third photo's file row makes the last load fail, so two rows are expected.
        AVServer.table("_File").remove(ids.get(2));
        Intent intent = new Intent().putExtra("intent_key_owner_id", ming.getObjectId());
        showsTwoThenCloses(Robolectric.buildActivity(IntroductionActivity.class, intent).setup(), R.id.activity_introduction_rv_image);
        showsTwoThenCloses(Robolectric.buildActivity(IdentificationActivity.class, intent).setup(), R.id.activity_identification_rv_image);
    }
}
