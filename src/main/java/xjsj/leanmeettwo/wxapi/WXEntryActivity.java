/*
 * Receives WeChat SDK callbacks, relays them and then closes. A successful login authorization
 * passes its code to the main screen's handler, and a share result is rebroadcast locally with its
 * error code and text. Requests and other response types just finish the activity.
 */
package xjsj.leanmeettwo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 微信回调页：登录授权的code交给MainActivity，分享结果转给WXShare
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXShare.APP_ID, true);
        // handleIntent returns false for an intent it can't handle, leaving nothing to wait for.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets later getIntent calls see it before it is dispatched.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Handler mainHandler = UIUtils.getMainHandler();
            // A failed or cancelled login, or a missing main handler, sends nothing.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && mainHandler != null) {
                Message msg = Message.obtain();
                msg.what = MainActivity.MSG_ON_WECHAT_LOGIN_CONFIRM;
                Bundle bundle = new Bundle();
                bundle.putString(MainActivity.INTENT_KEY_WECHAT_LOGIN_CODE, ((SendAuth.Resp) resp).code);
                msg.setData(bundle);
                mainHandler.sendMessage(msg);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // LocalBroadcastManager delivers this only to receivers in the same process.
            Intent intent = new Intent(WXShare.ACTION_SHARE_RESPONSE);
            intent.putExtra(WXShare.EXTRA_ERR_CODE, resp.errCode);
            intent.putExtra(WXShare.EXTRA_ERR_STR, resp.errStr);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
