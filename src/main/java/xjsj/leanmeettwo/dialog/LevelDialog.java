/*
 * Shows the icon and name for the given level, the caller's current experience, and the experience
 * required beyond that level. All of these are looked up through DataUtils. OK dismisses the
 * dialog.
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

import xyz.hanks.library.NumberView;

public class LevelDialog extends Dialog implements View.OnClickListener {

    private ImageView iv_level;
    private TextView tv_level_name;
    private Button btn_ok;
    private NumberView nv_current_num, nv_require_num;
    Context myContext;
    /**
     * Both values come from the caller and are stored before initView and initData read them.
     */
    int level, current_exp;

    public LevelDialog(Context context, int level, int current_exp) {
        super(context);
        this.myContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_level);
        this.level = level;
        this.current_exp = current_exp;

        initView();
        initData();
    }

    private void initView() {
        iv_level = (ImageView) findViewById(R.id.dialog_level_iv_level_icon);
        tv_level_name = (TextView) findViewById(R.id.dialog_level_tv_level_name);
        nv_current_num = (NumberView) findViewById(R.id.dialog_level_nv_current_exp);
        nv_require_num = (NumberView) findViewById(R.id.dialog_level_nv_require_exp);
        btn_ok = (Button) findViewById(R.id.dialog_level_btn_ok);
    }

    private void initData() {

        // Context.getDrawable needs API level 21 or higher.
        iv_level.setImageDrawable(getContext().getDrawable(DataUtils.getLevelIconResId(level)));
        tv_level_name.setText(DataUtils.getLevelName(level));
        nv_current_num.setNumberText(current_exp);
        // The requirement shown depends only on level, not on current_exp. The two numbers are
        // shown side by side for comparison.
        nv_require_num.setNumberText(DataUtils.getNextLevelRequiredExp(level));

        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_level_btn_ok:
                dismiss();
                break;
        }
    }


}
