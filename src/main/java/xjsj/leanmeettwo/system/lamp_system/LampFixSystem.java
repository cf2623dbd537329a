/*
 * Finds lamp files on local storage whose size no longer matches the length recorded in the local
 * lamp table, then downloads those files again from the cloud LampType records. findOutErrorFile
 * scans the files and either reports completion at once through the stored handler or passes the
 * list to fixErrorFiles. fixErrorFiles shows a progress dialog and queries the cloud, and
 * reSaveFile writes each file and raises the shared finishFixFileCount. setFinishMsgAndHandler
 * should be called before a scan, since the completion paths read finishMsg and finishHandler.
 */
package xjsj.leanmeettwo.system.lamp_system;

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

import xjsj.leanmeettwo.bean.LampBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.list.ErrorFileList;
import xjsj.leanmeettwo.system.FileFixSystem;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class LampFixSystem {
    /**
     * Shared instance created lazily by getInstance; the fields below carry over from one scan to
     * the next.
     */
    private static LampFixSystem pfs;
    private int finishMsg;
    private Handler finishHandler;
    private Activity activity;

    /**
     * Broken files from the latest scan; its size sets the progress maximum and the total passed
     * with each count.
     */
    private ErrorFileList<ErrorFile> errorFileList;
    /**
     * Files handled so far in the current repair, whether their download worked or not; reset to
     * zero before each cloud query.
     */
    private int finishFixFileCount = 0;
    private ProgressDialog pdFix;
    private final static String TAG = "SkyLampFixSystem";

    //存放数据库所有灯式数据
    private List<LampBean> lampBeanList;

    public static LampFixSystem getInstance() {
        if (pfs == null) {
            return pfs = new LampFixSystem();
        }
        return pfs;
    }

    public void setFinishMsgAndHandler(Handler finishHandler, int finish) {
        this.finishHandler = finishHandler;
        finishMsg = finish;
    }

    public void findOutErrorFile(Activity activity) {
        // The activity is kept so the repair dialog can be attached to it later.
        this.activity = activity;
        lampBeanList = StoreDao.getInstance().queryAllLamps();
        errorFileList = new ErrorFileList<>();
        for (int i = 0; i < lampBeanList.size(); i++) {
            LampBean lb = lampBeanList.get(i);
            //本地文件的大小
            long iconFileLength = new File(Constants.storagePath + lb.iconName).length();
            long objFileLength = new File(Constants.storagePath + lb.objName).length();
            long texFileLength = new File(Constants.storagePath + lb.texName).length();
            // The else-if chain queues at most one file per lamp per scan, checking icon, then
            // obj, then texture. A missing file has length 0, so a recorded iconLength of 2048
            // with no icon on disk queues the icon and leaves that lamp's obj and texture
            // unchecked until the next scan. A recorded length of 0 is always flagged, because the
            // file on disk then either differs or is also 0.
            if (lb.iconLength != iconFileLength || iconFileLength == 0)
                errorFileList.add(new ErrorFile(lb.name, lb.iconName));
            else if (lb.objLength != objFileLength || objFileLength == 0)
                errorFileList.add(new ErrorFile(lb.name, lb.objName));
            else if (lb.texLength != texFileLength || texFileLength == 0)
                errorFileList.add(new ErrorFile(lb.name, lb.texName));
        }
        // With nothing broken, the finish message goes out directly and no dialog or cloud query
        // happens.
        if (errorFileList.size() != 0)
            fixErrorFiles();
        else {
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
        }
    }

    private void fixErrorFiles() {
        if (errorFileList.size() == 0)
            return;
        Log.d("error_file", errorFileList.toString());
        // A dialog cannot be shown on a closing activity, so the repair stops here.
        if (activity.isFinishing() || activity.isDestroyed())
            return;
        pdFix = new ProgressDialog(activity);
        //设置水平进度条
        pdFix.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置进度条的最大值
        pdFix.setMax(errorFileList.size());
        //设置标题
        pdFix.setTitle("正修复灯式系统" + errorFileList.size() + "个损坏文件~");
        //设置对话框是否可以用"取消"按钮关闭
        pdFix.setCancelable(false);
        //显示进度条
        pdFix.show();
        finishFixFileCount = 0;
        // One query fetches all LampType objects, and each broken file is then matched to its
        // cloud object by lamp name.
        new AVQuery<AVObject>("LampType").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> lamps, AVException e) {
                if (e == null) {
                    for (int i = 0; i < errorFileList.size(); i++) {
                        ErrorFile ef = errorFileList.get(i);
                        AVObject lamp = LampSystem.getAVLampByName(lamps, ef.lampName);
                        // A lamp that is no longer on the server cannot be repaired, but it still
                        // counts as finished so the count can reach the total.
                        if (lamp == null) {
                            FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
                            continue;
                        }
                        // The cloud field is chosen by a substring of the local name, in the form
                        // LampUpdateSystem.startDownload builds: lamp5lampTex.png matches neither
                        // icon nor obj, so it takes lampTex.
                        if (ef.fileName.contains("icon"))
                            reSaveFile(lamp.getAVFile("icon"), ef.fileName);
                        else if (ef.fileName.contains("obj"))
                            reSaveFile(lamp.getAVFile("obj"), ef.fileName);
                        else if (ef.fileName.contains("lampTex"))
                            reSaveFile(lamp.getAVFile("lampTex"), ef.fileName);
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    private void reSaveFile(AVFile avFile, final String fileName) {
        // The file is overwritten from the downloaded bytes in 1024-byte chunks inside the
        // callback.
        avFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] data, AVException e) {
                if (e == null) {
                    String localFileName = Constants.storagePath + fileName;
                    File file = new File(localFileName);
                    try {
                        InputStream is = new ByteArrayInputStream(data);
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        is.close();
                        fos.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
                // The count is raised after both success and failure, so one failed download does
                // not hold the progress below the total.
                FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
            }
        });
    }

    /**
     * Pairs the lamp name used for the cloud lookup with the local file name to rewrite; toString
     * feeds the debug log.
     */
    class ErrorFile {
        String lampName;
        String fileName;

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
