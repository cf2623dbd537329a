/*
 * Exercises the user search screen. A name fragment typed in the search box is sent with the
 * search button, matching players fill the list, and tapping one starts the profile screen with
 * that player's id. The second test leaves the screen while avatar files may still be loading. It
 * asserts nothing and passes when no error surfaces after the screen is destroyed.
 */
package xjsj.leanmeettwo.function.search_user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;

public class SearchUserActivityTest extends PlayersTest
{
    @Test
    public void searchByPartOfTheNameOpensAProfile()
    {
        player("小明", "男");
        AVUser moon = player("明月", "女");
        player("小红", "女");
        SearchUserActivity search = start(SearchUserActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.activity_search_user_et_search)).setText("明");
        search.findViewById(R.id.activity_search_user_ib_search).performClick();
        settle(300);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.activity_search_user_rv_user_list);
        // 明 occurs in 小明 and 明月 but not in 小红, so two rows appear.
        assertEquals(2, laidOut(list).getChildCount());
        item(list, "明月").performClick();
        Intent profile = nextStarted();
        assertEquals(IntroductionActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(moon.getObjectId(), profile.getStringExtra("intent_key_owner_id"));
    }

    @Test
    public void leavingBeforeTheAvatarsShowIsQuiet()
    {
        for (String name : new String[]{"小明", "明月"}) {
            AVUser user = player(name, "男");
            // Each player gets a small avatar file, so each row has an image to load.
            user.put("image", new AVFile("head", new byte[]{1, 2, 3}));
            user.saveInBackground();
        }
        settle(100);
        ActivityController<SearchUserActivity> search = Robolectric.buildActivity(SearchUserActivity.class).setup();
        ((EditText) search.get().findViewById(R.id.activity_search_user_et_search)).setText("明");
        search.get().findViewById(R.id.activity_search_user_ib_search).performClick();
        RecyclerView list = (RecyclerView) search.get().findViewById(R.id.activity_search_user_rv_user_list);
        // Main looper tasks run one at a time, at most 100, until both rows exist. This closes the
        // screen before the remaining loading has run.
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        search.pause().stop().destroy();
        settle(300);
    }
}
