/*
 * Shows a message dialog whose single confirm button has no listener, so tapping it only dismisses
 * the dialog.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class DialogUtils {

    // 只有"确定"按钮的提示框
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
