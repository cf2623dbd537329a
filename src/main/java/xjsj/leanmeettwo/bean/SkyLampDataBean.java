package xjsj.leanmeettwo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;

import java.util.List;

/**
 * Object to save user's discretion information
 */
public class SkyLampDataBean implements Parcelable {
    String content; // content of user's discretion
    String date; // date when the use saved the sky lamp
    String ownerName; // user's name
    String ownerId; // user's ID
    /**
     * Stored on its own; nothing here keeps it equal to goodList's size.
     */
    int good; // how many people like the sky lamp


    List<String> goodList;  //list of people who have liked the sky lamp
    List<String> commentList;// list of comments


    //info of current showing sky lamp's model and texture
    int lampIndex; // current showing lamp's texture and model index
    int paperIndex; // current showing paper's text color

    //constructor to initialize the object
    protected SkyLampDataBean(Parcel in) {
        //read the data parcelize
        content = in.readString();
        // A Parcel carries no field names, so these reads must follow writeToParcel's order
        // exactly. Adding a field means changing both methods.
        date = in.readString();
        ownerName = in.readString();
        ownerId = in.readString();
        good = in.readInt();
        // A list written as null by writeStringList reads back as null here.
        goodList = in.createStringArrayList();
        commentList = in.createStringArrayList();
        lampIndex = in.readInt();
        paperIndex = in.readInt();
    }

    /**
     * owner_name and owner_id use underscores while the other keys are camelCase. The keys must
     * match the ones dataToAVObject writes. commentList is not read, so it stays null.
     */
    public SkyLampDataBean(AVObject object){
        //read and pack all the data
        content = object.getString("content");
        date = object.getString("date");
        ownerName = object.getString("owner_name");
        ownerId = object.getString("owner_id");
        good = object.getInt("good");
        goodList = object.getList("goodList");
        lampIndex = object.getInt("lampIndex");
        paperIndex = object.getInt("paperIndex");
    }


    //get all the fields collected and pack them into a AVObject
    public AVObject dataToAVObject(){
        AVObject cloudSkyLampDataObject = new AVObject();
        cloudSkyLampDataObject.put("content",content);
        cloudSkyLampDataObject.put("date",date);
        cloudSkyLampDataObject.put("owner_name",ownerName);
        cloudSkyLampDataObject.put("owner_id",ownerId);
        cloudSkyLampDataObject.put("good",good);
        // commentList is not put, so this object never carries comments.
        cloudSkyLampDataObject.put("goodList",goodList);
        cloudSkyLampDataObject.put("lampIndex",lampIndex);
        cloudSkyLampDataObject.put("paperIndex",paperIndex);
        return cloudSkyLampDataObject;
    }



    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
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

    /**
     * Android finds this field by the name CREATOR; renaming it breaks unparcelling.
     */
    public static final Parcelable.Creator<SkyLampDataBean> CREATOR = new Parcelable.Creator<SkyLampDataBean>() {
        @Override
        public SkyLampDataBean createFromParcel(Parcel in) {
            return new SkyLampDataBean(in);
        }

        @Override
        public SkyLampDataBean[] newArray(int size) {
            return new SkyLampDataBean[size];
        }
    };
}
