/*
 * Plain holder for one chat gift: item index, name, count and icon file name, all public and set
 * once by the constructor.
 */
package cn.leancloud.chatkit.bean;

/**
 * 聊天中赠送的礼物：物品id_名称_数量_图标文件名
 */
public class GiftBean {
    public int index;
    public String name;
    public int num;
    public String iconName;

    public GiftBean(int index, String name, int num, String iconName) {
        this.index = index;
        this.name = name;
        this.num = num;
        this.iconName = iconName;
    }
}
