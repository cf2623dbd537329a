/*
 * Draws a particle system as GL point sprites. The owning system passes in its flat float array,
 * and each live particle's x, y, z and life are packed into a direct buffer of four floats per
 * particle, which drawSelf draws in one call. updateData is meant to run under the system's lock,
 * and drawSelf reads under the same lock. The constructor compiles shaders, so GL-context-thread
 * rules apply, and initVertexData must run before updateData or drawSelf.
 */
package xjsj.leanmeettwo.system;

import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import xjsj.leanmeettwo.math.MatrixState;
import xjsj.leanmeettwo.utils.ShaderUtil;

/**
 * 点精灵粒子绘制: 每个粒子取 (x, y, z, 生命值) 画成一个点, 生命值为 10 的休眠粒子不画
 */
public class ParticleForDraw {
    /** 休眠粒子的生命值 */
    public static final float DORMANT = 10;

    private final int attrNum;
    private final int zIndex;
    private final Object lock;
    private final float halfSize;
    private FloatBuffer mVertexBuffer;
    private int vCount;

    private int mProgram;
    private int maPositionHandle;
    private int muMVPMatrixHandle;
    private int muPointSizeHandle;
    private int muMaxLifeSpanHandle;
    private int muStartColorHandle;
    private int muEndColorHandle;
    private int muTextureHandle;

    /**
     * @param attrNum 粒子数组中每个粒子的浮点数个数
     * @param zIndex  z 坐标在粒子中的下标, -1 表示粒子在 z=0 平面上
     * @param lock    粒子系统更新数据时持有的锁
     */
    protected ParticleForDraw(GLSurfaceView mv, float halfSize, int attrNum, int zIndex, Object lock) {
        this.halfSize = halfSize;
        this.attrNum = attrNum;
        this.zIndex = zIndex;
        this.lock = lock;
        mProgram = ShaderUtil.createProgram(ShaderUtil.loadFromAssetsFile("particle_vertex.glsl", mv.getResources()),
                ShaderUtil.loadFromAssetsFile("particle_frag.glsl", mv.getResources()));
        maPositionHandle = GLES30.glGetAttribLocation(mProgram, "aPosition");
        muMVPMatrixHandle = GLES30.glGetUniformLocation(mProgram, "uMVPMatrix");
        muPointSizeHandle = GLES30.glGetUniformLocation(mProgram, "uPointSize");
        muMaxLifeSpanHandle = GLES30.glGetUniformLocation(mProgram, "uMaxLifeSpan");
        muStartColorHandle = GLES30.glGetUniformLocation(mProgram, "uStartColor");
        muEndColorHandle = GLES30.glGetUniformLocation(mProgram, "uEndColor");
        muTextureHandle = GLES30.glGetUniformLocation(mProgram, "sTexture");
    }

    public void initVertexData(float[] points) {
        // Capacity assumes every particle is live, at 16 bytes per particle. For example, 70
        // floats with attrNum 7 give 10 particles and 160 bytes.
        mVertexBuffer = ByteBuffer.allocateDirect(points.length / attrNum * 16).order(ByteOrder.nativeOrder()).asFloatBuffer();
        updateData(points);
    }

    /** 由粒子系统在持有 lock 时调用 */
    protected void updateData(float[] points) {
        mVertexBuffer.clear();
        int count = 0;
        // The loop steps over whole particles, so a trailing group shorter than attrNum is
        // ignored.
        for (int i = 0; i + attrNum <= points.length; i += attrNum) {
            // Index 3 is read as life for every layout, and a particle whose value equals DORMANT
            // exactly is neither packed nor counted.
            if (points[i + 3] == DORMANT) {
                continue;
            }
            // A negative zIndex places the point on the z=0 plane; otherwise z is read at that
            // offset, so the fourth float is always the life value.
            mVertexBuffer.put(points[i]).put(points[i + 1]).put(zIndex < 0 ? 0 : points[i + zIndex]).put(points[i + 3]);
            count++;
        }
        // The buffer is rewound so GL reads from the first packed particle, and vCount limits the
        // draw to the entries actually written.
        mVertexBuffer.position(0);
        vCount = count;
    }

    public void drawSelf(int texId, float[] startColor, float[] endColor, float maxLifeSpan) {
        GLES30.glUseProgram(mProgram);
        GLES30.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);
        GLES30.glUniform1f(muPointSizeHandle, halfSize);
        GLES30.glUniform1f(muMaxLifeSpanHandle, maxLifeSpan);
        GLES30.glUniform4fv(muStartColorHandle, 1, startColor, 0);
        GLES30.glUniform4fv(muEndColorHandle, 1, endColor, 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId);
        GLES30.glUniform1i(muTextureHandle, 0);
        // Pointer setup and the draw share the lock with updateData, because GL reads the client
        // buffer during glDrawArrays.
        synchronized (lock) {
            GLES30.glVertexAttribPointer(maPositionHandle, 4, GLES30.GL_FLOAT, false, 16, mVertexBuffer);
            GLES30.glEnableVertexAttribArray(maPositionHandle);
            GLES30.glDrawArrays(GLES30.GL_POINTS, 0, vCount);
        }
    }
}
