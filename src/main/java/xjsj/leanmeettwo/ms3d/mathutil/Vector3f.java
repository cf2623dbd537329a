/*
 * Immutable three-component float vector whose values are fixed by the constructor and read
 * through getters.
 */
package xjsj.leanmeettwo.ms3d.mathutil;

public class Vector3f {
    private float x;
    private float y;
    private float z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
