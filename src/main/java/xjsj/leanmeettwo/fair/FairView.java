/*
 * Renders the fair scene with OpenGL ES 3 and forwards taps to FairPresenter, which works on the
 * same FairData. When the surface is created it loads objects, people and textures, computes the
 * camera and tells FairActivity to hide its loading view. Each frame then draws opaque objects,
 * then blended objects, and finally the people, advanced by the elapsed time. A handler registered
 * through UIUtils lets other code reset preIndex after a dialog ends.
 */
package xjsj.leanmeettwo.fair;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 集市场景: 地面、摊位、井和树, 以及街上走动的人物; 点击人物或摊位开始对话
 */
public class FairView extends GLSurfaceView {
    /**
     * Handled by fairViewHandler, which resets preIndex to -1.
     */
    public static final int MSG_CLEAR_PRE_CLICK = 2;

    FairData fairData;
    FairPresenter presenter;
    /** 上一次点击的下标, 对话结束后清除 */
    int preIndex = -1;

    Handler fairViewHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CLEAR_PRE_CLICK) {
                preIndex = -1;
            }
            return false;
        }
    });

    public FairView(Context context) {
        super(context);
        // Must come before setRenderer so that the EGL context is created for ES 3.
        this.setEGLContextClientVersion(3);
        fairData = new FairData();
        presenter = new FairPresenter(this, fairData);
        UIUtils.setFairViewHandler(fairViewHandler);
        setRenderer(new SceneRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the initial press of a gesture counts as a click, and only once peopleTouchableList
        // has been set.
        if (e.getAction() == MotionEvent.ACTION_DOWN && fairData.peopleTouchableList != null) {
            presenter.clickEvent(e);
        }
        // Returns true for every event so that this view keeps receiving the rest of the gesture.
        return true;
    }

    private class SceneRenderer implements GLSurfaceView.Renderer {
        long lastTime;

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES30.glViewport(0, 0, GLConstant.SCREEN_WIDTH, GLConstant.SCREEN_HEIGHT);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
            MatrixState.setCamera(GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ, GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
            MatrixState.setLightDirection(FairData.directionLightX, FairData.directionLightY, FairData.directionLightZ);
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
            // The opaque pass goes first, then the blended pass with standard alpha blending, so
            // translucent parts blend over what is already in the colour and depth buffers.
            // Blending is switched off again before the people are drawn.
            presenter.drawNoBlend();
            GLES30.glEnable(GLES30.GL_BLEND);
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
            presenter.drawBlend();
            GLES30.glDisable(GLES30.GL_BLEND);
            long now = System.currentTimeMillis();
            // PeopleBrain.think 按毫秒计算
            presenter.drawPersons(now - lastTime);
            // Example: frames at 1000 ms and 1016 ms pass 16 to drawPersons. lastTime is seeded in
            // onSurfaceCreated, so the first delta covers only the time since loading finished.
            lastTime = now;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES30.glClearColor(0, 0, 0, 1.0f);
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);
            GLES30.glEnable(GLES30.GL_CULL_FACE);
            MatrixState.setInitStack();
            // 摊位先于人物加载: 人物的可点击列表里有摊位
            presenter.loadObj();
            presenter.loadPersonData();
            presenter.loadTexture();
            GLConstant.calculateFairCamera();
            lastTime = System.currentTimeMillis();
            // Sent from the GL thread once loading is done, through FairActivity's handler.
            MessageUtils.sendNormalMessage(FairActivity.MSG_LOADING_DISMISS, UIUtils.getFairActivityHandler());
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLConstant.SCREEN_WIDTH = width;
            GLConstant.SCREEN_HEIGHT = height;
            GLES30.glViewport(0, 0, width, height);
            MatrixState.setLightLocation(30, 1200f, 800f);
            // The horizontal half-extent is the aspect ratio and the vertical half-extent is 1. A
            // 1080x1920 surface gives left = right = 0.5625, so the frustum spans -0.5625..0.5625
            // by -1..1 from near 2 to far 1300. The float cast avoids integer division, which
            // would give 0 here.
            GLConstant.left = GLConstant.right = (float) width / height;
            GLConstant.bottom = 1.0f;
            GLConstant.top = 1.0f;
            GLConstant.near = 2.0f;
            GLConstant.far = 1300.0f;
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
        }
    }
}
