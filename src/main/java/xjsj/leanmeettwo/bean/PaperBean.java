package xjsj.leanmeettwo.bean;

/**
 * 信纸的数据类
 */
public class PaperBean {
    public int paperIndex;//信纸的序号
    public String paperName;//信纸的名字
    public String iconName;//图标文件名
    public String imageName;//背景文件名
    public int iconLength;//图标文件大小
    public int imageLength;//背景文件大小
    public String intro;//介绍
    public int dripPrice;//水滴价格
    public int coinPrice;//金币价格
    public int version;//版本号

    /**
     * 新建PaperBean
     * @param paperIndex 信纸序号
     * @param paperName 信纸名
     * @param iconName 图标文件名
     * @param imageName 背景文件名
     * @param intro 介绍
     * @param dripPrice 水滴价格
     * @param coinPrice 金币价格
     */
    public PaperBean(int paperIndex, String paperName, String iconName, String imageName, String intro, int dripPrice, int coinPrice, int version) {
        // iconLength and imageLength stay 0 with this constructor. version, the last argument, is
        // not listed in the javadoc above.
        this.paperIndex = paperIndex;
        this.paperName = paperName;
        this.iconName = iconName;
        this.imageName = imageName;
        this.intro = intro;
        this.dripPrice = dripPrice;
        this.coinPrice = coinPrice;
        this.version = version;
    }
    /**
     * The two lengths sit between imageName and intro, icon first. All other arguments keep the
     * order of the constructor above.
     */
    public PaperBean(int paperIndex, String paperName, String iconName, String imageName, int iconLength, int imageLength, String intro, int dripPrice, int coinPrice, int version) {
        this.paperIndex = paperIndex;
        this.paperName = paperName;
        this.iconName = iconName;
        this.imageName = imageName;
        this.iconLength = iconLength;
        this.imageLength = imageLength;
        this.intro = intro;
        this.dripPrice = dripPrice;
        this.coinPrice = coinPrice;
        this.version = version;
    }
}
