/*
 * Static math helpers for random values, 2D distance, random points in a circle, and touch
 * picking. For picking, a screen touch becomes a 3D ray through IntersectantUtil. The ray is then
 * tested against the current bounding box of each visible object, and the nearest hit is kept.
 */
package xjsj.leanmeettwo.utils.math;

import android.view.MotionEvent;

import java.util.List;

import xjsj.leanmeettwo.math.Vector3f;
import xjsj.leanmeettwo.obj.TouchableObject;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.IntersectantUtil;

public class MathUtils {
    public static int getRandom(){
        // Math.random() lies in [0,1), so the result ranges from 0 to 999.
        return (int)(Math.random()*1000.0);
    }

    public static double getDistance(double x1, double y1, double x2, double y2)
    {
        return Math.sqrt((x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1));
    }

    // 触摸拾取: 返回拾取射线最先击中的可见物体序号, 没有则返回-1
    public static int calculateTouchIndex(List<TouchableObject> list, MotionEvent e) {
        float[] ab = IntersectantUtil.calculateABPosition(e.getX(), e.getY(), GLConstant.SCREEN_WIDTH,
                GLConstant.SCREEN_HEIGHT, GLConstant.left, GLConstant.bottom, GLConstant.near, GLConstant.far);
        Vector3f start = new Vector3f();
        start.x = ab[0];
        start.y = ab[1];
        start.z = ab[2];
        Vector3f end = new Vector3f();
        end.x = ab[3];
        end.y = ab[4];
        end.z = ab[5];
        Vector3f dir = new Vector3f();
        dir.x = end.x - start.x;
        dir.y = end.y - start.y;
        dir.z = end.z - start.z;
        int index = -1;
        float minT = Float.POSITIVE_INFINITY;
        for (int i = 0; i < list.size(); i++) {
            TouchableObject obj = list.get(i);
            if (obj == null || !obj.visible) continue;
            // preBox经绘制时copyM()记下的模型矩阵变换后的包围盒
            float t = obj.getCurrBox().rayIntersect(start, end, dir);
            // The strict comparison means that on equal t the earlier list index wins.
            if (t < minT) {
                minT = t;
                index = i;
            }
        }
        return index;
    }

    // 半径为r的圆内, 横坐标为x处的随机纵坐标
    public static float getRandYInCircle(float x, float r) {
        // Clamping at zero handles |x| > r, so h is 0 there; for example r=5, x=3 gives h=4.
        float h = (float) Math.sqrt(Math.max(0, r * r - x * x));
        // The factor lies in [-1,1), so y falls in [-h,h).
        return (float) (h * (Math.random() * 2 - 1));
    }
}
