/*
 * Shows the signed-in user's avatar and animated coin and drip balances, and routes taps to a
 * free-coin help alert, the exchange dialog, the buy-coin dialog or the trade screen. mHandler is
 * registered with UIUtils, so code outside this activity can post messages to it.
 * MSG_UPDATE_COIN_AND_DRIP refreshes the balances. MSG_ON_BUY_COIN carries a price and opens
 * WXPayEntryActivity for a result. A successful result credits coins, shows the new balance and
 * dismisses the buy dialog.
 */
package xjsj.leanmeettwo.activity.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.BuyCoinDialog;
import xjsj.leanmeettwo.dialog.ExchangeDialog;
import xjsj.leanmeettwo.trade.TradeActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.DialogUtils;
import xjsj.leanmeettwo.utils.FeedBackUtils;
import xjsj.leanmeettwo.utils.SystemUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.wxapi.WXPayEntryActivity;

import xyz.hanks.library.NumberView;

public class BuyCoinActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Request code for the payment screen; onActivityResult only acts on results that carry this
     * code.
     */
    public static final int REQUEST_CODE_WX_ENTRY_ACTIVITY = 1;
    /**
     * Message codes for mHandler; posters must use these values in msg.what.
     */
    public static final int MSG_UPDATE_COIN_AND_DRIP = 1;
    public static final int MSG_ON_BUY_COIN = 2;
    /**
     * Key under which the price travels, both in the posted message's data bundle and in the
     * payment intent.
     */
    public  static final String INTENT_KEY_PRICE = "intent_key_price";
    CircleImageView civ_image;
    NumberView nv_coin;
    NumberView nv_drip;
    RelativeLayout rl_get_free;
    RelativeLayout rl_exchange;
    RelativeLayout rl_buy_coin;
    RelativeLayout rl_platform;
    ImageButton ib_back;
    /**
     * Holds the buy dialog from the latest tap on the buy card, so a successful payment result can
     * dismiss it.
     */
    BuyCoinDialog bcd;

    /**
     * The handler is created while the activity is being constructed, so its callbacks run on the
     * thread that built the activity. Returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_UPDATE_COIN_AND_DRIP:
                    updateDripAndCoin();
                    break;
                case MSG_ON_BUY_COIN:
                    // The soft keyboard is hidden before the payment screen takes over.
                    SystemUtils.hideKeyBoard(getWindow());
                    Intent intent = new Intent(BuyCoinActivity.this, WXPayEntryActivity.class);
                    // The price is copied from the message's data into the intent; if the key is
                    // absent, getInt yields 0.
                    intent.putExtra(INTENT_KEY_PRICE, msg.getData().getInt(INTENT_KEY_PRICE));
                    startActivityForResult(intent, REQUEST_CODE_WX_ENTRY_ACTIVITY);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coin);
        initView();
        initData();
    }

    private void initView()
    {
        civ_image = (CircleImageView) findViewById(R.id.activity_buy_coin_civ_image);
        nv_coin = (NumberView) findViewById(R.id.activity_buy_coin_nv_coin);
        nv_drip = (NumberView) findViewById(R.id.activity_buy_coin_nv_drip);
        rl_get_free = (RelativeLayout) findViewById(R.id.activity_buy_coin_rl_get_free_coin_and_drip);
        rl_exchange = (RelativeLayout) findViewById(R.id.activity_buy_coin_rl_exchange);
        rl_buy_coin = (RelativeLayout) findViewById(R.id.activity_buy_coin_rl_buy_coin);
        rl_platform = (RelativeLayout) findViewById(R.id.activity_buy_coin_rl_trade);
        ib_back = (ImageButton) findViewById(R.id.activity_buy_coin_ib_back);
    }

    private void initData()
    {
        rl_get_free.setOnClickListener(this);
        rl_exchange.setOnClickListener(this);
        rl_buy_coin.setOnClickListener(this);
        rl_platform.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        // Handing the handler to UIUtils is what lets other classes trigger a balance refresh or a
        // purchase here.
        UIUtils.setBuyCoinActivityHandler(mHandler);

        AVUser user = AVUser.getCurrentUser();

        //加载用户头像
        if (user != null)
        {
            // The avatar comes from the URL of the user's "image" file; nothing is loaded when no
            // user is signed in.
            Glide.with(this).load(user.getAVFile("image").getUrl()).into(civ_image);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Balances are re-read on every resume, so changes made on other screens show when the
        // user returns.
        updateDripAndCoin();
    }

    //更新币和雨露的数量，播放动画
    public void updateDripAndCoin()
    {
        AVUser user = AVUser.getCurrentUser();
        if (user != null)
        {
            nv_coin.setNumberText(user.getInt("coin"));
            nv_coin.play();
            nv_drip.setNumberText(user.getInt("drip"));
            nv_drip.play();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_buy_coin_ib_back:
                onBackPressed();
                break;
            case R.id.activity_buy_coin_rl_get_free_coin_and_drip:
                DialogUtils.showAlert(this, "1.每天登陆灯遇app即可获得随机数量的灯币和雨露.\n2.每天分享也可获得一定灯币和雨露"
                        + "(分享后返回领取).\n3.雨露可以通过种植植物收获更多，灯币也可以兑换雨露\n4.可通过寄售平台和其他用户进行灯币或雨露的兑换");
                break;
            case R.id.activity_buy_coin_rl_exchange:
                ExchangeDialog ed = new ExchangeDialog(this);
                ed.show();
                break;
            case R.id.activity_buy_coin_rl_buy_coin:
                bcd = new BuyCoinDialog(this);
                bcd.show();
                break;
            case R.id.activity_buy_coin_rl_trade:
                Intent intent = new Intent(BuyCoinActivity.this, TradeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK from the payment request is handled; cancelled or other results leave the
        // balance and the dialog untouched.
        if (requestCode == REQUEST_CODE_WX_ENTRY_ACTIVITY && resultCode == Activity.RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            if (bundle == null)
            {
                FeedBackUtils.sendFeedBack("buy coin failed.");
            } else
            {
                // Each unit of price buys ten coins, so a price of 6 credits 60 coins; a missing
                // price credits 0.
                int coinCount = 10 * (bundle.getInt("INTENT_KEY_PRICE", 0));//一块钱10灯币
                DialogUtils.showAlert(this, "成功充值" + coinCount + "灯币");
                CloudUtils.addCoin(coinCount);
                // The counter is refreshed from the current user right after CloudUtils.addCoin,
                // then the buy dialog opened from this screen is closed.
                nv_coin.setNumberText(AVUser.getCurrentUser().getInt("coin"));
                nv_coin.play();
                bcd.dismiss();
            }
        }
    }
}
