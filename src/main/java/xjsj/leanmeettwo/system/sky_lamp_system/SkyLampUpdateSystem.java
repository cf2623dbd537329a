/*
 * Keeps the local sky lamp table in step with the cloud "SkyLampType" table. checkAndUpdate
 * queries every cloud lamp type and picks those missing locally or carrying a higher version. It
 * hands them to startDownload, which shows a blocking progress dialog and, on a pool thread,
 * builds one SkyLampBean per lamp and fetches its three files. Each file is copied from assets
 * when present or otherwise downloaded in the background, and each outcome reports to
 * fillInSkyLampBean. That method records the length and advances the shared counter; once all
 * files are counted it dismisses the dialog, inserts the beans and sends finishMsg to resHandler.
 * The fields set by checkAndUpdate and startDownload are shared by these callbacks, and a second
 * call before the first run ends overwrites them.
 */
package xjsj.leanmeettwo.system.sky_lamp_system;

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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xjsj.leanmeettwo.bean.SkyLampBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * Description -> System for Sky Lamp update. Special processing class.
 */

public class SkyLampUpdateSystem {
    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * made with new.
     */
    private static SkyLampUpdateSystem instance = null;

    public static SkyLampUpdateSystem getInstance() {
        if (instance == null) {
            instance = new SkyLampUpdateSystem();
        }
        return instance;
    }

    public SkyLampUpdateSystem() {

    }

    /**
     * Message code and handler saved by checkAndUpdate and used later, from the download
     * callbacks, to signal completion.
     */
    private int finishMsg;
    private Handler resHandler;

    /**
     * Created by startDownload and advanced by fillInSkyLampBean, so it must exist before the
     * first file reports.
     */
    ProgressDialog pd;
    /**
     * Cloud lamp objects to download: those absent locally or with a higher version than the local
     * row.
     */
    List<AVObject> updateObjectList = null;
    /**
     * Filled on the worker thread; the copy-on-write list lets callbacks search it by name while
     * the worker is still adding.
     */
    List<SkyLampBean> newSkyLampBeanList = null;

    private int updateFileCount = 0;//To refresh progress dialog.
    /**
     * Counts every file report, success or failure; completion fires when it equals
     * updateFileCount.
     */
    private int finishFileCount = 0;
    /**
     * Each lamp has an icon, an obj model and a texture, so two lamps mean six file reports.
     */
    private final int FILE_COUNT_PER_LAMP_TYPE = 3;//Depend on LC Data.

