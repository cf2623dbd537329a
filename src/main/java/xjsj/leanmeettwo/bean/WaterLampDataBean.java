/*
 * Carries one water lamp's text, date, owner, likes and style indexes between LeanCloud and
 * Android components. It is built either from a cloud AVObject or from a Parcel, and is written
 * back out as an AVObject by dataToAVObject or into a Parcel by writeToParcel, with CREATOR
 * rebuilding it on the other side.
 */
package xjsj.leanmeettwo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;

import java.util.List;

/**
 * 水盏灯的数据
 */
public class WaterLampDataBean implements Parcelable {
    String content;//内容
    String date;//创建时间
    String ownerName;//创建者昵称
    String ownerId;//创建者的LeanCloud用户Id
    int good;//有多少人点赞
    List<String> goodList;//点赞的用户
    List<String> commentList;//评论
    int lampIndex;//灯的样式序号
    int paperIndex;//文字颜色序号

    /**
     * Reads fields in exactly the order writeToParcel writes them, and createStringArrayList
     * matches writeStringList; changing one order without the other shifts every later value.
     */
    protected WaterLampDataBean(Parcel in) {
        content = in.readString();
        date = in.readString();
        ownerName = in.readString();
        ownerId = in.readString();
        good = in.readInt();
        goodList = in.createStringArrayList();
        commentList = in.createStringArrayList();
        lampIndex = in.readInt();
        paperIndex = in.readInt();
    }

    /**
     * Reads the same eight keys dataToAVObject writes, so a round trip through the cloud keeps
     * those fields; commentList is carried only by the Parcel path.
     */
    public WaterLampDataBean(AVObject obj){
        content = obj.getString("content");
        date = obj.getString("date");
        ownerName = obj.getString("owner_name");
        ownerId = obj.getString("owner_id");
        good = obj.getInt("good");
        goodList = obj.getList("goodList");
        lampIndex = obj.getInt("lampIndex");
        paperIndex = obj.getInt("paperIndex");
    }

    public AVObject dataToAVObject(){
        // Builds a new AVObject through its no-argument constructor, holding only the eight keys
        // put below.
        AVObject cloudWaterLampDataObject = new AVObject();
        cloudWaterLampDataObject.put("content",content);

        cloudWaterLampDataObject.put("date",date);
        cloudWaterLampDataObject.put("owner_name",ownerName);
        cloudWaterLampDataObject.put("owner_id",ownerId);
        cloudWaterLampDataObject.put("good",good);
        cloudWaterLampDataObject.put("goodList",goodList);
        cloudWaterLampDataObject.put("lampIndex",lampIndex);
        cloudWaterLampDataObject.put("paperIndex",paperIndex);
        return cloudWaterLampDataObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(ownerName);
        dest.writeString(ownerId);
        dest.writeInt(good);
        dest.writeStringList(goodList);
        dest.writeStringList(commentList);
        dest.writeInt(lampIndex);
        dest.writeInt(paperIndex);
    }

    public static final Creator<WaterLampDataBean> CREATOR = new Creator<WaterLampDataBean>() {
        @Override
        public WaterLampDataBean createFromParcel(Parcel in) {
            return new WaterLampDataBean(in);
        }

        @Override
        public WaterLampDataBean[] newArray(int size) {
            return new WaterLampDataBean[size];
        }
    };


}
