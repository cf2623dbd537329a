/*
 * Queues 3D models and textures for preloading, then starts the preload once the current user's
 * pond record has been handled. preLoadFile fills LoadUtil's queue with fixed scene assets and the
 * first texture of each locally stored plant, then calls fetchPondInfoFromServer, which loads or
 * creates the user's UserPond object in the background. When the pond is obtained, it is cached in
 * the static pond field and in ShareUtils. preLoadExistPlant then adds growth-stage assets for the
 * plants saved in it before starting the object and texture loads. An optional Handler is sent a
 * message once this path has run.
 */
package xjsj.leanmeettwo.utils;

import android.os.Handler;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

public class UpdateUtils {
    /**
     * The pond record last created or fetched; preLoadExistPlant reads its plant lists and returns
     * without starting any load while it is null.
     */
    static AVObject pond;

    public static void preLoadFile() {
        StoreDao storeDao=new StoreDao(UIUtils.getContext());
        List<PlantBean> plantBeanList=storeDao.queryAllPlants(StoreDao.PLANT_TYPE_ALL);

        //场景模型与贴图
        LoadUtil.insertPreloadObj("obj/fair_system_ground.obj",true,false);
        LoadUtil.insertPreloadObj("obj/fair_system_booth_1.obj",false,false);
        LoadUtil.insertPreloadObj("obj/fair_system_well.obj",false,false);
        LoadUtil.insertPreloadObj("obj/fair_system_tree_1.obj",false,false);
        LoadUtil.insertPreloadObj("obj/pond_stone_final.obj",true,false);
        LoadUtil.insertPreloadObj("obj/glass.obj",false,false);
        LoadUtil.insertPreloadObj("obj/pond_sky_box.obj",false,false);
        LoadUtil.insertPreloadObj("obj/plant_system_ground.obj",true,false);
        LoadUtil.insertPreloadObj("obj/plant_system_water_ground.obj",false,false);
        LoadUtil.insertPreloadObj("obj/lihua.obj",false,false);

        LoadUtil.insertPreloadObj("obj/cursor.obj",false,false);
        LoadUtil.insertPreloadTex(R.raw.tex_stone_1);
        LoadUtil.insertPreloadTex(R.raw.tex_stone_1_normals);
        LoadUtil.insertPreloadTex(R.raw.glass);
        LoadUtil.insertPreloadTex(R.raw.tex_wet_ground);
        LoadUtil.insertPreloadTex(R.raw.tex_wet_ground_normal);
        LoadUtil.insertPreloadTex(R.raw.tex_wet_ground_normal);
        LoadUtil.insertPreloadTex(R.raw.sky2);
        LoadUtil.insertPreloadTex(R.raw.blue_perspective);
        LoadUtil.insertPreloadTex(R.raw.perspective);
        LoadUtil.insertPreloadTex(R.raw.perspective);
        LoadUtil.insertPreloadTex(R.raw.water);
        LoadUtil.insertPreloadTex(R.raw.resultnt);


        //预加载本地植物的第一张贴图
        for(PlantBean plantBean:plantBeanList){
            LoadUtil.insertPreloadTex(plantBean.texNames.get(0));
        }


        //去服务端获取池塘信息，同时开启本地的线程预加载灯
        fetchPondInfoFromServer(null, 0);
    }

