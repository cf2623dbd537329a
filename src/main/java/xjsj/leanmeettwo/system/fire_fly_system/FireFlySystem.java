/*
 * Simulates and draws a cloud of firefly point sprites placed at a fixed XZ position. The
 * constructor seeds a flat float array with six values per particle, hands it to FireFlyForDraw
 * and starts a background thread. That thread calls update every sleepSpan milliseconds to move
 * each particle, turn it back once it passes RANGE_RADIUS, step its brightness up and down between
 * 0 and FADE_RANGE, and push the array to fpfd under the shared static lock. drawSelf renders with
 * alpha blending. compareTo orders instances farthest-first from the camera for back-to-front
 * drawing, and calculateBillboardDirection computes the Y angle that faces the camera.
 */
package xjsj.leanmeettwo.system.fire_fly_system;

import android.opengl.GLES30;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.GLConstant;

public class FireFlySystem implements Comparable<FireFlySystem> {

    public static final float RANGE_RADIUS = 80.0f;//范围
    public static final float RADIUS = 192.0f;//剪裁距离
    public static final float MAX_VEC = 0.2f;//飞舞最大速度
    /**
     * Per-particle layout: 0 x, 1 y, 2 x velocity, 3 fade value, 4 y velocity, 5 fade step.
     */
    public static final int ATTR_NUM_PER_POINT = 6;//每个点的属性数
    /**
     * One static lock for every instance, so the vertex uploads from all update threads go through
     * the same monitor.
     */
    public static final Object lock = new Object();
    public static final float FADE_RANGE = 6.0f;//消失、出现范围
    public static final float FADE_RATE = 0.1f;//渐隐、渐现速度
    float yAngle = 0;//Y轴角度
    float positionX;
    float positionZ;

    //实例中心参数
    public float sx;//中心初始位置
    public float sy;
    public float[] startColor;//起始粒子颗粒颜色
    public float[] endColor;//结束位置粒子颗粒颜色
    public int srcBlend;//源融合因子
    public int dstBlend;//目标融合因子
    public int blendFunc;
    public float maxLifeSpan;
    public float xRange;
    public float yRange;

    public int groupCount;
    public int sleepSpan;
    public float vx;
    public float vy;

    public float[] points;
    FireFlyForDraw fpfd;
    float halfSize;//点精灵大小
    boolean flag = true;


