// Stand-in for the phone: boots the app in Robolectric from its manifest (the application, then the LAUNCHER
// activity), keeps the main looper and the renderer going, prints the screen as text and reads commands from
// standard input:
//   tap <id-name> [n]    click the (n-th) visible view with that id (or, failing that, with that text)
//   press <id-name> [n]  a long press on it (a view that takes no clicks passes them to its clickable parent)
//   type <id-name> <text> set the text of an input ("-": the first input without an id)
//   touch <x> <y>        a touch on the screen (down and up)
//   back | wait <ms> | screen | restart (close the app and open it again; the stand-in server keeps its data)
// Started activities are opened, finished ones closed with their results handed back; dialogs count as screens.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Phone
{
    private static final String EOF = "\u0000eof";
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
        }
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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), id != null || !text.isEmpty() ? indent + "  " : indent);
            }
        }
    }
}
