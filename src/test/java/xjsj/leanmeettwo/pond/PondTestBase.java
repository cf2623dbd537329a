/*
 * Supplies the steps the pond tests share. A player is made through the register screen, and a
 * UserPond row is seeded and linked to that player. The lake and then the pond are reached with
 * waits for their loading, and plots are touched and dialogs answered on the pond screen. Each
 * wait calls settle in 100 ms steps up to a fixed cap, so a load that never finishes ends the loop
 * instead of hanging the test.
 */
package xjsj.leanmeettwo.pond;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.function.RegisterActivity;
import xjsj.leanmeettwo.math.Vector3f;
import xjsj.leanmeettwo.obj.Cursor;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.ShareUtils;
import xjsj.leanmeettwo.utils.TimeUtils;

// Helpers of the pond tests: a player made by the register screen, a pond in the cloud, touches on plots.
public abstract class PondTestBase extends AppTest
{
    // as RegisterActivity makes one: avatar, 10 drip, 2 coin, a UserInfo bag; no pond yet
    protected static AVUser register(String name)
    {
        // Fills the form with a fixed password and the man box, submits it, and waits up to 5 s
        // for the screen to finish.
        RegisterActivity r = start(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        ((TextView) r.findViewById(R.id.activity_register_et_account)).setText(name);
        ((TextView) r.findViewById(R.id.activity_register_et_pwd)).setText("123456");
        ((TextView) r.findViewById(R.id.activity_register_et_pwd_confirm)).setText("123456");
        ((CheckBox) r.findViewById(R.id.activity_register_cb_man)).setChecked(true);
        r.findViewById(R.id.activity_register_btn_register).performClick();
        for (int i = 0; i < 50 && !r.isFinishing(); i++) {
            settle(100);
        }
        // A UserInfo id on the user shows that registration reached the bag.
        assertNotNull(AVUser.getCurrentUser().getString("userInfo"));
        return AVUser.getCurrentUser();
    }

    // the player's pond in the cloud: name, hours since planted, plot; repeated
    protected static AVObject seedPond(AVUser user, Object... plants)
    {
        List<String> names = new ArrayList<>();
        List<Long> borns = new ArrayList<>();
        List<Integer> plots = new ArrayList<>();
        // Arguments come as (String name, Double hours, Integer plot) triples. An int for the
        // hours fails the cast, and an incomplete last triple fails the index. Example: 0.5 hours
        // gives a born time 1800000 ms before now.
        for (int i = 0; i < plants.length; i += 3) {
            names.add((String) plants[i]);
            borns.add(TimeUtils.getCurrentTime() - (long) ((Double) plants[i + 1] * 3600000));
            plots.add((Integer) plants[i + 2]);
        }
        AVObject pond = new AVObject("UserPond");
        pond.put("ownerId", user.getObjectId());
        pond.put("plantNameList", names);
        pond.put("plantBornList", borns);
        pond.put("plantPosList", plots);
        // Both names are collected whatever is planted; this gives the plant book its two entries.
        pond.put("plantCollectList", new ArrayList<>(Arrays.asList("兰花", "荷花")));
        pond.saveInBackground();
        // The settle after each save lets the row get its objectId before the user stores it as
        // pondId.
        settle(100);
        user.put("pondId", pond.getObjectId());
        user.saveInBackground();
        settle(100);
        return pond;
    }

    // the launcher, then the lake (already opened today: no daily reward); its start-up chain loads the bag
    // and the pond and queues the scene's preload
    protected static void toMain()
    {
        // Marks today as already opened before launch, so no daily reward shows.
        PreferenceUtil.putInt(Constants.PREFER_LAST_OPEN_DAY, TimeUtils.getCurrentDateNum());
        launch();
        startMain();
        // Waits up to 10 s for the shared pond, then dismisses every dialog that start-up showed.
        for (int i = 0; i < 100 && ShareUtils.getInstance().getAVPond() == null; i++) {
            settle(100);
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    // drawer -> pond: waits for the scene (loader gone, camera come down)
    protected static PondActivity openPond()
    {
        PondActivity pond = start(PondActivity.class, new Intent(RuntimeEnvironment.getApplication(), PondActivity.class));
        // Waits up to 10 s for both the loader and the camera move to end, then 300 ms more.
        for (int i = 0; i < 100 && (pond.fpd.isShowing() || GLConstant.isCameraMoving()); i++) {
            settle(100);
        }
        settle(300);
        return pond;
    }

    protected static PondView pondView(PondActivity pond)
    {
        // Scans the layout's direct children for the PondView, giving null when none is found.
        ViewGroup rl = (ViewGroup) pond.findViewById(R.id.activity_pond_rl_layout);
        for (int i = 0; i < rl.getChildCount(); i++) {
            if (rl.getChildAt(i) instanceof PondView) {
                return (PondView) rl.getChildAt(i);
            }
        }
        return null;
    }

    // where a plot is on the screen, by the main camera the renderer sets
    protected static float[] plotOnScreen(int plot)
    {
        float[] v = new float[16];
        float[] p = new float[16];
        float[] vp = new float[16];
        float[] r = new float[4];
        // Builds the view and frustum matrices from the same GLConstant values. left and bottom
        // are negated because frustumM takes signed bounds.
        Matrix.setLookAtM(v, 0, GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ,
                GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
        Matrix.frustumM(p, 0, -GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
        Matrix.multiplyMM(vp, 0, p, 0, v, 0);
        Vector3f q = Cursor.getPosition(plot);
        // Dividing by w gives -1..1, which x maps onto 0..width. y is flipped because screen y
        // grows downward, so a point at the centre of the view lands at (width/2, height/2).
        Matrix.multiplyMV(r, 0, vp, 0, new float[]{q.x, q.y, q.z, 1}, 0);
        return new float[]{GLConstant.SCREEN_WIDTH * (1 + r[0] / r[3]) / 2, GLConstant.SCREEN_HEIGHT * (1 - r[1] / r[3]) / 2};
    }

    // a finger on the plot; the renderer sets the mirror camera at the start of each frame, so a touch may
    // meet it: try again then, as a player does
    protected static void touchPlot(Activity a, int plot)
    {
        PondView view = a instanceof PondActivity ? pondView((PondActivity) a) : null;
        // Up to four tries. A try succeeds when the view's checked plot matches on the own pond,
        // or when the other-pond screen shows a non-empty plant name.
        for (int i = 0; i < 4; i++) {
            float[] xy = plotOnScreen(plot);
            long t = SystemClock.uptimeMillis();
            View root = a.getWindow().getDecorView();
            // A down and an up 50 ms apart at the same point make a tap.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
            settle(100);
            if (view != null ? view.checkedGroundIndex == plot
                    : text(a, R.id.activity_other_pond_tv_plant_name).length() > 0) {
                return;
            }
        }
    }

    protected static Dialog topDialog()
    {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the end for the newest dialog still showing, giving null when none is.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected static String answer(int button)
    {
        // Waits for the alert, reads its message before clicking, and then lets the work of the
        // click run.
        settle(200);
        AlertDialog d = (AlertDialog) topDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(button).performClick();
        settle(300);
        return message;
    }

    protected static String yes()
    {
        return answer(DialogInterface.BUTTON_POSITIVE);
    }

    protected static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
