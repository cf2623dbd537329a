/*
 * Simulates falling rain with a pool of points kept in one flat float array, four floats per
 * point: x, y, horizontal speed and life. The constructor fills the pool, gives it to the
 * RainForDraw, and starts a thread that calls update every sleepSpan milliseconds while flag stays
 * true. Each update moves active points, recycles those below END_Y, activates the next group and
 * pushes the array to the drawer under a lock. A life of exactly 10 marks a point as waiting, and
 * compareTo orders systems far to near.
 */
package xjsj.leanmeettwo.system.rain_system;

import android.opengl.GLES30;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.GLConstant;

public class RainSystem implements Comparable<RainSystem> {
    public float[] startColor;
    public float[] endColor;
    private int srcBlend;
    private int dstBlend;
    private int blendFunc;
    public float maxLifeSpan;
    private float lifeSpanStep;
    private int groupCount;
    private int sleepSpan;
    private float xRange;
    private float yRange;
    private float vx;
    private float vy;
    private static final float INITIAL_X_RANGE = 16;
    private static final float INITIAL_Y_RANGE = 48;
    private static final float MAX_VEC_X = 0.08f;//粒子的最大速度X轴方向
    private static final float MAX_VEC_Y = 0.8f;//粒子的最大速度Y轴方向
    /**
     * Evaluates to -42, below the lowest starting y of -8 that initPoints can give.
     */
    private static final float END_Y = -48 + 6;//粒子的运动结束的Y坐标值
    private float positionX, positionZ;
    private float sx;//粒子x坐标的起始值
    private float sy;//64
    /**
     * Stride is ATTR_NUM_PER_POINT: x, y, vx, life; the update thread writes it and passes it to
     * updateVertexData.
     */
    private float[] points;
    private RainForDraw rainForDraw;
    public static final int ATTR_NUM_PER_POINT = 4;
    /**
     * Loop condition of the update thread; while true the thread keeps running.
     */
    private boolean flag = true;
    float halfSize;
    public static final float RADIUS = 115.200005F;
    private float yAngle = 0;

