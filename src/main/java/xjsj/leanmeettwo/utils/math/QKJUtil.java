/*
 * Computes a unit tangent for one triangle from two edges and their texture-coordinate deltas,
 * returned as {x, y, z}.
 */
package xjsj.leanmeettwo.utils.math;

/**
 * 切空间(QKJ)工具: 由三角形三个顶点的位置与纹理坐标求其切向量, 供法线贴图使用
 */
public class QKJUtil {
    public static double[] calQKJ(double x0, double y0, double z0,
                                  double x1, double y1, double z1,
                                  double x2, double y2, double z2,
                                  double s0, double t0, double s1, double t1, double s2, double t2) {
        // 两条边及其纹理坐标差
        double ex1 = x1 - x0, ey1 = y1 - y0, ez1 = z1 - z0;
        double ex2 = x2 - x0, ey2 = y2 - y0, ez2 = z2 - z0;
        double ds1 = s1 - s0, dt1 = t1 - t0;
        double ds2 = s2 - s0, dt2 = t2 - t0;
        // If the texture area is zero, r becomes infinite and the result non-finite. For example,
        // edges (1,0,0) and (0,1,0) with deltas (1,0) and (0,1) give r 1 and tangent (1,0,0).
        double r = 1.0 / (ds1 * dt2 - ds2 * dt1);
        double tx = (ex1 * dt2 - ex2 * dt1) * r;
        double ty = (ey1 * dt2 - ey2 * dt1) * r;
        double tz = (ez1 * dt2 - ez2 * dt1) * r;
        double len = Math.sqrt(tx * tx + ty * ty + tz * tz);
        return new double[]{tx / len, ty / len, tz / len};
    }
}
