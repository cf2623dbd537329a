// Stand-in for the phone: boots the app in Robolectric from its manifest (the application, then the LAUNCHER
// activity), keeps the main looper and the renderer going, prints the screen as text and reads commands from
// standard input:
//   tap <id-name> [n]    click the (n-th) visible view with that id (or, failing that, with that text)
//   press <id-name> [n]  a long press on it (a view that takes no clicks passes them to its clickable parent)
//   type <id-name> <text> set the text of an input ("-": the first input without an id)
//   touch <x> <y>        a touch on the screen (down and up)
//   back | wait <ms> | screen | restart (close the app and open it again; the stand-in server keeps its data)
// Started activities are opened, finished ones closed with their results handed back; dialogs count as screens.
// Animations run on the phone's clock. Under a GLSurfaceView the screen lists where a touch picks each object of
// the lists the game's picking reads ("3D <list> <index> at <x> <y>"). A pick of an image gets the phone's own
// picture (a gallery); permission requests are allowed.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import xjsj.leanmeettwo.obj.OBB;
import xjsj.leanmeettwo.obj.TouchableObject;
import xjsj.leanmeettwo.utils.GLConstant;

@RunWith(RobolectricTestRunner.class)
public class Phone
{
    private static final String EOF = "\u0000eof";
    // the lists the game's picking reads (the callers of MathUtils.calculateTouchIndex), as fields from the view
    private static final String[][] TOUCHABLES = {{"waterTouchableList"}, {"skyTouchableList"}, {"touchableList"},
            {"presenter", "fairData", "peopleTouchableList"}};
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int toasts;
    private int logIndex;

    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("(the app crashed) " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.put(line);
                    }
                } catch (Exception ignored) {
                }
                lines.add(EOF);
            }
        });
        reader.setDaemon(true);
        reader.start();
        // a crash off the main thread ends the app (Bugly's handler ends the process): say so first
        final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                System.out.println("(the app crashed in " + t.getName() + ") " + e);
                crashHandler.uncaughtException(t, e);
            }
        });
        // frames follow the clock that settle moves in real time, not all of an animation at once
        ShadowChoreographer.setPaused(true);
        launch();
        settle(1500);
        print();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                settle(20);
                continue;
            }
            if (line.equals(EOF)) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!command(line.split(" +", 3))) {
                    break;
                }
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            settle(line.startsWith("wait") ? 0 : 600);
            print();
        }
        closeAll();
    }

    private boolean command(String[] c)
    {
        switch (c[0]) {
            case "tap":
                View v = find(c[1], c.length > 2 ? Integer.parseInt(c[2]) : 0);
                if (v == null) {
                    System.out.println("no such view: " + c[1]);
                } else if (!clickable(v).performClick()) {
                    v.callOnClick();
                }
                break;
            case "press":
                View p = find(c[1], c.length > 2 ? Integer.parseInt(c[2]) : 0);
                if (p == null) {
                    System.out.println("no such view: " + c[1]);
                } else {
                    clickable(p).performLongClick();
                }
                break;
            case "type":
                View e = c[1].equals("-") ? input(root()) : find(c[1], 0);
                if (e instanceof TextView) {
                    ((TextView) e).setText(c.length > 2 ? c[2] : "");
                } else {
                    System.out.println("no such input: " + c[1]);
                }
                break;
            case "touch":
                touch(Float.parseFloat(c[1]), Float.parseFloat(c[2]));
                break;
            case "back":
                Dialog d = topDialog();
                if (d != null) {
                    d.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "wait":
                settle(Long.parseLong(c[1]));
                break;
            case "screen":
                break;
            case "restart":
                closeAll();
                launch();
                settle(1500);
                break;
            case "quit":
                return false;
            default:
                System.out.println("commands: tap, press, type, touch, back, wait, screen, restart, quit");
        }
        return true;
    }

    private void launch()
    {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg), -1);
    }

    private void open(Intent intent, int requestCode)
    {
        try {
            if (intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            if (Intent.ACTION_PICK.equals(intent.getAction()) && "image/*".equals(intent.getType())) {
                gallery(intent);
                return;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow(intent);
                return;
            }
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("(not on this phone: " + intent + ")");
                return;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            controller.setup();
            if (!stack.isEmpty() && stack.size() > 1) {
                stack.get(stack.size() - 2).stop();
            }
        } catch (ClassNotFoundException e) {
            System.out.println("(no activity " + intent.getComponent() + ")");
        } catch (IOException e) {
            System.out.println("error: " + e);
        }
    }

    // as a gallery app: hands back the phone's own picture
    private void gallery(Intent pick) throws IOException
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File png = new File(dir, "phone.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 200, 80));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("(gallery: " + png.getName() + " picked)");
        shadowOf(top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    // as a user who taps "allow"
    private void allow(Intent request)
    {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        System.out.println("(allowed: " + String.join(", ", names) + ")");
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    // runs the main looper for ms of the phone's time, in real time, so the renderer and the pools can answer
    private void settle(long ms)
    {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    // opens what was started, closes what finished
    private void follow()
    {
        for (boolean changed = true; changed; ) {
            changed = false;
            if (stack.isEmpty()) {
                return;
            }
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    int requestCode = requestCodes.remove(i);
                    c.pause().stop().destroy();
                    if (i > 0 && i == stack.size()) {
                        Activity below = stack.get(i - 1).get();
                        if (requestCode >= 0) {
                            shadowOf(below).receiveResult(new Intent().setComponent(a.getComponentName()),
                                    shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                        }
                        stack.get(i - 1).restart().resume();
                    }
                    changed = true;
                    break;
                }
            }
        }
    }

    private void closeAll()
    {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            requestCodes.remove(requestCodes.size() - 1);
            c.get().finish();
            c.pause().stop().destroy();
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity top()
    {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog topDialog()
    {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View root()
    {
        Dialog d = topDialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String name, int n)
    {
        List<View> hits = new ArrayList<>();
        collect(root(), name, hits, false);
        if (hits.isEmpty()) {
            collect(root(), name, hits, true);
        }
        return hits.size() > n ? hits.get(n) : null;
    }

    private void collect(View v, String name, List<View> hits, boolean byText)
    {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (byText ? v instanceof TextView && name.equals(((TextView) v).getText().toString()) : name.equals(idName(v))) {
            hits.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), name, hits, byText);
            }
        }
    }

    // as a finger on a row's text: the touch goes to the nearest view that takes it
    private static View clickable(View v)
    {
        for (View u = v; u != null; u = u.getParent() instanceof View ? (View) u.getParent() : null) {
            if (u.isClickable() || u.isLongClickable()) {
                return u;
            }
        }
        return v;
    }

    // the first visible input that has no id (printed as "-")
    private View input(View v)
    {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof EditText && v.getId() == View.NO_ID) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = input(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void touch(float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        View r = root();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        r.dispatchTouchEvent(down);
        r.dispatchTouchEvent(up);
    }

    private static String idName(View v)
    {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void print()
    {
        if (stack.isEmpty()) {
            System.out.println("== (the app is closed)");
            return;
        }
        System.out.println("== " + top().getClass().getName());
        Dialog d = topDialog();
        if (d != null) {
            System.out.println("-- dialog " + d.getClass().getName());
        }
        print(root(), "  ");
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        toasts = ShadowToast.shownToastCount();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            if ("AVOSCloud".equals(item.tag)) {
                System.out.println("sms: " + item.msg);
            }
        }
    }

    private void print(View v, String indent)
    {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
                    + (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\"")
                    + (v instanceof EditText ? " [input]" : ""));
        }
        String inner = id != null || !text.isEmpty() ? indent + "  " : indent;
        if (v instanceof GLSurfaceView) {
            printTouchables(v, inner);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), inner);
            }
        }
    }

    // where a touch picks each visible object: its box centre as last drawn, through the camera and the frustum
    // that the picking (IntersectantUtil.calculateABPosition) inverts
    private void printTouchables(View v, String indent)
    {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float[] camera = new float[16];
        Matrix.setLookAtM(camera, 0, GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ,
                GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
        for (String[] path : TOUCHABLES) {
            Object list = v;
            for (String name : path) {
                list = field(list, name);
            }
            for (int i = 0; list instanceof List && i < ((List<?>) list).size(); i++) {
                try {
                    TouchableObject o = (TouchableObject) ((List<?>) list).get(i);
                    if (o == null || !o.visible) {
                        continue;
                    }
                    OBB box = o.getCurrBox();
                    if (box.min.x > box.max.x) {
                        continue;
                    }
                    float[] eye = new float[4];
                    Matrix.multiplyMV(eye, 0, camera, 0, new float[]{(box.min.x + box.max.x) / 2,
                            (box.min.y + box.max.y) / 2, (box.min.z + box.max.z) / 2, 1}, 0);
                    float depth = -eye[2];
                    if (!(depth > GLConstant.near)) {
                        continue;
                    }
                    float x = GLConstant.SCREEN_WIDTH / 2f * (1 + eye[0] * GLConstant.near / depth / GLConstant.left);
                    float y = GLConstant.SCREEN_HEIGHT / 2f * (1 - eye[1] * GLConstant.near / depth / GLConstant.bottom);
                    if (x >= 0 && x < GLConstant.SCREEN_WIDTH && y >= 0 && y < GLConstant.SCREEN_HEIGHT
                            && at[0] + x < v.getRootView().getWidth() && at[1] + y < v.getRootView().getHeight()) {
                        System.out.println(indent + "3D " + path[path.length - 1] + " " + i + " at "
                                + Math.round(at[0] + x) + " " + Math.round(at[1] + y));
                    }
                } catch (RuntimeException ignored) {
                    // the GL thread changed the list meanwhile
                }
            }
        }
    }

    private static Object field(Object o, String name)
    {
        for (Class<?> c = o == null ? null : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }
}
