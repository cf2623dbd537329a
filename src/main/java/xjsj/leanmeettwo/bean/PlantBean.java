package xjsj.leanmeettwo.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

import xjsj.leanmeettwo.obj.Obj;

/**
 * 植物的数据类
 */
public class PlantBean {
    /**
     * objNames, texNames, objs and textureIds always get three entries, one per growth stage,
     * index 0 to 2. objSizes and texSizes get three only from the first constructor and stay empty
     * with the second.
     */
    public ArrayList<String> objNames = new ArrayList<String>();//模型文件名
    public ArrayList<String> texNames = new ArrayList<String>();//贴图文件名
    public ArrayList<Integer> objSizes = new ArrayList<Integer>();//模型文件大小
    public ArrayList<Integer> texSizes = new ArrayList<Integer>();//贴图文件大小
    public ArrayList<Obj> objs = new ArrayList<Obj>();//模型文件用于加载入OpenGL
    public ArrayList<Integer> textureIds = new ArrayList<Integer>();//贴图文件用于加载入OpenGL

    public int index;//植物序号
    public int exp;//经验值（收获得到的）
    public String name;//植物名
    public double growTime;//生长时间
    public String iconName;//图标文件名
    /**
     * Integer, not int: the second constructor leaves it null, and unboxing null throws
     * NullPointerException.
     */
    public Integer iconLength;//图标文件大小
    public String introduction;//介绍
    public String type;//种类
    public int openExp;//开启条件——经验值
    public int openLevel;//开启条件——等级
    public int harvestId;//可收获道具Id
    public int price;//每一颗种子的价格
    public Bitmap image;//植物图像
    public int version;//版本号


    /**
     * 新建植物对象
     * @param name 植物名
     * @param type 种类
     * @param index 序号
     * @param version 版本号
     * @param iconName 图标文件名
     * @param objName1 植物生长各个阶段的模型文件名 共3个
     * @param objName2
     * @param objName3
     * @param texName1 植物生长各个阶段的贴图文件名 共3个
     * @param texName2
     * @param texName3
     * @param iconLength 图标文件大小
     * @param objSize1objSize2objSize3 植物生长各个阶段的模型文件大小 共3个
     * @param textureSize1textureSize2texSize3 植物生长各个阶段的贴图文件大小 共3个
     * @param introduction 介绍
     * @param harvestId 可收获道具Id
     * @param exp 可获得经验值
     * @param openExp 开启所需经验值
     * @param openLevel 开启所需等级
     * @param growTime 生长所需时间
     * @param price 每一颗种子的价格
     */
    public PlantBean(String name, String type, int index, int version, String iconName, String objName1, String objName2, String objName3, String texName1, String texName2, String texName3, int iconLength, int objSize1, int objSize2, int objSize3, int texSize1, int texSize2, int texSize3,
                     String introduction, int harvestId, int exp, int openExp, int openLevel, double growTime, int price) {
        this.name = name;
        this.type = type;
        this.index = index;
        this.version = version;
        this.iconName = iconName;
        // The order of the adds fixes the stage index: objName1 and texName1 are stage 0, the
        // third names are stage 2.
        objNames.add(objName1);
        objNames.add(objName2);
        objNames.add(objName3);
        texNames.add(texName1);
        texNames.add(texName2);
        texNames.add(texName3);
        this.iconLength = iconLength;
        objSizes.add(objSize1);
        objSizes.add(objSize2);
        objSizes.add(objSize3);
        texSizes.add(texSize1);
        texSizes.add(texSize2);
        texSizes.add(texSize3);
        this.introduction = introduction;
        this.harvestId = harvestId;
        this.exp = exp;
        this.openExp = openExp;
        this.openLevel = openLevel;
        this.growTime = growTime;
        this.price = price;

        // Placeholders so every stage index 0 to 2 exists before any model or texture is loaded.
        // Each textureIds entry starts at -1.
        for(int i = 0;i < 3;i++){
            objs.add(new Obj());
            textureIds.add(-1);
        }
    }

    /**
     * 新建植物对象
     * @param name 植物名
     * @param introduction 介绍
     * @param type 种类
     * @param index 序号
     * @param version 版本号
     * @param iconName 图标文件名
     * @param objName1 植物生长各个阶段的模型文件名 共3个
     * @param objName2
     * @param objName3
     * @param texName1 植物生长各个阶段的贴图文件名 共3个
     * @param texName2
     * @param texName3
     * @param harvestId 可收获道具Id
     * @param exp 可获得经验值
     * @param openExp 开启所需经验值
     * @param openLevel 开启所需等级
     * @param growTime 生长所需时间
     * @param price 每一颗种子的价格
     */
    public PlantBean(String name,String type,String introduction, int index, int version, String iconName, String objName1, String objName2, String objName3, String texName1, String texName2,String texName3,int harvestId, int exp, int openExp, int openLevel, double growTime, int price) {
        // Argument order differs from the constructor above, with introduction third and no sizes.
        // objSizes and texSizes stay empty and iconLength stays null.
        this.name = name;
        this.type = type;
        this.index = index;
        this.version = version;
        this.iconName = iconName;
        objNames.add(objName1);
        objNames.add(objName2);
        objNames.add(objName3);
        texNames.add(texName1);
        texNames.add(texName2);
        texNames.add(texName3);
        this.introduction = introduction;
        this.growTime = growTime;
        this.price = price;
        this.harvestId = harvestId;
        this.exp = exp;
        this.openExp = openExp;
        this.openLevel = openLevel;
        // Same three placeholders as the first constructor, so objs and textureIds always hold
        // three entries.
        for(int i = 0;i < 3;i++){
            objs.add(new Obj());
            textureIds.add(-1);
        }
    }

    /**
     * Shows only growTime.
     */
    public String toString(){
        return "growTime = " + this.growTime;
    }
}
