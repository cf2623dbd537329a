package xjsj.leanmeettwo.system.fire_fly_system;

import android.opengl.GLSurfaceView;

import xjsj.leanmeettwo.system.ParticleForDraw;

/**
 * 萤火虫粒子绘制: 每粒子 (x, y, vx, 透明度, vy, 渐变速度), 在 z=0 平面
 */
public class FireFlyForDraw extends ParticleForDraw {
    public FireFlyForDraw(GLSurfaceView mv, float halfSize) {
        super(mv, halfSize, FireFlySystem.ATTR_NUM_PER_POINT, -1, FireFlySystem.lock);
    }

    public void updateVertexData(float[] points) {
        updateData(points);
    }
}
