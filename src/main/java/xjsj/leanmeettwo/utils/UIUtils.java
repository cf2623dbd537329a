/*
 * Holds process-wide UI state in static members: the application Context and a Handler, both set
 * once by init, a registry of per-screen Handlers, and one shared, centered Toast. init must run
 * before the other helpers, because getContext, getResources, post and the toast and dp helpers
 * all read fields that only init assigns, and they would otherwise hit a null. A screen stores its
 * Handler through a setter, and other code fetches it through the matching getter to send it
 * messages. Each slot keeps only the last Handler set, and nothing here clears it.
 */
package xjsj.leanmeettwo.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;

//工具类，提供公用的方法，方便获取Resources
public class UIUtils {
    /**
     * Application context assigned by init; every resource, package, cache and toast helper below
     * reads it.
     */
    private static Context mBaseContext;
    /**
     * Created in init and bound to the Looper of the thread that calls init. post, postDelayed and
     * removeCallbacks all go through it, so a Runnable passed to removeCallbacks must be the same
     * instance that was posted.
     */
    private static Handler mHandler;
    /**
     * From here down, each field is one registry slot, written and read only through its own
     * static setter and getter. A slot stays null until its screen registers, so callers of a
     * getter must handle null.
     */
    private static Handler mainHandler;
    private static Handler meetFragmentHandler;
    private static Handler chatFragHandler;
    private static Handler skyLampFragmentHandler;
    private static Handler waterLampFragmentHandler;
    private static Handler settingHandler;
    private static Handler fairActivityHandler;
    private static Handler fairViewHandler;
    private static Handler fairPresenterHandler;
    private  static  Handler chooseLampDialogHandler;
    private static Handler meetLampViewHandler;
    private static Handler testPondActivityHandler;
    private static Handler testPondViewHandler;
    private static Handler friendHandler;
    private static Handler pondPresenterHandler;
    private static Handler pondActivityHandler;
    private static Handler personActivityHandler;
    private static Handler messageActivityHandler;
    private static  Handler otherPondActivityHandler;
    private static Handler introductionActivityHandler;
    private static Handler buyCoinActivityHandler;
    private static Handler layFragHandler;
    private static Handler harvestDialogHandler;

    public static void setFairPresenterHandler(Handler fairPresenterHandler) {
        UIUtils.fairPresenterHandler = fairPresenterHandler;
    }

    public static Handler getFairPresenterHandler() {
        return fairPresenterHandler;
    }

    public static Handler getMeetLampViewHandler() {
        return meetLampViewHandler;
    }

    public static void setMeetLampViewHandler(Handler meetLampViewHandler) {
        UIUtils.meetLampViewHandler = meetLampViewHandler;
    }

    public static void setSkyLampFragmentHandler(Handler skyLampFragmentHandler) {
        UIUtils.skyLampFragmentHandler = skyLampFragmentHandler;
    }

    public static Handler getSkyLampFragmentHandler() {
        return skyLampFragmentHandler;
    }

    public static void setWaterLampFragmentHandler(Handler waterLampFragmentHandler) {
        UIUtils.waterLampFragmentHandler = waterLampFragmentHandler;
    }

    public static Handler getWaterLampFragmentHandler() {
        return waterLampFragmentHandler;
    }

    public static void setPersonActivityHandler(Handler personActivityHandler) {
        UIUtils.personActivityHandler = personActivityHandler;
    }

    public static Handler getPersonActivityHandler() {
        return personActivityHandler;
    }

    public static void setHarvestDialogHandler(Handler harvestDialogHandler) {
        UIUtils.harvestDialogHandler = harvestDialogHandler;
    }

    public static Handler getHarvestDialogHandler() {
        return harvestDialogHandler;
    }

    public static void setTestPondActivityHandler(Handler testPondActivityHandler) {
        UIUtils.testPondActivityHandler = testPondActivityHandler;
    }

    public static Handler getTestPondActivityHandler() {
        return testPondActivityHandler;
    }

    public static void setTestPondViewHandler(Handler testPondViewHandler) {
        UIUtils.testPondViewHandler = testPondViewHandler;
    }

    public static Handler getTestPondViewHandler() {
        return testPondViewHandler;
    }

    public static void setMessageActivityHandler(Handler messageActivityHandler) {
        UIUtils.messageActivityHandler = messageActivityHandler;
    }

    public static Handler getMessageActivityHandler() {
        return messageActivityHandler;
    }

    public static void setChatFragHandler(Handler chatFragHandler) {
        UIUtils.chatFragHandler = chatFragHandler;
    }

