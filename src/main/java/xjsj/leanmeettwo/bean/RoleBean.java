/*
 * Holds a story character's id and name together with image paths for its normal, happy and sad
 * expressions.
 */
package xjsj.leanmeettwo.bean;

/**
 * 角色数据
 */
public class RoleBean {
    public int id;//角色id
    public String name;//角色名
    public String normalImgPath;//正常表情图片路径
    public String happyImgPath;//开心表情图片路径
    public String sadImgPath;//失望表情图片路径

    public RoleBean(int id,String name,String normalImgPath,String happyImgPath,String sadImgPath){
        this.id = id;
        this.name = name;
        this.normalImgPath = normalImgPath;
        this.happyImgPath = happyImgPath;
        this.sadImgPath = sadImgPath;
    }

}
