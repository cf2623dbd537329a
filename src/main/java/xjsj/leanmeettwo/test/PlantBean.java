/*
 * A test holder that pairs a plant's name and index with its image, in public mutable fields.
 */
package xjsj.leanmeettwo.test;

import android.graphics.Bitmap;

/**
 * 测试用的植物数据类
 */
public class PlantBean {
    public String name;//植物名
    public int index;//植物序号
    public Bitmap image;//植物图像

    public PlantBean(String name, int index, Bitmap image) {
        this.name = name;
        this.index = index;
        this.image = image;
    }
}
