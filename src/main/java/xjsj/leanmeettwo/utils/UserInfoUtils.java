/*
 * Keeps the logged-in user's backpack in memory and syncs it with that user's UserInfo object on
 * the AVOSCloud backend. loadGoodList first fills a local goods catalog and plant catalog from
 * StoreDao. It then reads the "goodList" strings of the UserInfo object whose id is in the user's
 * "userInfo" field, and turns each string into a GoodBean copied from the catalog. updateGood,
 * insertNewHarvest and clearGood change the in-memory lists first, then fetch the UserInfo object
 * and save the whole string list back; completion is posted to a Handler through MessageUtils and
 * failures go to ErrorUtils. updateUserGood edits another user's list directly on the server.
 */
package xjsj.leanmeettwo.utils;

import android.os.Handler;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.database.StoreDao;

/**
 * 用户中心
 */
public class UserInfoUtils {
    /**
     * Shared instance, created by getInstance on its first call and reused afterwards, so every
     * caller works on the same lists below.
     */
    private static UserInfoUtils uiu = null;
    public static UserInfoUtils getInstance(){
        if(uiu == null){
            uiu = new UserInfoUtils();
        }
        return uiu;
    }

    /**
     * Parsed backpack. An entry here and the entry at the same position in goodStringList describe
     * the same good; updateGood relies on this when it removes or rewrites position i in both
     * lists.
     */
    private List<GoodBean> myGoodList = new ArrayList<GoodBean>();
    /**
     * Raw strings as stored in the server's "goodList" field; after loadGoodList this is the list
     * object read from the server record.
     */
    private List<String> goodStringList = new ArrayList<String>();
    /**
     * Catalogs read from StoreDao, queried again only while null or empty.
     */
    private List<PlantBean> plantBeanList = new ArrayList<PlantBean>();
    private List<GoodBean> goodBeanList = new ArrayList<GoodBean>();

    public List<GoodBean> getMyGoodList(){
        // With nobody logged in, the cached backpack is emptied before it is returned, so a
        // logged-out caller always sees an empty list.
        if(AVUser.getCurrentUser() == null){
            myGoodList.clear();
            return myGoodList;
        }
        return myGoodList;
    }

    public void getFriendListToLocal(final Handler finishHandler, final int finishMsg){
        AVUser user = AVUser.getCurrentUser();
        if(user != null) {
            List<String> friendIdList = user.getList("friendIdList");
            // No message is sent when there is no user or the friend id list is null or empty, so
            // a caller waiting for finishMsg gets nothing in that case.
            if(friendIdList != null && friendIdList.size() != 0){
                List<AVQuery<AVUser>> queryList = new ArrayList<AVQuery<AVUser>>();
                for (int i = 0; i < friendIdList.size(); i++) {
                    AVQuery<AVUser> query = new AVQuery<AVUser>("_User");
                    query.whereEqualTo("objectId",friendIdList.get(i));
                    queryList.add(query);
                }
                // One objectId equality query per friend id, combined with OR, fetches all friends
                // in a single request; ids with no matching user just yield fewer results.
                AVQuery<AVUser> mainQuery = AVQuery.or(queryList);

                mainQuery.findInBackground(new FindCallback<AVUser>() {
                    @Override
                    public void done(List<AVUser> list, AVException e) {
                        if(e == null){
                            // The list is handed to ShareUtils before the message is posted, so
                            // the handler can already read it.
                            ShareUtils.getInstance().setFriendList(list);
                            MessageUtils.sendNormalMessage(finishMsg,finishHandler);
                        }else{
                            ErrorUtils.responseLcError(e,"query friend lists failed.");
                        }
                    }
                });
            }
        }
    }

    /**
     * Linear search that returns the first good with this index, or null when none is held.
     */
    public GoodBean getGoodBeanById(int index){
        for (int i = 0; i < myGoodList.size(); i++) {
            if(myGoodList.get(i).getIndex() == index){
                return myGoodList.get(i);
            }
        }
        return null;
    }

