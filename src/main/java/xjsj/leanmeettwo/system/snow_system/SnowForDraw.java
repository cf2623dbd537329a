package xjsj.leanmeettwo.system.snow_system;

import android.opengl.GLSurfaceView;

import xjsj.leanmeettwo.system.ParticleForDraw;

/**
 * 雪花粒子绘制: 每粒子 (x, y, z, 生命值, vx, vy, vz)
 */
public class SnowForDraw extends ParticleForDraw {
    public SnowForDraw(GLSurfaceView mv, float halfSize) {
        super(mv, halfSize, SnowSystem.ATTR_NUM_PER_POINT, 2, SnowSystem.lock);
    }

    public void updateVertexData(float[] points) {
        updateData(points);
    }
}
