// Stand-in for the GPU: Robolectric never calls a GLSurfaceView's renderer, so this shadow of GLSurfaceView
// plays the GPU. setRenderer starts a daemon thread of its own (the "GL thread") which, once the view is in a
// window, calls onSurfaceCreated, onSurfaceChanged(width, height of the view, or 1080x1920 if it is not laid out)
// and then onDrawFrame every 40 ms (RENDERMODE_CONTINUOUSLY) or after requestRender (RENDERMODE_WHEN_DIRTY).
// onPause/onResume, and the activity's onStop/onStart (its window's surface goes), stop and resume drawing; as
// GLSurfaceView lets its EGL context go on onPause (unless setPreserveEGLContextOnPause(true)), the first frame after
// such a pause calls onSurfaceCreated and onSurfaceChanged again;
// queueEvent runs on the GL thread. The thread ends when the view is detached, its activity destroyed or Robolectric resets. GLES calls stay no-ops (Robolectric's ShadowGLES20
// hands out shader/program/texture ids and reports success), android.opengl.Matrix computes for real.
// Registered with shadows= in src/test/resources/robolectric.properties.
package gpu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewGpu extends ShadowSurfaceView {
    public static final int DEFAULT_WIDTH = 1080;
    public static final int DEFAULT_HEIGHT = 1920;
    static final long FRAME_MS = 40;
    private static final List<ShadowGLSurfaceViewGpu> running = new CopyOnWriteArrayList<>();

    @RealObject
    private GLSurfaceView glView;
    private Thread glThread;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private volatile int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private volatile boolean paused;
    private volatile boolean dirty = true;
    private volatile boolean exited;
    private volatile boolean stopped;
    private volatile boolean contextLost;
    private boolean wasAttached;

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        glThread = new Thread("GLThread-gpu") {
            @Override
            public void run() {
                try {
                    runRenderer(renderer);
                } catch (InterruptedException e) {
                    // exit
                } finally {
                    running.remove(ShadowGLSurfaceViewGpu.this);
                }
            }
        };
        glThread.setDaemon(true);
        // the window's surface is gone while its activity is stopped: no drawing then
        final Activity activity = activity();
        if (activity != null) {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity a) {
                    stopped = a == activity ? false : stopped;
                }

                @Override
                public void onActivityStopped(Activity a) {
                    stopped = a == activity || stopped;
                }

                @Override
                public void onActivityCreated(Activity a, Bundle b) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle b) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                }
            });
        }
        running.add(this);
        glThread.start();
    }

    private void runRenderer(GLSurfaceView.Renderer renderer) throws InterruptedException {
        // a surface exists once the view is in a window; give the layout a moment to size it
        long waited = 0;
        while (!glView.isAttachedToWindow() || (glView.getWidth() == 0 && waited < 1000)) {
            if (shouldExit()) {
                return;
            }
            if (glView.isAttachedToWindow()) {
                waited += FRAME_MS;
            }
            Thread.sleep(FRAME_MS);
        }
        int width = glView.getWidth() > 0 ? glView.getWidth() : DEFAULT_WIDTH;
        int height = glView.getHeight() > 0 ? glView.getHeight() : DEFAULT_HEIGHT;
        contextLost = false;
        // gl and config reach the renderer as null here, where GLSurfaceView passes real GL10 and
        // EGLConfig objects.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        // Unlike GLSurfaceView, a later change in the view's size brings no onSurfaceChanged here;
        // only a lost context reads the size again.
        while (!shouldExit()) {
            if (!paused && !stopped) {
                if (contextLost) {
                    contextLost = false;
                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, glView.getWidth() > 0 ? glView.getWidth() : width,
                            glView.getHeight() > 0 ? glView.getHeight() : height);
                }
                // Queued events wait here while the view is paused or stopped, where
                // GLSurfaceView's GL thread runs them even while paused.
                Runnable event;
                while ((event = events.poll()) != null) {
                    event.run();
                }
                if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || dirty) {
                    dirty = false;
                    renderer.onDrawFrame(null);
                }
            }
            Thread.sleep(FRAME_MS);
        }
    }

    private boolean shouldExit() {
        if (exited) {
            return true;
        }
        if (glView.isAttachedToWindow()) {
            wasAttached = true;
        } else if (wasAttached) {
            return true;
        }
        Activity activity = activity();
        return activity != null && activity.isDestroyed();
    }

    private Activity activity() {
        Context context = glView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    @Implementation
    protected void setRenderMode(int mode) {
        if (mode != GLSurfaceView.RENDERMODE_WHEN_DIRTY && mode != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            throw new IllegalArgumentException("renderMode");
        }
        renderMode = mode;
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        dirty = true;
    }

    @Implementation
    protected void onPause() {
        paused = true;
        contextLost = !glView.getPreserveEGLContextOnPause();
    }

    @Implementation
    protected void onResume() {
        paused = false;
        dirty = true;
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        events.add(r);
    }

    @Resetter
    public static void reset() {
        for (ShadowGLSurfaceViewGpu shadow : running) {
            shadow.exited = true;
        }
        running.clear();
    }
}
