/*
 * Holds a user's or friend's basic profile for display: the LeanCloud objectId, name, unread
 * message count, avatar object id, avatar file and thumbnail URLs, and the avatar Bitmap the
 * caller supplies.
 */
package xjsj.leanmeettwo.bean;

import android.graphics.Bitmap;

/**
 * 用户自己的 或 朋友 的 基本信息
 */
public class FriendBean {
    public String friendId;//LeanCloud用户的objectId
    public String friendName;//用户姓名
    public int unreadMsg;//未读消息数量

    public String imgObjId;//头像对象的ObjectId
    public String imgUrl;//头像文件地址
    public String thumbImgUrl;//头像缩略图地址
    public Bitmap image;
    public FriendBean(String friendId,String friendName,int unreadMsg,String imgObjId,String imgUrl,String thumbImgUrl,Bitmap image){
        this.friendId = friendId;
        this.friendName = friendName;
        this.unreadMsg = unreadMsg;
        this.imgObjId = imgObjId;
        this.imgUrl = imgUrl;
        this.thumbImgUrl = thumbImgUrl;
        this.image = image;
    }
}