    /**
     * Saves finishMsg and resHandler for the later callbacks, then runs the query off the calling
     * thread and handles the result in done.
     */
    public void checkAndUpdate(final Context context, final int finishMsg, final Handler resHandler) {
        this.finishMsg = finishMsg;
        this.resHandler = resHandler;
        //Check the framework version .
        AVQuery<AVObject> query = new AVQuery<>("SkyLampType");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> data, AVException e) {
                if (e == null) {
                    //1.Copy list and chose the update object.(Not added or need update)
                    StoreDao storeDao = new StoreDao(UIUtils.getContext());
                    List<SkyLampBean> localLampList = storeDao.queryAllSkyLamps();
                    updateObjectList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        AVObject object = data.get(i);
                        // With an empty local table every cloud lamp is queued without a name
                        // lookup.
                        if (localLampList.size() == 0) {
                            updateObjectList.add(object);
                        } else {
                            SkyLampBean sb = SkyLampSystem.getLampByName(localLampList, object.getString("lampName"));
                            if (sb == null) {
                                updateObjectList.add(object);
                            } else if (object.getInt("version") > sb.version) {
                                storeDao.deleteSkyLamp(object.getString("lampName"));
                                updateObjectList.add(object);
                            }
                        }
                    }
                    // Nothing to update, so completion is reported straight away and no dialog is
                    // shown.
                    if (updateObjectList.size() == 0) {
                        MessageUtils.sendNormalMessage(finishMsg, resHandler);
                    } else {
                        //2.Start download all.
                        startDownload(context);
                    }
                } else {
                    // Query failed: the error goes to ErrorUtils and no download starts.
                    ErrorUtils.responseLcError(e);
                }
            }

        });
    }

    /**
     * Available when updateObjectList.size() > 0
     */
    private void startDownload(Context context) {
        // Guard so an empty list never opens a dialog whose maximum is zero.
        if (updateObjectList.size() == 0) {
            return;
        }
        // Completion target, e.g. 2 lamps × 3 = 6 reports; it is also the dialog maximum.
        updateFileCount = updateObjectList.size() * FILE_COUNT_PER_LAMP_TYPE;
        //1.Init data
        newSkyLampBeanList = new CopyOnWriteArrayList<>();//Store new bean to database.
        //2.Show progress
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(updateFileCount);
        pd.setTitle("初始化孔明灯系统中,请稍后~");
        // Not cancelable, so the user waits until the last report dismisses it.
        pd.setCancelable(false);
        pd.show();
        //3.Count the files that have answered from zero.
        finishFileCount = 0;
        //4.Start download & save in sdCard on a worker thread.
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; asset copies block only this worker, while cloud
                // fetches return at once and report later.
                for (int i = 0; i < updateObjectList.size(); i++) {
                    AVObject object = updateObjectList.get(i);
                    int lampIndex = object.getInt("lampIndex");
                    String lampName = object.getString("lampName");
                    String introduction = object.getString("introduction");
                    int dripPrice = object.getInt("dripPrice");
                    int coinPrice = object.getInt("coinPrice");
                    int version = object.getInt("version");
                    AVFile iconAV = object.getAVFile("icon");
                    AVFile objAV = object.getAVFile("obj");
                    AVFile texAV = object.getAVFile("lampTex");
                    // Names come from lampIndex, e.g. index 2 gives skyLamp2icon.jpg,
                    // skyLamp2obj.obj and skyLamp2lampTex.png. saveFileInStorage and
                    // fillInSkyLampBean tell them apart by substring.
                    String iconFileName = "skyLamp" + lampIndex + "icon.jpg";
                    String objFileName = "skyLamp" + lampIndex + "obj.obj";
                    String texFileName = "skyLamp" + lampIndex + "lampTex.png";
                    SkyLampBean bean = new SkyLampBean(lampIndex, lampName, iconFileName, objFileName, texFileName, introduction, dripPrice, coinPrice, version);
                    // Added before its files are saved, because fillInSkyLampBean looks the bean
                    // up by lampName and drops the report if it is absent.
                    newSkyLampBeanList.add(bean);
                    saveFileInStorage(iconAV, iconFileName, lampName);
                    saveFileInStorage(objAV, objFileName, lampName);
                    saveFileInStorage(texAV, texFileName, lampName);
                }
            }
        });


    }

    /**
     * Get file from Asset or use asyncGet from LC. Has the file length property
     */
    private void saveFileInStorage(AVFile lcFile, String fileName, String lampName) {
        //1.Check if it exists in the assets.
        String folderPath = "";
        // Folder chosen by substring of the generated name; "lampTex" contains "Tex", so texture
        // names resolve to the tex folder. If nothing matches, folderPath stays empty and the
        // asset root is listed.
        if (fileName.contains("icon")) {
            folderPath = "icon/sky_lamp_icon";
        }
        if (fileName.contains("obj")) {
            folderPath = "obj/sky_lamp_obj";
        }
        if (fileName.contains("Tex")) {
            folderPath = "tex/sky_lamp_tex";
        }
        try {
            String[] staticSkyLampFiles = Constants.assetManager.list(folderPath);
            // The asset copy is preferred; the cloud file is used only when the folder lacks this
            // exact name.
            if (ArrayUtils.isContain(staticSkyLampFiles, fileName)) {
                //asset -> we can get file length by this.
                folderPath += "/";
                /*************1.read assets and save in storage**************/
                int fileLength = FileUtils.assetsToFile(folderPath + fileName, Constants.storagePath + fileName);
                /**************-------------------------<>-----------------------------------**************/
                /***********************2.fill in SkyLampBean**********************************/
                fillInSkyLampBean(lampName, fileName, fileLength);
                /**************-------------------------<>-----------------------------------**************/
            } else {
                //Get cloud.
                getFileCloud(lcFile, fileName, lampName);
                Log.d("SkyLampUpdateSystem", "asset can't find " + fileName);
            }
        } catch (Exception e) {
            // Any failure here, including a null cloud file reached through getFileCloud, still
            // reports length 0, so the file counts toward completion and the dialog can close.
            Log.d("aaaa", "write failed." + e.toString());
            e.printStackTrace();
            fillInSkyLampBean(lampName, fileName, 0);
        }
    }

    /**
     * Get file from Cloud. Has the file length property via byte[]
     */
    private void getFileCloud(AVFile lcFile, final String localFileName, final String lampName) {
        // Runs when the download ends; every branch calls fillInSkyLampBean so the counter still
        // advances.
        lcFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    try {
                        //Write to local .
                        ByteArrayInputStream bais;
                        FileOutputStream fos;
                        String outPath = Constants.storagePath + localFileName;
                        File outputFile = new File(outPath);
                        bais = new ByteArrayInputStream(bytes);
                        fos = new FileOutputStream(outputFile);
                        // Copies the bytes to storagePath + name in 1024-byte chunks, overwriting
                        // any existing file.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = bais.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        bais.close();
                        fos.close();
                        /***************fill in bean**************/
                        fillInSkyLampBean(lampName, localFileName, bytes.length);
                        /**************-------------------------<>-----------------------------------**************/
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fillInSkyLampBean(lampName, localFileName, 0);
                    }
                } else {
                    // Download error: reported, then counted with length 0.
                    ErrorUtils.responseLcError(e);
                    fillInSkyLampBean(lampName, localFileName, 0);
                }
            }
        });
    }

    /**
     * Fill in data to specific field
     */
    private synchronized void fillInSkyLampBean(String lampName, String localFileName, int fileSize) {
        // The method is synchronized because reports arrive from the worker thread and from
        // download callbacks; the increment and the completion check must not interleave.
        SkyLampBean updateBean = SkyLampSystem.getLampByName(newSkyLampBeanList, lampName);
        // An unknown name returns before counting, so that file never advances the progress.
        if (updateBean == null) {
            return;
        }
        /**********************Fill specific field*********************/
        if (localFileName.contains("icon")) {
            updateBean.iconLength = fileSize;
        }
        // No generated icon or texture name contains "obj", so each file sets only its own length
        // field.
        if (localFileName.contains("obj")) {
            updateBean.objLength = fileSize;
        }
        if (localFileName.contains("lampTex")) {
            updateBean.texLength = fileSize;
        }
        /**********************Add progress**********************/
        finishFileCount++;
        pd.setProgress(finishFileCount);
        /**********************Finish$Insert new bean to database********************/
        if (finishFileCount == updateFileCount) {
            pd.dismiss();
            insertNewSkyLampsDB();
            MessageUtils.sendNormalMessage(finishMsg, resHandler);
        }
    }

    /**
     * Insert new sky lamps to database.
     */
    private void insertNewSkyLampsDB() {
        StoreDao dao = new StoreDao(UIUtils.getContext());
        // Old rows for updated lamps were already deleted in checkAndUpdate, so these inserts
        // replace them.
        for (SkyLampBean bean : newSkyLampBeanList) {
            dao.insertSkyLampFast(bean);
        }
    }
}
