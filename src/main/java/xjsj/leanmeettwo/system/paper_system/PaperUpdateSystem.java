/*
 * Brings local paper records in line with the cloud PaperType objects. checkAndUpdate queues
 * papers that are new or have a higher version, and startDownload builds a PaperBean for each
 * queued paper in a background loop. The loop then obtains two files per paper, taking a copy from
 * the app's assets when one exists and downloading it otherwise. Each file result goes through
 * fillInPaperBean, which records the length and counts it. When all files are counted, the beans
 * are inserted and finishMsg is sent to resHandler.
 */
package xjsj.leanmeettwo.system.paper_system;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xjsj.leanmeettwo.bean.PaperBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * 此类专门更新灯纸系统的全部内容
 */

public class PaperUpdateSystem {
    private static PaperUpdateSystem ps;

    private Handler resHandler;
    private int finishMsg;
    List<AVObject> updateObjectList = null;
    List<PaperBean> newPaperBeanList = null;
    ProgressDialog pd;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Expected number of file results: the number of papers to update times two, e.g. 3 papers
     * give 6.
     */
    private int updateFileCount = 0;

    /**
     * Advances once per file result in fillInPaperBean. The run is complete when it equals
     * updateFileCount.
     */
    private int finishFileCount = 0;

    //一个灯纸是两个文件
    private final int FILE_COUNT_PER_PAPER_TYPE = 2;

    public static PaperUpdateSystem getInstance() {
        if (ps == null) {
            ps = new PaperUpdateSystem();
        }
        return ps;
    }

    /**
     * Queues a cloud paper when it is absent locally or when its version is strictly higher than
     * the stored one; equal or lower versions are skipped. With no local papers at all, every
     * cloud object is queued.
     */
    public void checkAndUpdate(final Context context, final int finishMsg, final Handler resHandler) {
        this.finishMsg = finishMsg;
        this.resHandler = resHandler;

        AVQuery<AVObject> query = new AVQuery<>("PaperType");

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    StoreDao dao = new StoreDao(UIUtils.getContext());
                    List<PaperBean> localList = dao.queryAllPapers();
                    updateObjectList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        AVObject obj = list.get(i);

                        if (localList.size() == 0) {
                            updateObjectList.add(obj);
                        } else {
                            PaperBean paperBean = PaperSystem.getPaperByName(localList, obj.getString("paperName"));
                            if (paperBean == null) {
                                updateObjectList.add(obj);
                            } else if (obj.getInt("version") > paperBean.version) {
                                // The old row is removed here so that the insert after download
                                // leaves a single record carrying the new version.
                                dao.deletePaper(obj.getString("paperName"));
                                updateObjectList.add(obj);
                            }
                        }
                    }

