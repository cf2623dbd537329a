/*
 * Confirmation dialog built on ScaleDialog that shows a title and a message and runs the caller's
 * listener when OK is pressed. If no listener is given, OK just closes the dialog; a caller that
 * passes one has to dismiss the dialog itself.
 */
package xjsj.leanmeettwo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import xjsj.leanmeettwo.R;

public class TipsDialog extends ScaleDialog {
    TextView tv_title, tv_content;
    Button btn_ok;
    Context myContext;
    String title, content;
    View.OnClickListener clickListener;

    /**
     * The layout must be set before initView looks up its views, and the fields must be stored
     * before initData copies them into those views.
     */
    public TipsDialog(Context context, String title, String content, View.OnClickListener l) {
        super(context);
        myContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_tips);
        this.title = title;
        this.content = content;
        this.clickListener = l;
        initView();
        initData();
    }

    private void initView() {
        tv_title = findViewById(R.id.dialog_tips_tv_title);
        tv_content = findViewById(R.id.dialog_tips_tv_content);
        btn_ok = findViewById(R.id.dialog_tips_btn_ok);
    }

    private void initData() {
        tv_title.setText(title);
        tv_content.setText(content);
        if (clickListener != null) {
            btn_ok.setOnClickListener(clickListener);
        } else {
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
