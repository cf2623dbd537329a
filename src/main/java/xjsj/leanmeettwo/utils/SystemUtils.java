/*
 * Hides a window's soft keyboard and reports the device model.
 */
package xjsj.leanmeettwo.utils;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

    // 隐藏该窗口的软键盘
    public static void hideKeyBoard(Window window) {
        InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers the whole window, so no particular focused view is needed.
        imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
    }

    // 手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
