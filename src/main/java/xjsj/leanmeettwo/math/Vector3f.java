/*
 * Mutable three-component float vector with public fields that start at zero.
 */
package xjsj.leanmeettwo.math;

public class Vector3f {
    public float x;
    public float y;
    public float z;
}
