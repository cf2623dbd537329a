/*
 * Shows a bill and runs a WeChat Pay purchase. On creation it registers with the SDK and saves an
 * Order record in the cloud. On success, a pool thread posts the price and order number to a pay
 * server and builds a PayReq from the XML reply. The pay button sends that request only once it
 * exists, and onResp sets the activity result from the error code before leaving. price, order_num
 * and req are shared between the UI thread and these callbacks.
 */
package xjsj.leanmeettwo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.HttpRequest;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.XMLUtil;

public class WXPayEntryActivity extends AppCompatActivity implements
        View.OnClickListener, IWXAPIEventHandler {
    /**
     * Result extra key that carries the paid price on success.
     */
    public static final String INTENT_KEY_PRICE = "INTENT_KEY_PRICE";
    ImageButton ib_back;
    TextView tv_bill_detail, tv_bill_price;
    Button btn_pay;
    private IWXAPI api;
    /**
     * Whole yuan read from the launch intent, sent to the server multiplied by 100 as fen.
     */
    int price = 0;
    String order_num = "";
    /**
     * Stays null until the server reply is parsed.
     */
    PayReq req;
    /**
     * Display text such as 6.00元; it stays null when there is no current user.
     */
    String sPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.activity_bill_ib_back);
        tv_bill_detail = (TextView) findViewById(R.id.activity_bill_tv_bill_detail);
        tv_bill_price = (TextView) findViewById(R.id.activity_bill_tv_bill_price);
        btn_pay = (Button) findViewById(R.id.activity_bill_btn_pay);
    }

    private void initData() {
        // Registration comes first so api exists before any tap or reply uses it.
        registerAppIdToWeChat();
        commitOrderToCloud();
        // sPrice is already set here, because commitOrderToCloud fills it in before its background
        // save.
        tv_bill_price.setText(sPrice);

        ib_back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
    }

    private void commitOrderToCloud() {
        final AVUser avUser = AVUser.getCurrentUser();
        // Without a logged-in user no order is made, so req and sPrice stay null.
        if (avUser == null) {
            return;
        }
        price = getIntent().getIntExtra("intent_key_price", 0);
        String userId = avUser.getObjectId();
        // This joins the time in millis with the last four characters of the user id, so
        // 1234567890123 and an id ending 5a3f give 12345678901235a3f; the id needs at least four
        // characters.
        order_num = String.valueOf(TimeUtils.getCurrentTime()) + userId.substring(userId.length() - 4, userId.length());
        sPrice = String.valueOf(price) + ".00元";
        AVObject orderObj = new AVObject("Order");
        orderObj.put("owner", avUser.getUsername());
        orderObj.put("coinPrice", price);
        orderObj.put("orderNum", order_num);

        Log.d("aaaa", "准备创建订单");
        orderObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // After a successful save, the HTTP post runs on a pool thread, off the main
                // thread.
                if (e == null) {
                    //下单成功
                    ThreadManager.getNormalPool().excute(new Runnable() {
                        @Override
                        public void run() {
                            // 传给后台的参数：订单价格（分）和订单号
                            String content = "coinPrice=" + price * 100 +
                                    "&order_num=" + order_num;

                            // For example, price 6 posts coinPrice=600.
                            String response = HttpRequest.sendPost("http://engine.payserver.example/PayServlet", content);
                            Log.d("aaaa", "返回参数是" + response);
                            Map map = new HashMap<>();
                            try {
                                // If parsing throws, map stays the empty HashMap rather than null,
                                // so req is built with null fields instead of taking the else
                                // branch.
                                map = XMLUtil.doXMLParse(response);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (map != null) {
                                Log.d("aaaa", "result is " + map.toString());
                                req = new PayReq();
                                req.appId = (String) map.get("appid");
                                req.partnerId = (String) map.get("partnerid");
                                req.prepayId = (String) map.get("prepayid");
                                req.nonceStr = (String) map.get("noncestr");
                                req.timeStamp = (String) map.get("timestamp");
                                req.packageValue = (String) map.get("package");
                                req.sign = (String) map.get("sign");
                            } else {
                                // A pool thread can't touch views, so the toast is posted to the
                                // UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UIUtils.showToastCenter("未知异常");
                                    }
                                });
                                ErrorUtils.responseNormalError("map-null,支付失败");
                            }
                        }
                    });
                } else {
                    // The save failed, so it is reported and the user is told; no request is
                    // built.
                    ErrorUtils.responseLcError(e, "提交订单失败");
                    UIUtils.showToastCenter("提交订单失败");
                    Log.d("aaaa", "提交订单失败");
                }
            }
        });
    }

    private void registerAppIdToWeChat() {
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // This lets a reply delivered in the launch intent reach onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_bill_ib_back:
                onBackPressed();
                break;
            case R.id.activity_bill_btn_pay:
                // Taps do nothing until the background request has been built.
                if (req != null) {
                    api.sendReq(req);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent, then lets the SDK dispatch its response.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        int errCode = resp.errCode;
        Intent intent = new Intent();
        // 0 is success, which hands back the price with RESULT_OK.
        if (errCode == 0) {
            intent.putExtra(INTENT_KEY_PRICE, price);
            setResult(RESULT_OK, intent);
        }
        // -1 and -2 both give result 0, the value of RESULT_CANCELED; any other code leaves the
        // result unset.
        if (errCode == -1) {
            setResult(0);
        }
        if (errCode == -2) {
            setResult(0);
        }
        // Leaves the screen whatever the outcome, handing the result back to the caller.
        onBackPressed();
    }
}