    //获取池塘的数据，包括服务端，包括是否已经存过植物灯数据
    public static void fetchPondInfoFromServer(final Handler finishHandler, final int finishMsg) {
        // There are three paths: with no logged-in user the preload starts at once, a user without
        // a pondId gets a new UserPond, and otherwise the saved pond is fetched by id. finishMsg
        // goes to finishHandler only when the handler is non-null. On the server paths the message
        // is sent from the callback, after the background request completes.
        final AVUser user = AVUser.getCurrentUser();
        if (user != null) {//有用户的情况
            String pondId = user.getString("pondId");//池塘的id
            if(pondId==null||pondId.isEmpty()){
                // pond is assigned before saving so the callback can read its new objectId and
                // write it back to the user as pondId; the user save runs in the background with
                // no callback.
                pond = new AVObject("UserPond");
                pond.put("ownerId", user.getObjectId());
                //create new pond
                pond.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            user.put("pondId", pond.getObjectId());
                            user.saveInBackground();
                            ShareUtils.getInstance().setAVPond(pond);
                            preLoadExistPlant();
                        } else {
                            // On failure the preload still starts with whatever preLoadFile
                            // queued, just without pond-specific plant assets.
                            ErrorUtils.responseLcError(e, "create avPond failed.");
                            LoadUtil.startPreLoadObjects();
                            LoadUtil.startPreLoadTextures();
                        }
                        if (finishHandler != null) {
                            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
                        }
                    }
                });
            }else{
                AVQuery<AVObject> pondQuery = new AVQuery<>("UserPond");
                pondQuery.getInBackground(pondId, new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject pondOut, AVException e) {
                        if (e == null) {
                            ShareUtils.getInstance().setAVPond(pondOut);
                            pond=pondOut;
                            preLoadExistPlant();//获取之后预加载池塘存过的灯
                        } else {
                            ErrorUtils.responseLcError(e, "get avPond failed.");
                            LoadUtil.startPreLoadObjects();
                            LoadUtil.startPreLoadTextures();
                        }
                        if (finishHandler != null) {
                            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
                        }

                    }
                });
            }

        } else {
            LoadUtil.startPreLoadObjects();
            LoadUtil.startPreLoadTextures();
            if (finishHandler != null) {
                MessageUtils.sendNormalMessage(finishMsg, finishHandler);
            }
        }




    }

    //根据生长阶段预加载池塘中已有植物的模型和贴图
    private static void preLoadExistPlant() {
        //预加载池塘存过的灯
        if(pond==null)return;
        // plantNameList and plantBornList are parallel: entry i gives a plant's name and its birth
        // time in epoch milliseconds, so plantBornList needs at least as many entries as the name
        // list.
        List<String>plantNameList=pond.getList("plantNameList");
        List<Long>plantBornList=pond.getList("plantBornList");
        pond.getList("plantPosList");
        // A pond with no saved plant names is treated as empty lists, so the loop is skipped and
        // only the two start calls run.
        if(plantNameList==null){
            plantNameList=new ArrayList<>();
            plantBornList=new ArrayList<>();
        }
        List<PlantBean>plantBeanList= ShareUtils.getInstance().getPlantBeanList();
        for(int i=0;i<plantNameList.size();i++){
            String name=plantNameList.get(i);
            for(PlantBean plantBean:plantBeanList){
                // The break means only the first PlantBean with a matching name is used; a name
                // with no match queues nothing.
                if(plantBean.name.equals(name)){
                    long ageMills=System.currentTimeMillis()-plantBornList.get(i);
                    double theHours= TimeUtils.millsToHours(ageMills);
                    // growTime is in days and becomes hours here. For growTime 3 the thresholds
                    // are 24 and 48 hours: an age of 30 h queues the stage-1 model and texture, 50
                    // h queues stage 2, and 10 h or exactly 24 h queues nothing extra.
                    double growTime=plantBean.growTime*24;
                    if(growTime/3<theHours&&theHours<growTime*2/3){
                        LoadUtil.insertPreloadObj(plantBean.objNames.get(1),false,true);
                        LoadUtil.insertPreloadTex(plantBean.texNames.get(1));
                    }else if(theHours>=growTime*2/3){
                        LoadUtil.insertPreloadObj(plantBean.objNames.get(2),false,true);
                        LoadUtil.insertPreloadTex(plantBean.texNames.get(2));
                    }
                    break;
                }
            }

        }
        //开始预加载
        LoadUtil.startPreLoadObjects();
        LoadUtil.startPreLoadTextures();
    }
}
