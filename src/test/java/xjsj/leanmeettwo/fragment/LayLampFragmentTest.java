/*
 * Drives the lamp-laying page of the main screen through its widgets and checks what each lay
 * leaves behind: rows in the in-memory server tables, the local lay store, preferences and toasts.
 * A few helpers make one lay: openLay switches the pager to the lay page, choose picks a paper or
 * lamp in its chooser dialog, lay types the text and taps the lay entry, and me reads back the
 * current user's server row. Tests that need a sky lamp first shift the default time zone with
 * night(). restoreZone puts the captured zone back after every test, so a shift never leaks into
 * later tests.
 */
package xjsj.leanmeettwo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.constants.Constants;

public class LayLampFragmentTest extends LakeTest
{
    /**
     * Captured once when the class loads, before any test has moved the default zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(ZONE);
    }

    // sky lamps are laid at night only: a zone where it is 22 o'clock now
    private static void night()
    {
        // off is how many hours ahead of UTC the clock must be to show 22. Java's % can return a
        // negative value, so 24 is added and % taken again to land in 0..23. Example: at 23 UTC,
        // (22 - 23) % 24 is -1, which gives off 23.
        int off = ((22 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        // Offsets above 12 become the equal negative offset. Off 23 turns into -1 and is formatted
        // as GMT-01:00, where it is 22 while UTC reads 23.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off > 12 ? off - 24 : off)));
    }

    private static View openLay(MainActivity main)
    {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(2);
        // Gives the page change and the page's views time to settle before the caller looks up
        // widgets.
        settle(200);
        // The decor view is returned so lookups reach every view in the window, including the lay
        // page inside the pager.
        return main.getWindow().getDecorView();
    }

    private static void choose(View screen, int function, boolean sky, int item)
    {
        // function is the position tapped in the input function row. Position 1 opens the paper
        // chooser and position 2 opens the lamp chooser, as the dialog ids picked below show.
        click(screen, R.id.item_paper_input_function_ll_layout, function);
        if (sky) {
            // The sky lamp tab is tapped before the item, so item then counts among the sky lamps.
            click(dialogRoot(), R.id.dialog_choose_lamp_tv_sky_lamp, 0);
        }
        click(dialogRoot(), function == 1 ? R.id.item_paper_ll_layout : R.id.item_lamp_ll_layout, item);
        // The chooser is closed with its cancel icon, which returns to the lay page with the
        // choice kept; the later lay relies on that choice.
        click(dialogRoot(), function == 1 ? R.id.dialog_choose_paper_iv_cancel : R.id.dialog_choose_lamp_iv_cancel, 0);
    }

    private static void lay(View screen, String content)
    {
        ((EditText) screen.findViewById(R.id.pager_lay_lamp_et_write_lamp)).setText(content);
        // Position 3 in the same function row is the lay button. The 700 ms let the save and its
        // toast go through.
        click(screen, R.id.item_paper_input_function_ll_layout, 3);
        settle(700);
    }

    private static Map<String, Object> me()
    {
        // Reads the server's copy of the user rather than the local AVUser, so the asserted values
        // are the ones actually saved.
        return AVServer.table("_User").get(AVUser.getCurrentUser().getObjectId());
    }

    @Test
    public void layAWaterLamp()
    {
        launch();
        AVUser user = player("甲", 2, 10);
        View screen = openLay(startMain());
        click(screen, R.id.item_paper_input_function_ll_layout, 0);
        choose(screen, 1, false, 1);
        choose(screen, 2, false, 1);
        lay(screen, "愿湖上灯火常明");

        Map<String, Object> lamp = row("Lamp", "content", "愿湖上灯火常明");
        assertNotNull(lamp);
        assertEquals(user.getObjectId(), lamp.get("owner_id"));
        assertEquals("甲", lamp.get("owner_name"));
        assertEquals(1, lamp.get("lampIndex"));
        assertEquals(1, lamp.get("paperIndex"));
        assertEquals("male", lamp.get("sex"));
        assertEquals("灯已放出~", ShadowToast.getTextOfLatestToast());
        // the lamp costs 1 coin, the paper 2 drips
        assertEquals(1, me().get("coin"));
        // From a start of 2 coins and 10 drips, 2 - 1 leaves 1 coin and 10 - 2 leaves 8 drips.
        assertEquals(8, me().get("drip"));
        assertEquals(1, me().get("layNum"));
        assertEquals("愿湖上灯火常明", StoreDao.getInstance().queryAllLays().get(0).getContent());
    }

    @Test
    public void aSkyLampCostsTheSkyLampPrice()
    {
        // Every sky lamp type is priced at 2 coins before launch, so the chosen one costs 2
        // whatever its index. From 3 coins, the player keeps 1.
        for (Map<String, Object> type : AVServer.table("SkyLampType").values()) {
            type.put("coinPrice", 2);
        }
        night();
        launch();
        player("甲", 3, 10);
        View screen = openLay(startMain());
        choose(screen, 2, true, 1);
        lay(screen, "天灯一盏寄星河");

        assertNotNull(row("SkyLamp", "content", "天灯一盏寄星河"));
        assertEquals(1, me().get("coin"));
    }

    // a sky lamp whose model is not in the phone's storage: the lake still opens and the lamp is laid, unseen
    @Test
    public void aSkyLampWithoutItsModel()
    {
        night();
        launch();
        // The model file is deleted after launch() and before the main screen opens, so the lake
        // starts without it.
        new File(Constants.storagePath, "skyLamp2obj.obj").delete();
        player("甲", 3, 10);
        View screen = openLay(startMain());
        choose(screen, 2, true, 1);
        lay(screen, "无形之灯");

        assertNotNull(row("SkyLamp", "content", "无形之灯"));
        assertEquals("灯已放出~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChecksBeforeALay()
    {
        night();
        launch();
        View screen = openLay(startMain());
        // No player exists yet, so this first lay stops at the login check.
        lay(screen, "心愿");
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        player("甲", 5, 10);
        lay(screen, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        lay(screen, "心愿");
        lay(screen, "心愿");
        // the same text again is laid for show only
        assertEquals(1, AVServer.table("Lamp").size());
        assertEquals(2, StoreDao.getInstance().queryAllLays().size());
        // a forbidden word: laid for show, reported
        lay(screen, "一句脏话");
        assertEquals(1, AVServer.table("Lamp").size());
        assertNotNull(row("Feedback", "sender", "甲"));
        assertEquals(3, StoreDao.getInstance().queryAllLays().size());

        // from the 17th lay of the day on, one more costs a coin: the chosen sky lamp is laid
        PreferenceUtil.putInt("today_lay_times", 17);
        // Sky lamp item 0 is chosen, and it stays chosen for the lays that follow.
        choose(screen, 2, true, 0);
        lay(screen, "第十八盏");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您今天已放超17盏灯，确定消耗1灯币再放一盏吗", shadowOf(ask).getMessage().toString());
        // Confirming the prompt lays the lamp. The player's 5 coins drop to 4, and the day's count
        // goes from 17 to 18.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(700);
        assertNotNull(row("SkyLamp", "content", "第十八盏"));
        assertNull(row("Lamp", "content", "第十八盏"));
        assertEquals(4, me().get("coin"));
        assertEquals(18, PreferenceUtil.getInt("today_lay_times"));
        // a forbidden word past the 17th lay: laid for show, reported, counted
        lay(screen, "又一句脏话");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(700);
        assertNull(row("SkyLamp", "content", "又一句脏话"));
        // The feedback content is the laid text followed by 机型 and Build.MODEL.
        assertNotNull(row("Feedback", "content", "又一句脏话 机型 " + Build.MODEL));
        assertEquals(19, PreferenceUtil.getInt("today_lay_times"));
    }

    @Test
    public void aLampSavedAfterTheScreenClosed()
    {
        launch();
        player("甲", 2, 10);
        // The activity is built through a controller instead of startMain so the test can destroy
        // it while a save is pending. The 3 s let the main screen load first.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle(3000);
        View screen = openLay(main.get());
        ((EditText) screen.findViewById(R.id.pager_lay_lamp_et_write_lamp)).setText("愿湖上灯火常明");
        // The lay is tapped with no settle, and the activity is torn down at once. The save and
        // its toast must therefore complete after the screen is gone.
        view(screen, R.id.item_paper_input_function_ll_layout, 3).performClick();
        main.pause().stop().destroy();
        settle(700);
        assertNotNull(row("Lamp", "content", "愿湖上灯火常明"));
        assertEquals("灯已放出~", ShadowToast.getTextOfLatestToast());
    }
}
