/*
 * Holds, in one process-wide instance, the pond data shared between users. That covers the cloud
 * pond record, the lamp and friend lists that callers set, and a plant list loaded lazily from the
 * local store. clearPondInfo drops the pond and plant data, so the next getPlantBeanList reloads
 * from the database.
 */
package xjsj.leanmeettwo.utils;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.database.StoreDao;

/**
 * 目前为多用户共享池提供保存的数据
 * 属于第三方服务器类
 */
public class ShareUtils {

    static ShareUtils instance = null;

    /**
     * Stays null until setFriendList is called, and getFriendList returns it as is, so callers
     * must handle null.
     */
    private List<AVUser> friendList= null;
    private List<PlantBean> plantBeanList  = null;
    private List<AVObject> waterLampAVObjList  = null;
    private List<AVObject> skyLampAVObjList  = null;
    private AVObject avPond = null; // 仅用来存储池子信息



    public static ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    public List<PlantBean> getPlantBeanList() {
        if (null == plantBeanList){
            // Loaded once from the local database with every plant type, and kept until
            // clearPondInfo resets it.
            plantBeanList = new StoreDao(UIUtils.getContext()).queryAllPlants(StoreDao.PLANT_TYPE_ALL);
        }
        return plantBeanList;
    }

    public AVObject getAVPond() {
        return avPond;
    }

    public void setAVPond(AVObject avPond) {
        this.avPond = avPond;
    }

    public void clearPondInfo() {
        avPond = null;
        plantBeanList = null;
    }


    public void setWaterLampAVObjList(List<AVObject> waterLampAVObjList) {
        this.waterLampAVObjList = waterLampAVObjList;
    }

    public void setSkyLampAVObjList(List<AVObject> skyLampAVObjList) {
        this.skyLampAVObjList = skyLampAVObjList;
    }

    public List<AVObject> getSkyLampAVObjList() {
        // When the list is unset, a fresh empty list is returned on each call, so items added to
        // it are not kept.
        if (null != skyLampAVObjList)
            return skyLampAVObjList;
        else
            return new ArrayList<>();
    }

    public List<AVObject> getWaterLampAVObjList() {
        if (null != waterLampAVObjList)
            return  waterLampAVObjList;
        else
            return new ArrayList<>();
    }

    public void setFriendList(List<AVUser> friendList) {
        this.friendList = friendList;
    }

    public List<AVUser> getFriendList() {
        return friendList;
    }
}
