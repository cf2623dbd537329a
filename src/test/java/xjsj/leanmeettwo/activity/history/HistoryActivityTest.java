/*
 * Checks the history screens over rows put straight into StoreDao. It covers newest-first lists,
 * the detail screens for laid and met lamps, and deletion by long press, by select-all and by a
 * ticked box. The last test opens each edit screen from the history screen, deletes a row with a
 * held touch built from raw events, and returns. It then checks that the history screen's own list
 * has followed the deletion.
 */
package xjsj.leanmeettwo.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.database.StoreDao;

public class HistoryActivityTest extends AppTest
{
    private static String text(View item, int id)
    {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Settles after the lookup, so the adapter has filled the list before the caller reads its
     * children. Calling it again after a change reads the list afresh.
     */
    private static RecyclerView list(Activity a, int id)
    {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        settle(200);
        return rv;
    }

    // rows as the lay, meet and collect jobs write them
    private static void rows()
    {
        // Writes two rows of each kind, the second with the later time, so newest-first order can
        // be told apart. The met and collected rows carry author names and the ids u1 and u2.
        StoreDao sd = StoreDao.getInstance();
        sd.insertLay("旧的放灯", "2024-01-01 10:00:00", 4);
        sd.insertLay("新的放灯", "2024-01-02 10:00:00", 4);
        sd.insertMeet("阿遇", "u1", "旧的遇灯", "2024-01-01", 4);
        sd.insertMeet("阿遇", "u1", "新的遇灯", "2024-01-02", 4);
        sd.insertCollect("阿藏", "u2", "收藏一", "2024-01-01", 3);
        sd.insertCollect("阿藏", "u2", "收藏二", "2024-01-02", 3);
    }

    @Test
    public void listsNewestFirstAndTheirDetails()
    {
        rows();
        HistoryActivity history = start(HistoryActivity.class, new Intent());
        RecyclerView lay = list(history, R.id.activity_history_rv_lay_selector);
        // Child 0 holds the later row, which shows the list is ordered newest first.
        assertEquals("新的放灯", text(lay.getChildAt(0), R.id.item_history_tv_content));
        assertEquals("旧的放灯", text(lay.getChildAt(1), R.id.item_history_tv_content));
        assertEquals("新的遇灯", text(list(history, R.id.activity_history_rv_meet_selector).getChildAt(0), R.id.item_history_tv_content));
        assertEquals("收藏二", text(list(history, R.id.activity_history_rv_collect_selector).getChildAt(0), R.id.item_history_tv_content));

        // a laid lamp: its text goes to the clipboard
        lay.getChildAt(0).performClick();
        Intent shown = nextStarted();
        ShowLayHistoryActivity showLay = start(ShowLayHistoryActivity.class, shown);
        assertEquals("2024-01-02 10:00:00", ((TextView) showLay.findViewById(R.id.activity_show_lay_history_tv_date)).getText().toString());
        showLay.findViewById(R.id.activity_show_lay_history_btn_copy).performClick();
        // The copy button places the lamp text as the first item of the primary clip.
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("新的放灯", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // a met lamp: its author's profile, once logged in
        list(history, R.id.activity_history_rv_meet_selector).getChildAt(1).performClick();
        shown = nextStarted();
        ShowMeetHistoryActivity showMeet = start(ShowMeetHistoryActivity.class, shown);
        assertEquals("阿遇", ((TextView) showMeet.findViewById(R.id.activity_show_meet_history_tv_name)).getText().toString());
        showMeet.findViewById(R.id.activity_show_meet_history_btn_copy).performClick();
        // While no one is logged in, this button starts nothing. After signUp it opens the
        // author's profile with the owner id u1.
        assertEquals(null, nextStarted());
        signUp("小灯");
        showMeet.findViewById(R.id.activity_show_meet_history_btn_copy).performClick();
        Intent profile = nextStarted();
        assertEquals(IntroductionActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1", profile.getStringExtra("intent_key_owner_id"));
    }

    @Test
    public void deleteOneByLongPressOrTheTickedOnes()
    {
        rows();
        StoreDao sd = StoreDao.getInstance();
        // met: a long press asks, confirm deletes that one
        MeetHistoryActivity meet = start(MeetHistoryActivity.class, new Intent());
        // Long-pressing the newest met row and confirming leaves only the older row, both in the
        // store and as one list child.
        list(meet, R.id.activity_meet_history_recyclerview).getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        assertEquals(1, sd.queryAllMeets().size());
        assertEquals("旧的遇灯", sd.queryAllMeets().get(0).getContent());
        assertEquals(1, list(meet, R.id.activity_meet_history_recyclerview).getChildCount());

        // laid: edit, select all, delete
        LayHistoryActivity lay = start(LayHistoryActivity.class, new Intent());
        // Edit mode is turned on and settled before select-all and delete. Both laid rows are then
        // gone from the store and from the list.
        lay.findViewById(R.id.activity_lay_history_tv_edit).performClick();
        settle(200);
        lay.findViewById(R.id.activity_lay_history_tv_select_all).performClick();
        lay.findViewById(R.id.activity_lay_history_tv_delete).performClick();
        settle(200);
        assertTrue(sd.queryAllLays().isEmpty());
        assertEquals(0, list(lay, R.id.activity_lay_history_recyclerview).getChildCount());

        // collected: edit, tick one, delete just that one
        MyCollectActivity collect = start(MyCollectActivity.class, new Intent());
        collect.findViewById(R.id.activity_my_collect_tv_edit).performClick();
        settle(200);
        RecyclerView rv = list(collect, R.id.activity_my_collect_recyclerview);
        ((CheckBox) rv.getChildAt(1).findViewById(R.id.item_my_collect_cb_checkBox)).performClick();
        collect.findViewById(R.id.activity_my_collect_tv_delete).performClick();
        settle(200);
        assertEquals(1, sd.queryAllCollects().size());
        assertEquals("收藏二", sd.queryAllCollects().get(0).getContent());
    }

    // a finger held on the record until the long press, then lifted
    private static void hold(View item)
    {
        // The down and up events share one down time, and the settle between them holds the finger
        // until the long press fires. The test then checks that no screen was opened.
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(1000);
        item.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle(200);
    }

    @Test
    public void aLongPressInAnEditScreenDeletesWithoutOpeningAndTheHistoryFollows() throws Exception
    {
        rows();
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = controller.get();
        // Each row pairs a history-screen edit button, the list on the edit screen it opens, and
        // the history screen's own list for that kind.
        int[][] screens = {
                {R.id.activity_history_tv_edit_lay, R.id.activity_lay_history_recyclerview, R.id.activity_history_rv_lay_selector},
                {R.id.activity_history_tv_edit_meet, R.id.activity_meet_history_recyclerview, R.id.activity_history_rv_meet_selector},
                {R.id.activity_history_tv_edit_collect, R.id.activity_my_collect_recyclerview, R.id.activity_history_rv_collect_selector}};
        for (int[] ids : screens) {
            history.findViewById(ids[0]).performClick();
            Intent intent = nextStarted();
            // The history screen is stopped while the edit screen runs and restarted after it
            // finishes, so its restart must bring the list down to one row.
            controller.pause().stop();
            // The edit screen class is read from the started intent, so one loop body serves all
            // three kinds.
            Activity edit = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            hold(list(edit, ids[1]).getChildAt(0));
            // The held touch must open no record; its confirm dialog is accepted with the positive
            // button.
            assertNull(nextStarted());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(200);
            edit.finish();
            controller.restart().resume();
            assertEquals(1, list(history, ids[2]).getChildCount());
        }
    }
}
