/*
 * Drives the trade screen through posting, taking, cancelling and expiring offers, and reads every
 * result straight from the AVServer tables. The static helpers are the shared steps: open starts
 * and settles the activity, and post fills one side's two amount fields and presses that side's
 * button. confirm presses the newest alert dialog's positive button, and row and field read stored
 * values. oldOffer saves a for_drip offer and then back-dates its stored createdAt by eight days.
 * Each helper settles after acting, so background saves land before the next assertion.
 */
package xjsj.leanmeettwo.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Map;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.function.BuyCoinActivityTest;
import xjsj.leanmeettwo.utils.TimeUtils;

public class TradeActivityTest extends AppTest
{
    /**
     * An explicit intent targets TradeActivity, and the 300 settle lets its first loads finish
     * before views are inspected.
     */
    static TradeActivity open()
    {
        TradeActivity a = start(TradeActivity.class, new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class));
        settle(300);
        return a;
    }

    static Map<String, Object> row(String cls, String id)
    {
        return AVServer.table(cls).get(id);
    }

    /**
     * A missing key reads as 0, so a user without a coin field counts as zero coins. A stored
     * value that is not a Number makes the cast throw.
     */
    static int field(String cls, String id, String key)
    {
        Object v = row(cls, id).get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    /**
     * forDrip picks which pair of fields and which button are used. give goes into the first field
     * and want into the second. For example, post(a, 1, 5, true) writes 1 into the for_drip coin
     * field and 5 into the for_drip drip field.
     */
    static void post(TradeActivity a, int give, int want, boolean forDrip)
    {
        ((TextView) a.findViewById(forDrip ? R.id.pager_my_order_et_for_drip_coin : R.id.pager_my_order_et_for_coin_drip)).setText("" + give);
        ((TextView) a.findViewById(forDrip ? R.id.pager_my_order_et_for_drip_drip : R.id.pager_my_order_et_for_coin_coin)).setText("" + want);
        a.findViewById(forDrip ? R.id.pager_my_order_btn_for_drip : R.id.pager_my_order_btn_for_coin).performClick();
        settle(300);
    }

    /**
     * This throws NullPointerException if no alert dialog has been shown yet.
     */
    static void confirm()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(500);
    }

    /**
     * Counts the RecyclerView's child views, not its adapter items.
     */
    static int items(TradeActivity a, int rvId)
    {
        return ((RecyclerView) a.findViewById(rvId)).getChildCount();
    }

    // an eight days old offer of the given coins, in the owner's name with that UserInfo
    static AVObject oldOffer(String ownerId, String infoId, int coin)
    {
        AVObject old = new AVObject("Trade");
        old.put("ownerId", ownerId);
        old.put("ownerInfoId", infoId);
        old.put("tradeType", "for_drip");
        old.put("coin", coin);
        old.put("drip", 1);
        old.saveInBackground();
        settle(100);
        // createdAt is overwritten in the stored row after the save has given the object its id.
        // It is set to 8 × 24 × 3600 × 1000 = 691,200,000 ms before now.
        row("Trade", old.getObjectId()).put("createdAt", new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        return old;
    }

    @Test
    public void offerTakenByAnotherPlayerIsPaidToItsOwnerOnNextStart()
    {
        AVUser alice = BuyCoinActivityTest.player("alice");
        TimeUtils.isFirstOpenOfDay(); // alice has opened the app today: no daily reward at her next start
        TradeActivity a = open();
        // The assertions in this file imply that alice starts with 2 coins and 10 drips. Offering
        // 1 coin for 5 drips takes the coin at once, leaving her 1.
        post(a, 1, 5, true);
        assertEquals("挂单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, field("_User", alice.getObjectId(), "coin"));
        assertEquals(1, items(a, R.id.fragment_my_order_rv_list));

        AVUser.logOut();
        AVUser bob = BuyCoinActivityTest.player("bob");
        TradeActivity b = open();
        assertEquals(1, items(b, R.id.fragment_buy_coin_rv_list));
        assertEquals(0, items(b, R.id.fragment_buy_drip_rv_list));
        // bob sees alice's offer showing 1 coin, and the buy_drip list is empty because no
        // for_coin offer exists.
        assertEquals("1", ((TextView) b.findViewById(R.id.item_sale_coin_tv_coin)).getText().toString());
        b.findViewById(R.id.item_sale_coin_rl_layout).performClick();
        confirm();
        assertEquals("交易成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reward_tv_title)).getText().toString());
        // bob started at 2 coins and 10 drips; taking the offer gives him 2 + 1 = 3 coins and 10 −
        // 5 = 5 drips.
        assertEquals(3, field("_User", bob.getObjectId(), "coin"));
        assertEquals(5, field("_User", bob.getObjectId(), "drip"));
        assertTrue(AVServer.table("Trade").isEmpty());
        String infoId = alice.getString("userInfo");
        // alice is logged out while her offer is taken, so the 5 drips go to her UserInfo addDrip,
        // not to her drip field.
        assertEquals(5, field("UserInfo", infoId, "addDrip"));
        Map<String, Object> msg = AVServer.table("Message").values().iterator().next();
        assertEquals("system", msg.get("type"));
        assertEquals(alice.getObjectId(), msg.get("receiver_id"));
        assertEquals("你通过寄售获得了5雨露", msg.get("content"));

        AVUser.logOut();
        AVUser.logInInBackground("alice", "123456", null);
        launch();
        startMain();
        // At her next start, addDrip moves into drip (10 + 5 = 15) and is reset to 0, while coin
        // stays at 1.
        assertEquals(15, field("_User", alice.getObjectId(), "drip"));
        assertEquals(1, field("_User", alice.getObjectId(), "coin"));
        assertEquals(0, field("UserInfo", infoId, "addDrip"));
    }

    @Test
    public void escrowRefundAndExpiry()
    {
        AVUser alice = BuyCoinActivityTest.player("alice");
        String infoId = alice.getString("userInfo");
        // carol's fresh offer (30 drips for 9 coins) and alice's own offer of 3 coins, eight days old
        AVObject carols = new AVObject("Trade");
        carols.put("ownerId", "carol");
        carols.put("tradeType", "for_coin");
        carols.put("coin", 9);
        carols.put("drip", 30);
        carols.saveInBackground();
        AVObject old = new AVObject("Trade");
        old.put("ownerId", alice.getObjectId());
        old.put("ownerInfoId", infoId);
        old.put("tradeType", "for_drip");
        old.put("coin", 3);
        old.put("drip", 1);
        old.saveInBackground();
        settle(100);
        row("Trade", old.getObjectId()).put("createdAt", new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));

        // Opening the screen refunds the expired 3-coin offer into UserInfo addCoin rather than
        // into coin. Only carol's fresh offer is left to list.
        TradeActivity a = open();
        assertFalse(AVServer.table("Trade").containsKey(old.getObjectId()));
        assertEquals(3, field("UserInfo", infoId, "addCoin"));
        assertEquals(0, items(a, R.id.fragment_my_order_rv_list));
        assertEquals(1, items(a, R.id.fragment_buy_drip_rv_list));

        // not enough coins to take carol's offer: nothing moves
        a.findViewById(R.id.item_sale_drip_rl_layout).performClick();
        confirm();
        // Carol wants 9 coins and alice holds 2, so the take is refused, carol's offer stays and
        // no message is written.
        assertEquals("灯币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(AVServer.table("Trade").containsKey(carols.getObjectId()));
        assertEquals(2, field("_User", alice.getObjectId(), "coin"));
        assertTrue(AVServer.table("Message").isEmpty());

        // an offer beyond the purse is refused; one within it takes its drips at once, cancelling gives them back
        post(a, 3, 1, true);
        // Offering 3 coins with only 2 is refused, so the Trade table still holds only carol's
        // offer.
        assertEquals("灯币数量不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AVServer.table("Trade").size());
        // A for_coin offer of 4 drips takes them at once, so drip drops from 10 to 6. Cancelling
        // it restores 10 and removes the offer.
        post(a, 4, 1, false);
        assertEquals(6, field("_User", alice.getObjectId(), "drip"));
        assertEquals(2, AVServer.table("Trade").size());
        assertEquals(1, items(a, R.id.fragment_my_order_rv_list));
        a.findViewById(R.id.item_my_order_btn_cancel).performClick();
        confirm();
        assertEquals("撤单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, field("_User", alice.getObjectId(), "drip"));
        assertEquals(1, AVServer.table("Trade").size());
        assertEquals(0, items(a, R.id.fragment_my_order_rv_list));
    }

    @Test
    public void expiredOffersAreAllRefundedAndOneWithoutItsOwnerStays()
    {
        AVUser alice = BuyCoinActivityTest.player("alice");
        String infoId = alice.getString("userInfo");
        oldOffer(alice.getObjectId(), infoId, 3);
        oldOffer(alice.getObjectId(), infoId, 4);
        AVObject orphan = oldOffer("dave", "gone", 5);
        TradeActivity a = open();
        assertEquals(7, field("UserInfo", infoId, "addCoin"));
        assertEquals(1, AVServer.table("Trade").size());
        assertTrue(AVServer.table("Trade").containsKey(orphan.getObjectId()));

        // an amount too long for a number is refused on both sides, as a wrong one is
        for (int side = 0; side < 2; side++) {
            ((TextView) a.findViewById(side == 0 ? R.id.pager_my_order_et_for_drip_coin : R.id.pager_my_order_et_for_coin_drip)).setText("1");
            ((TextView) a.findViewById(side == 0 ? R.id.pager_my_order_et_for_drip_drip : R.id.pager_my_order_et_for_coin_coin)).setText("99999999999");
            a.findViewById(side == 0 ? R.id.pager_my_order_btn_for_drip : R.id.pager_my_order_btn_for_coin).performClick();
            settle(300);
            assertEquals("请正确输入数量", ShadowToast.getTextOfLatestToast());
            assertEquals(1, AVServer.table("Trade").size());
        }
    }
}
