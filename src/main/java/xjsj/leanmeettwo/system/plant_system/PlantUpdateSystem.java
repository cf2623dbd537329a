/*
 * Brings the local plant catalog in line with the cloud "Plant" table. checkAndUpdate picks the
 * records that are missing locally or have a higher version, deleting the stale local rows.
 * startDownload then builds a PlantBean for each picked record and fetches seven files per plant
 * on a pool thread, copying from bundled assets when present and otherwise downloading. Every file
 * result, success or failure, passes through the synchronized fillInPlantBean, which records the
 * size and counts the result. When the count reaches plants × 7, the beans are inserted into the
 * database and finishMsg is sent to resHandler. A failed file is stored with size 0, which
 * PlantFixSystem later treats as broken.
 */
package xjsj.leanmeettwo.system.plant_system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetDataCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * 一定前提，在网络可用的情况下
 */
public class PlantUpdateSystem {
    private static PlantUpdateSystem ps;
    /**
     * The cloud records chosen in checkAndUpdate. startDownload reads this list on the pool
     * thread.
     */
    private List<AVObject> updateObjectList = null;//是我们云端表单的记录
    /**
     * A copy-on-write list, because it is filled on the pool thread and read inside
     * fillInPlantBean from download callbacks.
     */
    private List<PlantBean> newPlantBeanList = null;

    private Context context;
    private int finishMsg;
    private Handler resHandler;
    private ProgressDialog pd;

    /**
     * Expected number of fillInPlantBean calls: plants × FILE_COUNT_PER_PLANT.
     */
    private int updateFileCount = 0;//统计需要更新的文件数量
    /**
     * Compared with updateFileCount to detect when every file has a result.
     */
    private int finishFileCount = 0;//已有结果(成功或失败)的文件数量
    /**
     * One icon, three obj files and three tex files, the seven saveFileInStorage calls made per
     * plant.
     */
    private final int FILE_COUNT_PER_PLANT = 7;

    public static PlantUpdateSystem getInstance() {
        if (ps == null) {
            ps = new PlantUpdateSystem();
        }
        return ps;
    }


