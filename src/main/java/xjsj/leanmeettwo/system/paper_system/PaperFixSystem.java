/*
 * Checks that each stored paper's icon and image still match the lengths recorded for them, and
 * re-downloads the files that do not. findOutErrorFile compares every PaperBean's recorded lengths
 * with the file sizes under Constants.storagePath and collects mismatches as ErrorFile entries.
 * fixErrorFiles then shows a progress dialog, fetches all PaperType objects from the cloud, and
 * hands each entry to reSaveFile, which overwrites the local file. The shared instance keeps the
 * activity, the error list and the running count between these asynchronous steps, so
 * setFinishMsgAndHandler must be called first.
 */
package xjsj.leanmeettwo.system.paper_system;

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

import xjsj.leanmeettwo.bean.PaperBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.list.ErrorFileList;
import xjsj.leanmeettwo.system.FileFixSystem;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * 此类保证
 * 本机读出来的所有文件
 * 跟云端拿出来的，长度是一样的
 */

public class PaperFixSystem {
    public static PaperFixSystem pfs;
    Handler finishHandler;
    int finishMsg;
    private ProgressDialog pdFix;
    Activity activity;
    ErrorFileList<ErrorFile> errorFileList;
    int finishFixFileCount = 0;

    /**
     * Creates the shared instance on first use; later calls return the same object, so the handler
     * and message set earlier stay in place.
     */
    public static PaperFixSystem getInstance() {
        if (pfs == null) {
            pfs = new PaperFixSystem();
        }
        return pfs;
    }

    /**
     * Call this before findOutErrorFile, because both the no-error path and the repair path pass
     * finishMsg and this handler on.
     */
    public void setFinishMsgAndHandler(Handler handler, int finishMsg) {
        this.finishHandler = handler;
        this.finishMsg = finishMsg;
    }

    public void findOutErrorFile(Activity act) {
        activity = act;

        List<PaperBean> list = StoreDao.getInstance().queryAllPapers();
        errorFileList = new ErrorFileList<>();
        // At most one entry is added per paper, because the image is checked only when the icon
        // passes. java.io.File reports a missing file as length 0, so a bean with iconLength 5000
        // and no file on disk is listed. A recorded length of 0 is always listed.
        for (int i = 0; i < list.size(); i++) {
            PaperBean bean = list.get(i);
            //如果本地的小图文件,有一个长度与bean不一样
            if ((bean.iconLength != new File(Constants.storagePath + bean.iconName).length()) || bean.iconLength == 0) {
                errorFileList.add(new ErrorFile(bean.paperName, bean.iconName));
            } //或者本地的大图文件,长度与bean不一样
            else if ((bean.imageLength != new File(Constants.storagePath + bean.imageName).length()) || bean.imageLength == 0) {
                errorFileList.add(new ErrorFile(bean.paperName, bean.imageName));
            }

            Log.d("PersonBgFixSystem", bean.paperName + " local image length " + new File(Constants.storagePath + bean.imageName).length() + " cloud image length " + bean.imageLength);
        }

        Log.d("PersonBgFixSystem", "check out " + errorFileList.size() + " error files.");

        if (errorFileList.size() != 0) {
            fixErrorFiles();
        } else {
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
        }
    }

    private void fixErrorFiles() {
        if (errorFileList.size() == 0) {
            return;
        }

        Log.d("error_file", errorFileList.toString());

        // A dialog cannot be shown on an activity that is finishing or destroyed, so these cases
        // return before the dialog and the cloud query.
        if (activity.isFinishing()) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        // The maximum equals the number of entries, e.g. 3 for three damaged files, which is the
        // same total handed to FileFixSystem.countFixedFile.
        pdFix = new ProgressDialog(activity);
        pdFix.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdFix.setMax(errorFileList.size());
        pdFix.setTitle("正修复灯纸系统" + errorFileList.size() + "个损坏文件~");
        pdFix.setCancelable(false);
        pdFix.show();

        finishFixFileCount = 0;

        AVQuery<AVObject> query = new AVQuery<>("PaperType");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    for (int i = 0; i < errorFileList.size(); i++) {
                        ErrorFile errorFile = errorFileList.get(i);

                        // Cloud records are matched by paperName. A paper that is not in the cloud
                        // results is still counted, so the count keeps pace with the entries
                        // handled.
                        AVObject obj = PaperSystem.getAVPaperByName(list, errorFile.paperName);

                        if (obj == null) {
                            FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
                            continue;
                        }

                        // The cloud field is chosen by a substring of the stored name:
                        // paper3paperIcon.jpg, as named by PaperUpdateSystem, selects paperIcon.
                        if (errorFile.fileName.contains("paperIcon")) {
                            reSaveFile(obj.getAVFile("paperIcon"), errorFile.fileName);
                        } else if (errorFile.fileName.contains("paperImage")) {
                            reSaveFile(obj.getAVFile("paperImage"), errorFile.fileName);
                        }
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    /**
     * Downloads the cloud file and overwrites the local file of the same name, copying it in
     * 1024-byte chunks. The count advances after the attempt, whether the download or the write
     * succeeded or failed.
     */
    private void reSaveFile(AVFile file, String fileName) {
        //拿图片
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    //保存图片
                    String path = Constants.storagePath + fileName;

                    File f = new File(path);

                    try {
                        InputStream in = new ByteArrayInputStream(bytes);
                        FileOutputStream out = new FileOutputStream(f);
                        byte[] b = new byte[1024];
                        int i;
                        while ((i = in.read(b)) != -1) {
                            out.write(b, 0, i);
                        }
                        in.close();
                        out.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
                FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
            }
        });
    }

    /**
     * Pairs a paper name with the one local file that failed the length check. toString gives the
     * form printed in the error_file log.
     */
    class ErrorFile {
        String paperName;
        String fileName;

        ErrorFile(String paperName, String fileName) {
            this.paperName = paperName;
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return " " + paperName + ":" + fileName;
        }
    }
}
