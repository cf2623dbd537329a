/*
 * Tests the paper dialog that opens when a player meets a lamp on the lake. Each test has 甲 lay
 * lamps and 乙 open the app, and most open the paper through paper(). The test then clicks one
 * function of the paper and checks the cloud tables, the local store, the latest toast or the
 * started activity. LakeTest supplies the lake (lakeOf), the touches (meet) and the row lookup
 * (row).
 */
package xjsj.leanmeettwo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.bean.CollectBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.fragment.LakeTest;
import xjsj.leanmeettwo.main.MainActivity;

public class PaperDialogTest extends LakeTest
{
    /**
     * positions among the shown views with the function layout id, counted in the order collect
     * finds them; views that are not VISIBLE are skipped and do not take a position.
     */
    private static final int LIKE = 0, AUTHOR = 2, RELEASE = 3, COLLECT = 4, REPORT = 5;

    /**
     * a lake with one lamp by 甲; the test fails here if meet's three touches opened no dialog.
     */
    private static Dialog paper()
    {
        Dialog paper = meet(lakeOf("甲", "愿湖上灯火常明"), 0);
        assertNotNull(paper);
        return paper;
    }

    private static void action(Dialog paper, int n)
    {
        // settle(500) gives the click's background saves and the paper's redraw time to finish
        // before a test reads tables or views.
        click(paper.getWindow().getDecorView(), R.id.item_paper_function_ll_layout, n);
        settle(500);
    }

    @Test
    public void likeRaisesTheAuthorsReputationAndTellsHim()
    {
        Dialog paper = paper();
        action(paper, LIKE);

        Map<String, Object> lamp = row("Lamp", "content", "愿湖上灯火常明");
        // good goes from 0 to 1, and goodList holds only the liker, 乙, the current user.
        assertEquals(1, lamp.get("good"));
        assertEquals(Collections.singletonList(AVUser.getCurrentUser().getObjectId()), lamp.get("goodList"));
        assertEquals("1", ((TextView) paper.findViewById(R.id.layout_paper_show_tv_good)).getText().toString());
        Map<String, Object> author = row("_User", "username", "甲");
        // the author's UserInfo row is found by the objectId kept in the user's userInfo field.
        Map<String, Object> info = AVServer.table("UserInfo").get(author.get("userInfo"));
        assertEquals(1, info.get("addReputation"));
        Map<String, Object> message = row("Message", "type", "good");
        assertEquals(author.get("objectId"), message.get("receiver_id"));
        assertEquals("乙觉得你写得很妙", message.get("content"));
        // the good message is also linked into the author's UserInfo, not only stored in Message.
        assertTrue(((List<?>) info.get("messageIdList")).contains(message.get("objectId")));
    }

    @Test
    public void aLampReopenedIsLikedOnce()
    {
        action(paper(), LIKE);
        // the app opened again meets the same lamp
        action(meet(startMain(), 0), LIKE);

        Map<String, Object> lamp = row("Lamp", "content", "愿湖上灯火常明");
        assertEquals(1, lamp.get("good"));
        assertEquals(1, ((List<?>) lamp.get("goodList")).size());
        assertEquals(1, AVServer.table("UserInfo").get(row("_User", "username", "甲").get("userInfo")).get("addReputation"));
    }

    @Test
    public void authorOpensTheAuthorsProfile()
    {
        action(paper(), AUTHOR);

        // the profile is opened by intent, with the author's objectId as owner id; starting it
        // shows that the id resolves to 甲's name.
        Intent intent = nextStarted();
        assertEquals(IntroductionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(row("_User", "username", "甲").get("objectId"), intent.getStringExtra("intent_key_owner_id"));
        IntroductionActivity profile = start(IntroductionActivity.class, intent);
        assertEquals("甲", ((TextView) profile.findViewById(R.id.activity_introduction_tv_name)).getText().toString());
    }

    @Test
    public void releaseLetsTheLampGoAndTheLakeBeTouchedAgain()
    {
        MainActivity main = lakeOf("甲", "一盏", "两盏");
        Dialog first = meet(main, 0);
        // gives the first paper time to show before the lake is touched.
        settle(2000);
        // while the paper is open the lake takes no touches
        for (int i = 0; i < 3; i++) {
            touchLamp(main, 1);
        }
        settle(1500);
        // three touches on lamp 1 opened no second dialog.
        assertSame(first, ShadowDialog.getLatestDialog());

        action(first, RELEASE);
        assertFalse(first.isShowing());
        // releasing brings back the main bottom bar, and lamp 1 can then be met with a new dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_bottom_layout).getVisibility());
        Dialog second = meet(main, 1);
        assertNotNull(second);
        assertNotSame(first, second);
    }

    @Test
    public void collectKeepsThePaper()
    {
        action(paper(), COLLECT);

        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // the collect is kept in the local store, with the lamp's content and its author's name.
        CollectBean collect = StoreDao.getInstance().queryAllCollects().get(0);
        assertEquals("愿湖上灯火常明", collect.getContent());
        assertEquals("甲", collect.getAuthor_name());
    }

    @Test
    public void reportSendsAFeedback()
    {
        action(paper(), REPORT);

        // the feedback content is the author name, two spaces, then the lamp content, sent by 乙.
        assertEquals("乙", row("Feedback", "content", "甲  愿湖上灯火常明").get("sender"));
    }
}
