/*
 * Holds pond screen state shared with the pond view and presenter. It defines integer codes for
 * the pond interaction status and for the cursor display mode, flags for the friend list, lists
 * for goods and friends, and static lighting values. The package-private constructor starts both
 * friend flags false and the friend bean list empty, and fills the goods list from the store
 * database at construction time. PondFriendBean is a plain holder for one friend entry's image
 * URL, name and level image id.
 */
package xjsj.leanmeettwo.pond;

import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.database.StoreDao;

public class PondData {

    public static final int POND_STATUS_NORMAL=0;//1,2,3,4都是特殊状态而不能点击,0是可以
    public static final int POND_STATUS_SHOWING_CURSOR=1;//光标都出来的时候,只能选择光标
    public static final int POND_STATUS_SHOWING_POKEDEX=2;//显示pokdex
    public static final int POND_STATUS_SELECTING_PLANTS=3;//选择生长cursor
    public static final int POND_STATUS_SHOVEL_PLANTS=4;//移除cursor
    /**
     * Cursor mode codes are stored in PondView.cursorStatus and form a separate scale from the
     * pond status codes above, so a value such as 1 means different things in each.
     */
    static final int CURSOR_HIDE = 0;//光标全部隐藏
    static final int CURSOR_SHOW_ALL = 1;//显示所有光标(除了水、地面)
    static final int CURSOR_SHOW_ONE = 2;//显示一个光标(在显示所有的情况下)
   static final int CURSOR_SHOW_GROUND = 3;//只显示地面光标
    static final int CURSOR_SHOW_WATER = 4;//只显示水底光标
    /**
     * friend list opened or not
     */
    public boolean friendListOpened;
    /**
     * whether friend data has been loaded
     */
    public boolean friendLoaded;


    public  List<GoodBean> goodBeanList;

    List<PondFriendBean> pondFriendBeanList;
    /**
     * The constructor leaves this list null.
     */
    List<AVUser> friendList;


    /**
     * These light and material values are static, so every instance reads the same values;
     * PondView passes the light position to MatrixState on every frame and on each surface change.
     */
    public static float pondLightX = 28.0f;
    public static float pondLightY = 152.0f;
    public static float pondLightZ = 182.0f;
    public static float ambientSize = 0.5f;
    public static float diffuseSize = 0.5f;
    public static float specularSize = 0.5f;
    public static float shininess = 50;

    PondData(){
        friendListOpened=false;
        friendLoaded=false;
        pondFriendBeanList =  new ArrayList<PondFriendBean>();
        goodBeanList= StoreDao.getInstance().queryAllGoodses();
    }

    static class PondFriendBean {
        public String headImgUrl;
        public String name;
        public int levelImgId;

        public PondFriendBean(String headImgUrl, String name, int levelImgId) {
            this.headImgUrl=headImgUrl;
            this.name=name;
            this.levelImgId=levelImgId;
        }
    }


}
