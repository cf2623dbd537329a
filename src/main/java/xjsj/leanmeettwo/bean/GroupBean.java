/*
 * Holds what the message list shows for a group chat: its name, an avatar resource id, and the id
 * of the conversation it belongs to.
 */
package xjsj.leanmeettwo.bean;

/**
 * 展示在消息列表里的 Group 信息
 */
public class GroupBean {
    public String groupName;//名字
    public int imageResId;//头像资源Id
    public String conversationId;//群对应的对话Id

    public GroupBean(String name,int imageResId,String conversationId){
        groupName = name;
        this.imageResId = imageResId;
        this.conversationId = conversationId;
    }
}
