/*
 * Shares a fixed web-page link to WeChat and turns the result into listener callbacks. The
 * constructor builds the IWXAPI. register() registers the app with WeChat and subscribes the
 * receiver to local broadcasts with ACTION_SHARE_RESPONSE, whose extras carry the error code and
 * text. share(scene) sends the request, and unregister() reverses register(). Results reach the
 * listener only between register() and unregister(), and the isRegistered flag makes repeated
 * calls to either one a no-op.
 */
package xjsj.leanmeettwo.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 微信分享：发出分享请求，并接收WXEntryActivity转来的分享结果
 */
public class WXShare {
    /**
     * Passed to both createWXAPI and registerApp, so the two calls use the same id.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * The receiver is registered through LocalBroadcastManager, so the result must arrive as a
     * local broadcast with this action; a system-wide broadcast with the same action does not
     * reach it.
     */
    public static final String ACTION_SHARE_RESPONSE = "xjsj.leanmeettwo.action.ACTION_WX_SHARE_RESPONSE";
    public static final String EXTRA_ERR_CODE = "extra_err_code";
    public static final String EXTRA_ERR_STR = "extra_err_str";
    private static final String SHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=xjsj.leanmeettwo";

    private Activity activity;
    private IWXAPI api;
    private OnResponseListener listener;
    private boolean isRegistered = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            // A broadcast without a code defaults to ERR_COMM and so ends in onFail; if
            // EXTRA_ERR_STR is also absent, onFail gets null as its message.
            int errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess();
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel();
            } else {
                listener.onFail(intent.getStringExtra(EXTRA_ERR_STR));
            }
        }
    };

    public WXShare(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (isRegistered) {
            return;
        }
        api.registerApp(APP_ID);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(ACTION_SHARE_RESPONSE));
        isRegistered = true;
    }

    public void unregister() {
        if (!isRegistered) {
            return;
        }
        api.unregisterApp();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        isRegistered = false;
    }

    /**
     * @param scene SendMessageToWX.Req.WXSceneSession（好友）或 WXSceneTimeline（朋友圈）
     */
    public void share(int scene) {
        // When WeChat is not installed the user only sees a toast, and no listener callback fires.
        if (!api.isWXAppInstalled()) {
            UIUtils.showToastCenter("未检测到微信app");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(SHARE_URL));
        message.title = "灯遇";
        message.description = "在灯遇放一盏灯，遇见另一个人的心愿~";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
