/*
 * Simulates a field of falling snow around one ground position and draws it as a billboard. The
 * points array holds seven floats per flake. A thread started by the constructor calls update
 * every sleepSpan milliseconds; update moves active flakes, respawns those below END_Y and wakes
 * one dormant group per tick. It then copies the array into the SnowForDraw renderer under the
 * static lock. drawSelf sets alpha blending, places and turns the system by yAngle from
 * calculateBillboardDirection, and lets the renderer draw. compareTo orders systems from farthest
 * to nearest the main camera.
 */
package xjsj.leanmeettwo.system.snow_system;

import android.opengl.GLES30;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.GLConstant;

public class SnowSystem implements Comparable<SnowSystem> {

    /**
     * Passed to the renderer together with the two colours on each draw.
     */
    public float maxLifeSpan;
    //The first value is X,the second is Y,the third is Z,the forth is lifeSpan(0<->10),the last three value is moving direction.
    public static final int ATTR_NUM_PER_POINT = 7;//The attr number per point.(lifeSpan included.)

    public float[] startColor;
    public float[] endColor;
    private int srcBlend;
    private int dstBlend;
    private int blendFunc;
    //Used to check the cycle number.
    int count = 1;
    /**
     * Added to an active flake's fourth value each tick; also the value that wakes a dormant
     * flake.
     */
    private float lifeSpanStep;
    /**
     * Flakes woken per tick; update's wake cycle has pointCount / groupCount steps.
     */
    private int groupCount;
    private int sleepSpan;

    //不同雪花类型的自定义参数
    private float sx;
    /**
     * Spawn height; with END_Y at -42, flakes from initPoints start anywhere in (-42, 96].
     */
    private float sy;
    private float sz;
    private float xRange;
    private float yRange;
    private float zRange;
    private float vx;
    private float vy;

    float positionX;
    float positionZ;
    private float[] points;
    private SnowForDraw fpfd;
    /**
     * Static, so every SnowSystem shares one monitor when handing vertex data to its renderer.
     */
    public static Object lock = new Object();

    /**
     * Horizontal speeds are drawn from [-0.01, 0.01), half this maximum each way.
     */
    private static final float MAX_VEC_X = 0.02f;

    /**
     * Negative so flakes fall: vertical speed is rand × -0.07 - 0.01, in (-0.08, -0.01].
     */
    private static final float MAX_VEC_Y = -0.07f;

    private static final float MAX_VEC_Z = 0.02f;

    private static final float END_Y = -42f;//结束高度及初始范围
    private static final float INITIAL_X_RANGE = 64f;
    private static final float INITIAL_Y_RANGE = 48f;
    private static final float INITIAL_Z_RANGE = 100f;

    public static final float RADIUS = 115.200005f;


    private float yAngle = 0;
    private float halfSize;

    /**
     * Keeps the update thread looping.
     */
    private boolean flag = true;


