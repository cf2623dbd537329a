/*
 * Checks the reputation ranking screen. A thousand users with no reputation field are written
 * straight into the _User table, and three players with reputations 5, 30 and 12 are saved. The
 * activity's list must then show those three highest first, and the top row must read "声望 30".
 */
package xjsj.leanmeettwo.reputation_rank;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import xjsj.leanmeettwo.PlayersTest;
import xjsj.leanmeettwo.R;

public class RepRankActivityTest extends PlayersTest
{
    @Test
    public void playersAreRankedByReputation()
    {
        // a thousand players who came earlier and have no reputation yet
        for (int i = 0; i < 1000; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("objectId", "early" + i);
            row.put("username", "早" + i);
            // Each row is keyed by its own objectId and carries no reputation field.
            AVServer.table("_User").put("early" + i, row);
        }
        String[] names = {"小明", "小红", "明月"};
        int[] reputations = {5, 30, 12};
        for (int i = 0; i < names.length; i++) {
            AVUser user = player(names[i], "男");
            user.put("reputation", reputations[i]);
            user.saveInBackground();
        }
        // The three saves run in the background, so the test settles before the activity starts.
        settle(100);
        RepRankActivity rank = start(RepRankActivity.class, new Intent());
        RecyclerView list = laidOut((RecyclerView) rank.findViewById(R.id.activity_rep_rank_rv_list));
        // Sorting 30 > 12 > 5 gives 小红, 明月, 小明, and only the first three laid-out rows are read.
        String[] expected = {"小红", "明月", "小明"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) list.getChildAt(i).findViewById(R.id.item_rep_rank_tv_name)).getText().toString());
        }
        assertEquals("声望 30", ((TextView) list.getChildAt(0).findViewById(R.id.item_rep_rank_tv_reputation)).getText().toString());
    }
}
