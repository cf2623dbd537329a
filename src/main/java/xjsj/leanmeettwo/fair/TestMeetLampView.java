/*
 * Draws a single textured sky box model without pause on an OpenGL ES 3 surface. On surface
 * creation it sets depth testing and face culling, resets the matrix stack, and loads the sky box
 * model with a texture picked by TimeUtils. onSurfaceChanged writes the screen size and a frustum
 * with far plane 500 into static GLConstant fields. onDrawFrame reads the camera and frustum back
 * from those statics, so other code writing GLConstant takes effect on the next frame.
 */
package xjsj.leanmeettwo.fair;

import android.content.Context;
import android.opengl.GLES31;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

public class TestMeetLampView extends GLSurfaceView {
    static final int GEN_TEX_HEIGHT = 1024;
    static final int GEN_TEX_WIDTH = 1024;
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
    Obj skyBox;
    float[] mMVPMatrixMirror;
    float xAngle = 0;
    float yAngle = 0;
    private float mPreviousX;
    private float mPreviousY;
    private SceneRenderer mRenderer;//场景渲染器

    public TestMeetLampView(Context context) {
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

    private class SceneRenderer implements GLSurfaceView.Renderer {
        GL10 gl;
        EGLConfig config;
        int skyBoxId;

        public void onDrawFrame(GL10 gl) {
            //清除深度缓冲与颜色缓冲
            GLES31.glClear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
            // The camera and frustum are read from the shared GLConstant statics on every frame
            // instead of being held locally.
            MatrixState.setCamera(GLConstant.mainCameraX, GLConstant.mainCameraY, GLConstant.mainCameraZ, GLConstant.targetX, GLConstant.targetY, GLConstant.targetZ, GLConstant.upX, GLConstant.upY, GLConstant.upZ);
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);

            MatrixState.pushMatrix();
            // The texture id comes from onSurfaceCreated, which GLSurfaceView runs before any
            // frame is drawn.
            skyBox.drawSelf(skyBoxId);
            MatrixState.popMatrix();
        }

        //创建时执行，初始化
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            this.gl = gl;
            this.config = config;
            //设置屏幕背景色RGBA
            GLES31.glClearColor(0, 0, 0, 1.0f);
            //开启深度测试
            GLES31.glEnable(GLES31.GL_DEPTH_TEST);
            GLES31.glEnable(GLES31.GL_CULL_FACE);
            //初始化变换矩阵
            MatrixState.setInitStack();
            skyBox = LoadUtil.loadObjFromAssetsFile("obj/sky_box.obj", TestMeetLampView.this, 2, false, false);
            // The sky texture is picked once, when the surface is created. It changes only when
            // the surface is created again.
            skyBoxId = LoadUtil.initTexture(TimeUtils.getSkyTexId());
        }

        //当surface尺寸发生改变时调用
        public void onSurfaceChanged(GL10 gl, int wid, int hig) {
            GLConstant.SCREEN_WIDTH = wid;
            GLConstant.SCREEN_HEIGHT = hig;
            GLES31.glViewport(0, 0, wid, hig);//渲染范围
            MatrixState.setLightLocation(10, 350f, 250f);
            // left and right both store the aspect ratio: a 1080x1920 surface gives 0.5625, and
            // the sign is applied in setProjectFrustum.
            GLConstant.left = (float) wid / hig;
            GLConstant.right = (float) wid / hig;
            GLConstant.bottom = 1.0f;//y轴范围（top-bottom）
            GLConstant.top = 1.0f;//y轴范围（top-bottom）
            GLConstant.near = 2.0f;//z轴上的近面
            GLConstant.far = 500.0f;//z轴上的远面
            MatrixState.setProjectFrustum(-GLConstant.left, GLConstant.right, -GLConstant.bottom, GLConstant.top, GLConstant.near, GLConstant.far);//调用此方法计算产生透视投影矩阵
        }
    }
}