    public FireFlySystem(float positionX, float positionZ, FireFlyForDraw fpfd, int count) {
        this.positionX = positionX;
        this.positionZ = positionZ;
        this.startColor = new float[]{0.6f, 0.8f, 0.6f, 1.0f};
        this.endColor = new float[]{0.4f, 0.6f, 0.4f, 1.0f};
        this.srcBlend = GLES30.GL_SRC_ALPHA;
        this.dstBlend = GLES30.GL_ONE_MINUS_SRC_ALPHA;
        this.blendFunc = GLES30.GL_FUNC_ADD;
        // maxLifeSpan equals FADE_RANGE, the top of the fade value's 0 to 6 range, and is passed
        // to the drawer together with the colours.
        this.maxLifeSpan = FADE_RANGE;
        this.groupCount = 1;
        // At 30 ms per tick and a fade step of 0.1, a particle goes from 0 to 6 in 60 ticks, about
        // 1.8 seconds.
        this.sleepSpan = 30;
        this.sx = 0f;
        this.sy = 0f;
        this.xRange = INITIAL_X_RANGE;
        this.yRange = INITIAL_Y_RANGE;
        this.vx = 0f;
        this.vy = 0.04f;
        this.halfSize = RADIUS;
        this.fpfd = fpfd;
        // The array is built and uploaded before the thread starts, so update never runs on an
        // unset points array.
        this.points = initPoints(count);
        fpfd.initVertexData(points);
        new Thread() {
            @Override
            public void run() {
                // Loops for as long as flag is true, with one update followed by a sleep of
                // sleepSpan milliseconds.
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
     * Static constants are set when the class loads, so the constructor already reads 12 here even
     * though they are declared below it.
     */
    public static final float INITIAL_X_RANGE = 12.0f;
    public static final float INITIAL_Y_RANGE = 12.0f;

    public float[] initPoints(int count) {
        float[] points = new float[count * ATTR_NUM_PER_POINT];
        for (int i = 0; i < count; i++) {//计算每个粒子的位置、渐现渐隐随机值、飞舞速度随机值
            // With sx 0 and xRange 12: Math.random()*12 - 6 lies in [-6, 6), and multiplying by 12
            // spreads x over [-72, 72); y is spread the same way.
            points[i * ATTR_NUM_PER_POINT] = (float) (sx + xRange * (Math.random() * 2 * INITIAL_X_RANGE / 2 - INITIAL_X_RANGE / 2));
            points[i * ATTR_NUM_PER_POINT + 1] = (float) (sy + yRange * (Math.random() * 2 * INITIAL_Y_RANGE / 2 - INITIAL_Y_RANGE / 2));
            // Velocity components lie in [-0.1, 0.1), half of MAX_VEC either way.
            points[i * ATTR_NUM_PER_POINT + 2] = (float) (Math.random() * MAX_VEC - MAX_VEC / 2f);
            // A random starting fade value in [0, 6) keeps the particles from brightening and
            // dimming in step.
            points[i * ATTR_NUM_PER_POINT + 3] = (float) (Math.random() * 6f);
            points[i * ATTR_NUM_PER_POINT + 4] = (float) (Math.random() * MAX_VEC - MAX_VEC / 2f);
            // Even-indexed particles start by brightening and odd ones by dimming.
            if (i % 2 == 0) {
                points[i * ATTR_NUM_PER_POINT + 5] = FADE_RATE;
            } else {
                points[i * ATTR_NUM_PER_POINT + 5] = -FADE_RATE;
            }
        }
        return points;
    }

    //绘制方法
    public void drawSelf(int textureId) {
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);//关闭深度测试
        GLES30.glEnable(GLES30.GL_BLEND);//启用混合
        GLES30.glBlendEquation(blendFunc);//指定混合方程式
        GLES30.glBlendFunc(srcBlend, dstBlend);//指定混合因子
        // The translation is applied before pushMatrix, so it is not undone by the popMatrix
        // below.
        MatrixState.translate(positionX, 1, positionZ);//沿Y轴移动一个单位
        MatrixState.pushMatrix();
        fpfd.drawSelf(textureId, startColor, endColor, maxLifeSpan);
        MatrixState.popMatrix();
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_BLEND);
    }


    //修改粒子位移方法
    public void update() {
        for (int i = 0; i < points.length / ATTR_NUM_PER_POINT; i++) {
            // Distance is taken from the local origin in x and y; past 80, both velocity parts are
            // negated so the particle heads back inward.
            if (Math.sqrt(points[i * ATTR_NUM_PER_POINT] * points[i * ATTR_NUM_PER_POINT] + points[i * ATTR_NUM_PER_POINT + 1] * points[i * ATTR_NUM_PER_POINT + 1]) > RANGE_RADIUS) {
                points[i * ATTR_NUM_PER_POINT + 2] = -points[i * ATTR_NUM_PER_POINT + 2];
                points[i * ATTR_NUM_PER_POINT + 4] = -points[i * ATTR_NUM_PER_POINT + 4];
            }
            points[i * ATTR_NUM_PER_POINT] += points[i * ATTR_NUM_PER_POINT + 2];
            points[i * ATTR_NUM_PER_POINT + 1] += points[i * ATTR_NUM_PER_POINT + 4];
            points[i * ATTR_NUM_PER_POINT + 3] += points[i * ATTR_NUM_PER_POINT + 5];
            // Clamping and reversing at both ends make the fade value rise and fall between 0 and
            // FADE_RANGE in a triangle wave.
            if (points[i * ATTR_NUM_PER_POINT + 3] > FADE_RANGE) {
                points[i * ATTR_NUM_PER_POINT + 3] = FADE_RANGE;
                points[i * ATTR_NUM_PER_POINT + 5] = -FADE_RATE;
            } else if (points[i * ATTR_NUM_PER_POINT + 3] < 0) {
                points[i * ATTR_NUM_PER_POINT + 3] = 0;
                points[i * ATTR_NUM_PER_POINT + 5] = FADE_RATE;
            }
        }
        synchronized (lock) {
            fpfd.updateVertexData(points);
        }
    }

    //计算朝向相机的Y轴旋转角
    public void calculateBillboardDirection() {
        float x = positionX - GLConstant.mainCameraX;
        float z = positionZ - GLConstant.mainCameraZ;
        // atan covers only a half-turn, so 180 is added when the camera lies on the other side in
        // z; for example x=0, z=-5 gives 0° and x=0, z=5 gives 180°, while z=0 with x=3 gives
        // atan(+∞), which is 90°.
        if (z <= 0) {
            yAngle = (float) Math.toDegrees(Math.atan(x / z));
        } else {
            yAngle = (float) Math.toDegrees(Math.atan(x / z)) + 180;
        }
    }

    @Override
    public int compareTo(FireFlySystem another) {
        float thisX = positionX - GLConstant.mainCameraX;
        float thisZ = positionZ - GLConstant.mainCameraZ;

        float anotherX = another.positionX - GLConstant.mainCameraX;
        float anotherZ = another.positionZ - GLConstant.mainCameraZ;

        // Compares squared XZ distances to the camera, so no square root is needed.
        float disDiffer = (thisX * thisX + thisZ * thisZ) - (anotherX * anotherX + anotherZ * anotherZ);
        if (disDiffer == 0) {
            return 0;
        } else if (disDiffer > 0) {
            // A farther instance ranks as smaller; for example squared distances 25 and 9 give 16,
            // so this one sorts first, which gives back-to-front order for blending.
            return -1;
        } else {
            return 1;
        }

    }
}
