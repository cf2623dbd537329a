package xjsj.leanmeettwo.math;

public class MathUtils {
    public static int getRandom(){
        return (int)(Math.random()*1000.0);
    }

    public static double getDistance(double x1, double y1, double x2, double y2)
    {
        return Math.sqrt((x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1));
    }
}
