/*
 * Checks each person background image stored on the device against the byte length recorded for it
 * in the local database, and downloads the broken ones again from the cloud "PersonBgType"
 * records. setFinishMsgAndHandler should be called before findOutErrorFile, because both the
 * no-error path and the progress counting post finishMsg to finishHandler. findOutErrorFile
 * collects ErrorFile entries, fixErrorFiles shows a progress dialog and runs one cloud query, and
 * reSaveFile overwrites each file. After each item, the count of handled entries in
 * finishFixFileCount, which the callbacks share, is passed to FileFixSystem.countFixedFile.
 */
package xjsj.leanmeettwo.system.person_bg_system;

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

import xjsj.leanmeettwo.bean.PersonBgBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.list.ErrorFileList;
import xjsj.leanmeettwo.system.FileFixSystem;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class PersonBgFixSystem {
    private static PersonBgFixSystem pfs;
    public static PersonBgFixSystem getInstance(){
        if(pfs == null){
            pfs = new PersonBgFixSystem();
        }
        return pfs;
    }

    private ErrorFileList<ErrorFile> errorFileList;
    private ProgressDialog pdFix;
    /**
     * Number of broken entries handled in the current repair; it is reset to 0 when the dialog is
     * shown and pre-incremented before each report.
     */
    private int finishFixFileCount = 0;
    private Handler finishHandler;
    private int finishMsg;
    /**
     * The activity kept from findOutErrorFile, which hosts the progress dialog.
     */
    private Activity activity;
    public void setFinishMsgAndHandler(Handler finishHandler,int finishMsg){
        this.finishHandler = finishHandler;
        this.finishMsg = finishMsg;
    }
    public void findOutErrorFile(Activity activity){
        this.activity = activity;

        List<PersonBgBean> personBgBeanList = StoreDao.getInstance().queryAllPersonBgs();

        errorFileList = new ErrorFileList<>();
        for(int i = 0;i< personBgBeanList.size();i++){
            PersonBgBean pb = personBgBeanList.get(i);

            // An entry is broken when its recorded length differs from the file on disk, or when
            // the recorded length is 0. File.length() gives 0 for a missing file, so a recorded
            // 20480 with no file fails. A recorded 0 always fails, even when the file is also
            // empty, which catches images that PersonBgUpdateSystem recorded as failed.
            boolean isErrorForImage = pb.imageLength != new File(Constants.storagePath+pb.imageName).length() || pb.imageLength == 0;
            if( isErrorForImage  ){
                errorFileList.add(new ErrorFile(pb.bgName,pb.imageName));
            }
        }

        // With nothing broken, the finish message goes out at once, so the caller is not left
        // waiting.
        if(errorFileList.size()!=0){
            fixErrorFiles();
        }else{
            MessageUtils.sendNormalMessage(finishMsg,finishHandler);
        }


    }
    private void fixErrorFiles(){
        if(errorFileList.size() == 0){
            return;
        }
        Log.d("error_file",errorFileList.toString() );
        // A dialog cannot be shown on an activity that is finishing or destroyed, so the repair is
        // skipped in that case.
        if(activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        pdFix = new ProgressDialog(activity);
        pdFix.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum equals the number of broken entries, so each counted entry moves the bar
        // forward by one.
        pdFix.setMax(errorFileList.size());
        pdFix.setTitle("正修复背景系统"+errorFileList.size() +"个损坏文件~");
        pdFix.setCancelable(false);
        pdFix.show();//进度框显示
        finishFixFileCount = 0;

        AVQuery<AVObject> query = new AVQuery<>("PersonBgType");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> personBgList, AVException e) {
                if(e == null){
                    for (int i = 0;i< errorFileList.size();i++){
                        ErrorFile ef = errorFileList.get(i);


                        // Matches on the cloud "name" field. An entry with no cloud record is
                        // still counted, so the total can still be reached.
                        AVObject pb = PersonBgSystem.getAVPersonBgByName(personBgList,ef.bgName);
                        if(pb == null){
                            FileFixSystem.countFixedFile(pdFix,++finishFixFileCount,errorFileList.size(),finishMsg,finishHandler);
                            continue;
                        }

                        // Only image files are fetched again; the cloud object's "image" file is
                        // written under the same local name.
                        if(ef.fileName.contains("image")){
                            reSaveFile(pb.getAVFile("image"),ef.fileName);
                        }


                    }
                }else{
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    private void reSaveFile(AVFile file, final String fileName){
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if(e == null){
                    try{
                        String fullPath = Constants.storagePath+fileName;
                        File tar = new File(fullPath);
                        InputStream is = new ByteArrayInputStream(bytes);
                        FileOutputStream fos = new FileOutputStream(tar);
                        int count;
                        byte[] buffer = new byte[1024];
                        while ((count = is.read(buffer))!=-1){
                            fos.write(buffer,0,count);
                        }
                        is.close();
                        fos.close();
                    }catch(Exception e2){
                        e2.printStackTrace();
                    }
                }else{
                    ErrorUtils.responseLcError(e);
                }
                // Counted after both success and failure, so a failed download or write still
                // moves the progress toward completion.
                FileFixSystem.countFixedFile(pdFix,++finishFixFileCount,errorFileList.size(),finishMsg,finishHandler);
            }
        });
    }
    /**
     * Pairs a background name, used to find the cloud record, with the local file name that is
     * rewritten.
     */
    class ErrorFile{
        String bgName;
        String fileName;

        ErrorFile(String bgName, String fileName) {
            this.bgName = bgName;
            this.fileName = fileName;
        }

        @Override
        public String toString() {
            return " "+bgName+":"+fileName;
        }
    }
}
