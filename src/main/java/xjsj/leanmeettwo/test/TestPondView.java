/*
 * A test GL surface that only clears to black each frame. A handler fed by other screens records
 * the cursor mode and the chosen plant. Once the surface has a size, the renderer publishes it to
 * GLConstant and tells the test pond activity to dismiss its loading view.
 */
package xjsj.leanmeettwo.test;

import android.app.Activity;
import android.opengl.GLES31;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 测试池塘 view: 只清屏, 记下选中的植物与光标状态
 */
public class TestPondView extends GLSurfaceView {
    public static final int MSG_SELECT_PLANT = 1;
    public static final int MSG_SHOVEL = 2;
    public static final int MSG_CANCEL = 4;
    /**
     * 0 不显示光标, 1 铲除, 3 种植
     */
    public int cursorStatus = 0;
    public String selectedPlantName;
    private SceneRenderer mRenderer;

    public TestPondView(Activity context) {
        super(context);
        // This must come before setRenderer, as GLSurfaceView requires, so the renderer gets a
        // GLES 3 context.
        this.setEGLContextClientVersion(3);
        mRenderer = new SceneRenderer();
        this.setRenderer(mRenderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // Publishing the handler lets other code post select, shovel and cancel messages here.
        UIUtils.setTestPondViewHandler(testPondViewHandler);
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the view, and unlisted
     * what values leave the state unchanged.
     */
    Handler testPondViewHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SELECT_PLANT:
                    selectedPlantName = msg.getData().getString("msg_key_plant_name");
                    cursorStatus = 3;
                    break;
                case MSG_SHOVEL:
                    cursorStatus = 1;
                    break;
                case MSG_CANCEL:
                    selectedPlantName = null;
                    cursorStatus = 0;
                    break;
            }
            // Returning false also lets Handler.handleMessage run, which is empty on a plain
            // Handler.
            return false;
        }
    });

    private class SceneRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES31.glClearColor(0, 0, 0, 1.0f);
            GLES31.glEnable(GLES31.GL_DEPTH_TEST);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // This runs again on every resize, so the size update and the loading-dismiss message
            // can repeat.
            GLConstant.SCREEN_WIDTH = width;
            GLConstant.SCREEN_HEIGHT = height;
            GLES31.glViewport(0, 0, width, height);
            //通知测试池塘界面加载完成
            MessageUtils.sendNormalMessage(TestPondActivity.MSG_LOADING_DISMISS, UIUtils.getTestPondActivityHandler());
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
        }
    }
}