    public SnowSystem(float positionX, float positionZ, SnowForDraw fpfd, int pointCount) {
        this.positionX = positionX;
        this.positionZ = positionZ;

        this.startColor = new float[]{0.9f, 0.9f, 0.9f, 1.0f};
        this.endColor = new float[]{0.6f, 0.6f, 0.6f, 1.0f};
        this.srcBlend = GLES30.GL_SRC_ALPHA;
        this.dstBlend = GLES30.GL_ONE_MINUS_SRC_ALPHA;
        this.blendFunc = GLES30.GL_FUNC_ADD;
        this.maxLifeSpan = 48f;
        this.lifeSpanStep = 0.07f;
        this.groupCount = 1;
        this.sleepSpan = 36;
        // The spawn box is centred on (-5, 96, 0); x spans -5 ± 64, so [-69, 59].
        this.sx = 0 - 5;
        this.sy = 96f;
        this.sz = 0;
        this.xRange = INITIAL_X_RANGE;
        this.yRange = INITIAL_Y_RANGE;
        this.zRange = INITIAL_Z_RANGE;
        this.vx = 0;
        this.vy = 0.07f;
        this.halfSize = RADIUS;


        //随机生成雪花位置Vec
        this.fpfd = fpfd;
        this.points = initPoints(pointCount);
        // The renderer gets the initial array before the thread starts writing it.
        fpfd.initVertexData(points);

        //开启线程更新
        new Thread() {
            public void run() {
                // One tick per pass: update, then sleep 36 ms; an interrupt is printed and the
                // loop continues.
                while (flag) {
                    update();
                    try {
                        Thread.sleep(sleepSpan);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * pointCount 雪花数
     * 1. *7 是七个属性值，其中一个是增长的life
     * 2. 第四个值是lifeSpan，即声明周期
     * 3. 后三个值是速度
     */
    private float[] initPoints(int pointCount) {
        // A value of 10 in slot 3 marks a flake dormant, so all start asleep except the first
        // groupCount flakes, whose life is set to lifeSpanStep.
        float[] pot = new float[pointCount * ATTR_NUM_PER_POINT];
        for (int i = 0; i < pointCount; i++) {
            float initialX = (float) (sx + xRange * (Math.random() * 2 - 1));
            float initialY = (float) (sy - (sy - END_Y) * (Math.random()));
            float initialZ = (float) (sz + zRange * (Math.random() * 2 - 1));

            float initialVX = (float) (Math.random() * MAX_VEC_X - MAX_VEC_X / 2);
            float initialVY = (float) (Math.random() * MAX_VEC_Y - 0.01);
            float initialVZ = (float) (Math.random() * MAX_VEC_Z - MAX_VEC_Z / 2);

            pot[i * ATTR_NUM_PER_POINT] = initialX;
            pot[i * ATTR_NUM_PER_POINT + 1] = initialY;
            pot[i * ATTR_NUM_PER_POINT + 2] = initialZ;

            pot[i * ATTR_NUM_PER_POINT + 3] = 10;
            pot[i * ATTR_NUM_PER_POINT + 4] = initialVX;
            pot[i * ATTR_NUM_PER_POINT + 5] = initialVY;
            pot[i * ATTR_NUM_PER_POINT + 6] = initialVZ;
        }
        for (int i = 0; i < groupCount; i++) {
            pot[i * ATTR_NUM_PER_POINT + 3] = lifeSpanStep;
        }
        return pot;
    }

    /**
     * Depth test is off so overlapping translucent flakes all show; at the end depth is turned
     * back on and blending off.
     */
    public void drawSelf(int texId) {//此方法由每帧的绘制方法中调用

        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(blendFunc);//指定如何结合源和目标颜色的方程
        GLES30.glBlendFunc(srcBlend, dstBlend);//源因子，目标因子

        MatrixState.translate(positionX, 1, positionZ);
        MatrixState.rotate(yAngle, 0, 1f, 0);//公告板旋转
        MatrixState.pushMatrix();
        fpfd.drawSelf(texId, startColor, endColor, maxLifeSpan);
        MatrixState.popMatrix();

        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    public void update() {//线程里调用
        // count picks the group to wake; it wraps to 0 at the group count, e.g. 500 flakes with
        // groupCount 1 cycle through indexes 0 to 499.
        if (count >= points.length / groupCount / ATTR_NUM_PER_POINT) {
            count = 0;
        }

        for (int i = 0; i < points.length / ATTR_NUM_PER_POINT; i++) {
            // Dormant flakes neither age nor move.
            if (points[i * ATTR_NUM_PER_POINT + 3] == 10)//表示这一点不会再移动或消失了
                continue;
            points[i * ATTR_NUM_PER_POINT + 3] += lifeSpanStep;//存放的是第i个点的生命周期
            // Below END_Y the flake is re-seeded at the top and stays dormant until its index is
            // woken again.
            if (points[i * ATTR_NUM_PER_POINT + 1] < END_Y) {


                initPoint(i);

                continue;//注意这一点，它导致这一点无法走出判定成了死点
            }
            // Position advances by its stored velocity once per tick, at most about 27 times a
            // second with the 36 ms sleep.
            points[i * ATTR_NUM_PER_POINT] += points[i * ATTR_NUM_PER_POINT + 4];//改变point的位置
            points[i * ATTR_NUM_PER_POINT + 1] += points[i * ATTR_NUM_PER_POINT + 5];
            points[i * ATTR_NUM_PER_POINT + 2] += points[i * ATTR_NUM_PER_POINT + 6];
        }

        for (int i = 0; i < groupCount; i++) {
            // Wakes flake count × groupCount + i if dormant; e.g. groupCount 1 and count 3 test
            // slot 3×7+3 = 24. Active flakes are left as they are.
            if (points[i * ATTR_NUM_PER_POINT + 3 + count * groupCount * ATTR_NUM_PER_POINT] == 10) {//判断第一个组的第一个点，若为10，则更新为步进值
                points[i * ATTR_NUM_PER_POINT + 3 + count * groupCount * ATTR_NUM_PER_POINT] = lifeSpanStep;
            }
        }
        //更新渲染器中的粒子状态
        synchronized (lock) {//防止绘制线程中使用了一半就被这个线程给改了
            // Held under the shared lock, so the copy is not made while another holder of that
            // lock is using it.
            fpfd.updateVertexData(points);//向粒子渲染器中更新设置粒子的位置，关键
        }

        count++;
    }

    //根据给定的告诉方向计算出绕Y轴旋转的角度
    public void calculateBillboardDirection() {
        // Vector from camera to system. Example: tx 10 and tz 10 give 45 + 180 = 225 degrees; tz ≤
        // 0 uses atan alone, and tz 0 with nonzero tx divides to infinity, giving ±90.
        float tx = positionX - GLConstant.mainCameraX;//目标点坐标与摄像机位置相减
        float tz = positionZ - GLConstant.mainCameraZ;
        if (tz <= 0) {
            yAngle = (float) Math.toDegrees(Math.atan(tx / tz));
        } else {
            yAngle = (float) Math.toDegrees(Math.atan(tx / tz)) + 180;
        }
    }

    @Override
    public int compareTo(SnowSystem another) {

        // Compares squared distances to the camera, so no square root is needed.
        float TAx = this.positionX - GLConstant.mainCameraX;
        float TAz = this.positionZ - GLConstant.mainCameraZ;
        float TBx = another.positionX - GLConstant.mainCameraX;
        float TBz = another.positionZ - GLConstant.mainCameraZ;
        float Ax2 = TAx * TAx;
        float Az2 = TAz * TAz;
        float Bx2 = TBx * TBx;
        float Bz2 = TBz * TBz;

        float length = Ax2 + Az2 - (Bx2 + Bz2);
        if (length == 0) {//如果相等返回0
            return 0;
        }
        // The farther system sorts first: squared distances 25 and 9 give 16 > 0, so -1.
        return length > 0 ? -1 : 1;
    }

    /**
     * Respawns one flake: random x and z as in initPoints, but y fixed at sy (96) and life 10,
     * dormant until update wakes its index.
     */
    private void initPoint(int index) {
        float initialX = (float) (sx + xRange * (Math.random() * 2 - 1));
        float initialY = sy;
        float initialZ = (float) (sz + zRange * (Math.random() * 2 - 1));
        float initialVX = (float) (Math.random() * MAX_VEC_X - MAX_VEC_X / 2);
        float initialVY = (float) (Math.random() * MAX_VEC_Y - 0.01);
        float initialVZ = (float) (Math.random() * MAX_VEC_Z - MAX_VEC_Z / 2);

        points[index * ATTR_NUM_PER_POINT] = initialX;
        points[index * ATTR_NUM_PER_POINT + 1] = initialY;
        points[index * ATTR_NUM_PER_POINT + 2] = initialZ;

        points[index * ATTR_NUM_PER_POINT + 3] = 10;
        points[index * ATTR_NUM_PER_POINT + 4] = initialVX;
        points[index * ATTR_NUM_PER_POINT + 5] = initialVY;
        points[index * ATTR_NUM_PER_POINT + 6] = initialVZ;
    }


}
