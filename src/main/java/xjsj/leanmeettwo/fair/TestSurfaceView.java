/*
 * Draws a sky box on an OpenGL ES 2 surface, with a camera that one-finger drags orbit around the
 * origin. onTouchEvent turns finger movement into pixel deltas and passes them to calCamera.
 * calCamera updates the heading and tilt, then stores the camera position, target and up vector in
 * fields. The renderer reads those fields on the GL thread each frame. The constructor calls
 * calCamera(0, 0), so the starting values declared on the fields are replaced at once.
 */
package xjsj.leanmeettwo.fair;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.obj.Obj;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

public class TestSurfaceView extends GLSurfaceView {
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
    Obj skyBox;
    int skyBoxId;
    private float mPreviousX;
    private float mPreviousY;
    private SceneRenderer mRenderer;//场景渲染器

    float cx = 0;
    float cy = 7;
    float cz = -15;
    //目标观察点位置
    float tx = 0;
    float ty = 2;
    float tz = 0;
    //相机UP向量
    float ux = 0;
    float uy = 2;
    float uz = 0;

    /**
     * angle is the tilt in degrees, clamped to 0 through 90. direction is the heading in degrees
     * and has no bound.
     */
    float angle = 45;
    float direction = 0;
    final float distance = 25;

    public TestSurfaceView(Context context) {
        super(context);
        this.setEGLContextClientVersion(2);
        mRenderer = new SceneRenderer();
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        calCamera(0, 0);
    }

    /**
     * Each pixel of drag turns the camera 0.5625 degrees. A vector (0, distance, 0) is rotated by
     * angle about a horizontal axis to place the camera. The horizontal heading vector gets the
     * same rotation and becomes the up vector. Starting from direction 0 and angle 45, the camera
     * lands at (0, 17.68, -17.68) and up at (0, 0.707, 0.707), which is at right angles to the
     * line of sight. Angle 0 puts the camera straight above at (0, 25, 0), and angle 90 puts it at
     * (0, 0, -25) with up (0, 1, 0).
     */
    public void calCamera(float dx, float dy) {
        direction += dx * TOUCH_SCALE_FACTOR;
        angle += TOUCH_SCALE_FACTOR * dy;
        if (angle <= 0) {
            angle = 0;
        } else if (angle >= 90) {
            angle = 90;
        }
        double radian = Math.toRadians(direction);
        // position is the unit vector on the ground plane for the current heading. The w value of
        // 1 lets multiplyMV apply the 4x4 matrix.
        float[] position = {-(float) Math.sin(radian), 0, (float) Math.cos(radian), 1};
        float[] height = {0, distance, 0, 1};
        // cross lies on the ground plane, at right angles to position (-p2*p0 + p0*p2 = 0).
        // Tilting both vectors about it keeps the up vector at right angles to the
        // camera-to-target line.
        float[] cross = {-position[2], 0, position[0]};
        float[] rotate = new float[16];
        Matrix.setIdentityM(rotate, 0);
        Matrix.rotateM(rotate, 0, angle, cross[0], cross[1], cross[2]);
        float[] resultPosition = new float[4];
        float[] resultHeight = new float[4];
        Matrix.multiplyMV(resultPosition, 0, rotate, 0, position, 0);
        Matrix.multiplyMV(resultHeight, 0, rotate, 0, height, 0);
        cx = resultHeight[0];
        cy = resultHeight[1];
        cz = resultHeight[2];
        // The camera always looks at the origin, whatever the drag.
        tx = 0;
        ty = 0;
        tz = 0;

        ux = resultPosition[0];
        uy = resultPosition[1];
        uz = resultPosition[2];
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getY();
        float x = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = y - mPreviousY;
                float dx = x - mPreviousX;
                calCamera(dx, dy);
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        // The previous point is stored on every event, ACTION_DOWN included, so a new gesture's
        // first move is measured from where the finger touched down, not from the end of the last
        // gesture.
        mPreviousY = y;
        mPreviousX = x;
        // Returning true takes the whole gesture, so this view gets the later move events.
        return true;
    }

    private class SceneRenderer implements GLSurfaceView.Renderer {
        float time = 0;

        public void onDrawFrame(GL10 gl) {
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
            MatrixState.setCamera(
                    cx,
                    cy,
                    cz,
                    tx,
                    ty,
                    tz,
                    ux, uy, uz
            );
            MatrixState.pushMatrix();
            skyBox.drawSelf(skyBoxId);
            MatrixState.popMatrix();
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES30.glClearColor(0, 0, 0, 1.0f);
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);
            // Face culling is turned off, so faces on both sides of the sky box are drawn.
            GLES30.glDisable(GLES30.GL_CULL_FACE);
            skyBox = LoadUtil.loadObjFromAssetsFile("obj/sky_box.obj", TestSurfaceView.this, 2, false, false);
            skyBoxId = LoadUtil.initTexture(TimeUtils.getSkyTexId());
        }

        public void onSurfaceChanged(GL10 gl, int wid, int hig) {
            GLES30.glViewport(0, 0, wid, hig);
            float ratio = (float) wid / hig;
            // The frustum follows the surface's aspect ratio, with a near plane of 1 and a far
            // plane of 1000. The matrix stack is then reset, and this happens on every size
            // change.
            MatrixState.setProjectFrustum(-ratio, ratio, -1, 1, 1, 1000);
            MatrixState.setInitStack();
        }
    }
}
