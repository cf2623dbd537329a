package xjsj.leanmeettwo.fragment;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVServer;
import com.avos.avoscloud.AVUser;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xjsj.leanmeettwo.AppTest;
import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.MeetLampView;

// What the lake's tests share: registered players, lamps laid by them, clicks and touches on the lake.
public abstract class LakeTest extends AppTest
{
    // a player as RegisterActivity leaves one (sex, coin, drip) with the UserInfo it registers, today's login
    // reward already taken
    protected static AVUser player(String name, int coin, int drip)
    {
        // Marks today as the last open day before signing up, so the later launch grants no daily
        // login reward and coin and drip stay as given.
        PreferenceUtil.putInt(Constants.PREFER_LAST_OPEN_DAY, TimeUtils.getCurrentDateNum());
        AVUser user = signUp(name);
        user.put("sex", "男");
        user.put("coin", coin);
        user.put("drip", drip);
        user.saveInBackground();
        // No callback is passed; the settle below gives the background saves time to land before
        // the player is used.
        CloudUtils.registerUserInfo(null);
        settle(100);
        return user;
    }

    // a lamp as LayLampFragment saves it
    protected static AVObject lamp(String className, AVUser owner, String content)
    {
        AVObject lamp = new AVObject(className);
        lamp.put("date", "2026-12-01 20:00:00");
        lamp.put("content", content);
        lamp.put("owner_id", owner.getObjectId());
        lamp.put("owner_name", owner.getUsername());
        lamp.put("lampIndex", 0);
        lamp.put("paperIndex", 0);
        lamp.put("sex", "male");
        lamp.saveInBackground();
        settle(50);
        return lamp;
    }

    // the player whose lamps are on the lake laid them, another one opens the app
    protected static MainActivity lakeOf(String author, String... contents)
    {
        AVUser owner = player(author, 0, 0);
        for (String content : contents) {
            lamp("Lamp", owner, content);
        }
        // Logging out first makes the second sign-up the current user, so the lamps on the lake
        // belong to someone else.
        AVUser.logOut();
        player("乙", 0, 0);
        launch();
        return startMain();
    }

    /**
     * Returns the first row of the table whose field equals value, or null if none does; value
     * must not be null.
     */
    protected static Map<String, Object> row(String className, String field, Object value)
    {
        for (Map<String, Object> row : AVServer.table(className).values()) {
            if (value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    // the n-th shown view with that id, as the phone finds it
    protected static View view(View root, int id, int n)
    {
        List<View> hits = new ArrayList<>();
        collect(root, id, hits);
        return hits.size() > n ? hits.get(n) : null;
    }

    /**
     * Depth-first, parent before children, which is the order n counts in; a view that is not
     * VISIBLE hides its whole subtree.
     */
    private static void collect(View v, int id, List<View> hits)
    {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            hits.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, hits);
            }
        }
    }

    protected static void click(View root, int id, int n)
    {
        View v = view(root, id, n);
        // The message names the id and index, so a missing view fails here and not as a null
        // pointer.
        assertNotNull("no view " + id + " #" + n, v);
        v.performClick();
        // Lets the click's handlers and any dialog they open run before the caller looks.
        settle(300);
    }

    protected static View dialogRoot()
    {
        // Throws if no dialog has been shown yet.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static MeetLampView lake(MainActivity main)
    {
        // The lake view is the first child of the water layout.
        return (MeetLampView) ((ViewGroup) main.findViewById(R.id.activity_main_rl_water)).getChildAt(0);
    }

    protected static void touchLamp(MainActivity main, int n)
    {
        touchLamp(main, n, false);
    }

    // touches the n-th water (or sky) lamp where the renderer last drew it, seen from the main camera; lamps drift at
    // random places, some behind the camera: this one has drifted into sight first
    protected static void touchLamp(MainActivity main, int n, boolean sky)
    {
        MeetLampView lake = lake(main);
        // Waits at most 100 × 50 ms = 5 s for the list to hold n+1 lamps; if it never does, get(n)
        // below throws.
        for (int i = 0; i < 100 && (sky ? lake.getSkyLampList() : lake.getWaterLampList()).size() <= n; i++) {
            settle(50);
        }
        Obj obj = sky ? lake.getSkyLampList().get(n).getObj() : lake.getWaterLampList().get(n).getObj();
        // Moves the lamp to a fixed spot in view, 10 apart per index: lamp 0 at x −10, lamp 1 at
        // 0, lamp 2 at 10. Sky lamps are lifted to y 6, water lamps keep their height.
        obj.positionX = 10 * n - 10;
        obj.positionZ = 0;
        obj.positionY = sky ? 6 : obj.positionY;
        // Gives the renderer a frame to redraw the moved lamp, so preBox and m below reflect the
        // new place.
        settle(200);
        // Centre of the last drawn box, with w = 1 so the translation in m applies.
        float[] center = {(obj.preBox.min.x + obj.preBox.max.x) / 2, (obj.preBox.min.y + obj.preBox.max.y) / 2,
                (obj.preBox.min.z + obj.preBox.max.z) / 2, 1};
        float[] v = new float[16];
        float[] p = new float[16];
        float[] pv = new float[16];
        float[] clip = new float[4];
        Matrix.setLookAtM(v, 0, GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ, GLConstant.targetX,
                GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
        Matrix.frustumM(p, 0, -GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
        Matrix.multiplyMM(pv, 0, p, 0, v, 0);
        float[] world = new float[4];
        Matrix.multiplyMV(world, 0, obj.m, 0, center, 0);
        // clip = P · V · m · centre, through the same look-at and frustum as the main camera.
        Matrix.multiplyMV(clip, 0, pv, 0, world, 0);
        int[] at = new int[2];
        lake.getLocationInWindow(at);
        // Clip to window: x/w in [−1, 1] maps across the view's width; y is flipped because screen
        // y grows downward. For example, x/w = 0.5 lands at 75% of the width.
        float x = at[0] + (clip[0] / clip[3] + 1) / 2 * lake.getWidth();
        float y = at[1] + (1 - clip[1] / clip[3]) / 2 * lake.getHeight();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(50);
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // meets the n-th lamp from the lake's page; the renderer sets the mirror camera at each frame's start, so a touch
    // may land on it: one more try then
    protected static Dialog meet(MainActivity main, int n)
    {
        return meet(main, n, false);
    }

    protected static Dialog meet(MainActivity main, int n, boolean sky)
    {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
        // Identity compare: only a dialog newer than this one counts as a meet. There are up to 3
        // tries of 1.5 s each, and the method returns null if none opens.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int tries = 0; tries < 3; tries++) {
            touchLamp(main, n, sky);
            settle(1500);
            if (ShadowDialog.getLatestDialog() != before) {
                return ShadowDialog.getLatestDialog();
            }
        }
        return null;
    }
}
