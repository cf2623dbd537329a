/*
 * Checks each stored story's local script file against the byte length recorded in the database,
 * and downloads the mismatched ones again from the cloud "Story" records. setFinishMsgAndHandler
 * must be called first. findOutErrorFile either sends the finish message at once when nothing is
 * damaged or hands the damaged list to fixErrorFiles. That method shows a progress dialog and
 * queries all cloud stories. For each damaged file it either counts the file as done (story gone)
 * or starts an async download in reSaveFile. The shared finishFixFileCount is bumped on each
 * outcome and passed, with the list size, to FileFixSystem.countFixedFile.
 */
package xjsj.leanmeettwo.system.story_system;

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

import xjsj.leanmeettwo.bean.StoryBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.list.ErrorFileList;
import xjsj.leanmeettwo.system.FileFixSystem;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class StoryFixSystem {

    Handler finishHandler;
    int finishMsg;
    Activity activity;
    private ProgressDialog pdFix;
    /**
     * Number of damaged files handled so far; reset to 0 each time fixErrorFiles shows its dialog.
     */
    int finishFixFileCount=0;

    public static StoryFixSystem pfs;
    /**
     * Created lazily on the first call and then shared by all callers, so the handler, activity
     * and list state carry over between runs.
     */
    public static StoryFixSystem getInstance(){
        if(pfs==null){
            pfs=new StoryFixSystem();
        }
        return pfs;
    }


    /**
     * Damaged files found by the last findOutErrorFile call; its size is the progress total.
     */
    ErrorFileList<ErrorFile> errorFileList;

    public void setFinishMsgAndHandler(Handler handler,int msg){
        this.finishHandler=handler;
        this.finishMsg=msg;
    }

    public void findOutErrorFile(Activity activity){
        this.activity=activity;

        List<StoryBean> storyBeans=StoreDao.getInstance().queryAllStories();
        errorFileList=new ErrorFileList<>();

        for(int i=0;i<storyBeans.size();i++){
            StoryBean s=storyBeans.get(i);
            File file=new File(Constants.storagePath+s.scriptName);
            // A recorded length of 0 marks a file whose earlier download or copy failed. A missing
            // local file reports length 0, so a recorded 2048 against a local 0 is flagged.
            if(s.scriptLength!=file.length()||s.scriptLength==0){
                errorFileList.add(new ErrorFile(s.storyId,s.scriptName));
            }
            Log.d("PersonBgFixSystem",s.scriptName+" local image length "+file.length()+" cloud image length "+s.scriptLength);
        }
        Log.d("PersonBgFixSystem","check out "+errorFileList.size()+" error files.");

        if(errorFileList.size()==0){
            MessageUtils.sendNormalMessage(finishMsg,finishHandler);
        }else{
            fixErrorFiles();
        }

    }

    private void fixErrorFiles(){
        if(errorFileList.size()==0)return;
        Log.d("error_file",errorFileList.toString());

        // The dialog needs a live window, so nothing is shown or fetched once the activity is
        // closing.
        if(!activity.isFinishing()&&!activity.isDestroyed()){
            pdFix=new ProgressDialog(activity);
            pdFix.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pdFix.setMax(errorFileList.size());
            pdFix.setTitle("正修复故事系统"+errorFileList.size()+"个损坏文件~");
            pdFix.setCancelable(false);

            pdFix.show();
            finishFixFileCount=0;

            AVQuery<AVObject> query = new AVQuery<>("Story");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if(e==null){
                        // Cloud records are matched to damaged entries by the numeric story id,
                        // not by file name.
                        for(int i=0;i<errorFileList.size();i++){
                            ErrorFile theFile=errorFileList.get(i);
                            AVObject object=StorySystem.getAVStoryById(list,theFile.storyId);
                            if(object==null){
                                // story no longer exists in the cloud, skip its file
                                FileFixSystem.countFixedFile(pdFix,++finishFixFileCount,errorFileList.size(),finishMsg,finishHandler);
                                continue;
                            }
                            // Only script files are fetched again; the target path is rebuilt from
                            // the stored name.
                            if(theFile.fileName.contains("script")){
                                reSaveFile(object.getAVFile("script"),theFile.fileName);
                            }
                        }

                    }else{
                        ErrorUtils.responseLcError(e);
                    }
                }
            });

        }

    }

    private void reSaveFile(AVFile avFile,String fileName){
        avFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if(e==null){
                    // Overwrites the existing local file with the downloaded bytes, copied in 1 KB
                    // chunks.
                    String pathStr=Constants.storagePath+fileName;
                    File file=new File(pathStr);
                    try{
                        InputStream inputStream=new ByteArrayInputStream(bytes);
                        FileOutputStream outputStream=new FileOutputStream(file);
                        byte[] buffer=new byte[1024];
                        int len=0;
                        while((len=inputStream.read(buffer))!=-1){
                            outputStream.write(buffer,0,len);
                        }
                        inputStream.close();
                        outputStream.close();
                    }catch (Exception re){

                        re.printStackTrace();
                    }

                }else{
                    ErrorUtils.responseLcError(e);
                }
                // Runs after success and failure alike, so each started download advances the
                // count once.
                FileFixSystem.countFixedFile(pdFix,++finishFixFileCount,errorFileList.size(),finishMsg,finishHandler);
            }
        });

    }

    /**
     * Pairs the story id used to find the cloud record with the local file name to rewrite;
     * toString gives e.g. " 3:story3script.json" for logging.
     */
    class ErrorFile{
        ErrorFile(int storyId,String fileName){
            this.storyId=storyId;
            this.fileName=fileName;
        }
        int storyId;
        String fileName;

        @Override
        public String toString() {
            return " "+storyId+":"+fileName;
        }
    }
}
