/*
 * Renders a textured ground model without pause on an OpenGL ES 3 surface. The constructor
 * installs the inner SceneRenderer. Its onSurfaceCreated loads the ground model and textures on
 * the GL thread. onSurfaceChanged writes the screen size and frustum bounds into static GLConstant
 * fields. onDrawFrame reads those fields, the GLConstant camera and the FairData light direction
 * on every frame. A Handler with a callback can reset preIndex to -1.
 */
package xjsj.leanmeettwo.fair;

import android.content.Context;
import android.opengl.GLES31;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

public class TestFairView extends GLSurfaceView {
    public static final int MSG_ONE_PERSON_DISAPPEAR = 1;
    public static final int MSG_CLEAR_PRE_CLICK = 2;
    static final int GEN_TEX_HEIGHT = 1024;
    static final int GEN_TEX_WIDTH = 1024;
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
    Obj ground;
    FairPresenter presenter;
    int groundId, groundNormals;
    float[] mMVPMatrixMirror;
    float xAngle = 0;
    float yAngle = 0;
    private float mPreviousX;
    private float mPreviousY;
    private SceneRenderer mRenderer;//场景渲染器

    public TestFairView(Context context) {
        super(context);
        this.setEGLContextClientVersion(3);
        mRenderer = new SceneRenderer();
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The callback returns false, so Handler's own handleMessage still runs after it.
     * MSG_ONE_PERSON_DISAPPEAR matches but changes nothing, and other codes are ignored.
     */
    Handler fairViewHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ONE_PERSON_DISAPPEAR:
                    break;
                case MSG_CLEAR_PRE_CLICK:
                    preIndex = -1;
                    break;
            }
            return false;
        }
    });

    /**
     * preIndex starts at -1, the same value that MSG_CLEAR_PRE_CLICK restores.
     */
    int preIndex = -1;

    private class SceneRenderer implements GLSurfaceView.Renderer {
        float timeDelta;
        long last_time = 0;
        long current_time = 0;
        long draw_frame = 0;
        long ten_delta = 0;

        @Override
        public void onDrawFrame(GL10 gl) {

            // The viewport is set again on each frame from the screen size that onSurfaceChanged
            // stored.
            GLES31.glViewport(0, 0, GLConstant.SCREEN_WIDTH, GLConstant.SCREEN_HEIGHT);
            GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
            MatrixState.setCamera(GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ, GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
            MatrixState.setLightDirection(FairData.directionLightX, FairData.directionLightY, FairData.directionLightZ);
            // The frustum is rebuilt on each frame from the shared statics, with left and bottom
            // negated here. For a 1080x1920 surface, left = right = 0.5625, so x spans -0.5625 to
            // 0.5625 and y spans -1 to 1.
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
            MatrixState.pushMatrix();
            MatrixState.translate(0.0f, -1, 0.0f); //让地面向下移动一段距离
            ground.drawSelf(groundId);
            MatrixState.popMatrix();
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES31.glClearColor(0, 0, 0, 1.0f);
            GLES31.glEnable(GLES31.GL_DEPTH_TEST);
            GLES31.glEnable(GLES31.GL_CULL_FACE);
            //初始化变换矩阵
            MatrixState.setInitStack();
            // The model and textures load here because a GL context exists only on the GL thread
            // once the surface is created. GLSurfaceView calls this before the first onDrawFrame,
            // so ground is set by the time it is drawn.
            ground = LoadUtil.loadObjFromAssetsFile("obj/fair_system_ground.obj", TestFairView.this, 0, false, false);
            groundId = LoadUtil.initTexture(R.drawable.tex_fair_ground_final);
            groundNormals = LoadUtil.initTexture(R.drawable.tex_fair_ground_final_normals);
            GLConstant.calculateFairCamera();
            // The flag is set only after the model, both textures and the camera are ready.
            FairData.isInitial = true;
        }

        //当surface尺寸发生改变时调用
        public void onSurfaceChanged(GL10 gl, int wid, int hig) {
            GLConstant.SCREEN_WIDTH = wid;
            GLConstant.SCREEN_HEIGHT = hig;
            GLES31.glViewport(0, 0, wid, hig);
            MatrixState.setLightLocation(30, 1200f, 800f);
            MatrixState.setLightDirection(FairData.directionLightX, FairData.directionLightY, FairData.directionLightZ);
            // Both sides hold the positive aspect ratio, and the sign is applied where
            // setProjectFrustum is called.
            GLConstant.left = (float) wid / hig;
            GLConstant.right = (float) wid / hig;
            GLConstant.bottom = 1.0f;//y轴范围（top-bottom）
            GLConstant.top = 1.0f;//y轴范围（top-bottom）
            GLConstant.near = 2.0f;//z轴上的近面
            GLConstant.far = 1300.0f;
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);
        }
    }
}