    public static Handler getChatFragHandler() {
        return chatFragHandler;
    }
    public static void setChooseLampDialogHandler(Handler chooseLampDialogHandler) {
        UIUtils.chooseLampDialogHandler = chooseLampDialogHandler;
    }
    public static Handler getChooseLampDialogHandler() {
        return chooseLampDialogHandler;
    }
    public static void setLayFragHandler(Handler layFragHandler) {
        UIUtils.layFragHandler = layFragHandler;
    }
    public static Handler getLayFragHandler() {
        return layFragHandler;
    }

    public static void setBuyCoinActivityHandler(Handler buyCoinActivityHandler) {
        UIUtils.buyCoinActivityHandler = buyCoinActivityHandler;
    }

    public static Handler getBuyCoinActivityHandler() {
        return buyCoinActivityHandler;
    }

    public static void setIntroductionActivityHandler(Handler introductionActivityHandler) {
        UIUtils.introductionActivityHandler = introductionActivityHandler;
    }

    public static Handler getIntroductionActivityHandler() {
        return introductionActivityHandler;
    }

    public static void setOtherPondActivityHandler(Handler handler) {
        UIUtils.otherPondActivityHandler = handler;
    }

    public static Handler getOtherPondActivityHandler() {
        return otherPondActivityHandler;
    }

    public static void setFairActivityHandler(Handler fairActivityHandler) {
        UIUtils.fairActivityHandler = fairActivityHandler;
    }
    public static void setFairViewHandler(Handler handler) {
        UIUtils.fairViewHandler = handler;
    }
    public static Handler getFairViewHandler() {
        return fairViewHandler;
    }

    public static Handler getFairActivityHandler() {
        return fairActivityHandler;
    }

    public static void setMainHandler(Handler mainHandler) {
        UIUtils.mainHandler = mainHandler;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getMeetFragmentHandler() {
        return meetFragmentHandler;
    }

    public static void setMeetFragmentHandler(Handler meetFragmentHandler) {
        UIUtils.meetFragmentHandler = meetFragmentHandler;
    }

    public static void setSettingHandler(Handler settingHandler) {
        UIUtils.settingHandler = settingHandler;
    }

    public static Handler getSettingHandler() {
        return settingHandler;
    }

    /**
     * Stores into friendHandler; the matching getter is getFriendHandler, not
     * getFriendFragHandler.
     */
    public static void setFriendFragHandler(Handler friendHandler) {
        UIUtils.friendHandler = friendHandler;
    }

    public static Handler getFriendHandler() {
        return friendHandler;
    }

    /**
     * The context is saved first because getContext on the next line reads it. The default
     * display's size in pixels is then copied into the Variables singleton for other code to read,
     * and mHandler is created last.
     */
    public static void init(Application context) {
        mBaseContext = context;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        Variables.getInstance().windowWidth = width;
        Variables.getInstance().windowHeight = height;
        // The no-argument Handler constructor needs a Looper on the calling thread, so init has to
        // be called from a thread that has one.
        mHandler = new Handler();
    }

    public static Context getContext() {
        return mBaseContext;
    }

    public static void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public static Resources getResources() {
        return mBaseContext.getResources();
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static File getCacheDir() {
        return getContext().getCacheDir();
    }

    /**
     * applyDimension with COMPLEX_UNIT_DIP multiplies by the display density, so 16 dp at a
     * density of 2.0 gives 32.0 px; the result is not rounded.
     */
    public static float dp2px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Inverse of dp2px: dividing by density turns 48 px at density 3.0 into 16.0 dp.
     */
    public static float px2dp(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Single Toast shared by both showToastCenter overloads. Reusing it means a new message
     * replaces the text of the toast on screen instead of queueing another one.
     */
    public static Toast toast;

    public static void showToastCenter(String msg) {
        // Gravity is set only when the toast is first built. Later calls change just the text, so
        // the centered position and LENGTH_SHORT duration carry over.
        if (toast == null) {
            toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
    public static void showToastCenter(int resId) {
        // The string resource is resolved first so this overload follows the same create-or-reuse
        // path as the String version.
        String msg = getResources().getString(resId);
        if (toast == null) {
            toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }




    public static Handler getPondPresenterHandler() {
        return pondPresenterHandler;
    }

    public static void setPondPresenterHandler(Handler pondPresenterHandler) {
        UIUtils.pondPresenterHandler = pondPresenterHandler;
    }

    public static Handler getPondActivityHandler() {
        return pondActivityHandler;
    }

    public static void setPondActivityHandler(Handler pondActivityHandler) {
        UIUtils.pondActivityHandler = pondActivityHandler;
    }

    //切换输入法键盘的显示状态，用于隐藏键盘
    public static void hideKeyBoard(Activity activity) {
        // getSystemService can return null, hence the check before use.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {

            // toggleSoftInput flips the keyboard's current state rather than hiding it outright.
            // With HIDE_NOT_ALWAYS as the hide flag, a keyboard that was shown with SHOW_FORCED
            // stays open.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

}
