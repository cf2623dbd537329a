/*
 * Meets lamps on the lake view and checks the paper dialog that opens, the meeting count on the
 * server, the local meet store and the day's meet counter. The second test also rebuilds the
 * lake's GL context, checking that lamps are not loaded twice. It then checks that meeting a sky
 * lamp does not stop the water lamp of the same index from being met.
 */
package xjsj.leanmeettwo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.MeetBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.dialog.PaperDialog;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.view.MeetLampView;

public class MeetLampFragmentTest extends LakeTest
{
    @Test
    public void touchingALampOpensItsPaper()
    {
        // Touching lamp 0 of a lake that holds one lamp by 甲 returns the dialog that touch opened.
        Dialog paper = meet(lakeOf("甲", "愿湖上灯火常明"), 0);

        assertTrue(paper instanceof PaperDialog);
        View root = paper.getWindow().getDecorView();
        assertEquals("愿湖上灯火常明", ((TextView) root.findViewById(R.id.layout_paper_show_tv_paper)).getText().toString());
        assertEquals("甲", ((TextView) root.findViewById(R.id.layout_paper_show_tv_author)).getText().toString());
        assertEquals("2026-12-01", ((TextView) root.findViewById(R.id.layout_paper_show_tv_date)).getText().toString());
        // One meeting adds 1 to the viewer's meetNum on the server, stores one meet locally and
        // sets today's meet count to 1.
        assertEquals(1, AVServer.table("_User").get(AVUser.getCurrentUser().getObjectId()).get("meetNum"));
        MeetBean meet = StoreDao.getInstance().queryAllMeets().get(0);
        assertEquals("愿湖上灯火常明", meet.getContent());
        assertEquals("甲", meet.getAuthor_name());
        assertEquals(1, PreferenceUtil.getInt("today_meet_times"));
    }

    // the lake's GL context is made again (as when the phone wakes): its lamps are there once; then a sky lamp and
    // the water lamp of the same index are met one after the other
    @Test
    public void lampsOnceAfterTheSurfaceIsMadeAgainAndBothKindsMeet()
    {
        AVUser owner = player("甲", 0, 0);
        lamp("Lamp", owner, "水上一盏");
        lamp("SkyLamp", owner, "天上一盏");
        // The owner logs out and a second player views the lake, so the lamps met belong to
        // someone else.
        AVUser.logOut();
        player("乙", 0, 0);
        launch();
        MainActivity main = startMain();
        MeetLampView lake = lake(main);
        // Pausing and resuming the view makes its GL context again. Each lamp list must still hold
        // one lamp, not two.
        lake.onPause();
        lake.onResume();
        settle(1000);
        assertEquals(1, lake.getWaterLampList().size());
        assertEquals(1, lake.getSkyLampList().size());

        Dialog sky = meet(main, 0, true);
        assertEquals("天上一盏", ((TextView) sky.findViewById(R.id.layout_paper_show_tv_paper)).getText().toString());
        // Position 3 of the paper's function row is tapped, and 2.5 s pass before the water lamp
        // of index 0 is met.
        click(sky.getWindow().getDecorView(), R.id.item_paper_function_ll_layout, 3);
        settle(2500);
        Dialog water = meet(main, 0);
        assertNotNull(water);
        assertEquals("水上一盏", ((TextView) water.findViewById(R.id.layout_paper_show_tv_paper)).getText().toString());
    }
}
