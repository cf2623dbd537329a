package xjsj.leanmeettwo.bean;

/**
 * 背景的数据类
 */
public class PersonBgBean {
    public int bgIndex;//背景的序号
    public String bgName;//背景名
    public String imageName;//背景文件名
    public int imageLength;//背景文件大小
    public String intro;//介绍
    public int dripPrice;//水滴价格
    public int coinPrice;//金币价格
    public int version;//版本号

    /**
     * 新建PersonBgBean
     * @param bgIndex 背景序号
     * @param bgName 背景名
     * @param imageName 背景文件名
     * @param intro 介绍
     * @param dripPrice 水滴价格
     * @param coinPrice 金币价格
     */
    public PersonBgBean(int bgIndex, String bgName, String imageName, String intro, int dripPrice, int coinPrice, int version) {
        // imageLength stays 0 with this constructor. version, the last argument, is missing from
        // the javadoc above.
        this.bgIndex = bgIndex;
        this.bgName = bgName;
        this.imageName = imageName;
        this.intro = intro;
        this.dripPrice = dripPrice;
        this.coinPrice = coinPrice;
        this.version = version;
    }
    /**
     * imageLength comes right after imageName. The rest keep the order of the constructor above.
     */
    public PersonBgBean(int bgIndex, String bgName, String imageName, int imageLength, String intro, int dripPrice, int coinPrice, int version) {
        this.bgIndex = bgIndex;
        this.bgName = bgName;
        this.imageName = imageName;
        this.imageLength = imageLength;
        this.intro = intro;
        this.dripPrice = dripPrice;
        this.coinPrice = coinPrice;
        this.version = version;
    }
}
