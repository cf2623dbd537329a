/*
 * Holds a model-space bounding box and the model matrix captured at draw time, so touch picking
 * can test the box in world space. copyM must run while the object is drawn; until then getCurrBox
 * returns an empty box.
 */
package xjsj.leanmeettwo.obj;

import android.opengl.Matrix;

import xjsj.leanmeettwo.math.MatrixState;

/**
 * 可被触控拾取的物体: 模型空间包围盒 preBox, 绘制时记下的模型矩阵 m
 */
public abstract class TouchableObject {
    /** 模型空间中的包围盒 */
    public OBB preBox;
    /** 最近一次绘制时的模型矩阵, 未绘制过为 null */
    public float[] m;
    /** 是否可被拾取 */
    public boolean visible = true;

    /** 绘制时调用: 拷贝当前模型矩阵 */
    public void copyM() {
        m = MatrixState.getMMatrix().clone();
    }

    /** 世界空间中的包围盒(preBox 的 8 个角经 m 变换); 未绘制过时为空盒, 不会被射线击中 */
    public OBB getCurrBox() {
        float[] mm = m;
        // A box whose min.x is greater than its max.x counts as unset; together with a missing box
        // or matrix, it yields an OBB built from zero corners.
        if (preBox == null || mm == null || preBox.min.x > preBox.max.x) {
            return new OBB(new float[0]);
        }
        float[] corners = new float[24];
        float[] in = new float[4];
        float[] out = new float[4];
        // Bits 0, 1 and 2 of i choose min or max for x, y and z, so i=0 is (min,min,min), i=5 is
        // (max,min,max) and i=7 is (max,max,max); w=1 lets the matrix translation apply.
        for (int i = 0; i < 8; i++) {
            in[0] = (i & 1) == 0 ? preBox.min.x : preBox.max.x;
            in[1] = (i & 2) == 0 ? preBox.min.y : preBox.max.y;
            in[2] = (i & 4) == 0 ? preBox.min.z : preBox.max.z;
            in[3] = 1;
            Matrix.multiplyMV(out, 0, mm, 0, in, 0);
            corners[i * 3] = out[0];
            corners[i * 3 + 1] = out[1];
            corners[i * 3 + 2] = out[2];
        }
        return new OBB(corners);
    }
}
