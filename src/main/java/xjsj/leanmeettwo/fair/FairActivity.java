/*
 * Hosts the fair scene: a FairView added into rl_layout, a sliding function panel, and three seek
 * bars that set the directional light. onCreate registers fairActivityHandler with UIUtils, wires
 * the views and listeners, shows a non-cancelable progress dialog, sets the light from the current
 * hour and creates the FairView. When MSG_LOADING_DISMISS arrives, the handler closes the dialog.
 * After 300 ms it measures the panel's buttons and slides the panel out by that width.
 * functionListOpened records whether iv_move last opened or closed the panel, and onPause and
 * onResume restore the hidden state.
 */
package xjsj.leanmeettwo.fair;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.FishProgressDialog;
import xjsj.leanmeettwo.dialog.GoodsDialog;
import xjsj.leanmeettwo.dialog.TaskListDialog;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;

public class FairActivity extends AppCompatActivity implements View.OnClickListener {
    private FairView fairView;
    Button btn_package, btn_task, btn_exit;
    RelativeLayout rl_layout;
    LinearLayout ll_controller;
    LinearLayout ll_function, ll_function_button;
    SeekBar sb_x, sb_y, sb_z;
    TextView tv_x, tv_y, tv_z;
    ImageView iv_move;
    ObjectAnimator alphaAnimator = null;
    /**
     * Holds the measured width of ll_function_button, which is the distance hideFunctionList moves
     * the panel. It stays 0 until MSG_LOADING_DISMISS has been handled, so hiding the panel before
     * then moves it by 0.
     */
    int functionListWidth;
    public static final int MSG_LOADING_DISMISS = 1;
    public static final int MSG_SHOW_PLANT_INFO = 4;
    public static final String INTENT_KEY_PLANT_NAME = "intent_key_plant_name";
    public static final String INTENT_KEY_PLANT_GROW_PERCENT = "intent_key_plant_grow_percent";
    FishProgressDialog fpd;
    public Handler fairActivityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_LOADING_DISMISS) {
                // fpd is created in initData, which runs during onCreate, so it exists before any
                // message is dispatched to this handler.
                fpd.dismiss();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the panel to the top of its parent's drawing order. Measuring with
                        // UNSPECIFIED specs gives the buttons' natural width, whatever limits the
                        // parent sets.
                        ll_function.bringToFront();
                        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        ll_function_button.measure(w, h);
                        functionListWidth = ll_function_button.getMeasuredWidth();

                        hideFunctionList();
                    }
                }, 300);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair);

        // The goods list is reloaded only when the activity is recreated from saved state.
        if (savedInstanceState != null) {
            UserInfoUtils.getInstance().loadGoodList(null, 0);
        }

        // Registered before initData creates the FairView, so the handler can be reached from the
        // moment the scene exists.
        UIUtils.setFairActivityHandler(fairActivityHandler);

        initView();
        initData();
    }

    private void initView() {
        btn_package = (Button) findViewById(R.id.activity_fair_btn_package);
        btn_task = (Button) findViewById(R.id.activity_fair_btn_task);
        btn_exit = (Button) findViewById(R.id.activity_fair_btn_exit);
        rl_layout = (RelativeLayout) findViewById(R.id.activity_fair_rl_layout);
        ll_controller = (LinearLayout) findViewById(R.id.activity_fair_ll_controller);
        ll_function = (LinearLayout) findViewById(R.id.activity_fair_ll_function);
        ll_function_button = (LinearLayout) findViewById(R.id.activity_fair_ll_function_button);
        iv_move = (ImageView) findViewById(R.id.activity_fair_iv_move);
        sb_x = (SeekBar) findViewById(R.id.activity_fair_sb_x);
        sb_y = (SeekBar) findViewById(R.id.activity_fair_sb_y);
        sb_z = (SeekBar) findViewById(R.id.activity_fair_sb_z);
        tv_x = (TextView) findViewById(R.id.activity_fair_tv_x);
        tv_y = (TextView) findViewById(R.id.activity_fair_tv_y);
        tv_z = (TextView) findViewById(R.id.activity_fair_tv_z);
    }

    AVObject fair;

    private void initData() {
        iv_move.setOnClickListener(this);
        btn_package.setOnClickListener(this);
        btn_task.setOnClickListener(this);
        btn_exit.setOnClickListener(this);


        fpd = new FishProgressDialog(FairActivity.this, getResources().getColor(R.color.oldPaperDeepColor));
        fpd.setCancelable(false);
        fpd.show();

        EffectUtils.shineAnimate(iv_move);

        // A max of 200 minus 100 maps the seek range 0..200 onto -100..100. For example, progress
        // 150 gives directionLightX 50.0, shown as "50.0". The Y and Z bars below use the same
        // mapping.
        sb_x.setMax(200);
        sb_x.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FairData.directionLightX = progress - 100.0F;
                tv_x.setText(String.valueOf(FairData.directionLightX));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_y.setMax(200);
        sb_y.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FairData.directionLightY = progress - 100.0F;
                tv_y.setText(String.valueOf(FairData.directionLightY));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_z.setMax(200);
        sb_z.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FairData.directionLightZ = progress - 100.0F;
                tv_z.setText(String.valueOf(FairData.directionLightZ));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The light is set from the current hour before the view that draws with it is created.
        TimeUtils.initLight(TimeUtils.getCurrentHour());

        showFairView();
    }

    private void showFairView() {
        fairView = new FairView(this);
        fairView = new FairView(this);
        rl_layout.addView(fairView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume initialed is false, so the loading handler is left to hide the
        // panel. Each later resume hides it again after one second, because onPause returned the
        // panel to its shown position.
        if (initialed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideFunctionList();
                }
            }, 1000);
        } else {
            initialed = true;
        }
    }

    @Override
    public void onPause() {
        // Puts the panel and arrow back at the same targets showFunctionList uses (translation 0,
        // rotation 0), with 0 as the extra argument.
        EffectUtils.transXAnimator(ll_function, 0, 0);
        EffectUtils.rotateAnimator(iv_move, 0, 0);

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The FairView is paused before the activity finishes. The exit button goes through this
        // same path.
        if (fairView != null) {
            fairView.onPause();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_fair_iv_move:
                dragFunctionList();
                break;

            case R.id.activity_fair_btn_package:
                new GoodsDialog(this).show();
                break;

            case R.id.activity_fair_btn_task:
                new TaskListDialog(this).show();

                break;


            case R.id.activity_fair_btn_exit:
                onBackPressed();
                break;
        }
    }

    boolean initialed = false;
    boolean functionListOpened = false;

    /**
     * Toggles on the saved flag rather than reading the panel's position, so the flag must change
     * together with every show or hide started here.
     */
    public void dragFunctionList() {
        if (!functionListOpened) {
            showFunctionList();
            functionListOpened = true;
        } else {
            hideFunctionList();
            functionListOpened = false;
        }
    }

    public void showFunctionList() {
        EffectUtils.transXAnimator(ll_function, 0);
        EffectUtils.rotateAnimator(iv_move, 0);
    }

    /**
     * Moves ll_function by functionListWidth and turns iv_move to 180 degrees. showFunctionList
     * reverses both by using 0.
     */
    public void hideFunctionList() {
        EffectUtils.transXAnimator(ll_function, functionListWidth);
        EffectUtils.rotateAnimator(iv_move, 180);
    }
}
