/*
 * Dialog without a title bar that grows from 60% to full size each time it is shown.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 弹出时由小放大的无标题对话框
 */
public class ScaleDialog extends Dialog {

    public ScaleDialog(Context context) {
        super(context);
        // A window feature must be requested before any content is set, which is why this happens
        // in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        // The decor view exists only after super.show, so the scale-up to 1 over 200 ms starts
        // from 0.6 here.
        View decorView = getWindow().getDecorView();
        decorView.setScaleX(0.6f);
        decorView.setScaleY(0.6f);
        decorView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }
}
