/*
 * Holds a surface normal vector whose equality tolerates tiny float differences, so a Set can
 * merge normals that are nearly the same. getAverage sums such a set component by component and
 * passes the sum to LoadUtil.vectorNormal.
 */
package xjsj.leanmeettwo.math;

import java.util.Set;

import xjsj.leanmeettwo.utils.model_util.LoadUtil;

public class Normal {
    float nx;
    float ny;
    float nz;
    /**
     * Tolerance per component: two normals are equal only when every component differs by less
     * than 1e-7.
     */
    public static final float DIFF = 0.0000001f;
    public Normal(float nx, float ny, float nz){
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
    }
    @Override
    public boolean equals(Object o){
        if(o instanceof Normal){
            Normal n = (Normal) o;
            if(Math.abs(nx - n.nx) < DIFF &&
                    Math.abs(ny - n.ny) < DIFF&&
                    Math.abs(nz - n.nz) < DIFF){
                return true;
            }
        }
        return false;
    }
    // constant hash so that near-equal normals always land in the same bucket
    @Override
    public int hashCode(){
        return 1;
    }
    /**
     * Example: {(1,0,0), (0,1,0)} sums to (1,1,0) before vectorNormal is applied. An empty set
     * passes (0,0,0).
     */
    public static float[] getAverage(Set<Normal> normals) {
        float [] average = new float[3];
        for (Normal n : normals) {
            average[0] += n.nx;
            average[1] += n.ny;
            average[2] += n.nz;
        }
        average = LoadUtil.vectorNormal(average);
        return average;
    }
}
