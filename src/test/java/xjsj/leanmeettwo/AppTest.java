package xjsj.leanmeettwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.AVException;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.time.Duration;

import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.splash.SplashActivity;

// What the jobs' tests share: the main looper run in real time (the pools and the renderer answer on it),
// the catalogue loaded by the launcher, a signed-up player.
@RunWith(AppTest.FreshAppRunner.class)
public abstract class AppTest
{
    // The app keeps its process's statics (StoreDao, Constants.storagePath, prefs...): each test gets a new
    // sandbox, as each start of a phone's app gets a new process.
    public static class FreshAppRunner extends RobolectricTestRunner
    {
        public FreshAppRunner(Class<?> testClass) throws InitializationError
        {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
        {
            // The class name is unique to each test method and is never acquired. It only makes
            // each method's configuration differ, so no sandbox and none of its statics carry over
            // from one test to the next.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("fresh." + method.getDeclaringClass().getName() + "." + method.getName()).build();
        }
    }

    private static volatile Throwable uncaught;

    // an exception that would crash the app on a phone fails the test (Bugly's handler would end the whole JVM)
    @Before
    public void catchUncaught()
    {
        uncaught = null;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                // Only the first exception is kept and rethrown after the test. Later ones are
                // still printed.
                if (uncaught == null) {
                    uncaught = e;
                }
                e.printStackTrace();
            }
        });
    }

    @After
    public void noUncaught()
    {
        if (uncaught != null) {
            throw new AssertionError("the app crashed in " + uncaught, uncaught);
        }
    }

    protected static void settle(long ms)
    {
        // Real time passes as well as looper time. Work on other threads posts back to the main
        // looper, which is drained every 10 ms until ms have gone by.
        long end = System.currentTimeMillis() + ms;
        // The loop body runs at least once, even when ms is 0.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        } while (System.currentTimeMillis() < end);
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // leaving the app and coming back: the activity is paused, then resumed
    protected static void leaveAndComeBack(Activity activity)
    {
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(activity);
        settle(200);
        phone.callActivityOnResume(activity);
        settle(1500);
    }

    private static ActivityController<? extends Activity> top;

    // as the system does, the activity that goes behind is paused and stopped
    protected static <T extends Activity> T start(Class<T> cls, Intent intent)
    {
        // A finished activity is not paused and stopped again.
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        top = controller;
        controller.setup();
        settle(300);
        return controller.get();
    }

    protected static Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // the launcher's chain: catalogue into SQLite, lamps of the lake; returns what it started
    protected static Intent launch()
    {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits up to 100 × 100 ms, about 10 s, for the splash chain to start the next activity.
        // Returns null if it never does.
        for (int i = 0; i < 100; i++) {
            settle(100);
            Intent next = nextStarted();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    protected static MainActivity startMain()
    {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Another 3 s so the main screen's own loading can finish.
        settle(3000);
        return main;
    }

    protected static AVUser signUp(String name)
    {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword("123456");
        // An array, so the anonymous callback can hand its error out.
        final AVException[] error = new AVException[1];
        user.signUpInBackground(new SignUpCallback()
        {
            @Override
            public void done(AVException e)
            {
                error[0] = e;
            }
        });
        // The sign-up error is only seen if the callback ran within this settle.
        settle(100);
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        // Returns the current user, which the sign-up has just set.
        return AVUser.getCurrentUser();
    }
}
