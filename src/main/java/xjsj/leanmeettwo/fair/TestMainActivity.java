/*
 * Hosts the same TestFairView inside the main layout's rl_water container and then shows the drag
 * layout. As in the fair activity, the light is set from the current hour before the view is
 * created, and the fair camera in GLConstant is recomputed on every resume, before super.onResume.
 */
package xjsj.leanmeettwo.fair;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.view.DragLayout;

public class TestMainActivity extends AppCompatActivity {
    TestFairView testFairView;
    DragLayout dl_layout;
    RelativeLayout rl_water;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initData();
    }

    private void initView() {
        dl_layout = (DragLayout) findViewById(R.id.activity_main_dl_drag_layout);
        rl_water = (RelativeLayout) findViewById(R.id.activity_main_rl_water);
    }

    private void initData() {
        TimeUtils.initLight(TimeUtils.getCurrentHour());
        testFairView = new TestFairView(this);
        testFairView.requestFocus();
        testFairView.setFocusableInTouchMode(true);
        // The view must be added after initView, because rl_water is looked up there.
        rl_water.addView(testFairView);
        dl_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        GLConstant.calculateFairCamera();
        super.onResume();
    }
}
