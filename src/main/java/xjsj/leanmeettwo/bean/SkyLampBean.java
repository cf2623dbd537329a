/*
 * Describes a sky lamp style: name, intro, drip and coin prices, index, version, and the icon,
 * model and texture file names, with file sizes set only by the twelve-argument constructor.
 */
package xjsj.leanmeettwo.bean;

/**
 * 孔明灯的数据
 */
public class SkyLampBean {
    public String name;//灯的名字
    public String iconName;//图标文件
    public String objName;//模型文件
    public String texName;//贴图文件
    public int iconLength;//图标文件大小
    public int objLength;//模型文件大小
    public int texLength;//贴图文件大小
    public String intro;//介绍
    public int dripPrice;//水滴价格
    public int coinPrice;//金币价格
    public int lampIndex;//灯的序号
    public int version;//版本号

    /**
     * File sizes stay 0 with this constructor.
     */
    public SkyLampBean(int index, String name, String iconName, String objName, String texName, String intro, int dripPrice, int coinPrice, int version) {
        this.lampIndex = index;
        this.name = name;
        this.iconName = iconName;
        this.objName = objName;
        this.texName = texName;
        this.intro = intro;
        this.dripPrice = dripPrice;
        this.coinPrice = coinPrice;
        this.version = version;
    }

    /**
     * Sizes are passed as icon, model, texture, matching the order of the file-name arguments.
     */
    public SkyLampBean(int index, String name, String iconName, String objName, String texName, int iconLength, int objLength, int texLength, String intro, int dripPrice, int coinPrice, int version) {
        this.lampIndex = index;
        this.name = name;
        this.iconName = iconName;
        this.objName = objName;
        this.texName = texName;
        this.iconLength = iconLength;
        this.objLength = objLength;
        this.texLength = texLength;
        this.intro = intro;
        this.dripPrice = dripPrice;
        this.coinPrice = coinPrice;
        this.version = version;
    }
}
