/*
 * Checks several actions on the main screen: the share dialog's link and WeChat icons, and the
 * reward paid when a share answer comes back. It also covers the exit prompt on back, the lake
 * view being replaced on request, and a WeChat login that gets no token answer. Requests are
 * posted as messages to the app's main handler, and the test settles the looper until their
 * effects show.
 */
package xjsj.leanmeettwo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.RewardDialog;
import xjsj.leanmeettwo.dialog.ShareDialog;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.wxapi.WXEntryActivity;

public class MainActivityShareTest extends AppTest
{
    // WeChat's answer to a share, as it reaches WXEntryActivity
    private static void shared()
    {
        // errCode 0 is the WeChat SDK's success code, so the entry activity handles this answer as
        // a completed share.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        settle(500);
    }

    @Test
    public void shareDialogCopiesTheLinkAndTheDailyRewardCreditsWhatItShows()
    {
        launch();
        AVUser user = signUp("小灯");
        MainActivity main = startMain();
        // Waits up to 50 rounds of 200 ms until the signed-up user's loginDays is set, so the
        // daily login handling is over before sharing starts.
        for (int i = 0; i < 50 && user.getInt("loginDays") == 0; i++) {
            settle(200);
        }
        main.findViewById(R.id.activity_main_ll_share).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.dialog_share_iv_link).performClick();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=xjsj.leanmeettwo", cm.getPrimaryClip().getItemAt(0).getText().toString());
        share.findViewById(R.id.dialog_share_iv_wechat).performClick();
        settle(200);
        // No WeChat app is installed under Robolectric, so the WeChat icon only shows the
        // not-detected toast.
        assertEquals("未检测到微信app", ShadowToast.getTextOfLatestToast());

        // Coins and drips are read just before the first share answer, so the reward is measured
        // from these values.
        int coin = user.getInt("coin");
        int drip = user.getInt("drip");
        shared();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardDialog);
        // The first share answer pays 5 coins and 1 drip and shows the reward dialog.
        assertEquals(coin + 5, user.getInt("coin"));
        assertEquals(drip + 1, user.getInt("drip"));
        shared();
        // A second answer adds no more coins.
        assertEquals(coin + 5, user.getInt("coin"));
    }

    @Test
    public void backAsksToExitAndYesClosesTheApp()
    {
        MainActivity main = startMain();
        main.onBackPressed();
        // The negative button dismisses the prompt, and the activity stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(200);
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog exit = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("确定要退出吗", exit.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        assertTrue(main.isFinishing());
    }

    @Test
    public void showingTheLakeAgainReplacesIt()
    {
        MainActivity main = startMain();
        ViewGroup water = (ViewGroup) main.findViewById(R.id.activity_main_rl_water);
        View first = water.getChildAt(0);
        // Asking for the lake again must leave exactly one child in the water container, a new
        // view rather than a second one added.
        MessageUtils.sendNormalMessage(MainActivity.MSG_SHOW_MEET_LAMP_VIEW, UIUtils.getMainHandler());
        settle(500);
        assertEquals(1, water.getChildCount());
        assertTrue(water.getChildAt(0) != first);
    }

    // the WeChat token request gets no answer (no network here): the wait ends with a failure
    @Test
    public void aWeChatLogInWithoutAnswerFails()
    {
        MainActivity main = startMain();
        Message msg = Message.obtain();
        msg.what = MainActivity.MSG_ON_WECHAT_LOGIN_CONFIRM;
        // The code is an arbitrary string. The request it starts gets no answer.
        msg.getData().putString(MainActivity.INTENT_KEY_WECHAT_LOGIN_CODE, "0a1b2c");
        UIUtils.getMainHandler().sendMessage(msg);
        // The loop runs while the progress dialog is not yet created or is still showing, for at
        // most 100 rounds of 100 ms.
        for (int i = 0; i < 100 && (main.progressDialog == null || main.progressDialog.isShowing()); i++) {
            settle(100);
        }
        assertFalse(main.progressDialog.isShowing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}
