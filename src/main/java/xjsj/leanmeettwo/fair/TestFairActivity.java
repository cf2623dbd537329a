/*
 * Shows the fair scene in an activity with a GL view placed inside the fair layout. onCreate
 * inflates the layout, then initView looks up the widgets and initData creates a TestFairView and
 * adds it to rl_layout. Lighting is set from the current hour before the view exists. onResume
 * recomputes the shared fair camera in GLConstant, which the view's renderer reads on every frame.
 */
package xjsj.leanmeettwo.fair;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.TimeUtils;

@SuppressWarnings("WeakerAccess")
public class TestFairActivity extends AppCompatActivity {

    public static final int MSG_LOADING_DISMISS = 1;
    public static final int MSG_SHOW_PLANT_INFO = 4;
    public static final String INTENT_KEY_PLANT_NAME = "intent_key_plant_name";
    public static final String INTENT_KEY_PLANT_GROW_PERCENT = "intent_key_plant_grow_percent";
    RelativeLayout rl_layout;
    LinearLayout ll_controller, ll_function, ll_function_button;
    ImageView iv_move;
    Button btn_package, btn_task;
    SeekBar sb_x, sb_y, sb_z;
    TextView tv_x, tv_y, tv_z;
    private FairView fairView;
    private TestFairView testFairView;
    ObjectAnimator alphaAnimator = null;
    AVObject fair;
    boolean initialed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fair);
        // initView must run first: initData adds the GL view to rl_layout, and rl_layout stays
        // null until initView assigns it.
        initView();
        initData();
    }

    private void initView() {
        btn_package = (Button) findViewById(R.id.activity_fair_btn_package);
        btn_task = (Button) findViewById(R.id.activity_fair_btn_task);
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

    private void initData() {
        // The light is set from the current hour before the GL view is built, so the renderer's
        // first frame already reads the light values.
        TimeUtils.initLight(TimeUtils.getCurrentHour());
        testFairView = new TestFairView(TestFairActivity.this);
        // The view asks for focus and can then also take focus while in touch mode.
        testFairView.requestFocus();
        testFairView.setFocusableInTouchMode(true);
        rl_layout.addView(testFairView);
    }

    @Override
    protected void onResume() {
        // The camera is recomputed each time the activity resumes, before super.onResume, so the
        // next drawn frame reads updated GLConstant camera values.
        GLConstant.calculateFairCamera();
        super.onResume();
    }

    private void showFairView() {
    }
}
