/*
 * Scans every locally stored goods record, compares its recorded icon length with the size of the
 * icon file on storage, and downloads broken icons again from the cloud "Goods" class.
 * findOutErrorFile builds the list of broken entries and either posts the finish message at once
 * or calls fixErrorFiles. fixErrorFiles shows a progress dialog, queries the cloud, and passes
 * each matched entry whose file name contains "icon" to reSaveFile, which writes the bytes and
 * counts the entry. The methods share errorFileList, finishFixFileCount, pdFix and the finish
 * handler, so setFinishMsgAndHandler must be called before findOutErrorFile.
 */
package xjsj.leanmeettwo.system.goods_system;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.io.InputStream;
import java.util.List;

import xjsj.leanmeettwo.bean.GoodBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.list.ErrorFileList;
import xjsj.leanmeettwo.system.FileFixSystem;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class GoodsFixSystem {

    /**
     * Shared instance: getInstance creates it on the first call and returns the same object
     * afterwards.
     */
    public static GoodsFixSystem pfs;

    public GoodsFixSystem() {

    }

    public static GoodsFixSystem getInstance() {
        if (pfs == null) {
            pfs = new GoodsFixSystem();
        }
        return pfs;
    }

    /**
     * Broken entries from the latest scan; rebuilt on each findOutErrorFile call, and its size is
     * the total that both callbacks count against.
     */
    ErrorFileList<ErrorFile> errorFileList;
    /**
     * Entries handled so far, passed with the total to FileFixSystem.countFixedFile; reset to zero
     * before each repair run.
     */
    int finishFixFileCount = 0;
    private ProgressDialog pdFix;
    Activity activity;


    Handler finishHandler;
    int finishMsg;

    /**
     * Call this before findOutErrorFile, because both the early finish and the counted finish send
     * finishMsg to finishHandler.
     */
    public void setFinishMsgAndHandler(Handler finishHandler, int finishMsg) {
        this.finishHandler = finishHandler;
        this.finishMsg = finishMsg;
    }


    /*
        策略：
        1.检查长度
        2.本地不存在该文件，那么新建一个错误文件对象！
     */

    public void findOutErrorFile(final Activity activity) {
        // Kept so fixErrorFiles can build its dialog on this activity and check that it is still
        // alive.
        this.activity = activity;
        List<GoodBean> goodBeanList = StoreDao.getInstance().queryAllGoodses();
        errorFileList = new ErrorFileList<>();
        for (int i = 0; i < goodBeanList.size(); i++) {

            GoodBean goodBean = goodBeanList.get(i);

            // File.length() returns 0 for a missing file, so a recorded length of 0 is tested
            // separately; e.g. iconLength 2048 with no file gives 0 != 2048 and is broken, while
            // iconLength 0 with no file is equal but still flagged by the second test.
            if (goodBean.iconLength != new File(Constants.storagePath + goodBean.getIconName()).length() || goodBean.iconLength == 0) {//本地文件不存在或者长度不一致
                errorFileList.add(new ErrorFile(goodBean.name, goodBean.iconName));

            }

        }
        Log.d("PersonBgFixSystem", "check out " + errorFileList.size() + " error files.");
        // When nothing is broken, the finish message goes out right away and no dialog or cloud
        // query is made.
        if (errorFileList.size() == 0) {
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
        } else {
            fixErrorFiles();
        }
    }

    private void fixErrorFiles() {
        if (errorFileList.size() == 0) return;
        Log.d("error_file", errorFileList.toString());
        // For a finishing or destroyed activity it returns before the dialog and the query, so no
        // finish message is sent from this run.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        pdFix = new ProgressDialog(activity);
        pdFix.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog maximum is the number of broken entries, and each handled entry advances it
        // by one through countFixedFile.
        pdFix.setMax(errorFileList.size());
        pdFix.setTitle("正修复物品系统" + errorFileList.size() + "个损坏文件~");
        pdFix.setCancelable(false);
        pdFix.show();
        finishFixFileCount = 0;
        // One query fetches the cloud goods, and each broken entry is matched against the result
        // by goods name.
        new AVQuery<AVObject>("Goods").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    for (int i = 0; i < errorFileList.size(); i++) {
                        ErrorFile errorFile = errorFileList.get(i);

                        AVObject goodAVObject = GoodsSystem.getAVGoodsByName(list, errorFile.goodsName);
                        // A goods with no cloud object cannot be restored, so it is counted as
                        // handled right away and the total can still be reached.
                        if (goodAVObject == null) {
                            FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
                            continue;
                        }
                        // Only entries whose file name contains "icon" are downloaded, from the
                        // object's "icon" file.
                        if (errorFile.fileName.contains("icon")) {

                            reSaveFile(goodAVObject.getAVFile("icon"), errorFile.fileName);
                        }
                    }

                } else {
                    // On a query failure the error is reported and no entry is counted.
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }


    /**
     * Downloads the file bytes in the background and overwrites storagePath + fileName with them.
     */
    private void reSaveFile(AVFile file, final String fileName) {
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    try {
                        String dstPath = Constants.storagePath + fileName;
                        File picFile = new File(dstPath);
                        // 构造output input;
                        InputStream is = new ByteArrayInputStream(bytes);
                        FileOutputStream fos = new FileOutputStream(picFile);
                        // 开始读取and写入
                        int count = 0;
                        byte[] buffer = new byte[1024];
                        // Copies the in-memory bytes into the file 1024 bytes at a time.
                        while ((count = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                        is.close();
                        fos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
                // Counted whether the download or the write succeeded or failed, so the progress
                // ends even after errors; the recorded iconLength in the store is left unchanged
                // here.
                FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
            }
        });
    }


    /**
     * Pairs the goods name, which finds the cloud object, with the local file name that receives
     * the bytes.
     */
    class ErrorFile {
        String goodsName;
        String fileName;

        ErrorFile(String goodsName, String fileName) {
            this.goodsName = goodsName;
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            // Used when fixErrorFiles logs the whole list.
            return " " + goodsName + ":" + fileName;
        }
    }
}
