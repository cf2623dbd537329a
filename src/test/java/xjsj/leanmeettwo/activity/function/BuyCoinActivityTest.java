/*
 * Drives the coin screen against the AVServer tables: it seeds a player, opens the screen, clicks
 * its rows and dialogs, and checks that the two NumberView counters agree with the stored _User
 * row. The exchange test trades coins for drips, and a refused overspend must leave the purse
 * untouched. The purchase test follows the price into the bill screen and checks the written
 * Order. It then returns a cancelled payment result to the coin screen and expects no change in
 * coins.
 */
package xjsj.leanmeettwo.activity.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.wxapi.WXPayEntryActivity;
import xyz.hanks.library.NumberView;

public class BuyCoinActivityTest extends AppTest
{
    // a player as RegisterActivity makes one: a picture, 2 coins, 10 drips, a UserInfo
    public static AVUser player(String name)
    {
        AVUser user = signUp(name);
        user.put("image", new AVFile("personPic", new byte[1]));
        user.put("coin", 2);
        user.put("drip", 10);
        CloudUtils.registerUserInfo(null);
        settle(200);
        return user;
    }

    /**
     * The intent names only the component and carries no extras, so the screen opens on the
     * current user alone.
     */
    static BuyCoinActivity open()
    {
        return start(BuyCoinActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuyCoinActivity.class));
    }

    /**
     * Checks the screen and the storage together, so a value that is shown but not saved, or saved
     * but not shown, fails. The row is found by the current user's id, so the player must still be
     * logged in.
     */
    static void assertPurse(Activity a, int coin, int drip)
    {
        assertEquals(coin, ((NumberView) a.findViewById(R.id.activity_buy_coin_nv_coin)).getNumber());
        assertEquals(drip, ((NumberView) a.findViewById(R.id.activity_buy_coin_nv_drip)).getNumber());
        Map<String, Object> row = AVServer.table("_User").get(AVUser.getCurrentUser().getObjectId());
        assertEquals(coin, ((Number) row.get("coin")).intValue());
        assertEquals(drip, ((Number) row.get("drip")).intValue());
    }

    @Test
    public void balancesFreeHelpAndExchange()
    {
        player("alice");
        BuyCoinActivity a = open();
        assertPurse(a, 2, 10);

        a.findViewById(R.id.activity_buy_coin_rl_get_free_coin_and_drip).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("每天登陆"));

        a.findViewById(R.id.activity_buy_coin_rl_exchange).performClick();
        Dialog ed = ShadowDialog.getLatestDialog();
        EditText et = (EditText) ed.findViewById(R.id.dialog_exchange_et_coin_count);
        // Three coins against a balance of 2 must be refused with the shortage toast, and both
        // counters must stay 2 and 10.
        et.setText("3");
        ed.findViewById(R.id.dialog_exchange_btn_exchange).performClick();
        settle(200);
        assertEquals("灯币不足", ShadowToast.getTextOfLatestToast());
        assertPurse(a, 2, 10);
        // Spending both coins takes coin from 2 to 0 and drip from 10 to 30, which is 10 drips for
        // each coin.
        et.setText("2");
        ed.findViewById(R.id.dialog_exchange_btn_exchange).performClick();
        settle(200);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertPurse(a, 0, 30);
    }

    // WeChat is absent: the order is written, the prepay request gets no answer, nothing is paid, no coin added
    @Test
    public void buyingWritesAnOrderButNothingIsPaid()
    {
        AVUser alice = player("alice");
        BuyCoinActivity a = open();
        a.findViewById(R.id.activity_buy_coin_rl_buy_coin).performClick();
        Dialog bcd = ShadowDialog.getLatestDialog();
        ((EditText) bcd.findViewById(R.id.dialog_buy_coin_et_coin_count)).setText("6");
        bcd.findViewById(R.id.dialog_buy_coin_btn_buy_coin).performClick();
        settle(100);
        Intent toPay = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(6, toPay.getIntExtra("intent_key_price", 0));

        WXPayEntryActivity pay = start(WXPayEntryActivity.class, toPay);
        // Polls for up to 50 rounds of settle(100) until the error toast appears, because the
        // prepay request gets no answer and only its failure shows the toast.
        for (int i = 0; i < 50 && !"未知异常".equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle(100);
        }
        assertEquals("未知异常", ShadowToast.getTextOfLatestToast());
        // The price of 6 is shown with two decimals and the 元 suffix.
        assertEquals("6.00元", ((TextView) pay.findViewById(R.id.activity_bill_tv_bill_price)).getText().toString());
        assertEquals(1, AVServer.table("Order").size());
        Map<String, Object> order = AVServer.table("Order").values().iterator().next();
        assertEquals("alice", order.get("owner"));
        assertEquals(6, ((Number) order.get("coinPrice")).intValue());
        String id = alice.getObjectId();
        // The order number ends with the last four characters of the buyer's object id.
        assertTrue(((String) order.get("orderNum")).endsWith(id.substring(id.length() - 4)));

        pay.findViewById(R.id.activity_bill_btn_pay).performClick();
        // Pressing pay with no payment app present starts no activity.
        assertEquals(null, nextStarted());
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Feeds the bill screen a user-cancel response, after which it must be finishing with
        // RESULT_CANCELED.
        pay.onResp(resp);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // Returns that result to the coin screen as its activity result, so the coin screen's
        // result handling runs. The purse must then still read 2 coins and 10 drips.
        shadowOf(a).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        settle(200);
        assertPurse(a, 2, 10);
    }
}
