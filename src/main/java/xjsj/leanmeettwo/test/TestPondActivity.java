/*
 * Hosts the pond screen and coordinates it through a message Handler. onCreate finds the views,
 * wires the click listeners, registers testPondActivityHandler with UIUtils, shows a
 * non-cancelable loading dialog and loads the current user's avatar and name. It then queues the
 * message that adds a TestPondView. Other components reach the handler through UIUtils to end
 * loading, show plant info, finish a harvest or toggle the cancel button. Button clicks go the
 * other way, as messages to the pond view's handler, which UIUtils also supplies.
 */
package xjsj.leanmeettwo.test;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetDataCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.FishProgressDialog;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ImageUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class TestPondActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String INTENT_KEY_PLANT_NAME = "intent_key_plant_name";
    public static final String INTENT_KEY_PLANT_GROW_PERCENT = "intent_key_plant_grow_percent";
    public static final String INTENT_KEY_PLANT_PRICE = "intent_key_plant_price";
    public static final String INTENT_KEY_PLANT_EARN = "intent_key_plant_earn";
    /**
     * Set to this in initData; addTestPondView uses it to construct the pond view.
     */
    static Activity context;
    /**
     * Values of msg.what that testPondActivityHandler switches on; senders elsewhere must use
     * these same constants.
     */
    public static final int MSG_LOADING_DISMISS = 1;
    public static final int MSG_SELECT_PLANT_DIALOG_DISMISS = 2;
    public static final int MSG_PLANT_BOOK_DIALOG_DISMISS = 3;
    public static final int MSG_SHOW_PLANT_INFO = 6;
    public static final int MSG_FINISH_HARVEST = 7;
    public static final int MSG_BRING_INFO_VIEW_FRONT = 8;
    public static final int MSG_SHOW_CANCEL_BUTTON = 9;
    public static final int MSG_HIDE_CANCEL_BUTTON = 10;
    public static final int MSG_ADD_POND_VIEW = 11;
    /**
     * Static so the handler can dismiss it; MSG_SELECT_PLANT_DIALOG_DISMISS needs a ground-plant
     * click to have created the dialog first.
     */
    static TestSelectPlantDialog selectPlantDialog;
    RelativeLayout rl_layout, rl_pokedex, rl_plant, rl_shovel, rl_harvest, rl_cancel;
    LinearLayout ll_button, ll_id_card, ll_plant_info;
    CircleImageView civ_image;
    TextView tv_name, tv_plant_name, tv_plant_grow_percent;
    FishProgressDialog fpd;
    ObjectAnimator alphaAnimator = null;//作物信息淡出动画
    ObjectAnimator shineAnimator = null;//收获按钮闪烁动画
    private TestPondView testPondView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_pond);
        // initView must come first, because initData attaches listeners to the views it finds.
        initView();
        initData();
    }

    private void initView() {
        rl_layout = (RelativeLayout) findViewById(R.id.activity_pond_rl_layout);
        ll_button = (LinearLayout) findViewById(R.id.activity_pond_ll_button);
        rl_pokedex = (RelativeLayout) findViewById(R.id.activity_pond_rl_pokedex);
        rl_plant = (RelativeLayout) findViewById(R.id.activity_pond_rl_ground_plant);
        rl_shovel = (RelativeLayout) findViewById(R.id.activity_pond_rl_shovel);
        rl_harvest = (RelativeLayout) findViewById(R.id.activity_pond_rl_harvest);
        rl_cancel = (RelativeLayout) findViewById(R.id.activity_pond_rl_cancel);
        ll_id_card = (LinearLayout) findViewById(R.id.activity_pond_ll_id_card);
        civ_image = (CircleImageView) findViewById(R.id.activity_pond_civ_image);
        tv_name = (TextView) findViewById(R.id.activity_pond_tv_name);
        ll_plant_info = (LinearLayout) findViewById(R.id.activity_pond_ll_plant_info);
        tv_plant_name = (TextView) findViewById(R.id.activity_pond_tv_plant_name);
        tv_plant_grow_percent = (TextView) findViewById(R.id.activity_pond_tv_plant_grow_percent);
    }

    private void initData() {
        rl_pokedex.setOnClickListener(this);
        rl_plant.setOnClickListener(this);
        rl_shovel.setOnClickListener(this);
        rl_harvest.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        context = this;
        // Registering the handler here lets the pond view and dialogs post messages to this
        // activity without holding a reference to it.
        UIUtils.setTestPondActivityHandler(testPondActivityHandler);
        fpd = new FishProgressDialog(this, getResources().getColor(R.color.oldPaperDeepColor));
        fpd.setCancelable(false);
        // The dialog stays up until the handler receives MSG_LOADING_DISMISS; setCancelable(false)
        // keeps the back key from closing it.
        fpd.show();//开启加载dialog
        initPersonData();
        initUiAnimation();

        // The pond view is added when the handler processes MSG_ADD_POND_VIEW, not here, so
        // testPondView can still be null; onResume and onPause check for that.
        MessageUtils.sendNormalMessage(MSG_ADD_POND_VIEW, testPondActivityHandler);  //添加池详情view
    }

    private void addTestPondView() {
        // Both the pond view and the root layout are made clickable so touches on the pond are
        // consumed.
        testPondView = new TestPondView(context);
        rl_layout.addView(testPondView);
        testPondView.setClickable(true);
        rl_layout.setClickable(true);
    }

    private void initPersonData() {
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            // The avatar is fetched asynchronously, while the name below is set at once, so the
            // name can appear before the image.
            AVFile file = currentUser.getAVFile("image");
            file.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, AVException e) {
                    // A null byte array without an error leaves the default avatar in place;
                    // LeanCloud errors go to ErrorUtils.
                    if (e == null) {
                        if (bytes == null) {
                            return;
                        }
                        civ_image.setImageBitmap(ImageUtils.decodeBytesToBitmap(bytes));
                    } else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
            tv_name.setText(currentUser.getUsername());
        }
    }

    /**
     * 初始化动画
     */
    private void initUiAnimation() {
        // 透明度先保持 1, 再渐变到 0
        alphaAnimator = ObjectAnimator.ofFloat(ll_plant_info, "alpha", 1f, 1f, 0f);
        alphaAnimator.setDuration(1500);
        alphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the fade finishes the panel is hidden; MSG_SHOW_PLANT_INFO makes it visible
                // again.
                ll_plant_info.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // The harvest button pulses between alpha 1 and 0.6 at 1000 ms per leg and reverses
        // indefinitely until end() is called.
        shineAnimator = ObjectAnimator.ofFloat(rl_harvest, "alpha", 1f, 0.6f);
        shineAnimator.setDuration(1000);
        shineAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        shineAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /**
     * The callback returns false for every message, so the Handler's own handleMessage also runs
     * afterwards.
     */
    public Handler testPondActivityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data;
            switch (msg.what) {
                case MSG_LOADING_DISMISS://LOADING结束
                    // Slides the id card to translationX 0 over 500 ms, from whatever offset the
                    // layout gave it, as loading closes.
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(ll_id_card, "translationX", 0f);
                    animator2.setDuration(500);
                    animator2.start();
                    fpd.dismiss();
                    // After a 100 ms delay, the buttons and id card are raised above the other
                    // children of the layout.
                    testPondActivityHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {//让button和idCard显示在最上层
                            ll_button.bringToFront();
                            ll_id_card.bringToFront();
                        }
                    }, 100);
                    break;
                case MSG_SELECT_PLANT_DIALOG_DISMISS://选择播种 结束
                    selectPlantDialog.dismiss();
                    break;
                case MSG_PLANT_BOOK_DIALOG_DISMISS://图鉴界面 结束
                    break;
                case MSG_SHOW_PLANT_INFO://显示作物信息
                    ll_plant_info.bringToFront();
                    ll_plant_info.setVisibility(View.VISIBLE);
                    // Ending a running fade fires onAnimationEnd, which sets the panel INVISIBLE.
                    // That is why visibility is set VISIBLE again after the fade restarts.
                    if (alphaAnimator != null && alphaAnimator.isRunning())
                        alphaAnimator.end();
                    ll_plant_info.clearAnimation();
                    data = msg.getData();
                    tv_plant_name.setText(data.getString(INTENT_KEY_PLANT_NAME));
                    int grow_percent = data.getInt(INTENT_KEY_PLANT_GROW_PERCENT);
                    // For example, a grow percent of 40 is shown as "成长度: 40%".
                    tv_plant_grow_percent.setText("成长度: " + grow_percent + "%");
                    if (grow_percent == 0)
                        ll_plant_info.bringToFront();
                    alphaAnimator.start();
                    ll_plant_info.setVisibility(View.VISIBLE);
                    // Only exactly 100 shows the harvest button and starts the pulse; any other
                    // value stops the pulse and hides the button.
                    if (grow_percent == 100) {
                        rl_harvest.setVisibility(View.VISIBLE);
                        shineAnimator.start();
                    } else {
                        shineAnimator.end();
                        rl_harvest.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Assumes a logged-in user. For example, drip 30 plus earn 12 stores 42 locally,
                // then saves it to the server in the background.
                case MSG_FINISH_HARVEST:
                    shineAnimator.end();
                    rl_harvest.setVisibility(View.INVISIBLE);
                    //更新自己的水滴数
                    AVUser currentUser = AVUser.getCurrentUser();
                    int drip = currentUser.getInt("drip");
                    data = msg.getData();
                    int earn = data.getInt(INTENT_KEY_PLANT_EARN);
                    drip += earn;
                    currentUser.put("drip", drip);
                    //更新服务器
                    currentUser.saveInBackground();
                    break;
                case MSG_BRING_INFO_VIEW_FRONT:
                    ll_plant_info.bringToFront();
                    break;
                case MSG_SHOW_CANCEL_BUTTON:
                    rl_cancel.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_CANCEL_BUTTON:
                    rl_cancel.setVisibility(View.INVISIBLE);
                    break;
                // As the last case, it needs no break.
                case MSG_ADD_POND_VIEW:
                    addTestPondView();
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_pond_rl_ground_plant:
                // A new dialog replaces the static one on each click; the handler's dismiss
                // message acts on the latest one.
                selectPlantDialog = new TestSelectPlantDialog(this);
                selectPlantDialog.show();
                break;
            case R.id.activity_pond_rl_shovel:
                // Tells the pond view to enter shovel mode and shows the cancel button so the user
                // can leave that mode.
                MessageUtils.sendNormalMessage(TestPondView.MSG_SHOVEL, UIUtils.getTestPondViewHandler());//需要post开始种植
                rl_cancel.setVisibility(View.VISIBLE);
                break;
            case R.id.activity_pond_rl_cancel:
                // MSG_CANCEL is sent only when the button was visible, but the button is hidden
                // either way.
                if (rl_cancel.getVisibility() == View.VISIBLE)
                    MessageUtils.sendNormalMessage(TestPondView.MSG_CANCEL, UIUtils.getTestPondViewHandler());
                rl_cancel.setVisibility(View.INVISIBLE);
                break;
        }

    }

    @Override
    protected void onResume() {
        // The null check covers the case where MSG_ADD_POND_VIEW has not been handled yet.
        if (testPondView != null)
            testPondView.onResume();
        ll_plant_info.bringToFront();
        super.onResume();
    }

    @Override
    public void onPause() {
        // This forwards the pause to the pond view before the activity's own onPause, as onResume
        // does for the resume.
        if (testPondView != null)
            testPondView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