    public String[] getGiftStringList(){
        List<String> list = new ArrayList<String>();
        // The array has length zero because the list is still empty here, so toArray allocates a
        // new array of the right size.
        String[] giftStringList = new String[list.size()];

        for(GoodBean goodBean : myGoodList){
            //index_name_num_iconName
            list.add(goodBean.getIndex() +"_"+goodBean.getName()+"_"+goodBean.getNum()+"_"+goodBean.getIconName());
        }

        return list.toArray(giftStringList);
    }

    /**加载我的背包数据*/
    public void loadGoodList(final Handler finishHandler, final int finishMsg){
        Log.d("load_goods","carry loadGoodList");
        // The catalogs are loaded synchronously before the query starts, because buildGoodBean in
        // the callback searches goodBeanList.
        loadPlantBeanList();loadGoodBeanList();//加载数据
        final AVUser user = AVUser.getCurrentUser();
        if(user != null){
            AVQuery<AVObject> query = new AVQuery<AVObject>("UserInfo");
            String userInfoId = user.getString("userInfo");

            // A missing or empty UserInfo id leaves the backpack unchanged and posts the message
            // at once.
            if(userInfoId != null && !userInfoId.isEmpty()){
                query.getInBackground(userInfoId,new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        Log.d("load_goods","getted user info");
                        // The message is posted at the start of the callback, before the error
                        // check and before myGoodList is rebuilt, so it is also sent when the
                        // fetch fails.
                        MessageUtils.sendNormalMessage(finishMsg,finishHandler);
                        if(e == null){
                            goodStringList = avObject.getList("goodList");
                            // A fresh list replaces the old one, so goods held before the reload
                            // are dropped.
                            myGoodList = new ArrayList<GoodBean>();
                            for (int i = 0; i < goodStringList.size(); i++) {
                                String aGoodStringInfo = goodStringList.get(i);
                                Log.d("load_goods",aGoodStringInfo);
                                int index = 0,num = 0;
                                String[] infos = aGoodStringInfo.split("_");
                                // Two stored formats are accepted: three parts "guid_index_num",
                                // whose first part is ignored, and two parts "index_num". Example:
                                // "_4_2" splits into "", "4" and "2", giving index 4 and num 2;
                                // "4_2" gives the same values.
                                if(infos.length == 3){
                                    String guid = infos[0];
                                    index = Integer.valueOf(infos[1]);
                                    num = Integer.valueOf(infos[2]);
                                }else{
                                    index = Integer.valueOf(infos[0]);
                                    num = Integer.valueOf(infos[1]);
                                }

                                // buildGoodBean returns null for an index missing from the
                                // catalog, and that null is still added.
                                GoodBean goodBean =  buildGoodBean(index,num);
                                myGoodList.add(goodBean);
                            }
                        }else{
                            ErrorUtils.responseLcError(e,"while getting userinfo");
                        }
                    }
                });

            }else MessageUtils.sendNormalMessage(finishMsg,finishHandler);
        }else{
            MessageUtils.sendNormalMessage(finishMsg,finishHandler);
            Log.d("load_goods","(user == null");
        }



    }

    private void loadGoodBeanList(){
        if(goodBeanList == null || goodBeanList.size() == 0){

            goodBeanList = (new StoreDao(UIUtils.getContext())).queryAllGoodses();
        }
    }

    public void clearGood(final Handler msgHandler, final int finishMsg){
        Log.d("userInfommm","clear good");
        AVUser user = AVUser.getCurrentUser();
        if(user == null){
            return;
        }
        Log.d("userInfommm","clear good ");
        AVQuery<AVObject> query = new AVQuery<AVObject>("UserInfo");
        query.getInBackground(user.getString("userInfo"),new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if(e == null){
                    Log.d("userInfommm","getted userInfo");
                    // Both local lists are cleared once the object is fetched, before the save
                    // completes. If the save then fails, the local backpack is empty while the
                    // server keeps the old list.
                    goodStringList.clear();myGoodList.clear();
                    avObject.put("goodList",goodStringList);
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if(e == null){
                                // A null handler means the caller wants no notification.
                                if(msgHandler != null)
                                    MessageUtils.sendNormalMessage(finishMsg,msgHandler);
                            }else{
                                ErrorUtils.responseLcError(e,"clearGood : save userInfo failed");
                            }
                        }
                    });
                }else{
                    Log.d("userInfommm","gett userInfo failed");
                    ErrorUtils.responseLcError(e,"while getting userinfo");
                }
            }
        });
    }

    /**判断背包物品是否足够*/
    public boolean isGoodEnough(int goodId,int goodNum){
        boolean flag = false;
        // The first good with a matching index decides the result; a good that isn't held gives
        // false. Example: holding 3 of good 5, isGoodEnough(5, 2) is true and isGoodEnough(5, 4)
        // is false.
        for (int i = 0; i < myGoodList.size(); i++) {
            GoodBean goodBean = myGoodList.get(i);
            if(goodBean.getIndex() == goodId){
                if(goodBean.getNum() >= goodNum){
                    flag = true;
                }
                return flag;
            }
        }
        return flag;
    }

    /**添加或修改背包中的物品*/
    public void updateGood(int index,int num,final Handler msgHandler, final int finishMsg){
        // With an empty backpack there is nothing to match, so the good is added as a new entry.
        if(myGoodList.size() == 0){
            insertNewHarvest(index, num, msgHandler,finishMsg);
        }else{
            for (int i = 0; i < myGoodList.size(); i++) {
                GoodBean aGoodBean = myGoodList.get(i);
                if(aGoodBean.getIndex() == index){
                    // num is added to the count, so a negative num consumes goods. Example:
                    // holding 3, num -3 gives 0, and the good is removed from both lists at the
                    // same position.
                    aGoodBean.setNum(aGoodBean.getNum() + num );
                    if(aGoodBean.getNum() <= 0){
                        goodStringList.remove(i);
                        myGoodList.remove(i);
                    }else{
                        // The entry is rewritten as "index_num", so a three-part entry loses its
                        // first part.
                        goodStringList.set(i,String.valueOf(aGoodBean.getIndex())+"_"+String.valueOf(aGoodBean.getNum()));
                    }

                    final AVUser user = AVUser.getCurrentUser();
                    // With no user, the local change stays but nothing is saved and no message is
                    // sent.
                    if(user == null){
                        return;
                    }
                    AVQuery<AVObject> query = new AVQuery<AVObject>("UserInfo");
                    query.getInBackground(user.getString("userInfo"),new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if(e == null){
                                // The whole list is written back, not only the changed entry.
                                avObject.put("goodList",goodStringList);
                                avObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if(e == null){
                                            if(msgHandler != null)
                                                MessageUtils.sendNormalMessage(finishMsg,msgHandler);
                                        }else{
                                            ErrorUtils.responseLcError(e," updateGood : get userInfo failed");
                                        }
                                    }
                                });
                            }else{
                                ErrorUtils.responseLcError(e,"while getting userinfo");
                            }
                        }
                    });
                    // Returning here changes only the first match and skips the insert below.
                    return;
                }
            }
            // No held good matched, so a new entry is appended; a negative num is stored as a
            // negative count.
            insertNewHarvest(index, num,msgHandler,finishMsg);
        }
    }

    public void updateUserGood(final String userId, int goodIndex, int updateNum, final SaveCallback saveCallback){
        Log.d("qwerqwer","updateUserGood");
        // finalIndex becomes goodIndex only when the caller holds a good with that index;
        // otherwise it stays 0, and the target user's entry for index 0 is updated instead.
        // Example: with good 7 held, goodIndex 7 gives 7; with it not held, goodIndex 7 gives 0.
        int finalIndex = 0;
        for(GoodBean bean : myGoodList){
            if(bean.getIndex() == goodIndex){
                finalIndex = bean.getIndex();
                break;
            }
        }
        final int finalIndex1 = finalIndex;
        final int finalUpdateNum = updateNum;
        AVQuery<AVUser> query = new AVQuery<AVUser>("_User");
        // If the user lookup fails, nothing is reported and saveCallback is never called; the same
        // holds when the goodList field is null below.
        query.getInBackground(userId, new GetCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                if(e == null){
                    Log.d("qwerqwer","find user");
                    AVQuery<AVObject> infoQuery = new AVQuery<AVObject>("UserInfo");
                    infoQuery.getInBackground(user.getString("userInfo"), new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject userInfo, AVException e) {
                            if(e == null){
                                Log.d("qwerqwer","find userInfo ");
                                List<String> goodList = userInfo.getList("goodList");
                                Log.d("qwerqwer","before add "+goodList);
                                if(goodList == null) return;
                                int i = 0;
                                for(i = 0;i < goodList.size();i++){
                                    String str = goodList.get(i);
                                    String[] infos = str.split("_");
                                    // Only entries whose first part is empty match, which is the
                                    // "_index_num" form written below; "index_num" entries never
                                    // match. Example: "_7_2" with updateNum 3 becomes "_7_5".
                                    if(infos[0].equals("") && infos[1].equals(String.valueOf(finalIndex1))){
                                        int goodNum = Integer.valueOf(infos[2]);
                                        goodNum = goodNum + finalUpdateNum;
                                        infos[2] = String.valueOf(goodNum);
                                        goodList.set(i, infos[0] +"_"+ infos[1] +"_"+ infos[2]);
                                        break;
                                    }
                                }
                                Log.d("qwerqwer","add new good ");
                                // The loop reaching the end means no entry matched. A new entry is
                                // added only for a positive amount, so decreasing a good the user
                                // lacks saves the list unchanged.
                                if(i == goodList.size()){
                                    if(finalUpdateNum > 0){
                                        Log.d("qwerqwer","add new good ");
                                        goodList.add("" + "_"+ finalIndex1 +"_"+finalUpdateNum);
                                    }
                                }
                                Log.d("qwerqwer","after add "+goodList.toString());
                                userInfo.put("goodList", goodList);
                                Log.d("qwerqwer","to save userInfo ");
                                userInfo.saveInBackground(saveCallback);
                            }else{
                                ErrorUtils.responseLcError(e,"while getting userinfo");
                            }
                        }
                    });
                }
            }
        });
    }

    public void updateGood(int index,int num){
        Log.d("receive_gift","updateGood in db");
        // Both paths make the same call with a null handler, so no completion message is sent.
        for(GoodBean bean : myGoodList){
            if(bean.getIndex() == index){
                updateGood(bean.getIndex(),num,null,0);
                return;
            }
        }

        updateGood(index,num,null,0);
    }

    private void loadPlantBeanList(){
        if(plantBeanList == null || plantBeanList.size() == 0){
            plantBeanList = (new StoreDao(UIUtils.getContext())).queryAllPlants(StoreDao.PLANT_TYPE_ALL);
        }
    }

    /**用物品id和数量构造物品对象*/
    private GoodBean buildGoodBean(int goodIndex,int num){
        // The catalog bean is copied so count changes don't alter the catalog; the result is null
        // when the index isn't in goodBeanList.
        GoodBean goodBean = null;//构造goodBean;
        for(GoodBean aGoodBean : goodBeanList){
            if(aGoodBean.getIndex() == goodIndex){
                goodBean = aGoodBean.copy();
                goodBean.setNum(num);
                goodBean.setIconName(aGoodBean.getIconName());
                return goodBean;
            }
        }
        return goodBean;
    }

    private void insertNewHarvest(int index,int num,final Handler msgHandler,final int finishMsg) {
        // Appends to both lists at the same position, storing the string as "index_num", then
        // saves the whole list the same way updateGood does.
        GoodBean goodBean = buildGoodBean(index, num);
        myGoodList.add(goodBean);
        goodStringList.add(String.valueOf(index) + "_" + String.valueOf(num));

        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        AVQuery<AVObject> query = new AVQuery<AVObject>("UserInfo");
        query.getInBackground(user.getString("userInfo"), new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    avObject.put("goodList", goodStringList);
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                if (msgHandler != null)
                                    MessageUtils.sendNormalMessage(finishMsg, msgHandler);
                            } else {
                                ErrorUtils.responseLcError(e,"insertNewHarvest: save user info failed");
                            }
                        }
                    });
                } else {
                    ErrorUtils.responseLcError(e, "while getting userinfo");
                }
            }
        });
    }
}
