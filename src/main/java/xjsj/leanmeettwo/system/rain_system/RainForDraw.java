package xjsj.leanmeettwo.system.rain_system;

import android.opengl.GLSurfaceView;

import xjsj.leanmeettwo.system.ParticleForDraw;

/**
 * 雨滴粒子绘制: 每粒子 (x, y, vx, 生命值), 在 z=0 平面
 */
public class RainForDraw extends ParticleForDraw {
    public RainForDraw(GLSurfaceView mv, float halfSize) {
        super(mv, halfSize, RainSystem.ATTR_NUM_PER_POINT, -1, RainSystem.lock);
    }

    public void updateVertexData(float[] points) {
        updateData(points);
    }
}
