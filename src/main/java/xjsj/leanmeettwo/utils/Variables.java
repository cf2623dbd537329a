/*
 * Holds window width and height, both starting at zero, in one eagerly created shared instance.
 */
package xjsj.leanmeettwo.utils;

/**
 * 系统全局变量池,全局变量敏感单例类
 */
public class Variables{//单例
    int windowWidth = 0;
    int windowHeight = 0;

    //单例模式
    private static final Variables single = new Variables();
    //调用实例
    public static Variables getInstance(){
        return single;
    }
    //构造私有，防止外部创建对象
    private Variables(){ }
}
