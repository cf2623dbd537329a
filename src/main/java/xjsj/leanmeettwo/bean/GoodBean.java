/*
 * Describes an in-game item with name, index, count, intro, coin and drip prices, icon file name
 * and size, and version. The constructors fill different subsets of fields and leave the rest at
 * Java defaults (0 or null). copy rebuilds a bean through the eight-argument constructor and then
 * sets num, which that constructor does not take.
 */
package xjsj.leanmeettwo.bean;

/**
 * 道具的数据类
 */
public class GoodBean {
	public String name;
	public int index;
	public int num;//数量
	public String intro;//介绍
	public int coinPrice;//价格
	public int dripPrice;//水滴价格
    public String iconName;//图标文件名
    public int iconLength;//图标文件大小
    public int version;//版本号

	public GoodBean(String name, int index, String intro, int num, int dripPrice, int coinPrice, String iconName) {
		this.name = name;
		this.index = index;
		this.intro = intro;
		this.num = num;
		this.dripPrice = dripPrice;
		this.coinPrice = coinPrice;
        this.iconName = iconName;
	}

    /**
     * Argument order differs from the seven-argument form above: dripPrice comes before num here,
     * and coinPrice is fixed at 0.
     */
    public GoodBean(String name, int index, String intro, int dripPrice, int num, String iconName){
        this.name = name;
        this.index = index;
        this.intro = intro;
        this.num = num;
        this.dripPrice = dripPrice;
        this.coinPrice = 0;
        this.iconName = iconName;
    }

    public GoodBean(String name, int index, String intro, int dripPrice, int coinPrice, String iconName, int version){
        this.name = name;
        this.index = index;
        this.intro = intro;
        this.dripPrice = dripPrice;
        this.coinPrice = coinPrice;
        this.iconName = iconName;
        this.version = version;
    }
    public GoodBean(String name, int index, String intro, int dripPrice, int coinPrice, String iconName,int length, int version){
        this.name = name;
        this.index = index;
        this.intro = intro;
        this.dripPrice = dripPrice;
        this.coinPrice = coinPrice;
        this.iconLength = length;
        this.iconName = iconName;
        this.version = version;
    }

    public GoodBean(String name, String createTime, int index, String intro, int num){
        this.name = name;
        this.index = index;
        this.intro = intro;
        this.num = num;
    }

    public String toString(){
		// Joins fields with underscores, e.g. name "Seed", icon "s.png", price 5, index 2, intro
		// "x", num 3 gives Seed_s.png_5_2_x_3; dripPrice, iconLength and version are not included.
		return name + "_" + iconName +"_" + coinPrice + "_" + index + "_" +intro + "_" + num;
	}
	public void setCoinPrice(int coinPrice) {
		this.coinPrice = coinPrice;
	}
	public int getCoinPrice() {
		return coinPrice;
	}
    public String getIconName(){
        return iconName;
    }
    public void setIconName(String name){
        iconName = name;
    }
	public String getName() {
		return name;
	}
	public int getIndex() {
		return index;
	}
	public int getNum() {
		return num;
	}
	public String getIntro() {
		return intro;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public GoodBean copy(){
		// The constructor covers every field but num, which is set on the next line; the result is
		// a separate object, so changing its num leaves this one unchanged.
		GoodBean goodBean = new GoodBean(name,index,intro,dripPrice,coinPrice,iconName,iconLength,version);
		goodBean.num = num;
		return goodBean;
	}
}
