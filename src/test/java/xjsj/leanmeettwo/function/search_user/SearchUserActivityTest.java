package xjsj.leanmeettwo.function.search_user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;

import org.junit.Test;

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
        assertEquals(2, laidOut(list).getChildCount());
        item(list, "明月").performClick();
        Intent profile = nextStarted();
        assertEquals(IntroductionActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(moon.getObjectId(), profile.getStringExtra("intent_key_owner_id"));
    }
}
