/*
 * Brings the local lamp table and lamp files in line with the cloud LampType records.
 * checkAndUpdate compares cloud versions with local rows and collects new or newer lamps in
 * updateObjectList. startDownload then builds a LampBean for each lamp on a pool thread and
 * fetches its three files from the bundled assets or the cloud. Each file result lands in the
 * synchronized fillInLampBean, which records the file length. Once all results are in, it inserts
 * the beans into the database and sends the stored finish message to resHandler.
 */
package xjsj.leanmeettwo.system.lamp_system;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetDataCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xjsj.leanmeettwo.bean.LampBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class LampUpdateSystem {
    /**
     * Shared instance from getInstance; the public constructor still allows separate instances.
     */
    private static LampUpdateSystem ps;
    //完成的消息和handler
    private int finishMsg;
    private Handler resHandler;

    /**
     * Cloud lamps that need downloading, filled by checkAndUpdate; startDownload reads it, so it
     * must already have been filled by that query.
     */
    List<AVObject> updateObjectList = null;
    /**
     * Beans built on the pool thread and looked up from download callbacks; the copy-on-write list
     * set in startDownload lets those threads read while adds still happen.
     */
    List<LampBean> newLampBeanList = null;
    ProgressDialog pd;

    /**
     * Expected number of file results, three per lamp; the update completes when finishFileCount
     * equals it.
     */
    private int updateFileCount = 0;
    private int finishFileCount = 0;
    private final int FILE_COUNT_PER_LAMP_TYPE = 3;


    public static LampUpdateSystem getInstance() {
        if (ps == null) {
            ps = new LampUpdateSystem();
        }
        return ps;
    }

    public LampUpdateSystem() {

    }

    public void checkAndUpdate(final Context context, final int finish, final Handler resHandler) {
        this.finishMsg = finish;
        this.resHandler = resHandler;
        //查询服务器端灯式数据
        new AVQuery<AVObject>("LampType").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    StoreDao dao = new StoreDao(UIUtils.getContext());
                    List<LampBean> localLamp = dao.queryAllLamps();
                    updateObjectList = new ArrayList<AVObject>();

                    //本地没有或版本较旧的灯式需要更新
                    for (int i = 0; i < avObjects.size(); i++) {
                        final AVObject avo = avObjects.get(i);
                        // With an empty local table, every cloud lamp is downloaded.
                        if (localLamp.size() == 0)
                            updateObjectList.add(avo);
                        else {
                            LampBean lb = LampSystem.getLampByName(localLamp, avo.getString("lampName"));
                            if (lb == null)
                                updateObjectList.add(avo);
                            else if (avo.getInt("version") > lb.version) {
                                dao.deleteLamp(avo.getString("lampName"));
                                updateObjectList.add(avo);
                            }
                        }
                    }
                    //无需更新,则直接回调界面
                    if (updateObjectList.size() == 0) {
                        MessageUtils.sendNormalMessage(finish, resHandler);
                    } else
                        startDownload(context);
                } else {
                    // On a query failure, this method sends no finish message.
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }


    public void startDownload(final Context context) {
        if (updateObjectList.size() == 0)
            return;
        // For example, two lamps to update give 6 expected file results and a progress maximum of
        // 6.
        updateFileCount = updateObjectList.size() * FILE_COUNT_PER_LAMP_TYPE;
        newLampBeanList = new CopyOnWriteArrayList<LampBean>();
        //加载一个进度框
        pd = new ProgressDialog(context);
        //设置水平进度条
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置进度条的最大值
        pd.setMax(updateFileCount);
        //设置标题
        pd.setTitle("初始化灯式系统中,请稍后~");
        //设置对话框是否可以用"取消"按钮关闭
        pd.setCancelable(false);
        //显示进度条
        pd.show();
        //已有结果的文件数,用于判断全部文件是否已更新完成
        finishFileCount = 0;

        //在线程池中依次更新各文件
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < updateObjectList.size(); i++) {
                    final AVObject avo = updateObjectList.get(i);
                    //属性
                    int lampIndex = avo.getInt("lampIndex");
                    String lampName = avo.getString("lampName");
                    String introduction = avo.getString("introduction");
                    int dripPrice = avo.getInt("dripPrice");
                    int coinPrice = avo.getInt("coinPrice");
                    int version = avo.getInt("version");
                    //文件
                    AVFile avIcon = avo.getAVFile("icon");
                    AVFile avObj = avo.getAVFile("obj");
                    AVFile avTex = avo.getAVFile("lampTex");
                    //保存到指定文件名字
                    String iconName = "lamp" + String.valueOf(lampIndex) + "icon.jpg";
                    String objName = "lamp" + String.valueOf(lampIndex) + "obj.obj";
                    String texName = "lamp" + String.valueOf(lampIndex) + "lampTex.png";
                    //创建灯式对象,以便插入本地数据库
                    newLampBeanList.add(new LampBean(lampIndex, lampName, iconName, objName, texName, introduction, dripPrice,
                            coinPrice, version));
                    //保存各个文件到本地(saveFile函数中有判断assets是否已有该文件,有则从assets取而没有再去cloud取)
                    saveFileInStorage(avIcon, iconName, lampName);
                    saveFileInStorage(avObj, objName, lampName);
                    saveFileInStorage(avTex, texName, lampName);
                }
            }
        });
    }

    /**
     * The folder is chosen by substring, so lamp5lampTex.png matches only Tex and gives
     * tex/lamp_tex. Asset copies report the count returned by FileUtils.assetsToFile as the
     * length. Any exception reports 0, which LampFixSystem later treats as a broken file.
     */
    private void saveFileInStorage(AVFile avFile, String fileName, String lampName) {
        String folderName = "";
        if (fileName.contains("icon"))
            folderName = "icon/lamp_icon";
        if (fileName.contains("obj"))
            folderName = "obj/lamp_obj";
        if (fileName.contains("Tex"))
            folderName = "tex/lamp_tex";
        try {
            //资产目录下有此文件则直接本地拷贝(覆盖)。否则从服务器下载该文件
            if (ArrayUtils.isContain(Constants.assetManager.list(folderName), fileName)) {
                String path = folderName + "/";
                int toFileCount = FileUtils.assetsToFile(path + fileName, Constants.storagePath + fileName);
                fillInLampBean(lampName, fileName, toFileCount);
                return;
            }
            getFileCloud(avFile, fileName, lampName);
        } catch (Exception e) {
            e.printStackTrace();
            fillInLampBean(lampName, fileName, 0);
            return;
        }
    }

    /**
     * The download runs in the background, and the callback writes the bytes to storage. It
     * reports bytes.length on success or 0 on failure, so a failed file still adds to the finished
     * count.
     */
    private void getFileCloud(AVFile avFile, final String localFileName, final String lampName) {
        //下载数据
        avFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    try {
                        //写到本地
                        String path = Constants.storagePath + localFileName;
                        File file = new File(path);
                        InputStream is = new ByteArrayInputStream(bytes);
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        is.close();
                        fos.close();
                        fillInLampBean(lampName, localFileName, bytes.length);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        fillInLampBean(lampName, localFileName, 0);
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                    fillInLampBean(lampName, localFileName, 0);
                }
            }
        });
    }

    /**
     * Synchronized because results arrive from the pool thread (asset copies) and from download
     * callbacks that share the counter and the bean fields. A lamp name missing from
     * newLampBeanList returns before the count is raised.
     */
    private synchronized void fillInLampBean(String lampName, String localFileName, int length) {
        LampBean lb = LampSystem.getLampByName(newLampBeanList, lampName);
        if (lb == null)
            return;
        //将各文件的长度用作下载文件完成的判断,存进Lamp对象
        if (localFileName.contains("icon"))
            lb.iconLength = length;
        if (localFileName.contains("obj"))
            lb.objLength = length;
        if (localFileName.contains("lampTex"))
            lb.texLength = length;
        // With updateFileCount 6, the sixth result, whatever its outcome, dismisses the dialog,
        // saves all beans and notifies the screen.
        finishFileCount++;
        pd.setProgress(finishFileCount);
        //全部文件都有了结果,将更新的灯式数据插入本地数据库,并通知界面
        if (finishFileCount == updateFileCount) {
            pd.dismiss();
            insertNewLampsDB();
            //发送完成消息给界面
            MessageUtils.sendNormalMessage(finishMsg, resHandler);
        }
    }

    /**
     * Every new bean is written with the lengths gathered from the file results; these stored
     * lengths are what LampFixSystem.findOutErrorFile compares with the files on disk.
     */
    private void insertNewLampsDB() {
        StoreDao dao = new StoreDao(UIUtils.getContext());
        for (LampBean lb : newLampBeanList) {
            dao.insertLampFast(lb);
        }
    }

    /**
     * Its callback returns false for every message, leaving each one to the default Handler
     * handling.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
}
