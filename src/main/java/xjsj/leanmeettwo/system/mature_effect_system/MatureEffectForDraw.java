/*
 * Feeds mature-plant particles of seven floats to the shared point renderer, reading z at offset 2
 * and sharing the system's lock.
 */
package xjsj.leanmeettwo.system.mature_effect_system;

import android.opengl.GLSurfaceView;

import xjsj.leanmeettwo.system.ParticleForDraw;

/**
 * 植物成熟粒子绘制: 每粒子 (x, y, z, 生命值, vx, vy, vz)
 */
public class MatureEffectForDraw extends ParticleForDraw {
    public MatureEffectForDraw(GLSurfaceView mv, float halfSize) {
        super(mv, halfSize, MatureEffectSystem.ATTR_NUM_PER_POINT, 2, MatureEffectSystem.lock);
    }

    public void updateVertexData(float[] points) {
        updateData(points);
    }
}