    public RainSystem(float positionX, float positionZ, RainForDraw rainForDraw, int pointCount) {
        this.startColor = new float[]{0.8f, 0.8f, 0.8f, 1.0f};
        this.endColor = new float[]{0.6f, 0.6f, 0.6f, 1.0f};
        this.srcBlend = GLES30.GL_SRC_ALPHA;
        this.dstBlend = GLES30.GL_ONE_MINUS_SRC_ALPHA;
        this.blendFunc = GLES30.GL_FUNC_ADD;
        this.maxLifeSpan = 48.0f;
        this.lifeSpanStep = 0.07f;
        this.groupCount = 1;
        this.sleepSpan = 36;
        this.sx = -5.0f;
        this.sy = 64;
        this.xRange = INITIAL_X_RANGE;
        this.yRange = INITIAL_Y_RANGE;
        this.vx = 0;
        this.vy = -0.8f;
        this.halfSize = RADIUS;
        this.positionX = positionX;
        this.positionZ = positionZ;
        this.rainForDraw = rainForDraw;
        // The points are built before initVertexData and the thread starts after it, so update
        // never sees a null array.
        this.points = this.initPoints(pointCount);
        rainForDraw.initVertexData(this.points);
        (new Thread() {
            public void run() {
                while (RainSystem.this.flag) {
                    RainSystem.this.update();
                    try {
                        Thread.sleep(RainSystem.this.sleepSpan);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop goes on as long as flag is true.
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    private float[] initPoints(int count) {
        float[] result = new float[count * ATTR_NUM_PER_POINT];
        for (int i = 0; i < count; i++) {
            // x falls in sx ± xRange, that is -5 ± 16, giving [-21, 11).
            float x = (float) (this.sx + this.xRange * ((Math.random() * 2.0D) - 1.0D));
            // initial drops are spread 24 units lower than respawned ones
            float y = (float) ((this.sy - 24) + this.yRange * ((Math.random() * 2.0D) - 1.0D));
            // Drift per tick is in [-0.04, 0.04).
            float vx = (float) (Math.random() * MAX_VEC_X - MAX_VEC_X / 2);
            int offset = i * ATTR_NUM_PER_POINT;
            result[offset + 0] = x;
            result[offset + 1] = y;
            result[offset + 2] = vx;
            // 10 is the waiting value: update neither moves nor ages these points until their
            // group is activated.
            result[offset + 3] = 10.0f;
        }

        // Only the first groupCount points start active; update wakes the rest one group per tick.
        for (int i = 0; i < this.groupCount; i++) {
            result[i * ATTR_NUM_PER_POINT + 3] = this.lifeSpanStep;
        }

        return result;
    }

    public void drawSelf(int texId) {
        // Depth testing is off and blending on only for this draw; both are restored afterwards.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(this.blendFunc);
        GLES30.glBlendFunc(this.srcBlend, this.dstBlend);
        // The height offset is fixed at 1, and yAngle turns the rain toward the camera once
        // calculateBillboardDirection has run.
        MatrixState.translate(this.positionX, 1, this.positionZ);
        MatrixState.rotate(yAngle, 0, 1, 0);
        MatrixState.pushMatrix();
        this.rainForDraw.drawSelf(texId, this.startColor, this.endColor, this.maxLifeSpan);
        MatrixState.popMatrix();
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    /**
     * Index of the next group to activate; it starts at 1 because initPoints already activated
     * group 0.
     */
    int count = 1;

    public void update() {
        int currPointCount = this.count;
        // With groupCount 1 this equals the point count; for 100 points count runs 1..99, then is
        // reset to 0, so the index used below stays inside the array.
        int maxCount = this.points.length / this.groupCount / ATTR_NUM_PER_POINT;
        if (currPointCount >= maxCount) {
            this.count = 0;
        }

        int i;
        for (i = 0; i < this.points.length / ATTR_NUM_PER_POINT; i++) {
            int offset = ATTR_NUM_PER_POINT * i;
            // Active points age by lifeSpanStep each tick; once below END_Y, initPoint respawns
            // them and sets them back to waiting.
            if (this.points[offset + 3] != 10.0F) {
                this.points[offset + 3] += this.lifeSpanStep;
                if (this.points[offset + 1] < END_Y) {
                    this.initPoint(i);
                } else {
                    this.points[offset] += this.points[offset + 2];
                    // Vertical speed is shared (vy = -0.8 per tick), while horizontal drift is per
                    // point.
                    this.points[offset + 1] += this.vy;
                }
            }
        }

        // Activates the group at index count only if its points are still waiting; points already
        // active there are left alone.
        for (i = 0; i < this.groupCount; ++i) {
            if (this.points[this.count * ATTR_NUM_PER_POINT * this.groupCount + i * ATTR_NUM_PER_POINT + 3] == 10.0F) {
                this.points[this.count * ATTR_NUM_PER_POINT * this.groupCount + i * ATTR_NUM_PER_POINT + 3] = this.lifeSpanStep;
            }
        }

        // lock is static, so uploads from every RainSystem, and from any other code synchronised
        // on it, are serialised.
        synchronized (lock) {
            this.rainForDraw.updateVertexData(this.points);
        }

        ++this.count;
    }

    /**
     * yAngle is atan(dx/dz) in degrees, plus 180 when dz > 0; for example dx=1, dz=-1 gives -45,
     * and dx=1, dz=1 gives 225. When dz is 0 the quotient is infinite and atan gives ±90.
     */
    public void calculateBillboardDirection() {
        float dx = this.positionX - GLConstant.mainCameraX;
        float dz = this.positionZ - GLConstant.mainCameraZ;
        if (dz <= 0) {
            yAngle = (float) Math.toDegrees(Math.atan(dx / dz));
        } else {
            yAngle = (float) Math.toDegrees(Math.atan(dx / dz)) + 180;
        }
    }

    /**
     * Compares squared x/z distances to the camera and returns -1 for the farther system, so a
     * sort puts far systems first, giving back-to-front order.
     */
    public int compareTo(RainSystem another) {
        float d1 = (this.positionX - GLConstant.mainCameraX) * (this.positionX - GLConstant.mainCameraX) + (this.positionZ - GLConstant.mainCameraZ) * (this.positionZ - GLConstant.mainCameraZ);
        float d2 = (another.positionX - GLConstant.mainCameraX) * (another.positionX - GLConstant.mainCameraX) + (another.positionZ - GLConstant.mainCameraZ) * (another.positionZ - GLConstant.mainCameraZ);
        float delta = d1 - d2;
        int result;
        if (delta == 0) {
            result = 0;
        } else {
            result = delta > 0 ? -1 : 1;
        }
        return result;
    }

    /**
     * Respawns point i higher than at start: y in 64 ± 48 = [16, 112), x and vx drawn as in
     * initPoints, life reset to 10 so it waits for update to activate it again.
     */
    private void initPoint(int i) {
        float x = (float) (this.sx + this.xRange * ((Math.random() * 2.0D) - 1.0D));
        float y = (float) (this.sy + this.yRange * ((Math.random() * 2.0D) - 1.0D));
        float vx = (float) (Math.random() * MAX_VEC_X - MAX_VEC_X / 2);
        this.points[i * ATTR_NUM_PER_POINT + 0] = x;
        this.points[i * ATTR_NUM_PER_POINT + 1] = y;
        this.points[i * ATTR_NUM_PER_POINT + 2] = vx;
        this.points[i * ATTR_NUM_PER_POINT + 3] = 10.0F;
    }

    public static Object lock = new Object();
}
