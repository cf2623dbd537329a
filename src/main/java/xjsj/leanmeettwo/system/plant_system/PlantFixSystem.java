/*
 * Checks every locally stored plant's files against the sizes recorded in StoreDao and downloads
 * any mismatched file again from the cloud "Plant" records. findOutErrorFile collects the suspect
 * files into errorFileList and then either sends finishMsg to finishHandler at once or calls
 * fixErrorFiles. fixErrorFiles runs one cloud query and calls reSaveFile for each entry. Each
 * finished entry advances finishFixFileCount through FileFixSystem.countFixedFile.
 * setFinishMsgAndHandler must run before findOutErrorFile, because both outcomes read finishMsg
 * and finishHandler. All state lives in fields of the shared instance, so each call to
 * findOutErrorFile starts from a fresh errorFileList.
 */
package xjsj.leanmeettwo.system.plant_system;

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

import xjsj.leanmeettwo.bean.PlantBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.list.ErrorFileList;
import xjsj.leanmeettwo.system.FileFixSystem;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * 检查本地植物文件，并从云端重新下载损坏的文件
 */
public class PlantFixSystem {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    public static PlantFixSystem pfs = null;
    Activity activity;
    ErrorFileList<ErrorFile> errorFileList;
    /**
     * Reset to 0 at the start of each fix pass. It is incremented once for each error file whose
     * plant is missing in the cloud, and once for each download callback.
     */
    int finishFixFileCount = 0;//完成几个文件的修复检查，如果满了，就全部修复完毕~
    Handler finishHandler;
    int finishMsg;
    private ProgressDialog pdFix;

    /**
     * Lazy singleton: every caller gets the same object, so the handler, message and lists set by
     * one caller are seen by the next.
     */
    public static PlantFixSystem getInstance() {
        if (pfs == null) {
            pfs = new PlantFixSystem();
        }
        return pfs;
    }

    /**
     * 设置成功完成之后需要发的消息和予以解析回应消息的handler
     */
    public void setFinishMsgAndHandler(Handler handler, int finishMsg) {
        this.finishHandler = handler;
        this.finishMsg = finishMsg;
    }

    /**
     * 开始去找，哪些文件发生了错误
     */
    public void findOutErrorFile(Activity activity) {
        // Kept so fixErrorFiles can attach its progress dialog to this activity.
        this.activity = activity;
        StoreDao dao = StoreDao.getInstance();
        List<PlantBean> plantBeanList = dao.queryAllPlants(StoreDao.PLANT_TYPE_ALL);
        // A new list on every call, so entries from an earlier check are dropped.
        errorFileList = new ErrorFileList<ErrorFile>();
        //1.遍历所有的植物记录
        for (int i = 0; i < plantBeanList.size(); i++) {
            PlantBean pb = plantBeanList.get(i);
            //2.与数据库已经更新过的（只有在写文件成功了，才会在数据库中更新数据大小信息，所以，这样验证才对）文件大小对比
            if (pb.iconLength != new File(Constants.storagePath + pb.iconName).length() || pb.iconLength == 0) {
                errorFileList.add(new ErrorFile(pb.name, pb.iconName));
            } else if (pb.objSizes.get(0) != new File(Constants.storagePath + pb.objNames.get(0)).length() || pb.objSizes.get(0) == 0) {
                errorFileList.add(new ErrorFile(pb.name, pb.objNames.get(0)));
            } else if (pb.objSizes.get(1) != new File(Constants.storagePath + pb.objNames.get(1)).length() || pb.objSizes.get(1) == 0) {
                errorFileList.add(new ErrorFile(pb.name, pb.objNames.get(1)));
            } else if (pb.objSizes.get(2) != new File(Constants.storagePath + pb.objNames.get(2)).length() || pb.objSizes.get(2) == 0) {
                errorFileList.add(new ErrorFile(pb.name, pb.objNames.get(2)));
            } else if (pb.texSizes.get(0) != new File(Constants.storagePath + pb.texNames.get(0)).length() || pb.texSizes.get(0) == 0) {
                errorFileList.add(new ErrorFile(pb.name, pb.texNames.get(0)));
            } else if (pb.texSizes.get(1) != new File(Constants.storagePath + pb.texNames.get(1)).length() || pb.texSizes.get(1) == 0) {
                errorFileList.add(new ErrorFile(pb.name, pb.texNames.get(1)));
            } else if (pb.texSizes.get(2) != new File(Constants.storagePath + pb.texNames.get(2)).length() || pb.texSizes.get(2) == 0) {
                errorFileList.add(new ErrorFile(pb.name, pb.texNames.get(2)));
            }
        }
        Log.d("aaaa", "check out " + errorFileList.size() + " error files.");
        //3.如果没有错误记录的话，就不修复了，直接返回
        if (errorFileList.size() == 0) { //没有错误记录
            // Nothing to repair, so completion is reported right away and no dialog or cloud query
            // happens.
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
        } else {//有错误记录，开始修复
            fixErrorFiles();
        }
    }


