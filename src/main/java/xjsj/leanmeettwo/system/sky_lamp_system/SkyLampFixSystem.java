/*
 * Checks the sky lamp files recorded in the local store against the files on disk, and downloads
 * broken ones again from the cloud. A caller first registers a Handler and message with
 * setFinishMsgAndHandler, then calls findOutErrorFile. If nothing is wrong the message is sent at
 * once; otherwise fixErrorFiles shows a progress dialog, queries the SkyLampType records and hands
 * each broken file to reSaveFile. Each lamp with no cloud record and each finished download bumps
 * finishFixFileCount, which is passed with the total to FileFixSystem.countFixedFile.
 */
package xjsj.leanmeettwo.system.sky_lamp_system;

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

import xjsj.leanmeettwo.bean.SkyLampBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.list.ErrorFileList;
import xjsj.leanmeettwo.system.FileFixSystem;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class SkyLampFixSystem {
    static final String TAG = "SkyLampFixSystem";
    private ErrorFileList<ErrorFile> errorFileList;
    private Handler finishHandler;
    /**
     * finishFixFileCount counts files handled in the current repair run, from 0 up to
     * errorFileList.size().
     */
    private int finishMsg, finishFixFileCount = 0;
    private static SkyLampFixSystem pfs;
    List<SkyLampBean> skyLampBeanList;
    private Activity activity;
    private ProgressDialog pdFix;

    /**
     * Lazily creates the single shared instance on first call, so state persists between runs.
     */
    public static SkyLampFixSystem getInstance() {
        if (pfs == null) {
            pfs = new SkyLampFixSystem();
        }
        return pfs;
    }

    /**
     * Must be called before findOutErrorFile, since both the no-error path and the repair path
     * send finishMsg to finishHandler.
     */
    public void setFinishMsgAndHandler(Handler finishHandler, int finishMsg) {
        this.finishHandler = finishHandler;
        this.finishMsg = finishMsg;
    }

    public void findOutErrorFile(Activity activity) {
        this.activity = activity;
        skyLampBeanList = StoreDao.getInstance().queryAllSkyLamps();
        errorFileList = new ErrorFileList<>();
        for (int i = 0; i < skyLampBeanList.size(); i++) {
            SkyLampBean sl = skyLampBeanList.get(i);
            // File.length() returns 0 for a missing file, so a missing file fails the checks below
            // even when the recorded length is also 0.
            long localIconLength = new File(Constants.storagePath + sl.iconName).length();
            long localObjLength = new File(Constants.storagePath + sl.objName).length();
            long localTexLength = new File(Constants.storagePath + sl.texName).length();

            // The else-if chain records at most one broken file per lamp, checking icon, then obj,
            // then texture; a lamp with both a bad icon and a bad obj gets only its icon listed.
            if (sl.iconLength != localIconLength || localIconLength == 0)
                errorFileList.add(new ErrorFile(sl.name, sl.iconName));
            else if (sl.objLength != localObjLength || localObjLength == 0)
                errorFileList.add(new ErrorFile(sl.name, sl.objName));
            else if (sl.texLength != localTexLength || localTexLength == 0)
                errorFileList.add(new ErrorFile(sl.name, sl.texName));
        }
        if (errorFileList.size() != 0) {
            fixErrorFiles();
        } else {
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
        }
    }

    private void fixErrorFiles() {
        if (errorFileList.size() == 0)
            return;
        Log.d("error_file", errorFileList.toString());
        // If the activity is finishing or destroyed, no dialog is shown and the method returns
        // without repairing or sending finishMsg.
        if (activity.isFinishing())
            return;
        if (activity.isDestroyed())
            return;
        pdFix = new ProgressDialog(activity);
        pdFix.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar's maximum equals the number of broken files, the same total passed to
        // countFixedFile.
        pdFix.setMax(errorFileList.size());
        pdFix.setTitle("正修复孔明灯系统" + errorFileList.size() + "个损坏文件~");
        pdFix.setCancelable(false);
        pdFix.show();

        // Reset before the asynchronous query so counts from an earlier run do not carry over.
        finishFixFileCount = 0;
        new AVQuery<AVObject>("SkyLampType")
                .findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> paopaoList, AVException e) {
                        if (e == null) {
                            for (int i = 0; i < errorFileList.size(); i++) {
                                ErrorFile cf = errorFileList.get(i);
                                final AVObject paopao = SkyLampSystem.getAVLampByName(paopaoList, cf.lampName);
                                // A lamp with no cloud record cannot be repaired, so it is counted
                                // as handled to keep progress moving toward the total.
                                if (paopao == null) {
                                    FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
                                    continue;
                                }
                                // The cloud field is chosen by substring of the local file name,
                                // tested in the order icon, obj, lampTex; the first match wins.
                                if (cf.fileName.contains("icon"))
                                    reSaveFile(paopao.getAVFile("icon"), cf.fileName);
                                else if (cf.fileName.contains("obj"))
                                    reSaveFile(paopao.getAVFile("obj"), cf.fileName);
                                else if (cf.fileName.contains("lampTex"))
                                    reSaveFile(paopao.getAVFile("lampTex"), cf.fileName);
                            }
                        } else {
                            // On query failure the error is reported and nothing is counted.
                            ErrorUtils.responseLcError(e);
                        }
                    }
                });
    }

    /**
     * Downloads the file and overwrites storagePath plus reFileName with its bytes, copying
     * through a 1 KB buffer.
     */
    private void reSaveFile(AVFile reAVFile, final String reFileName) {
        reAVFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
    						/*save*/
                    String path = Constants.storagePath + reFileName;
                    File f = new File(path);
                    int len = 0;

                    try {
                        InputStream inStream = new ByteArrayInputStream(bytes);
                        FileOutputStream out = null;
                        out = new FileOutputStream(f);
                        byte[] buffer = new byte[1024];
                        while ((len = inStream.read(buffer)) != (-1)) {
                            out.write(buffer, 0, len);
                        }
                        inStream.close();
                        out.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // 发生错误
                    ErrorUtils.responseLcError(e);
                }
                // Counted after both a successful and a failed download, so each started download
                // advances progress once.
                FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
            }
        });
    }

    /**
     * Pairs a lamp name with one of its broken file names; toString feeds the debug log in
     * fixErrorFiles.
     */
    class ErrorFile {
        String fileName;
        String lampName;

        ErrorFile(String lampName, String fileName) {
            this.lampName = lampName;
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return " " + lampName + ":" + fileName;
        }
    }
}
