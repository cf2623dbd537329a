/*
 * Drives the pond screen end to end under Robolectric, against the cloud tables AVServer exposes.
 * Each test registers a player, often seeds a UserPond row, reaches the lake with toMain and then
 * the pond with openPond. It then acts through clicks, plot touches and confirm dialogs. Results
 * are read back from the cloud rows (UserPond, UserInfo, _User), from the current AVUser's fields,
 * and from the views and PondView state. Most tests set the first-visit preference to false before
 * opening the pond, so that the reward does not add drip or a dialog to what they check.
 */
package xjsj.leanmeettwo.pond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.ExistPlantBean;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.dialog.LevelDialog;
import xjsj.leanmeettwo.dialog.LevelUpDialog;
import xjsj.leanmeettwo.dialog.PlantBookDialog;
import xjsj.leanmeettwo.dialog.PlantTimeDialog;
import xjsj.leanmeettwo.dialog.RewardDialog;
import xjsj.leanmeettwo.dialog.SelectPlantDialog;
import xjsj.leanmeettwo.function.turnable.TurntableDialog;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class PondTest extends PondTestBase
{
    /**
     * Finds the plant standing on a plot by scanning the view's list. It gives null for an empty
     * plot, which is what the harvest and shovel checks expect.
     */
    private static ExistPlantBean plantAt(PondView view, int plot)
    {
        for (ExistPlantBean epb : view.existPlantBeanList) {
            if (epb.getPosition() == plot) {
                return epb;
            }
        }
        return null;
    }

    /**
     * Looks up a catalogue entry by name in the shared plant list. It gives null for a name the
     * catalogue lacks, such as the unknown plant seeded in the acceleration test.
     */
    private static PlantBean plant(String name)
    {
        for (PlantBean pb : ShareUtils.getInstance().getPlantBeanList()) {
            if (pb.name.equals(name)) {
                return pb;
            }
        }
        return null;
    }

    /**
     * The current player's UserPond row, found through the pondId stored on the signed-in user and
     * looked up again on each call.
     */
    private static Map<String, Object> cloudPond()
    {
        return AVServer.table("UserPond").get(AVUser.getCurrentUser().getString("pondId"));
    }

    @Test
    public void newPlayerGetsThePondAndTheFirstVisitRewardOnce()
    {
        // register gives 10 drip and 2 coin, and the player has no pondId until the pond is first
        // opened.
        AVUser me = register("新池主");
        assertNull(me.getString("pondId"));
        toMain();
        PondActivity pond = openPond();
        assertFalse(pond.fpd.isShowing());
        assertNotNull(pondView(pond));
        // Opening the pond made the cloud row for this player.
        assertNotNull(cloudPond());
        assertEquals("新池主", text(pond, R.id.activity_pond_tv_name));
        assertEquals("2", text(pond, R.id.activity_pond_nv_coin));
        assertTrue(topDialog() instanceof RewardDialog);
        // The first-visit reward adds 3 drip: the 10 from registering plus 3 gives 13.
        assertEquals(13, AVUser.getCurrentUser().getInt("drip"));
        assertEquals("13", text(pond, R.id.activity_pond_nv_drip));
        topDialog().dismiss();
        pond.finish();

        // A second opening must not reward again: there is no dialog on top and the drip is still
        // 13.
        openPond();
        assertNull(topDialog());
        assertEquals(13, AVUser.getCurrentUser().getInt("drip"));
    }

    // the cloud fails the pond (its row is gone): the lake's preload still runs and an empty pond opens; a pond
    // screen restored with nobody signed in still gets its scene
    @Test
    public void thePondOpensWhenItsFetchFailsOrNobodyIsSignedIn()
    {
        AVUser me = register("断网人");
        seedPond(me, "兰花", 0.5, 8);
        // Deleting the row after seeding makes the pond's fetch find nothing, while the player
        // still holds the pondId.
        AVServer.table("UserPond").remove(me.getString("pondId"));
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        assertFalse(pond.fpd.isShowing());
        assertTrue(pondView(pond).existPlantBeanList.isEmpty());
        pond.finish();

        AVUser.logOut();
        // The activity is built with a saved-state Bundle and nobody logged in; the loop waits up
        // to 10 s for its loader to go.
        PondActivity restored = Robolectric.buildActivity(PondActivity.class).setup(new Bundle()).get();
        for (int i = 0; i < 100 && restored.fpd.isShowing(); i++) {
            settle(100);
        }
        assertFalse(restored.fpd.isShowing());
        assertNotNull(pondView(restored));
    }

    // a grown plant's model file is gone from the phone: its preload fails, yet the pond opens with the plant
    @Test
    public void aMissingPlantFileDoesNotHoldThePond()
    {
        AVUser me = register("缺件人");
        seedPond(me, "兰花", 20.0, 8);
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        PreferenceUtil.putInt(Constants.PREFER_LAST_OPEN_DAY, TimeUtils.getCurrentDateNum());
        launch();
        // The orchid's stage-2 model file is deleted between launch and startMain, so the preload
        // that startMain starts misses it. At 20 hours the plant on plot 8 is fully grown and
        // wants exactly that model, so it ends with none. This is why toMain is not used here.
        assertTrue(new File(Constants.storagePath + plant("兰花").objNames.get(2)).delete());
        startMain();
        for (int i = 0; i < 100 && ShareUtils.getInstance().getAVPond() == null; i++) {
            settle(100);
        }
        PondActivity pond = openPond();
        assertFalse(pond.fpd.isShowing());
        assertNull(plantAt(pondView(pond), 8).getObj());
    }

    @Test
    public void plantOnAFreePlotThenThatPlotIsUsed()
    {
        register("种花人");
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        // The ground button opens the plant picker, and its plant button enters placing mode,
        // which shows the cancel button. A touch on a free plot then asks for confirmation.
        pond.findViewById(R.id.activity_pond_rl_ground_plant).performClick();
        assertTrue(topDialog() instanceof SelectPlantDialog);
        topDialog().findViewById(R.id.dialog_select_plant_btn_plant).performClick();
        settle(200);
        assertEquals(View.VISIBLE, pond.findViewById(R.id.activity_pond_rl_cancel).getVisibility());
        touchPlot(pond, 8);
        assertEquals("确定种下该植物吗？", yes());
        settle(300);
        assertEquals("成功种下兰花", ShadowToast.getTextOfLatestToast());
        Map<String, Object> cloud = cloudPond();
        assertEquals(Arrays.asList("兰花"), cloud.get("plantNameList"));
        assertEquals(Arrays.asList(8), cloud.get("plantPosList"));
        assertEquals(Arrays.asList("兰花"), cloud.get("plantCollectList"));
        // The born time is now, within one minute.
        assertTrue(TimeUtils.getCurrentTime() - ((Number) ((List<?>) cloud.get("plantBornList")).get(0)).longValue() < 60000);
        // Planting costs 1 drip: the 10 from registering drop to 9, because the first-visit reward
        // was turned off.
        assertEquals(9, AVUser.getCurrentUser().getInt("drip"));
        assertEquals("9", text(pond, R.id.activity_pond_nv_drip));
        assertNotNull(plantAt(pondView(pond), 8));

        pond.findViewById(R.id.activity_pond_rl_ground_plant).performClick();
        topDialog().findViewById(R.id.dialog_select_plant_btn_plant).performClick();
        settle(200);
        // Placing again on plot 8 is refused with a toast and changes neither the cloud lists nor
        // the drip.
        touchPlot(pond, 8);
        assertEquals("此地已有植物", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((List<?>) cloudPond().get("plantNameList")).size());
        assertEquals(9, AVUser.getCurrentUser().getInt("drip"));
    }

    // a plant the catalogue no longer knows stays in the cloud lists (so they differ from the pond's own), and one
    // stands off the 14 plots: the scene still draws, the touched plant is the one accelerated
    @Test
    public void touchAPlantShowsItsGrowthAndAccelerateGainsAnHour()
    {
        AVUser me = register("急性子");
        // Plants are given as (name, hours grown, plot) triples. The born time of the second one,
        // on plot 8, is kept to check the shift.
        seedPond(me, "未知草", 0.1, 3, "兰花", 0.5, 8, "兰花", 0.2, 14);
        long born = ((Number) ((List<?>) cloudPond().get("plantBornList")).get(1)).longValue();
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        PondView view = pondView(pond);
        touchPlot(pond, 8);
        assertEquals("兰花", text(pond, R.id.activity_pond_tv_plant_name));
        // At 0.5 hours the orchid shows 50%, so here its full growth comes at 1 hour; the harvest
        // button stays hidden until then.
        assertEquals("成长度: 50%", text(pond, R.id.activity_pond_tv_plant_grow_percent));
        assertEquals(View.INVISIBLE, pond.findViewById(R.id.activity_pond_rl_harvest).getVisibility());

        pond.findViewById(R.id.activity_pond_iv_plant_more).performClick();
        settle(200);
        Dialog time = topDialog();
        assertTrue(time instanceof PlantTimeDialog);
        // The rest time is what is left of that hour: about 30 minutes less the seconds since
        // seeding, so it starts with 00:29:.
        assertTrue(((TextView) time.findViewById(R.id.dialog_plant_time_tv_rest_time)).getText().toString().startsWith("00:29:"));
        time.dismiss();

        pond.findViewById(R.id.activity_pond_btn_plant_accelerate).performClick();
        // Accelerating costs 1 coin (2 to 1) and moves the born time one hour, 3600000 ms, back in
        // the cloud and in the plant.
        assertEquals("是否使用1灯币加速该植物生长1个小时?", yes());
        settle(300);
        assertEquals("加速成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AVUser.getCurrentUser().getInt("coin"));
        assertEquals("1", text(pond, R.id.activity_pond_nv_coin));
        assertEquals(born - 3600000, ((Number) ((List<?>) cloudPond().get("plantBornList")).get(1)).longValue());
        ExistPlantBean accelerated = plantAt(view, 8);
        // 0.5 + 1 = 1.5 hours is past full growth, so the plant now uses the last of its three
        // stage models.
        assertEquals(1.5, accelerated.getGrowHours(), 0.01);
        assertSame(plant("兰花").objs.get(2), accelerated.getObj());
        // The plant on plot 14 has the same name but is untouched: it stays at 0.2 hours.
        assertEquals(0.2, plantAt(view, 14).getGrowHours(), 0.01);

        touchPlot(pond, 8);
        assertEquals("成长度: 100%", text(pond, R.id.activity_pond_tv_plant_grow_percent));
        assertEquals(View.VISIBLE, pond.findViewById(R.id.activity_pond_rl_harvest).getVisibility());
    }

    // the harvest good is the plant's harvestId (here not its index); no turntable left today
    @Test
    public void harvestFillsTheBagAndLevelsUp()
    {
        // The cloud's orchid gets harvestId 18. The change is queued ahead of register and toMain,
        // whose waits let it finish before the catalogue is loaded.
        new AVQuery<AVObject>("Plant").whereEqualTo("name", "兰花").findInBackground(new FindCallback<AVObject>()
        {
            @Override
            public void done(List<AVObject> list, AVException e)
            {
                list.get(0).put("harvestId", 18);
                list.get(0).saveInBackground();
            }
        });
        AVUser me = register("收获者");
        // exp 498 is 2 short of the 500 a level-up needs. The harvest adds 5, leaving 503 - 500 =
        // 3 at level 2.
        me.put("exp", 498);
        seedPond(me, "兰花", 2.0, 8);
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        // Today's turntable count is already 3, so no turntable follows the harvest and the
        // level-up dialog is the top one.
        PreferenceUtil.putInt("last_turn_date", TimeUtils.getCurrentDateNum());
        PreferenceUtil.putInt("today_turn_times", 3);
        toMain();
        PondActivity pond = openPond();
        touchPlot(pond, 8);
        pond.findViewById(R.id.activity_pond_rl_harvest).performClick();
        assertEquals("确定收获兰花?", yes());
        // Waits up to 4 s for the harvest toast.
        for (int i = 0; i < 40 && !"得到桃子".equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle(100);
        }
        assertEquals("得到桃子", ShadowToast.getTextOfLatestToast());
        settle(300);
        // Goods are stored as id_count strings: here, one of good 18.
        assertEquals(Arrays.asList("18_1"), AVServer.table("UserInfo").get(me.getString("userInfo")).get("goodList"));
        assertEquals(new ArrayList<>(), cloudPond().get("plantNameList"));
        assertNull(plantAt(pondView(pond), 8));
        assertEquals(2, AVUser.getCurrentUser().getInt("level"));
        assertEquals(3, AVUser.getCurrentUser().getInt("exp"));
        assertEquals("3", text(pond, R.id.activity_pond_nv_exp));
        assertTrue(topDialog() instanceof LevelUpDialog);
        topDialog().dismiss();

        // At level 2 the level dialog shows the carried-over exp and the 1500 needed for the next
        // level.
        pond.findViewById(R.id.activity_pond_ll_level_layout).performClick();
        assertTrue(topDialog() instanceof LevelDialog);
        assertEquals("3", ((TextView) topDialog().findViewById(R.id.dialog_level_nv_current_exp)).getText().toString());
        assertEquals("1500", ((TextView) topDialog().findViewById(R.id.dialog_level_nv_require_exp)).getText().toString());
    }

    @Test
    public void shovelRemovesAPlantAfterConfirmAndCancelReturnsToNormal()
    {
        AVUser me = register("挖地人");
        seedPond(me, "兰花", 0.5, 8);
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        PondView view = pondView(pond);
        // Shovel mode is pondStatus 4. Cancel brings both the status and the cursor back to 0 and
        // hides the cancel button.
        pond.findViewById(R.id.activity_pond_rl_shovel).performClick();
        settle(200);
        assertEquals(4, view.pondStatus);
        pond.findViewById(R.id.activity_pond_rl_cancel).performClick();
        settle(200);
        assertEquals(0, view.pondStatus);
        assertEquals(0, view.cursorStatus);
        assertEquals(View.INVISIBLE, pond.findViewById(R.id.activity_pond_rl_cancel).getVisibility());

        pond.findViewById(R.id.activity_pond_rl_shovel).performClick();
        settle(200);
        touchPlot(pond, 8);
        // Declining the dig keeps the plant in the cloud and still leaves shovel mode.
        assertEquals("确定挖起兰花?挖起的植物无任何收获.", answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, ((List<?>) cloudPond().get("plantNameList")).size());
        assertEquals(0, view.pondStatus);
        pond.findViewById(R.id.activity_pond_rl_shovel).performClick();
        settle(200);
        touchPlot(pond, 8);
        yes();
        settle(300);
        assertEquals("挖起兰花", ShadowToast.getTextOfLatestToast());
        // Confirming empties the cloud lists and the plot, and the pond returns to status 0.
        assertEquals(new ArrayList<>(), cloudPond().get("plantPosList"));
        assertNull(plantAt(view, 8));
        assertEquals(0, view.pondStatus);
    }

    // a harvest whose save failed leaves the plant on its plot but out of the pond's lists: it can still be dug up
    @Test
    public void aPlantWhoseHarvestWasNotSavedCanBeShovelled()
    {
        AVUser me = register("失手者");
        seedPond(me, "兰花", 2.0, 8);
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        // Removing the row after the pond has loaded makes the harvest's save fail, while the
        // scene still holds the plant.
        AVServer.table("UserPond").remove(me.getString("pondId"));
        touchPlot(pond, 8);
        pond.findViewById(R.id.activity_pond_rl_harvest).performClick();
        yes();
        assertNotNull(plantAt(pondView(pond), 8));
        pond.findViewById(R.id.activity_pond_rl_shovel).performClick();
        settle(200);
        touchPlot(pond, 8);
        assertEquals("确定挖起兰花?挖起的植物无任何收获.", yes());
        assertNull(plantAt(pondView(pond), 8));
    }

    // the rest time of a plant about to grow counts down to the grown state; a closed one counts no more
    @Test
    public void restTimeEndsGrownAndStopsWithItsDialog()
    {
        AVUser me = register("等花开");
        seedPond(me, "兰花", 0.5, 8, "兰花", 0.5, 9);
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        touchPlot(pond, 8);
        pond.findViewById(R.id.activity_pond_iv_plant_more).performClick();
        settle(200);
        // The rest-time view is kept after its dialog is dismissed; 2.5 s later its text must not
        // have changed.
        TextView rest = (TextView) topDialog().findViewById(R.id.dialog_plant_time_tv_rest_time);
        topDialog().dismiss();
        String shown = rest.getText().toString();
        settle(2500);
        assertEquals(shown, rest.getText().toString());

        // Plot 9 is set 3 seconds short of 1 hour, so 5 s of ticking carries it past full growth.
        plantAt(pondView(pond), 9).setGrowHours(1.0 - 3.0 / 3600);
        touchPlot(pond, 9);
        pond.findViewById(R.id.activity_pond_iv_plant_more).performClick();
        settle(5000);
        assertEquals("(已长成)", ((TextView) topDialog().findViewById(R.id.dialog_plant_time_tv_rest_time)).getText().toString());
    }

    // a player without a head image gets the header; leaving the app and coming back makes the scene's GL context
    // again: the 14 plots and the plants' three models are there once
    @Test
    public void playerWithoutImageLeavesThePondAndComesBack()
    {
        signUp("无头像");
        // Signing up and then registering the user info with null gives a player with no head
        // image and, unlike register, no coin.
        CloudUtils.registerUserInfo(null);
        settle(200);
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        assertEquals("无头像", text(pond, R.id.activity_pond_tv_name));
        assertEquals("0", text(pond, R.id.activity_pond_nv_coin));

        // After the GL context is made again, the counts show nothing was added twice: there are
        // 14 cursors and 3 stage models.
        leaveAndComeBack(pond);
        assertEquals(14, pondView(pond).curArray.size());
        assertEquals(3, plant("兰花").objs.size());
    }

    @Test
    public void plantBookAndStore()
    {
        AVUser me = register("掌柜");
        seedPond(me);
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        // Puts 3 of good 18 into the bag before the pond is opened.
        UserInfoUtils.getInstance().updateGood(18, 3, null, 0);
        settle(200);
        PondActivity pond = openPond();
        pond.findViewById(R.id.activity_pond_rl_book).performClick();
        settle(200);
        Dialog book = topDialog();
        assertTrue(book instanceof PlantBookDialog);
        // There are two entries, one for each name in the seeded plantCollectList.
        assertEquals(2, ((RecyclerView) book.findViewById(R.id.dialog_plant_book_rv_plant_book)).getChildCount());
        assertEquals("兰花", ((TextView) book.findViewById(R.id.dialog_plant_book_tv_plant_name)).getText().toString());
        book.dismiss();

        pond.findViewById(R.id.activity_pond_rl_pokedex).performClick();
        settle(200);
        Dialog store = topDialog();
        assertEquals("桃子", ((TextView) store.findViewById(R.id.layout_harvest_details_tv_name)).getText().toString());
        assertEquals("3", ((TextView) store.findViewById(R.id.layout_harvest_details_tv_num)).getText().toString());
        store.findViewById(R.id.dialog_harvest_btn_sale_selected).performClick();
        Dialog sale = topDialog();
        ((TextView) sale.findViewById(R.id.dialog_sale_et_sale_num)).setText("99999999999");
        sale.findViewById(R.id.dialog_sale_btn_sale).performClick();
        assertEquals("请输入正确数量", ShadowToast.getTextOfLatestToast());
        ((TextView) sale.findViewById(R.id.dialog_sale_et_sale_num)).setText("1");
        sale.findViewById(R.id.dialog_sale_btn_sale).performClick();
        settle(500);
        // Selling 1 of the 3 gives 2 drip, taking 10 to 12 and leaving 18_2.
        assertEquals(12, AVUser.getCurrentUser().getInt("drip"));
        assertEquals(Arrays.asList("18_2"), AVServer.table("UserInfo").get(me.getString("userInfo")).get("goodList"));
        sale.dismiss();

        // Selling the remaining 2 adds 2 × 2 = 4 drip, taking 12 to 16, and the bag ends empty.
        store.findViewById(R.id.dialog_harvest_btn_sale_all).performClick();
        assertEquals("确定要出售全部物品吗?", yes());
        settle(300);
        // all goods are sold at the drip price the store shows, as one is
        assertEquals(16, AVUser.getCurrentUser().getInt("drip"));
        assertEquals("16", text(pond, R.id.activity_pond_nv_drip));
        assertEquals(new ArrayList<>(), AVServer.table("UserInfo").get(me.getString("userInfo")).get("goodList"));
    }

    // grow stage from the born time (thirds of growTime) and level up over the thresholds
    @Test
    public void growthStagesAndLevelUpRules()
    {
        AVUser me = register("规矩");
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        PondView view = pondView(pond);
        // A hand-built UserPond object is fed straight to fetchExistPlant, so no cloud save is
        // involved. The plots are 0, 4, 8 and 12.
        AVObject cloud = new AVObject("UserPond");
        double[] hours = {0.2, 0.4, 0.7, 3.0};
        List<String> names = new ArrayList<>();
        List<Long> borns = new ArrayList<>();
        List<Integer> plots = new ArrayList<>();
        for (int i = 0; i < hours.length; i++) {
            names.add("兰花");
            borns.add(TimeUtils.getCurrentTime() - (long) (hours[i] * 3600000));
            plots.add(i * 4);
        }
        cloud.put("plantNameList", names);
        cloud.put("plantBornList", borns);
        cloud.put("plantPosList", plots);
        List<ExistPlantBean> grown = new ArrayList<>();
        view.presenter.fetchExistPlant(grown, cloud, view.plantBeanList);
        PlantBean orchid = plant("兰花");
        // These are the expected stages with a 1-hour full growth. 0.2 is under a third and 0.4
        // under two thirds; 0.7 and 3.0 are both past two thirds, so both use stage 2.
        int[] stage = {0, 1, 2, 2};
        for (int i = 0; i < hours.length; i++) {
            assertEquals(hours[i], grown.get(i).getGrowHours(), 0.01);
            assertEquals(i * 4, grown.get(i).getPosition());
        }
        // Entry 2 is left out because it shares stage 2 with entry 3, which is loaded after it.
        for (int i : new int[]{0, 1, 3}) {
            // each stage's model is loaded into the plant's slot of that stage (the last one loaded stays)
            assertSame(orchid.objs.get(stage[i]), grown.get(i).getObj());
        }

        me = AVUser.getCurrentUser();
        me.put("exp", 490);
        // 490 + 9 = 499 stays under 500: the level is still 0 and no dialog shows.
        CloudUtils.updateExp(9);
        settle(200);
        assertEquals(0, me.getInt("level"));
        assertEquals(499, me.getInt("exp"));
        assertNull(topDialog());
        // 499 + 1 reaches 500: the player is at level 2 with 0 exp left, and a level-up dialog
        // shows.
        CloudUtils.updateExp(1);
        settle(200);
        assertEquals(2, me.getInt("level"));
        assertEquals(0, me.getInt("exp"));
        topDialog().dismiss();
        // From level 2, first 1500 and then 3500 are used up, so 5007 ends at level 4 with 7 left.
        CloudUtils.updateExp(1500 + 3500 + 7);
        settle(200);
        assertEquals(4, me.getInt("level"));
        assertEquals(7, me.getInt("exp"));
        assertEquals("7", text(pond, R.id.activity_pond_nv_exp));
        // At level 5 the 30000 is only added: 7 + 30000 = 30007, with the level unchanged. These
        // reads need no settle.
        me.put("level", 5);
        CloudUtils.updateExp(30000);
        assertEquals(5, me.getInt("level"));
        assertEquals(30007, me.getInt("exp"));
    }
    // after a harvest the turntable shows at most 3 times a day; the sector it stops on is credited
    @Test
    public void turntableThreeADayAndItsPrizeIsCredited() throws Exception
    {
        AVUser me = register("转盘手");
        seedPond(me);
        PreferenceUtil.putBoolean(PreferenceUtil.PREFER_FIRST_USER_COME_POND, false);
        toMain();
        PondActivity pond = openPond();
        // checkWhetherTurnable is private, so reflection calls it on the activity's presenter
        // field, in place of a harvest.
        java.lang.reflect.Method check = PondPresenter.class.getDeclaredMethod("checkWhetherTurnable");
        check.setAccessible(true);
        java.lang.reflect.Field presenter = PondActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        int shown = 0;
        // Four calls on the same day show a turntable only three times.
        for (int i = 0; i < 4; i++) {
            check.invoke(presenter.get(pond));
            settle(100);
            if (topDialog() instanceof TurntableDialog) {
                shown++;
                topDialog().dismiss();
            }
        }
        assertEquals(3, shown);

        // A last date of 0 counts as a new day, so the daily count starts again.
        PreferenceUtil.putInt("last_turn_date", 0);
        check.invoke(presenter.get(pond));
        settle(100);
        Dialog turntable = topDialog();
        int drip = me.getInt("drip"), coin = me.getInt("coin"), exp = me.getInt("exp");
        turntable.findViewById(R.id.layout_turnable_iv_go).performClick();
        // Waits up to 10 s for the spin to end and the dialog to close.
        for (int i = 0; i < 100 && turntable.isShowing(); i++) {
            settle(100);
        }
        String prize = ShadowToast.getTextOfLatestToast();
        assertTrue(prize, prize.matches("获得\\d+(雨露|灯币|经验)|很遗憾，啥也没"));
        // This is the number in the toast, or 0 for the no-prize text. Only the field the toast
        // names may change, and only by that amount.
        int n = prize.replaceAll("[^0-9]", "").isEmpty() ? 0 : Integer.parseInt(prize.replaceAll("[^0-9]", ""));
        Map<String, Object> row = AVServer.table("_User").get(me.getObjectId());
        assertEquals(drip + (prize.endsWith("雨露") ? n : 0), ((Number) row.get("drip")).intValue());
        assertEquals(coin + (prize.endsWith("灯币") ? n : 0), ((Number) row.get("coin")).intValue());
        // exp may be missing from the user row; a missing value counts as 0.
        assertEquals(exp + (prize.endsWith("经验") ? n : 0), row.get("exp") == null ? 0 : ((Number) row.get("exp")).intValue());
    }
}