    /**
     * Runs the cloud query, picks the records to update, and starts downloading or reports
     * completion. The activity hosts the progress dialog.
     */
    public void checkAndUpdate(final Activity activity, final int finishMsg, final Handler resHandler) {
        context = activity;
        this.finishMsg = finishMsg;
        this.resHandler = resHandler;

        AVQuery<AVObject> uniAVQuery = new AVQuery<>("Plant");
        uniAVQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    StoreDao dao = new StoreDao(UIUtils.getContext());
                    List<PlantBean> plantBeanList = dao.queryAllPlants(StoreDao.PLANT_TYPE_ALL);//获取全部已经保存的植物，stage数等于1最大
                    updateObjectList = new ArrayList<>();
                    //1.把相应更新的植物挑选出来
                    for (int i = 0; i < list.size(); i++) {
                        AVObject current = list.get(i);
                        //1.1 如果本地没有植物，那么就直接添加
                        if (plantBeanList.size() == 0) {
                            updateObjectList.add(current);
                        } else {//需要更新的情况
                            PlantBean aPlantBean = PlantSystem.getPlantByName(plantBeanList, current.getString("name"));
                            //1.2 如果遍历到该服务器中的这个植物，客户端找不到，要么就没有这个植物，要么就是旧版本的没有存储
                            if (aPlantBean == null) {
                                updateObjectList.add(current);
                            } else {
                                //1.3 如果服务器中的当前版本号，大于本地版本号，删除现有的这个植物，并进行更新
                                if (current.getInt("version") > aPlantBean.version) {
                                    dao.deletePlant(current.getString("name"));
                                    updateObjectList.add(current);
                                }
                            }
                        }
                    }
                    //2.植物是否有更新数据,没有的话直接发消息
                    if (updateObjectList.size() == 0) {//不需要更新，发消息
                        // Nothing to update, so completion is reported without a dialog.
                        MessageUtils.sendNormalMessage(finishMsg, resHandler);
                    } else {//确认有更新的植物之后，存储，给屏幕添加一些显示
                        startDownload(activity);
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }


    /**
     * 定中枢函数，只管下载这件事
     */
    private void startDownload(Activity activity) {
        if (updateObjectList.size() == 0) {
            return;
        }

        //0.初始化数值
        updateFileCount = updateObjectList.size() * FILE_COUNT_PER_PLANT;
        newPlantBeanList = new CopyOnWriteArrayList<>();

        //1.生成一个进度条
        if (activity.isFinishing() || activity.isDestroyed())
            return;
        pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(updateFileCount);
        pd.setTitle("初始化植物系统中,请稍后~");
        pd.setCancelable(false);// false设置它不能被我们取消，只能等他运行完成
        pd.show();//这里只是进度条显示出来而已，显示进度的事情，重新进行修改

        //2.首先，从零开始统计已有结果的文件
        PreferenceUtil.putInt("prefer_plant_num", updateObjectList.size());
        finishFileCount = 0;

        //3.正式下载
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < updateObjectList.size(); i++) {
                    AVObject cur = updateObjectList.get(i);
                    String plantName = cur.getString("name");
                    String type = cur.getString("type");
                    String intro = cur.getString("introduction");
                    int index = cur.getInt("index");
                    int version = cur.getInt("version");
                    double grow_time = cur.getDouble("growTime");
                    int price = cur.getInt("price");
                    int harvestExp = cur.getInt("exp");
                    int openExp = cur.getInt("openExp");
                    int openLevel = cur.getInt("openLevel");
                    int harvestId = cur.getInt("harvestId");
                    //3.1从云端获取
                    AVFile image = cur.getAVFile("Image");
                    AVFile obj1 = cur.getAVFile("obj1");
                    AVFile obj2 = cur.getAVFile("obj2");
                    AVFile obj3 = cur.getAVFile("obj3");
                    AVFile tex1 = cur.getAVFile("tex1");
                    AVFile tex2 = cur.getAVFile("tex2");
                    AVFile tex3 = cur.getAVFile("tex3");
                    //3.2 确定本地存储的文件名
                    String local_image = type + String.valueOf(index) + "Image" + ".png";
                    String local_obj1 = type + String.valueOf(index) + "obj1" + ".obj";
                    String local_obj2 = type + String.valueOf(index) + "obj2" + ".obj";
                    String local_obj3 = type + String.valueOf(index) + "obj3" + ".obj";
                    String local_tex1 = type + String.valueOf(index) + "tex1" + ".png";
                    String local_tex2 = type + String.valueOf(index) + "tex2" + ".png";
                    String local_tex3 = type + String.valueOf(index) + "tex3" + ".png";
                    //3.3 添加到需要补充尺寸的记录中去
                    PlantBean plantBean = new PlantBean(plantName, type, intro, index, version, local_image, local_obj1, local_obj2
                            , local_obj3, local_tex1, local_tex2, local_tex3, harvestId, harvestExp, openExp, openLevel, grow_time, price);
                    // Three zero placeholders, so fillInPlantBean can set sizes by position. Any
                    // file that fails keeps size 0.
                    plantBean.objSizes.addAll(Arrays.asList(0, 0, 0));
                    plantBean.texSizes.addAll(Arrays.asList(0, 0, 0));
                    // Added before any file is saved, so fillInPlantBean can always find the bean
                    // by name when a result arrives.
                    newPlantBeanList.add(plantBean);
                    //3.4 开始存储操作
                    saveFileInStorage(image, local_image, plantName);
                    saveFileInStorage(obj1, local_obj1, plantName);
                    saveFileInStorage(obj2, local_obj2, plantName);
                    saveFileInStorage(obj3, local_obj3, plantName);
                    saveFileInStorage(tex1, local_tex1, plantName);
                    saveFileInStorage(tex2, local_tex2, plantName);
                    saveFileInStorage(tex3, local_tex3, plantName);
                }
            }
        });
    }


    /**
     * 保存进本地的文件
     */
    private void saveFileInStorage(AVFile avFile, String localFileName, String plantName) {
        // The asset folder is chosen by a substring of the local name. Later checks override
        // earlier ones.
        String assetPath = "";
        if (localFileName.contains("Image")) {
            assetPath = "icon/plant_icon";
        }
        if (localFileName.contains("obj")) {
            assetPath = "obj/plant_obj";
        }
        if (localFileName.contains("tex")) {
            assetPath = "tex/plant_tex";
        }
        String[] assetsFileList;
        try {
            assetsFileList = Constants.assetManager.list(assetPath);
            // A bundled asset is copied locally, so no network is used for this file.
            if (ArrayUtils.isContain(assetsFileList, localFileName)) {
                String fullName = assetPath + "/" + localFileName;
                // The count returned by assetsToFile is recorded as the file size.
                int count = FileUtils.assetsToFile(fullName, Constants.storagePath + localFileName);
                fillInPlantBean(plantName, localFileName, count);
            } else {
                getFileCloud(avFile, localFileName, plantName);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failure is recorded as size 0 and still counted, so the total can be reached.
            fillInPlantBean(plantName, localFileName, 0);
        }
    }


    /**
     * 从网上获取文件，只有在确定assets文件夹内，不存在该文件，我们才会跳到这个方法
     */
    private void getFileCloud(AVFile file, final String localFileName, final String plantName) {
        // Asynchronous, so the result reaches fillInPlantBean on a callback and not on the pool
        // thread.
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    try {
                        FileUtils.bytesToFile(bytes, Constants.storagePath + localFileName);
                        fillInPlantBean(plantName, localFileName, bytes.length);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        fillInPlantBean(plantName, localFileName, 0);
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                    // On a cloud error the file is still counted, with size 0.
                    fillInPlantBean(plantName, localFileName, 0);
                }
            }
        });
    }


    /**
     * 填充获取到的植物记录的详细数据信息
     */
    private synchronized void fillInPlantBean(String plantName, String local_name, int count) {
        PlantBean pb = PlantSystem.getPlantByName(newPlantBeanList, plantName);
        if (pb == null) return;
        if (local_name.contains("Image")) {
            pb.iconLength = count;
        }
        if (local_name.contains("obj")) {
            // The position of the name in objNames picks which placeholder gets the size. For
            // example, the second obj name sets index 1.
            pb.objSizes.set(pb.objNames.indexOf(local_name), count);
        }
        if (local_name.contains("tex")) {
            pb.texSizes.set(pb.texNames.indexOf(local_name), count);
        }
        //1.结束计数
        finishFileCount++;
        pd.setProgress(finishFileCount);
        //2.判断是否所有文件都有了结果(成功或失败)
        if (finishFileCount == updateFileCount) {
            pd.dismiss();
            Log.d("splash_activity", "pd dismiss");
            // Inserted only after every size is filled, since PlantFixSystem compares these stored
            // sizes with the files on disk.
            insertNewPlantsDB();
            Log.d("splash_activity", "insert plants");
            MessageUtils.sendNormalMessage(finishMsg, resHandler);
            Log.d("splash_activity", "send  finnish messages ");
        }
    }


    /**
     * 插入新的植物记录到数据库
     */
    private void insertNewPlantsDB() {
        // Inserts every new bean, including those with size-0 files, which a later PlantFixSystem
        // check will flag.
        StoreDao dao = new StoreDao(UIUtils.getContext());
        for (PlantBean bean : newPlantBeanList) {
            Log.d("splash_activity", "to insert plant " + bean.name);
            dao.insertPlantFast(bean);
        }
    }

}