    /**
     * 修复错误文件
     */
    private void fixErrorFiles() {
        if (errorFileList.size() == 0)
            return;
        Log.d("error_file", errorFileList.toString());
        // A ProgressDialog needs a live activity window, so the pass stops here if the activity is
        // closing.
        if (activity.isFinishing() || activity.isDestroyed())
            return;
        pdFix = new ProgressDialog(activity);
        pdFix.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum equals the error count, the same total later passed to countFixedFile.
        pdFix.setMax(errorFileList.size());
        pdFix.setTitle("正修复植物系统" + errorFileList.size() + "个损坏文件~");
        pdFix.setCancelable(false);
        pdFix.show();
        finishFixFileCount = 0;
        // One query fetches all cloud plant records. Each error file is then matched against them
        // by plant name.
        AVQuery<AVObject> uniAVQuery = new AVQuery<AVObject>("Plant");
        uniAVQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    //1.遍历
                    for (int i = 0; i < errorFileList.size(); i++) {
                        ErrorFile ef = errorFileList.get(i);
                        AVObject plant = PlantSystem.getAVPlantByName(list, ef.plantName);
                        // The plant is no longer in the cloud, but it is still counted so the
                        // finished count can reach the total.
                        if (plant == null) {
                            FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
                            continue;
                        }
                        //2.开始根据文件名判断，准备从云端下载文件名
                        if (ef.fileName.contains("Image")) {
                            reSaveFile(plant.getAVFile("Image"), ef.fileName);
                        } else if (ef.fileName.contains("obj1")) {
                            reSaveFile(plant.getAVFile("obj1"), ef.fileName);
                        } else if (ef.fileName.contains("obj2")) {
                            reSaveFile(plant.getAVFile("obj2"), ef.fileName);
                        } else if (ef.fileName.contains("obj3")) {
                            reSaveFile(plant.getAVFile("obj3"), ef.fileName);
                        } else if (ef.fileName.contains("tex1")) {
                            reSaveFile(plant.getAVFile("tex1"), ef.fileName);
                        } else if (ef.fileName.contains("tex2")) {
                            reSaveFile(plant.getAVFile("tex2"), ef.fileName);
                        } else if (ef.fileName.contains("tex3")) {
                            reSaveFile(plant.getAVFile("tex3"), ef.fileName);
                        }
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    /**
     * 从云端重新下载文件并保存到本地，同时更新数据库中的文件大小
     */
    private void reSaveFile(AVFile file, final String fileName) {
        // Runs asynchronously, so several downloads can finish in any order.
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if (e == null) {
                    // Writes to the same storage path that findOutErrorFile checked, replacing the
                    // broken file.
                    String storagePathWithoutAssets = Constants.storagePath + fileName;
                    File file1 = new File(storagePathWithoutAssets);
                    try {
                        //1.开启输入输出流对象
                        InputStream is = new ByteArrayInputStream(bytes);
                        FileOutputStream fos = new FileOutputStream(file1);
                        //2.用比特数组复制数组
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks. For 2500 bytes the reads return 1024, 1024,
                        // 452 and then -1, which ends the loop.
                        while (true) {
                            int len = is.read(buffer);
                            if (len == -1) {
                                break;
                            }
                            fos.write(buffer, 0, len);
                        }
                        //3.关闭输入输出流
                        is.close();
                        fos.close();
                        // Updates every entry with this file name. The stored size becomes
                        // bytes.length, which matches the file length on the next check.
                        for (ErrorFile ef : errorFileList) {
                            if (ef.fileName.equals(fileName)) {
                                ef.setCurrentSize(bytes.length);
                                StoreDao.getInstance().updatePlantFileSize(ef.fileName, ef.currentSize, ef.plantName);
                            }
                        }
                    } catch (Exception ex) {
                        // A write or database error is only printed. The count below still
                        // advances for this file.
                        ex.printStackTrace();
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
                //4.进度条显示,判断结束标志
                FileFixSystem.countFixedFile(pdFix, ++finishFixFileCount, errorFileList.size(), finishMsg, finishHandler);
            }
        });
    }


    /**
     * 内部类、错误文件
     */
    class ErrorFile {
        String plantName;
        String fileName;
        /**
         * Stays 0 until reSaveFile writes the file successfully and records the downloaded byte
         * count.
         */
        int currentSize;

        ErrorFile(String plantName, String fileName) {
            this.plantName = plantName;
            this.fileName = fileName;
        }

        //用于打印,重写了toString()方法
        @Override
        public String toString() {
            // Used by the log call in fixErrorFiles; prints as " name:fileName".
            return " " + this.plantName + ":" + this.fileName;
        }

        public void setCurrentSize(int cs) {
            this.currentSize = cs;
        }

        public int getCurrentSize() {
            return this.currentSize;
        }
    }


}