                    if (updateObjectList.size() == 0) {
                        MessageUtils.sendNormalMessage(finishMsg, resHandler);
                    } else {
                        startDownload(context);
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    private void startDownload(Context context) {
        if (updateObjectList.size() == 0) {
            return;
        }

        updateFileCount = updateObjectList.size() * FILE_COUNT_PER_PAPER_TYPE;

        // Beans are added by the background loop while file results search this list in
        // fillInPaperBean. A copy-on-write list lets those searches iterate without a
        // ConcurrentModificationException.
        newPaperBeanList = new CopyOnWriteArrayList<>();

        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(updateFileCount);
        pd.setTitle("初始化灯纸系统中,请稍后~");
        pd.setCancelable(false);
        pd.show();

        finishFileCount = 0;

        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < updateObjectList.size(); i++) {
                    AVObject obj = updateObjectList.get(i);

                    //拿基础数据
                    int paperIndex = obj.getInt("paperIndex");
                    String paperName = obj.getString("paperName");
                    String intro = obj.getString("intro");
                    int dripPrice = obj.getInt("dripPrice");
                    int coinPrice = obj.getInt("coinPrice");
                    int version = obj.getInt("version");
                    AVFile iconAvFile = obj.getAVFile("paperIcon");
                    AVFile imageAvFile = obj.getAVFile("paperImage");
                    // Names are built from paperIndex, e.g. index 3 gives paper3paperIcon.jpg and
                    // paper3paperImage.jpg. Later code uses the paperIcon and paperImage
                    // substrings to tell icon from image.
                    String iconFileName = "paper" + String.valueOf(paperIndex) + "paperIcon.jpg";
                    String imageFileName = "paper" + String.valueOf(paperIndex) + "paperImage.jpg";

                    PaperBean paperBean = new PaperBean(paperIndex, paperName, iconFileName, imageFileName,
                            intro, dripPrice, coinPrice, version);

                    // The bean must be in the list before its files are saved, because
                    // fillInPaperBean looks it up by name to record each length.
                    newPaperBeanList.add(paperBean);

                    //每个灯纸保存两个文件
                    saveFileInStorage(iconAvFile, iconFileName, paperName);
                    saveFileInStorage(imageAvFile, imageFileName, paperName);
                }
            }
        });
    }

    /**
     * Prefers a bundled asset. The asset folder is picked by the name's substring, and a listed
     * file is copied to Constants.storagePath, with the value returned by FileUtils.assetsToFile
     * recorded as its length. Otherwise the file is downloaded from the cloud.
     */
    private void saveFileInStorage(AVFile file, String fileName, String paperName) {
        String path = "";
        if (fileName.contains("paperIcon")) {
            path = "icon/paper_icon";
        }

        if (fileName.contains("paperImage")) {
            path = "img/paper_bg";
        }

        try {
            final String[] fileNames = Constants.assetManager.list(path);

            boolean isContain = ArrayUtils.isContain(fileNames, fileName);

            if (isContain) {
                // Adds the separator, so the asset path becomes e.g.
                // icon/paper_icon/paper3paperIcon.jpg.
                path = path + "/";
                fillInPaperBean(paperName, fileName, FileUtils.assetsToFile(path + fileName, Constants.storagePath + fileName));
            } else {
                Log.d("PersonBgUpdateSystem", "asset can't find " + fileName);
                getFileCloud(file, fileName, paperName);
            }
        } catch (Exception e) {
            Log.d("aaaa", "write failed." + e.toString());
            e.printStackTrace();
            // A length of 0 still counts as a result, so the run can finish. PaperFixSystem treats
            // a recorded length of 0 as damaged, so this file will be listed for repair.
            fillInPaperBean(paperName, fileName, 0);
        }
    }

    /**
     * Writes the downloaded bytes to Constants.storagePath plus the file name and records
     * bytes.length as the length. A download error or a write exception records 0 instead.
     */
    private void getFileCloud(AVFile file, final String fileName, final String paperName) {
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    try {
                        //保存图片
                        String path = Constants.storagePath + fileName;

                        File f = new File(path);

                        InputStream in = new ByteArrayInputStream(bytes);
                        FileOutputStream out = new FileOutputStream(f);
                        byte[] b = new byte[1024];
                        int i;
                        while ((i = in.read(b)) != -1) {
                            out.write(b, 0, i);
                        }
                        in.close();
                        out.close();

                        fillInPaperBean(paperName, fileName, bytes.length);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        fillInPaperBean(paperName, fileName, 0);
                    }

                } else {
                    ErrorUtils.responseLcError(e);
                    fillInPaperBean(paperName, fileName, 0);
                }
            }
        });
    }

    /**
     * Results arrive both from the background loop (asset copies) and from download callbacks, so
     * the lock keeps the count increment and the completion check together. Example: with 2
     * papers, the fourth result makes finishFileCount 4, which dismisses the dialog, inserts the
     * beans and sends finishMsg.
     */
    private synchronized void fillInPaperBean(String paperName, String fileName, int fileLength) {
        PaperBean paperBean = PaperSystem.getPaperByName(newPaperBeanList, paperName);

        if (paperBean == null) {
            UIUtils.showToastCenter("发生了神奇的错误");
            return;
        }

        if (fileName.contains("paperIcon")) {
            paperBean.iconLength = fileLength;
        }

        if (fileName.contains("paperImage")) {
            paperBean.imageLength = fileLength;
        }

        finishFileCount++;

        pd.setProgress(finishFileCount);

        //如果全部文件都有了结果，插入数据库
        if (finishFileCount == updateFileCount) {
            pd.dismiss();

            insertNewPapersDB();

            MessageUtils.sendNormalMessage(finishMsg, resHandler);
        }
    }

    /**
     * Stores each bean with the lengths just filled in. These are the lengths that
     * PaperFixSystem.findOutErrorFile compares with the files on disk.
     */
    private void insertNewPapersDB() {
        StoreDao dao = new StoreDao(UIUtils.getContext());
        for (PaperBean bean : newPaperBeanList) {
            dao.insertPaperFast(bean);
        }
    }
}
