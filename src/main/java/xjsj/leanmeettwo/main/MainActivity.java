/*
 * Runs the app's main screen: a ViewPager of fragment pages with a bottom button bar, a draggable
 * side menu, and a MeetLampView lamp scene placed inside rl_water. One Handler, registered through
 * UIUtils.setMainHandler, is the hub: other components post message codes to it, and it chains
 * steps so each starts only when the previous one posts its code. Login arrives either as an
 * activity result from LoginActivity or as a WeChat auth code, which is exchanged for a token and
 * profile on a pool thread before AVUser.loginWithAuthData. Lamp lists are written to the Bundle
 * in onSaveInstanceState and fed into a rebuilt MeetLampView after recreation. Sounds and share
 * registration follow onStart/onStop, and the lamp view's camera follows onResume/onPause.
 */
package xjsj.leanmeettwo.main;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.function.BuyCoinActivity;
import xjsj.leanmeettwo.activity.function.FeedbackActivity;
import xjsj.leanmeettwo.activity.function.LoginActivity;
import xjsj.leanmeettwo.activity.function.SettingActivity;
import xjsj.leanmeettwo.activity.history.HistoryActivity;
import xjsj.leanmeettwo.dialog.FishProgressDialog;
import xjsj.leanmeettwo.dialog.RewardDialog;
import xjsj.leanmeettwo.dialog.SetNameDialog;
import xjsj.leanmeettwo.dialog.ShareDialog;
import xjsj.leanmeettwo.dialog.TipsDialog;
import xjsj.leanmeettwo.fair.FairActivity;
import xjsj.leanmeettwo.fragment.FragmentFactory;
import xjsj.leanmeettwo.fragment.LampFriendFragment;
import xjsj.leanmeettwo.fragment.LayLampFragment;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.message.MainMessageActivity;
import xjsj.leanmeettwo.obj.SkyLamp;
import xjsj.leanmeettwo.obj.WaterLamp;
import xjsj.leanmeettwo.person.PersonActivity;
import xjsj.leanmeettwo.pond.PondActivity;
import xjsj.leanmeettwo.reputation_rank.RepRankActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ForbidUtils;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.HttpRequest;
import xjsj.leanmeettwo.utils.ImageUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.SoundUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UpdateUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.DragLayout;
import xjsj.leanmeettwo.view.MeetLampView;
import xjsj.leanmeettwo.wxapi.OnResponseListener;
import xjsj.leanmeettwo.wxapi.WXShare;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Handler code that rebuilds the lamp scene through showMeetLampView.
     */
    public static final int MSG_SHOW_MEET_LAMP_VIEW = 8001;

    /**
     * Holds the touch event passed to touchWater until the handler forwards it on the main thread;
     * being one static slot, if two touches are posted before the handler runs, both messages
     * forward the later event.
     */
    static MotionEvent event;
    /**
     * Written by onPageScrolled with the index of the leftmost visible page during a scroll.
     */
    public static int currentFrame;

    WXShare wxShare;
    /**
     * Set only in onCreate when the activity is recreated; showMeetLampView reads the saved lamp
     * arrays from savedInstanceState only while this is true.
     */
    boolean isSaveInstanceState = false;
    Bundle savedInstanceState;
    /**
     * Both counts stay -1 until a MSG_REPORT_WATER_LAMP_NUM message arrives; that handler case is
     * the only place here that writes them.
     */
    int waterLampNum = -1;
    int skyLampNum = -1;

    /**
     * Bundle keys for the Parcelable lamp arrays written in onSaveInstanceState and read back in
     * showMeetLampView.
     */
    public static final String KEY_WATER_LAMP_LIST = "key_water_lamp_list";
    public static final String KEY_SKY_LAMP_LIST = "key_sky_lamp_list";

    /**
     * Message codes for mHandler; the ones used as case labels in its switch must differ from each
     * other and from the Constants codes there, or the switch does not compile.
     */
    public static final int MSG_WX_SESSION_SHARE = 8010;
    public static final int MSG_WX_TIME_LINE_SHARE = 8011;
    public static final int MSG_ON_USER_LOGOUT = 8012;
    public static final int MSG_ON_FINISH_UPDATE_PERSON_DATA = 8013;
    public static final int MSG_ON_FINISH_CHECK_TODO = 8014;
    public static final int MSG_ON_FINISH_UPDATE_FORBID = 8015;
    public static final int MSG_ON_FINISH_LOAD_GOOD_LIST = 8016;
    public static final int MSG_UPDATE_GOOD_LIST = 8017;
    public static final int MSG_ON_LOGIN_SUCCESS = 8018;
    public static final int MSG_ON_WECHAT_LOGIN_CONFIRM = 8019;
    public static final int MSG_ON_WECHAT_LOGIN_FAIL = 8020;
    public static final int MSG_REPORT_WATER_LAMP_NUM = 8006;
    public static final int MSG_REPORT_SKY_LAMP_NUM = 8007;

    public static final int MSG_SHARE_SUCCESS = 8009;


    /**
     * Keys into the Bundle of a Message; INTENT_KEY_LAY_INDEX and INTENT_KEY_LAMP_TYPE travel
     * together in a lay-lamp message, the two lamp-count keys in a count report.
     */
    public static final String INTENT_KEY_WECHAT_LOGIN_CODE = "intent_key_wechat_login_code";
    public static final String INTENT_KEY_LAY_INDEX = "intent_key_lay_index";
    public static final String INTENT_KEY_LAMP_TYPE = "intent_key_lay_type";
    public static final String INTENT_KEY_WATER_LAMP_NUM = "intent_key_water_lamp_num";
    public static final String INTENT_KEY_SKY_LAMP_NUM = "intent_key_sky_lamp_num";
    public static final int MSG_CHECK_NEW_MSG = 8008;


    /**
     * All bound in initView and given click listeners in initClick; the rl_ containers, not the
     * ib_ buttons, carry the page-switch clicks except for ib_sz.
     */
    ImageButton ib_yd, ib_fd, ib_dy, ib_sz;
    RelativeLayout rl_yd, rl_fd, rl_dy, rl_sz, rl_message, rl_water;
    LinearLayout ll_bottom_layout, ll_info, ll_pond, ll_fair, ll_reputation, ll_history, ll_feedback, ll_setting,
            ll_coin_and_drip, ll_support, ll_share, ll_logout;

    ViewPager vp_main;
    ImageView iv_message;

    MainPresenter mainPresenter;
    FishProgressDialog fpd;
    CircleImageView civ_image;
    TextView tv_name;
    DragLayout dl_layout;

    AnimationDrawable ad_message;

    MainPagerAdapter pagerAdapter;

    private String[] titles;
    MeetLampView meetLampView;

    ShareDialog shareDialog;
    /**
     * Built during construction with no Looper argument, so it runs on the thread that creates the
     * activity; initData hands it to UIUtils so static helpers such as touchWater can reach it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Calls the superclass directly because onBackPressed below is overridden to
                // CloudUtils.exit; this message is the path that really closes the activity.
                case Constants.ACTIVITY_MAIN_MESSAGE_EXIT:// finish
                    MainActivity.super.onBackPressed();
                    break;
                case MSG_SHOW_MEET_LAMP_VIEW:
                    showMeetLampView();
                    break;
                // Both counts come from one message; Bundle.getInt yields 0 for a key that is
                // missing.
                case MSG_REPORT_WATER_LAMP_NUM:
                    waterLampNum = msg.getData().getInt(INTENT_KEY_WATER_LAMP_NUM);
                    skyLampNum = msg.getData().getInt(INTENT_KEY_SKY_LAMP_NUM);
                    break;
                case MSG_CHECK_NEW_MSG:
                    // A null handler means no follow-up message is posted after the refresh.
                    mainPresenter.updateUserData(null, 0);
                    break;
                case MSG_SHARE_SUCCESS:
                    dealWithShareSuccess();
                    break;
                case MSG_WX_SESSION_SHARE:
                    wxShare.share(SendMessageToWX.Req.WXSceneSession);
                    break;
                case MSG_WX_TIME_LINE_SHARE:
                    wxShare.share(SendMessageToWX.Req.WXSceneTimeline);
                    break;
                case MSG_ON_USER_LOGOUT:
                    civ_image.setImageResource(R.color.colorGray);
                    Toast.makeText(MainActivity.this, R.string.success_to_logout, Toast.LENGTH_SHORT).show();
                    tv_name.setText(R.string.click_to_login);
                    ll_logout.setVisibility(View.INVISIBLE);
                    break;
                // Second step of the startup chain: FETCH_CLOUD_MESSAGE refreshes user data, then
                // forbid data is initialized, then the goods list loads, then files are preloaded
                // and the daily checks run.
                case MSG_ON_FINISH_UPDATE_PERSON_DATA://更新人物信息
                    ForbidUtils.initialize(mHandler, MSG_ON_FINISH_UPDATE_FORBID);
                    break;
                case MSG_ON_FINISH_UPDATE_FORBID:
                    UserInfoUtils.getInstance().loadGoodList(mHandler, MSG_ON_FINISH_LOAD_GOOD_LIST);
                    break;
                case MSG_ON_FINISH_LOAD_GOOD_LIST:
                    // The daily reward and first-open tips run only here, at the end of the chain,
                    // once user, forbid and goods data are loaded.
                    UpdateUtils.preLoadFile();
                    dealWithDailyOpen();
                    break;
                case MSG_UPDATE_GOOD_LIST:
                    //更新物品列表
                    UserInfoUtils.getInstance().loadGoodList(null, 0);
                    break;
                case MSG_ON_LOGIN_SUCCESS:
                    dealWithLoginSuccess();
                    break;
                // Posted by dealWithLoginSuccess 500 ms after a login: refreshes user data and
                // then reloads the goods list through MSG_UPDATE_GOOD_LIST.
                case Constants.ACTIVITY_MAIN_MESSAGE_USER_LOGIN:// refresh user data, then the goods list
                    mainPresenter.updateUserData(mHandler, MSG_UPDATE_GOOD_LIST);
                    break;
                case Constants.ACTIVITY_MAIN_FETCH_CLOUD_MESSAGE:// refresh user data, then the person data chain
                    mainPresenter.updateUserData(mHandler, MSG_ON_FINISH_UPDATE_PERSON_DATA);
                    break;
                case Constants.ACTIVITY_MAIN_HIDE_BOTTOM_LAYOUT:// hide bottom layout
                    // Slides the bar down by its own current height, which moves it fully below
                    // its laid-out position.
                    EffectUtils.bottomDownSlowly(ll_bottom_layout, ll_bottom_layout.getHeight());
                    break;
                case Constants.ACTIVITY_MAIN_SHOW_BOTTOM_LAYOUT:// show bottom menu layout
                    showBottomLayout();
                    showMessageButton();
                    EffectUtils.showSlowly(rl_sz);
                    break;
                case MSG_ON_WECHAT_LOGIN_CONFIRM:
                    // The WeChat authorization code carried in the message Bundle; getAccessToken
                    // exchanges it on a pool thread.
                    String code = msg.getData().getString(INTENT_KEY_WECHAT_LOGIN_CODE);
                    getAccessToken(code);
                    break;
                case MSG_ON_WECHAT_LOGIN_FAIL:
                    // Within this class the failure code is posted only from the chain that starts
                    // in getAccessToken, which creates progressDialog before any of those posts.
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                    break;
                case Constants.ACTIVITY_MAIN_MESSAGE_TOUCH:// forward water touch
                    // Uses the static event stored by touchWater, not data in the message itself.
                    meetLampView.onTouchEvent(event);
                    break;
                case Constants.ACTIVITY_MAIN_MESSAGE_LAY_LAMP:// show lamp animation
                    // The lamp type picks the water or sky animation at the given index; any other
                    // type value is ignored.
                    if (msg.getData().getInt(INTENT_KEY_LAMP_TYPE) == LayLampFragment.WATER_LAMP) {
                        meetLampView.showWaterLayLampAnimation(msg.getData().getInt(INTENT_KEY_LAY_INDEX));
                    } else if (msg.getData().getInt(INTENT_KEY_LAMP_TYPE) == LayLampFragment.SKY_LAMP) {
                        meetLampView.showSkyLayLampAnimation(msg.getData().getInt(INTENT_KEY_LAY_INDEX));
                    }
                    break;
                case Constants.ACTIVITY_MAIN_LOADING_VIEW_DISMISS:// close progress dialogs

                    // Either dialog may be null, so each is checked before dismissing.
                    if (fpd != null) {
                        fpd.dismiss();
                    }
                    if (pd != null)
                        pd.dismiss();
                default:
                    break;

            }
            // Returning false lets Handler.handleMessage run as well, which is not overridden
            // here.
            return false;
        }
    });
    /**
     * Built once in showNewMessageAlertDialog and reused afterwards, with only its text replaced.
     */
    private AlertDialog newMessageDialog;
    /**
     * A new instance is created for each WeChat login in getAccessToken and dismissed on success
     * or through MSG_ON_WECHAT_LOGIN_FAIL.
     */
    ProgressDialog progressDialog;


    private void dealWithFirstOpen() {
        // Not cancelable, so back or an outside touch cannot skip the welcome tips.
        TipsDialog td = new TipsDialog(this, "欢迎来到灯遇~", "点击屏幕上的灯即可获取并查看内容哦~", null);
        td.setCancelable(false);
        td.show();
    }

    /**
     * Runs at the end of the startup chain; the reward and the cloud login-day count are gated by
     * TimeUtils.isFirstOpenOfDay.
     */
    private void dealWithDailyOpen() {
        if (TimeUtils.isFirstOpenOfDay()) {
            showDailyReward();
            CloudUtils.addLoginDays();
        }
        // The preference defaults to true when unset, so the tips appear on the first run and the
        // flag is then stored as false.
        if (PreferenceUtil.getBoolean("first_start", true)) {
            dealWithFirstOpen();
            PreferenceUtil.putBoolean("first_start", false);
        }
    }

    /**
     * Builds a fresh lamp scene each call; restored lamp lists are used only after recreation,
     * otherwise empty lists go in with the flag false, and the two fish lists are always empty
     * here.
     */
    private void showMeetLampView() {
        List<WaterLamp> waterLampList = new ArrayList<>();
        List<SkyLamp> skyLampList = new ArrayList<>();
        ArrayList<AVObject> skyFishList = new ArrayList<>();
        ArrayList<AVObject> waterFishList = new ArrayList<>();

        if (isSaveInstanceState) {
            Parcelable[] waterParcelables = savedInstanceState.getParcelableArray(KEY_WATER_LAMP_LIST);
            Parcelable[] skyParcelables = savedInstanceState.getParcelableArray(KEY_SKY_LAMP_LIST);
            if (waterParcelables != null) {
                for (int i = 0; i < waterParcelables.length; i++) {
                    // The cast holds because onSaveInstanceState fills this array only with
                    // WaterLamp objects; the sky array likewise holds only SkyLamp objects.
                    waterLampList.add((WaterLamp) waterParcelables[i]);
                }
            }
            if (skyParcelables != null) {
                for (int i = 0; i < skyParcelables.length; i++) {
                    skyLampList.add((SkyLamp) skyParcelables[i]);
                }
            }
        }

        // The old view is paused, hidden and removed first, so rl_water holds only one lamp view
        // and the discarded one stops its work.
        if (meetLampView != null) {
            meetLampView.onPause();
            meetLampView.setVisibility(View.INVISIBLE);
            rl_water.removeView(meetLampView);
        }

        long start = System.currentTimeMillis();
        // Replaces the field, so later touch forwarding, lay animations and camera calls all go to
        // this new view.
        this.meetLampView = new MeetLampView(this, isSaveInstanceState, waterLampList, skyLampList, skyFishList, waterFishList);
        meetLampView.requestFocus();
        meetLampView.setFocusableInTouchMode(true);
        rl_water.addView(meetLampView);
        // getWindowInfo hid the drag layout earlier in initData, so the screen appears only after
        // the lamp view is attached.
        dl_layout.setVisibility(View.VISIBLE);
        long end = System.currentTimeMillis();
    }


    /**
     * Only for a logged-in user, drawing four values from one Random: a 9-in-10 chance of 0 to 9
     * drip, then a 4-in-10 chance of 0 to 2 coins. For example, draws 3, 7, 6 give 7 drip and no
     * coin roll, so the dialog shows 0 coins and 7 drip. A gate can pass and still yield 0, and
     * nothing is shown or saved when both stay 0.
     */
    private void showDailyReward() {
        if (AVUser.getCurrentUser() != null) {
            Random random = new Random();
            int coin = 0;
            int drip = 0;
            if (random.nextInt(10) < 9) {
                drip = random.nextInt(10);
            }
            if (random.nextInt(10) < 4) {
                coin = random.nextInt(3);
            }
            if (drip != 0 || coin != 0) {
                new RewardDialog(this, "每日登陆随机奖励", coin, drip).show();
                CloudUtils.addCoinAndDrip(coin, drip);
            }
        }

    }

    private void showBottomLayout() {
        // Moves the bottom bar back to its laid-out position; the reverse of the hide case in the
        // handler.
        EffectUtils.bottomResetSlowly(ll_bottom_layout);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Bundle is stored before initData, since initData calls showMeetLampView, which reads
        // it; the presenter is created first because handler cases call into it.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.savedInstanceState = savedInstanceState;
            isSaveInstanceState = true;
        }
        setContentView(R.layout.activity_main);
        mainPresenter = new MainPresenter(this);
        initView();
        initData();
    }


    /**
     * Callable from any code holding a touch; it stores the event statically and posts to the
     * handler registered with UIUtils, so it works only after initData has registered mHandler.
     */
    public static void touchWater(MotionEvent event) {
        MainActivity.event = event;
        Message msg = Message.obtain();
        msg.what = Constants.ACTIVITY_MAIN_MESSAGE_TOUCH;
        UIUtils.getMainHandler().sendMessage(msg);
    }


    /**
     * Must run right after setContentView and before initData, which uses every view bound here.
     */
    private void initView() {
        dl_layout = (DragLayout) findViewById(R.id.activity_main_dl_drag_layout);
        rl_water = (RelativeLayout) findViewById(R.id.activity_main_rl_water);
        vp_main = (ViewPager) findViewById(R.id.vp_main);
        iv_message = (ImageView) findViewById(R.id.activity_main_iv_message);
        rl_message = (RelativeLayout) findViewById(R.id.activity_main_rl_message);

        ib_yd = (ImageButton) findViewById(R.id.ib_yd);
        ib_fd = (ImageButton) findViewById(R.id.ib_fd);
        ib_dy = (ImageButton) findViewById(R.id.ib_dy);
        ib_sz = (ImageButton) findViewById(R.id.ib_sz);
        rl_yd = (RelativeLayout) findViewById(R.id.activity_main_rl_yd);
        rl_fd = (RelativeLayout) findViewById(R.id.activity_main_rl_fd);
        rl_dy = (RelativeLayout) findViewById(R.id.activity_main_rl_dy);
        rl_sz = (RelativeLayout) findViewById(R.id.activity_main_rl_sz);

        ll_bottom_layout = (LinearLayout) findViewById(R.id.activity_main_ll_bottom_layout);
        civ_image = (CircleImageView) findViewById(R.id.activity_main_civ_image);
        tv_name = (TextView) findViewById(R.id.activity_main_tv_name);
        ll_info = (LinearLayout) findViewById(R.id.activity_main_ll_info);
        ll_pond = (LinearLayout) findViewById(R.id.activity_main_ll_pond);
        ll_fair = (LinearLayout) findViewById(R.id.activity_main_ll_fair);
        ll_reputation = (LinearLayout) findViewById(R.id.activity_main_ll_reputation);
        ll_history = (LinearLayout) findViewById(R.id.activity_main_ll_history);
        ll_feedback = (LinearLayout) findViewById(R.id.activity_main_ll_feedback);
        ll_coin_and_drip = (LinearLayout) findViewById(R.id.activity_main_ll_coin_and_drip);
        ll_support = (LinearLayout) findViewById(R.id.activity_main_ll_support);
        ll_setting = (LinearLayout) findViewById(R.id.activity_main_ll_setting);
        ll_logout = (LinearLayout) findViewById(R.id.activity_main_ll_logout);
        ll_share = (LinearLayout) findViewById(R.id.activity_main_ll_share);


    }

    /**
     * Order matters: initPager reads login state into ll_logout, getWindowInfo hides dl_layout
     * before showMeetLampView shows it, initMsgAnimate sets ad_message before any newMailsAlert,
     * and initWechatShare creates wxShare before onStart registers it.
     */
    private void initData() {
        initLightController();
        long s = System.currentTimeMillis();
        initPager();
        UIUtils.setMainHandler(mHandler);
        getWindowInfo();
        initMsgAnimate();
        initClick();
        initPersonInfo();
        TimeUtils.initLight(TimeUtils.getCurrentHour());
        initWechatShare();
        showMeetLampView();
        Log.d("thread_detail", "progress dialog ssshow in thread : " + Thread.currentThread().getName());
        Log.d("thread_detail", "init Data :" + String.valueOf(s - System.currentTimeMillis()));
    }

    private void initLightController() {


    }

    public void newMailsAlert(final int mailsNum) {
        // Starts the message icon's frame animation; it keeps running until the user returns from
        // MainMessageActivity, where onActivityResult stops it.
        ad_message.start();
        // Delayed 500 ms on mHandler, so the dialog appears after the animation has begun; the
        // count is embedded in the text, for example 3 gives a message naming three new messages.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNewMessageAlertDialog("你有" + mailsNum + "条新消息.");
            }
        }, 500);
    }

    /**
     * Water and bird sounds always start; cricket and frog start only when TimeUtils reports them
     * for the current time, and stopVoice checks the same conditions.
     */
    public void playVoice() {
        SoundUtils.getInstance().playWaterVoice();
        SoundUtils.getInstance().playBirdVoice();
        if (TimeUtils.isCricketExist()) {
            SoundUtils.getInstance().playCricket();
        }
        if (TimeUtils.isFrogExist()) {
            SoundUtils.getInstance().playFrog();
        }
    }

    /**
     * Only for a cached logged-in user; the name is set right away, and a missing "image" file
     * ends the method there. The picture is fetched in the background and decoded into the avatar,
     * with failures sent to ErrorUtils and exceptions from the lookup printed.
     */
    private void initPersonInfo() {
        if (AVUser.getCurrentUser() != null) {
            tv_name.setText(AVUser.getCurrentUser().getUsername());
            ll_reputation.setVisibility(View.VISIBLE);
            try {
                AVFile avFile = AVUser.getCurrentUser().getAVFile("image");
                if (avFile == null)
                    return;
                avFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, AVException e) {
                        if (e == null) {
                            civ_image.setImageBitmap(ImageUtils.decodeBytesToBitmap(bytes));
                        } else {
                            ErrorUtils.responseLcError(e, "while init person image");

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMessageButton() {
        // Brought to the front so it draws over sibling views; animating translationX to 0 over
        // 500 ms returns it to its laid-out position.
        rl_message.bringToFront();
        ObjectAnimator animator = ObjectAnimator.ofFloat(rl_message, "translationX", 0);
        animator.setDuration(500);
        animator.start();
    }

    private void initPager() {
        // Titles must be loaded before setAdapter, because getCount returns titles.length and
        // yields 0 while titles is null.
        titles = UIUtils.getStringArray(R.array.pagers);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        vp_main.setAdapter(pagerAdapter);
        vp_main.addOnPageChangeListener(this);
        // With a limit of 2, pages up to two positions from the current one are kept attached
        // instead of being destroyed.
        vp_main.setOffscreenPageLimit(2);
        // Starts on page 1, the page onClick maps to the rl_yd button.
        vp_main.setCurrentItem(1);
        if (AVUser.getCurrentUser() == null) {
            ll_logout.setVisibility(View.INVISIBLE);
        } else {
            ll_logout.setVisibility(View.VISIBLE);
        }
        // In daytime the three page buttons switch to the blue shape; otherwise they keep the
        // background from the layout.
        if (!TimeUtils.isNight()) {
            rl_dy.setBackgroundResource(R.drawable.shape_main_button_blue);
            rl_yd.setBackgroundResource(R.drawable.shape_main_button_blue);
            rl_fd.setBackgroundResource(R.drawable.shape_main_button_blue);
        }
    }

    /**
     * Every listener goes to this activity's onClick, which dispatches on the view id.
     */
    private void initClick() {
        rl_yd.setOnClickListener(this);
        rl_fd.setOnClickListener(this);
        rl_dy.setOnClickListener(this);
        ib_sz.setOnClickListener(this);
        rl_sz.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        civ_image.setOnClickListener(this);
        ll_info.setOnClickListener(this);
        ll_pond.setOnClickListener(this);
        ll_fair.setOnClickListener(this);
        ll_reputation.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_coin_and_drip.setOnClickListener(this);
        ll_support.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
    }

    private void initMsgAnimate() {
        // The resource must be an AnimationDrawable, or the cast below throws ClassCastException;
        // ad_message is then started by newMailsAlert and stopped in onActivityResult.
        iv_message.setBackgroundResource(R.drawable.message);
        ad_message = (AnimationDrawable) iv_message.getBackground();
    }

    @Override
    protected void onResume() {
        // Camera values are recomputed before the lamp view reopens its camera on each resume.
        GLConstant.calculateMainAndMirrorCamera(0, 15);
        if (meetLampView != null) {
            meetLampView.openCamera();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Paired with onStart, which registers the share receiver and starts the sounds.
        wxShare.unregister();
        stopVoice();
        super.onStop();
    }

    public void stopVoice() {
        // Stops what playVoice starts, using the same time checks for the cricket and frog sounds.
        SoundUtils.getInstance().stopSound(SoundUtils.SOUND_WATER);
        SoundUtils.getInstance().stopBirdVoice();
        if (TimeUtils.isCricketExist()) {
            SoundUtils.getInstance().stopCricket();
        }
        if (TimeUtils.isFrogExist()) {
            SoundUtils.getInstance().stopFrog();
        }
    }

    @Override
    protected void onPause() {
        // Paired with onResume; the lamp view is null only until initData has run.
        if (meetLampView != null) {
            meetLampView.closeCamera();
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The page buttons map as rl_dy to 0, rl_yd to 1 and rl_fd to 2, the same indices
            // changeIconImage uses; setCurrentItem with false jumps without a smooth scroll.
            case R.id.activity_main_rl_yd:
                changeIconImage(1);
                vp_main.setCurrentItem(1, false);
                break;
            case R.id.activity_main_rl_fd:
                changeIconImage(2);
                vp_main.setCurrentItem(2, false);
                break;
            case R.id.activity_main_ll_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.activity_main_rl_dy:
                changeIconImage(0);
                vp_main.setCurrentItem(0, false);
                break;
            case R.id.activity_main_rl_sz:
            case R.id.ib_sz:
                dl_layout.open();
                break;
            case R.id.activity_main_iv_message:
                // The request code makes onActivityResult stop the message icon animation when the
                // user comes back.
                startActivityForResult(new Intent(this, MainMessageActivity.class), REQUEST_CODE_MSG);
                break;
            case R.id.activity_main_civ_image:
            case R.id.activity_main_ll_info:
                // A guest is sent to login, whose result dealWithLoginCallBack handles; a
                // logged-in user goes to the person screen, after which the avatar and name are
                // reloaded.
                if (AVUser.getCurrentUser() == null) {
                    startActivityForResult(new Intent(this, LoginActivity.class), Constants.LOGIN_ACTIVITY);
                } else {
                    startActivityForResult(new Intent(this, PersonActivity.class), REQUEST_CODE_PERSON);
                }
                break;
            case R.id.activity_main_ll_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.activity_main_ll_logout:
                // The logout UI update arrives later through MSG_ON_USER_LOGOUT.
                CloudUtils.logout(this);
                break;
            case R.id.activity_main_ll_pond:
                startActivity(new Intent(this, PondActivity.class));
                break;
            case R.id.activity_main_ll_coin_and_drip:
                startActivity(new Intent(this, BuyCoinActivity.class));
                break;
            case R.id.activity_main_ll_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.activity_main_ll_fair:
                startActivity(new Intent(this, FairActivity.class));
                break;
            case R.id.activity_main_ll_share:
                // A new dialog is built on each click.
                shareDialog = new ShareDialog(this);
                shareDialog.show();
                break;
            case R.id.activity_main_ll_reputation:
                startActivity(new Intent(this, RepRankActivity.class));
                break;
            // This entry has a listener but no action.
            case R.id.activity_main_ll_support:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        // wxShare exists here because onCreate, which runs before onStart, calls initWechatShare.
        super.onStart();
        playVoice();
        wxShare.register();
    }

    private void initWechatShare() {
        // Only success is acted on: it may grant the daily share reward, while cancel and failure
        // do nothing.
        wxShare = new WXShare(this);
        wxShare.setListener(new OnResponseListener() {
            @Override
            public void onSuccess() {
                dealWithShareSuccess();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * All three buttons shrink first and then one grows; an index outside 0 to 2 leaves all three
     * small.
     */
    private void changeIconImage(int i) {
        EffectUtils.buttonSmall(rl_yd);
        EffectUtils.buttonSmall(rl_fd);
        EffectUtils.buttonSmall(rl_dy);
        switch (i) {
            case 0:
                EffectUtils.buttonBigger(rl_dy);
                break;
            case 1:
                EffectUtils.buttonBigger(rl_yd);
                break;
            case 2:
                EffectUtils.buttonBigger(rl_fd);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // The pager passes the leftmost visible page, so scrolling from page 1 to 0 switches to 0
        // as soon as the swipe starts, while scrolling from 1 to 2 stays at 1 until page 2
        // settles.
        changeIconImage(i);
        MainActivity.currentFrame = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    /**
     * Supplies pages from FragmentFactory by index; as a state adapter it drops and saves
     * fragments outside the offscreen limit and recreates them through getItem.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return FragmentFactory.getFragment(i);
        }

        @Override
        public int getCount() {
            if (titles != null) {
                return titles.length;
            } else {
                return 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reached only for positions below getCount, so titles is non-null here.
            return titles[position];
        }
    }

    private void showNewMessageAlertDialog(String msg) {
        // Skipped once the activity is finishing or destroyed, since showing a dialog on a dead
        // window would fail.
        if (isFinishing() || isDestroyed()) return;
        if (newMessageDialog == null) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.alert);
            b.setMessage(msg);
            // Opens the message screen with REQUEST_CODE_MSG, so returning from it stops the icon
            // animation as well.
            b.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(MainActivity.this, MainMessageActivity.class), REQUEST_CODE_MSG);
                    dialog.dismiss();
                }
            });
            b.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so it closes only through one of its two buttons.
            b.setCancelable(false);
            newMessageDialog = b.create();
            newMessageDialog.show();
        } else {
            if (newMessageDialog.isShowing()) {
                newMessageDialog.setMessage(msg);
            } else {
                newMessageDialog.setMessage(msg);
                newMessageDialog.show();
            }

        }
    }

    /**
     * Screen size in pixels, filled by getWindowInfo and read statically.
     */
    public static float screenHeight, screenWidth;

    public void getWindowInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The listener's callbacks are empty, so dragging the side menu triggers nothing here.
        dl_layout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDrag(float percent) {

            }
        });

        // Hidden until showMeetLampView has attached the lamp view and shows it again.
        dl_layout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters again even though onStop has already done so.
        wxShare.unregister();
        super.onDestroy();
    }

    /**
     * Dispatched in onActivityResult together with Constants.LOGIN_ACTIVITY; the switch needs all
     * these values to be distinct.
     */
    static final int REQUEST_CODE_MSG = 206;//requestCode
    static final int REQUEST_CODE_PERSON = 204;//requestCode
    static final int REQUEST_CODE_SHARE = 208;//requestCode

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                if (resultCode == RESULT_OK) {
                    dealWithShareSuccess();
                }
                break;
            case REQUEST_CODE_MSG:
                // Stops the icon animation on any return from the message screen, whatever the
                // result code.
                ad_message.stop();
                break;
            case Constants.LOGIN_ACTIVITY:// login
                dealWithLoginCallBack(resultCode);
                break;
            case REQUEST_CODE_PERSON:
                // Reloads the avatar and name after the person screen, since either may have
                // changed there; nothing is reloaded when the user has no image file.
                if (AVUser.getCurrentUser().getAVFile("image") != null)
                    AVUser.getCurrentUser().getAVFile("image").getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, AVException e) {
                            if (e == null) {
                                civ_image.setImageBitmap(ImageUtils.decodeBytesToBitmap(bytes));
                                tv_name.setText(AVUser.getCurrentUser().getUsername());
                            } else {
                                ErrorUtils.responseLcError(e, "main_activity while get image");
                            }
                        }
                    });
                break;

        }
    }

    /**
     * Reached from MSG_SHARE_SUCCESS, the WXShare success listener and a REQUEST_CODE_SHARE
     * result. The reward, always 5 coins and 1 drip, is gated by TimeUtils.isFirstShareOfDay and
     * needs a logged-in user.
     */
    private void dealWithShareSuccess() {
        if (TimeUtils.isFirstShareOfDay()) {
            if (AVUser.getCurrentUser() != null) {
                new RewardDialog(this, "每日分享奖励", 5, 1).show();
                CloudUtils.addCoinAndDrip(5, 1);
            }
        }
    }


    private void dealWithLoginCallBack(int resultCode) {
        // Result codes other than these three are ignored.
        switch (resultCode) {
            case Constants.LOGIN_SUCCESS:// login success
                dealWithLoginSuccess();
                break;
            case Constants.LOGIN_FAIL:// login fail
                Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                break;
            case Constants.LOGIN_BY_WECHAT:// wechat login
                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
                // 将应用的appId注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");
                // Sends an authorization request to WeChat; the reply is not handled here, and the
                // flow resumes when a MSG_ON_WECHAT_LOGIN_CONFIRM message brings the code to the
                // handler.
                SendAuth.Req req = new SendAuth.Req();
                // The user-info scope is what lets getWXUserInfo fetch the profile later with the
                // resulting token.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
                break;
        }
    }

    /**
     * Expects a current user, which both login paths provide before reaching here; it updates the
     * side menu, fetches pond info and the avatar thumbnail, and tells the friend page about the
     * login.
     */
    private void dealWithLoginSuccess() {
        Toast.makeText(MainActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
        tv_name.setText(AVUser.getCurrentUser().getUsername());
        ll_reputation.setVisibility(View.VISIBLE);
        AVFile avFile = AVUser.getCurrentUser().getAVFile("image");
        UpdateUtils.fetchPondInfoFromServer(null, 0);
        if (avFile != null) {
            CloudUtils.loadThumbImageByUrl(MainActivity.this, civ_image, avFile.getUrl());
        }
        ll_logout.setVisibility(View.VISIBLE);
        MessageUtils.sendNormalMessage(LampFriendFragment.MSG_ON_LOGIN, UIUtils.getFriendHandler());
        // Delayed 500 ms, after which the handler refreshes user data and then reloads the goods
        // list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageUtils.sendNormalMessage(Constants.ACTIVITY_MAIN_MESSAGE_USER_LOGIN, mHandler);
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; the real finish comes through
        // ACTIVITY_MAIN_MESSAGE_EXIT.
        CloudUtils.exit(this);
    }


    ProgressDialog pd;

    private void getAccessToken(final String code) {
        // The dialog is shown on the main thread before the network work, and not cancelable so it
        // stays up until a success or failure path dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The GET runs on a pool thread; a response that fastjson cannot parse into an object, or
        // that has no access_token, posts the failure message.
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                String response = HttpRequest.sendGet("https://api.weixin.qq.com/sns/oauth2/access_token", "appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code");
                Log.d("WXEntry_Activity", "access token response received");
                com.alibaba.fastjson.JSONObject o1 = com.alibaba.fastjson.JSONObject.parseObject(response);
                if (o1 == null || o1.getString("access_token") == null) {
                    MessageUtils.sendNormalMessage(MSG_ON_WECHAT_LOGIN_FAIL, mHandler);
                    return;
                }
                String accessToken = o1.getString("access_token");
                // fastjson's getIntValue gives 0 when the field is missing.
                int expires_in = o1.getIntValue("expires_in");
                String refresh_token = o1.getString("refresh_token");
                String openid = o1.getString("openid");
                String scope = o1.getString("scope");
                String unionid = o1.getString("unionid");

                com.alibaba.fastjson.JSONObject weixin = new com.alibaba.fastjson.JSONObject();
                weixin.put("openid", openid);
                weixin.put("access_token", accessToken);
                weixin.put("expires_in", expires_in);
                weixin.put("refresh_token", refresh_token);
                weixin.put("scope", scope);
                com.alibaba.fastjson.JSONObject authData = new com.alibaba.fastjson.JSONObject();
                authData.put("weixin", weixin);
                // Called on the same pool thread, so the profile request also runs off the main
                // thread.
                getWXUserInfo(authData);
            }
        });
    }

    /**
     * Runs on the pool thread from getAccessToken; the profile is taken as valid only when it has
     * a sex field. The token fields are copied into a map, where expires_in becomes a string
     * through getString, and the login uses the "weixin" platform name.
     */
    private void getWXUserInfo(com.alibaba.fastjson.JSONObject authData) {
        com.alibaba.fastjson.JSONObject weixin = authData.getJSONObject("weixin");
        String response = HttpRequest.sendGet("https://api.weixin.qq.com/sns/userinfo", "access_token=" + weixin.getString("access_token") + "&openid=" + weixin.getString("openid"));
        com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSONObject.parseObject(response);
        if (o == null || o.getInteger("sex") == null) {
            MessageUtils.sendNormalMessage(MSG_ON_WECHAT_LOGIN_FAIL, mHandler);
            return;
        }
        // Unboxing is safe here because the check above returned early on a null sex.
        int sex = o.getInteger("sex");
        final String imgUrl = o.getString("headimgurl");
        Log.d("WXEntry_Activity", response);

        Map<String, Object> _authData = new HashMap<>();
        Map<String, Object> _weixin = new HashMap<>();
        _weixin.put("openid", weixin.getString("openid"));
        _weixin.put("access_token", weixin.getString("access_token"));
        _weixin.put("expires_in", weixin.getString("expires_in"));
        _weixin.put("refresh_token", weixin.getString("refresh_token"));
        _weixin.put("scope", weixin.getString("scope"));
        _authData.put("weixin", _weixin);

        JSON.parse(authData.toJSONString());
        AVUser.loginWithAuthData(_weixin, "weixin", new LogInCallback<AVUser>() {
            @Override
            public void done(final AVUser avUser, AVException e) {
                if (e == null) {
                    // A user without the isNameSetted flag must choose a name first; an already
                    // named user goes straight to the success message.
                    if (!avUser.getBoolean("isNameSetted")) {
                        SetNameDialog setNameDialog = new SetNameDialog(MainActivity.this);
                        setNameDialog.addEnterCallBack(new SetNameDialog.EnterCallBack() {
                            @Override
                            public void onFinish(String name) {
                                // Name and flag are put on the user object in memory and saved to
                                // the cloud only after the avatar upload succeeds.
                                avUser.put("isNameSetted", true);
                                avUser.setUsername(name);
                                ThreadManager.getNormalPool().excute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The avatar URL from the profile is downloaded and
                                        // re-encoded on a pool thread, then uploaded as a new
                                        // file.
                                        Bitmap bitmap = ImageUtils.urlToBitmap(imgUrl);
                                        final AVFile newImage = new AVFile("personPic", ImageUtils.decodeBitmapToBytes(bitmap));
                                        newImage.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                if (e == null) {
                                                    avUser.put("image", newImage);
                                                    // Profile sex 1 maps to the first label, any other
                                                    // value to the second.
                                                    avUser.put("sex", sex == 1 ? "男" : "女");
                                                    AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                        @Override
                                                        public void done(AVException e) {
                                                            if (e == null) {
                                                                // progressDialog is dismissed before the success
                                                                // message, so the dialog is gone before
                                                                // dealWithLoginSuccess shows its toast.
                                                                progressDialog.dismiss();
                                                                MessageUtils.sendNormalMessage(MainActivity.MSG_ON_LOGIN_SUCCESS, UIUtils.getMainHandler());
                                                            } else {
                                                                ErrorUtils.responseLcError(e, "替换图片失败！");
                                                                MessageUtils.sendNormalMessage(MSG_ON_WECHAT_LOGIN_FAIL, mHandler);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    ErrorUtils.responseLcError(e, "save image failed \n");
                                                    MessageUtils.sendNormalMessage(MSG_ON_WECHAT_LOGIN_FAIL, mHandler);
                                                }
                                            }
                                        });
                                    }
                                });

                                // The name dialog closes as soon as the upload is queued;
                                // progressDialog stays up until the save result comes back.
                                setNameDialog.dismiss();
                            }
                        });
                        setNameDialog.show();
                    } else {
                        // An already named user skips the upload, so success is reported right
                        // after login.
                        progressDialog.dismiss();
                        MessageUtils.sendNormalMessage(MainActivity.MSG_ON_LOGIN_SUCCESS, UIUtils.getMainHandler());
                    }
                } else {
                    Log.d("WXEntry_Activity", "login with authData failed \n" + e.getMessage());
                    // Any login error ends in the same failure message, which dismisses
                    // progressDialog and shows a toast.
                    MessageUtils.sendNormalMessage(MSG_ON_WECHAT_LOGIN_FAIL, mHandler);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies both lamp lists into Parcelable arrays under the keys that showMeetLampView reads
        // after recreation; an empty list gives an empty array and so an empty restored list.
        List<WaterLamp> waterLampList = meetLampView.getWaterLampList();
        Parcelable[] waterParcelables = new Parcelable[waterLampList.size()];
        for (int i = 0; i < waterLampList.size(); i++) {
            waterParcelables[i] = waterLampList.get(i);
        }
        List<SkyLamp> skyLampList = meetLampView.getSkyLampList();
        Parcelable[] skyParcelables = new Parcelable[skyLampList.size()];
        for (int i = 0; i < skyLampList.size(); i++) {
            skyParcelables[i] = skyLampList.get(i);
        }
        outState.putParcelableArray(KEY_WATER_LAMP_LIST, waterParcelables);
        outState.putParcelableArray(KEY_SKY_LAMP_LIST, skyParcelables);
        super.onSaveInstanceState(outState);
    }
}
