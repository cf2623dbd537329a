/*
 * Feeds WeChat OpenSDK responses into WXEntryActivity the way WeChat would send them back, and
 * checks where each one lands. With WeChat not installed, the login button only shows a toast and
 * starts nothing. A successful share response raises the signed-up player's coin plus drip by 6. A
 * successful auth response reaches the main handler as a single message carrying the code. answer
 * packs the response and the extras the SDK reads into an intent, runs the activity through its
 * setup and settles.
 */
package xjsj.leanmeettwo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.avos.avoscloud.AVUser;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.function.LoginActivity;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.UIUtils;

public class WXEntryActivityTest extends AppTest
{
    // the intent WeChat sends back to <pkg>.wxapi.WXEntryActivity, signed as the OpenSDK checks it
    private static void answer(BaseResp resp)
    {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle that becomes the intent's extras.
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle);
        // The content string carries WXShare.APP_ID, addressing the response to this app's id.
        String content = "weixin://sendresp?appid=" + WXShare.APP_ID;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 0x28000000);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", a.a(content, 0x28000000, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        settle(300);
    }

    private static int wallet()
    {
        // Summing coin and drip lets the reward check hold however the 6 is split between the two
        // fields.
        return AVUser.getCurrentUser().getInt("coin") + AVUser.getCurrentUser().getInt("drip");
    }

    @Test
    public void weChatAnswersReachTheLoginAndTheShareListener()
    {
        // WeChat is not installed here: the SDK's answer is "not installed"
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.activity_login_iv_by_wechat).performClick();
        settle(300);
        assertEquals("未检测到微信app", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        launch();
        signUp("小灯");
        startMain();
        for (int i = 0; i < 50 && AVUser.getCurrentUser().getInt("loginDays") == 0; i++) {
            settle(200);
        }
        // The extra settle lets the daily login reward land before the wallet is read, so it is
        // not counted in the +6.
        settle(500);
        int before = wallet();
        // a share result goes to MainActivity's WXShare listener: the daily share reward
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        answer(shared);
        assertEquals(before + 6, wallet());

        // a log-in code goes to the main handler as message 8019
        final List<Message> got = new ArrayList<>();
        // Replaces the main handler with one that only records messages. Message.obtain copies
        // each message because the looper recycles the original after dispatch.
        UIUtils.setMainHandler(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                got.add(Message.obtain(msg));
            }
        });
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "0a1b2c";
        answer(auth);
        // Exactly one message must arrive: what 8019 and the code extra say is checked on it.
        assertEquals(1, got.size());
        assertEquals(MainActivity.MSG_ON_WECHAT_LOGIN_CONFIRM, got.get(0).what);
        assertEquals("0a1b2c", got.get(0).getData().getString(MainActivity.INTENT_KEY_WECHAT_LOGIN_CODE));
    }
}
