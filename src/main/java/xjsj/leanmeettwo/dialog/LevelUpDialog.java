/*
 * Shows a dialog that compares a level before and after a level-up, with each side's icon and name
 * looked up from DataUtils by level number. The constructor sets the layout, binds the views and
 * then fills them and starts the fade, appear and shine animations. The dialog cannot be
 * cancelled, so the OK button, which dismisses it, is the only way to close it.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.DataUtils;
import xjsj.leanmeettwo.utils.EffectUtils;

public class LevelUpDialog extends Dialog implements View.OnClickListener{
    Context myContext;

    private int fromLevel;
    private int toLevel;

    private ImageView iv_level_before;
    private ImageView iv_level_after;
    private TextView tv_level_name_before;
    private TextView tv_level_name_after;
    private TextView tv_level_up;
    private Button btn_ok;

    public LevelUpDialog(Context context, int fromLevel, int toLevel) {
        super(context);
        this.myContext=context;

        // Clearing the window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The layout must be set before initView runs, because findViewById only finds views once
        // the content view exists.
        setContentView(R.layout.dialog_level_up);

        this.fromLevel=fromLevel;
        this.toLevel=toLevel;

        initView();
        initData();
    }

    private void initView() {
        iv_level_before=(ImageView)findViewById(R.id.dialog_level_up_iv_level_icon_before);
        iv_level_after=(ImageView)findViewById(R.id.dialog_level_up_iv_level_icon_after);
        tv_level_name_before=(TextView)findViewById(R.id.dialog_level_up_tv_level_name_before);
        tv_level_name_after=(TextView)findViewById(R.id.dialog_level_up_tv_level_name_after);
        tv_level_up=(TextView)findViewById(R.id.dialog_level_up_tv_level_up);

        btn_ok=(Button)findViewById(R.id.dialog_level_up_btn_ok);
    }

    private void initData() {
        // With cancelling disabled, the back key and taps outside do nothing, which leaves the OK
        // button as the only exit.
        setCancelable(false);

        iv_level_before.setImageDrawable(getContext().getDrawable(DataUtils.getLevelIconResId(fromLevel)));
        iv_level_after.setImageDrawable(getContext().getDrawable(DataUtils.getLevelIconResId(toLevel)));
        tv_level_name_before.setText(DataUtils.getLevelName(fromLevel));
        tv_level_name_after.setText(DataUtils.getLevelName(toLevel));
        btn_ok.setOnClickListener(this);

        // The old level's icon and name fade out while the new ones appear, so the pair reads as
        // one transition; the level-up text gets its own shine effect.
        EffectUtils.fadeAnimate(iv_level_before);
        EffectUtils.fadeAnimate(tv_level_name_before);
        EffectUtils.appearAnimate(iv_level_after);
        EffectUtils.appearAnimate(tv_level_name_after);
        EffectUtils.shineAnimate(tv_level_up);
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the OK button, so the switch has one case and any
        // other id does nothing.
        switch (v.getId()){
            case R.id.dialog_level_up_btn_ok:
                dismiss();
                break;
        }
    }
}
