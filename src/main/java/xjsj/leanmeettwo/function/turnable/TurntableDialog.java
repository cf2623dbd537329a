/*
 * Non-cancelable dialog on a transparent window that shows a LuckPanLayout wheel. Tapping the go
 * image spins the wheel. When the wheel stops, it reports a slot index to endAnimation, which
 * shows a toast and credits the matching reward through CloudUtils. The dialog then closes itself
 * half a second later.
 */
package xjsj.leanmeettwo.function.turnable;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.pond.PondActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class TurntableDialog extends Dialog implements View.OnClickListener,LuckPanLayout.AnimationEndListener{
	Context myContext;
    ImageView iv_turnable;
    LuckPanLayout luckPanLayout;
    private String[] strs;

    public TurntableDialog(Context context) {
    	super(context);
		this.myContext=context;
		// With cancel disabled, the back key cannot close the dialog, so the delayed dismiss after
		// a spin closes it.
		this.setCancelable(false);
    	this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	this.setContentView(R.layout.layout_turnable);
    	strs = getContext().getResources().getStringArray(R.array.names);
    	// initView must run before initData, because initData registers listeners on the views
    	// that initView looks up.
    	initView();
    	initData();
    }

	private void initView() {
		iv_turnable=(ImageView) findViewById(R.id.layout_turnable_iv_go);
		luckPanLayout= (LuckPanLayout) findViewById(R.id.layout_turnable_lpl_luckpan_layout);
	}

	private void initData() {
		iv_turnable.setOnClickListener(this);
		luckPanLayout.setAnimationEndListener(this);
	}

	public void rotation(View v) {
		luckPanLayout.rotate(-1, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_level_btn_ok:
				dismiss();
				break;
			case R.id.layout_turnable_iv_go:
				rotation(luckPanLayout);
				break;
			default:
				break;
		}
	}

	@Override
	public void endAnimation(int position) {
		// Each slot from 0 to 7 maps to one reward. For example, position 2 credits 8 drips and
		// passes the pond handler with MSG_UPDATE_DRIP so the pond can refresh its count.
		// Experience rewards pass no handler. An index outside 0 to 7 gives no reward, but the
		// dialog still closes.
		switch (position){
			case 0:
				UIUtils.showToastCenter("获得1雨露");
				CloudUtils.addDrip(1, UIUtils.getPondActivityHandler(), PondActivity.MSG_UPDATE_DRIP);
				break;
			case 1:
				UIUtils.showToastCenter("获得3雨露");
				CloudUtils.addDrip(3, UIUtils.getPondActivityHandler(), PondActivity.MSG_UPDATE_DRIP);
				break;
			case 2:
				UIUtils.showToastCenter("获得8雨露");
				CloudUtils.addDrip(8, UIUtils.getPondActivityHandler(), PondActivity.MSG_UPDATE_DRIP);
				break;
			case 3:
				UIUtils.showToastCenter("获得1灯币");
				CloudUtils.addCoin(1, UIUtils.getPondActivityHandler(), PondActivity.MSG_UPDATE_COIN);
				break;
			case 4:
				UIUtils.showToastCenter("获得1经验");
				CloudUtils.updateExp(1);
				break;
			case 5:
				UIUtils.showToastCenter("获得5经验");
				CloudUtils.updateExp(5);
				break;
			case 6:
				UIUtils.showToastCenter("获得10经验");
				CloudUtils.updateExp(10);
				break;
			case 7:
				UIUtils.showToastCenter("很遗憾，啥也没");
				break;
		}

		/**
		 * 延迟0.5S ，dialog消失
		 */
		new Handler().postDelayed(new Runnable() {
			// The Handler binds to the looper of the thread that calls endAnimation, so dismiss
			// runs on that thread.
			public void run() {
				dismiss();
			}
		}, 500);
	}


}
