/*
 * Static matrix state for GL drawing. Projection, camera and light values are shared by all
 * threads, while each thread keeps its own model-matrix stack whose top is the current model
 * matrix. translate, rotate and scale change that top in place, pushMatrix saves a copy, and
 * popMatrix restores it. getFinalMatrix combines them as projection × camera × model. Camera
 * position and light vectors are kept in direct float buffers ready for glUniform3fv.
 */
package xjsj.leanmeettwo.math;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;

/**
 * 矩阵状态: 当前模型矩阵(带栈)、摄像机矩阵、投影矩阵及光源
 */
public class MatrixState {
    private static float[] mProjMatrix = new float[16];
    private static float[] mVMatrix = new float[16];
    // 当前模型矩阵在栈顶; 每个绘制线程一个栈
    private static final ThreadLocal<ArrayDeque<float[]>> mStack = new ThreadLocal<ArrayDeque<float[]>>() {
        @Override
        protected ArrayDeque<float[]> initialValue() {
            ArrayDeque<float[]> stack = new ArrayDeque<>();
            // Each thread's stack starts with an identity matrix, so getMMatrix has a matrix to
            // return before any push.
            stack.push(identity());
            return stack;
        }
    };

    public static FloatBuffer cameraFB = newBuffer(0, 0, 0);
    public static FloatBuffer lightPositionFB = newBuffer(0, 0, 0);
    /** 定向光方向 */
    public static FloatBuffer lightDirectionFB = newBuffer(0, 1, 0);

    static {
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mProjMatrix, 0);
    }

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    private static FloatBuffer newBuffer(float x, float y, float z) {
        // 12 bytes hold 3 floats of 4 bytes each; native byte order is what GL reads, and
        // resetting the position makes reads start at x.
        FloatBuffer fb = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(new float[]{x, y, z});
        fb.position(0);
        return fb;
    }

    public static void setInitStack() {
        // Only the calling thread's stack is reset, which also drops any pushes that were never
        // popped.
        mStack.get().clear();
        mStack.get().push(identity());
    }

    public static void pushMatrix() {
        // The copy is pushed and becomes the new top, so changes made after the push leave the
        // saved matrix intact for popMatrix.
        mStack.get().push(getMMatrix().clone());
    }

    public static void popMatrix() {
        // The bottom matrix is never popped, so an extra pop leaves the current top in place
        // instead of emptying the stack.
        if (mStack.get().size() > 1) {
            mStack.get().pop();
        }
    }

    public static void translate(float x, float y, float z) {
        // translateM multiplies the translation onto the right of M in place, so the transform
        // applied last is the first one a vertex goes through.
        Matrix.translateM(getMMatrix(), 0, x, y, z);
    }

    public static void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(getMMatrix(), 0, angle, x, y, z);
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(getMMatrix(), 0, x, y, z);
    }

    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
                                 float upx, float upy, float upz) {
        float[] v = new float[16];
        Matrix.setLookAtM(v, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
        mVMatrix = v;
        // The eye position is stored alongside the view matrix for shaders that need it.
        cameraFB = newBuffer(cx, cy, cz);
    }

    public static void setProjectFrustum(float left, float right, float bottom, float top,
                                         float near, float far) {
        float[] p = new float[16];
        Matrix.frustumM(p, 0, left, right, bottom, top, near, far);
        mProjMatrix = p;
    }

    public static void setLightLocation(float x, float y, float z) {
        lightPositionFB = newBuffer(x, y, z);
    }

    public static void setLightDirection(float x, float y, float z) {
        lightDirectionFB = newBuffer(x, y, z);
    }

    /** 投影矩阵 * 摄像机矩阵(拷贝) */
    public static float[] getViewProjMatrix() {
        float[] result = new float[16];
        // The order P × V makes a vertex pass through the camera matrix first, then the
        // projection.
        Matrix.multiplyMM(result, 0, mProjMatrix, 0, mVMatrix, 0);
        return result;
    }

    /** 投影矩阵 * 摄像机矩阵 * 模型矩阵 */
    public static float[] getFinalMatrix() {
        float[] result = new float[16];
        // Both operands are fresh or live arrays and the result is a new array, so callers may
        // keep or change it freely.
        Matrix.multiplyMM(result, 0, getViewProjMatrix(), 0, getMMatrix(), 0);
        return result;
    }

    public static float[] getMMatrix() {
        // This returns the live top of the stack, not a copy; writing into it changes the current
        // model matrix.
        return mStack.get().peek();
    }

    /** 摄像机坐标系中的点变换到世界坐标系 */
    public static float[] fromPtoPreP(float[] p) {
        float[] inverse = new float[16];
        // Inverting the view matrix maps eye coordinates back to world coordinates; with w = 1 the
        // input is treated as a point, so (0, 0, 0) yields the camera position.
        Matrix.invertM(inverse, 0, mVMatrix, 0);
        float[] result = new float[4];
        Matrix.multiplyMV(result, 0, inverse, 0, new float[]{p[0], p[1], p[2], 1}, 0);
        return new float[]{result[0], result[1], result[2]};
    }
}
