/*
 * Switches the status-bar icons between dark and light on vendor-modified systems by reaching
 * hidden window fields and methods through reflection. Each method returns true only when its
 * reflective step succeeded, and swallows every exception, so false means the hidden API was
 * missing or unusable. Callers can try one method after the other and stop at the first that
 * reports success. The second method also sets the standard light-status-bar flag on API 23 and
 * above, whichever vendor call succeeded.
 */
package xjsj.leanmeettwo.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FontUtils {

    /**
     * 设置Flyme状态栏黑色图标
     *
     * @param window
     * @param darkmode
     * @return
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean darkmode) {
        // Stays false unless every reflective step below completes. A null window skips the work
        // and returns false.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag =
                        WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags =
                        WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // With flag bit b, dark mode ORs b into the vendor flags and light mode ANDs them
                // with ~b, so every other bit keeps its value. The modified params only take
                // effect once they are written back through setAttributes.
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 设置MIUI黑色字体
     *
     * @param activity
     * @param darkmode
     */
    public static boolean MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // Looks up the vendor flag constant and the window's setExtraFlags method by name.
                // On systems that lack either, the lookup throws and the catch below handles it.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                // Returning here skips the API 23 step entirely, so devices without the vendor
                // class get no status-bar change from this method.
                return false;
            }
            try {
                // A failure in this step is swallowed and does not change result, which reflects
                // only the vendor call. Turning dark mode off writes 0, which clears every system
                // UI visibility flag, not just the light-status-bar one.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (darkmode) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {

            }
        }
        return result;
    }
}
