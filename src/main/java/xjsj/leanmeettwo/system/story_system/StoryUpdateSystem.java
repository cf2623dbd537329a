/*
 * Brings the local story table in line with the cloud "Story" records. checkAndUpdate collects
 * records that are missing locally or carry a higher version, deleting the outdated rows, and
 * sends the finish message at once if none remain. Otherwise startDownload shows a progress dialog
 * and, on a pool thread, builds a bean per record. It gets each script either by copying a bundled
 * asset or by downloading it. Every outcome ends in fillInStoryBean, which records the byte length
 * and, after the last expected file, inserts all new beans and sends the finish message.
 */
package xjsj.leanmeettwo.system.story_system;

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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xjsj.leanmeettwo.bean.StoryBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class StoryUpdateSystem {

    ProgressDialog pd;

    Context myContext;
    private Handler resHandler;
    private int finishMsg;

    List<AVObject> updateObjectList=null;
    List<StoryBean> newStoryBeanList=null;

    private int updateFileCount=0;
    private int finishFileCount=0;
    /**
     * Files fetched per story; only the script is fetched, so the expected total equals the story
     * count.
     */
    private final int FILE_COUNT_PER_STORY=1;

    private static StoryUpdateSystem instance=null;
    public static StoryUpdateSystem getInstance(){
        if(instance==null){
            instance=new StoryUpdateSystem();
        }
        return instance;
    }

    /**
     * Context, message and handler are kept in fields because the download path finishes
     * asynchronously and reads them later.
     */
    public void checkAndUpdate(final Context context, final int msg, final Handler handler){
        myContext=context;
        finishMsg=msg;
        resHandler=handler;

        AVQuery<AVObject> query = new AVQuery<>("Story");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e==null){

                    StoreDao storeDao=new StoreDao(UIUtils.getContext());

                    List<StoryBean> storyBeans=storeDao.queryAllStories();

                    updateObjectList=new ArrayList<>();

                    for (int i=0;i<list.size();i++){
                        AVObject avStory=list.get(i);
                        // With an empty local table every cloud record is new; getStoryById would
                        // also return null here, so this branch only skips the lookup.
                        if(storyBeans.size()==0){
                            updateObjectList.add(avStory);
                        }else{
                            StoryBean storyBean=StorySystem.getStoryById(storyBeans,avStory.getInt("id"));
                            if(storyBean==null){
                                updateObjectList.add(avStory);
                            }else{
                                // Only a strictly higher cloud version triggers a refresh; the
                                // stale row is deleted now and the replacement is inserted only
                                // after all downloads finish.
                                if(avStory.getInt("version")>storyBean.version){
                                    storeDao.deleteStory(avStory.getInt("id"));
                                    updateObjectList.add(avStory);
                                }
                            }
                        }
                    }

                    if(updateObjectList.size()==0){
                        MessageUtils.sendNormalMessage(msg,handler);
                    }else{
                        startDownload(context);
                    }

                }else{
                    ErrorUtils.responseLcError(e);
                }
            }
        });

    }

    private void startDownload(Context context){
        if(updateObjectList.size()==0){
            return;
        }
        // For example, 3 stories × 1 file gives a target of 3 completions for fillInStoryBean.
        updateFileCount=updateObjectList.size()*FILE_COUNT_PER_STORY;

        // fillInStoryBean can iterate this list from callback threads while the worker loop still
        // appends; this list type's iterators work on a snapshot and do not throw
        // ConcurrentModificationException.
        newStoryBeanList=new CopyOnWriteArrayList<>();

        pd=new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(updateFileCount);
        pd.setTitle("初始化故事系统中,请稍后~");
        pd.setCancelable(false);
        pd.show();

        finishFileCount=0;

        // Asset copies inside saveFileInStorage run synchronously, so they happen on this pool
        // thread rather than the caller's.
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<updateObjectList.size();i++){
                    AVObject avStory=updateObjectList.get(i);

                    int storyId=avStory.getInt("id");
                    String name=avStory.getString("name");
                    int personId=avStory.getInt("startPersonId");
                    int version=avStory.getInt("version");
                    AVFile fileScript=avStory.getAVFile("script");

                    // Story 7 gets the local name "story7script.json"; the "script" substring is
                    // what later branches test.
                    String nameScript="story"+String.valueOf(storyId)+"script.json";

                    // The bean must be in the list before saving starts, since fillInStoryBean
                    // looks it up by id and, not finding it, shows a toast without counting the
                    // file.
                    newStoryBeanList.add(new StoryBean(storyId,name,nameScript,personId,version));

                    saveFileInStorage(fileScript,nameScript,storyId);
                }
            }
        });
    }

    private void saveFileInStorage(AVFile avFile,String fileName,final int storyId){
        String folderPath="";
        if(fileName.contains("script")){
            folderPath="script/story_script";
        }

        try{
            // A script bundled in the app's assets under script/story_script is copied locally
            // instead of downloaded, and the copy's returned length is recorded.
            String[] arrs=Constants.assetManager.list(folderPath);

            if(ArrayUtils.isContain(arrs,fileName)){
                folderPath+="/";
                int scriptLength=FileUtils.assetsToFile(folderPath+fileName,Constants.storagePath+fileName);
                fillInStoryBean(storyId,fileName,scriptLength);
            }else{
                Log.d("PersonBgUpdateSystem","asset can't find "+fileName);
                getFileCloud(avFile,fileName,storyId);
            }
        }catch (Exception e){
            Log.d("aaaa","write failed."+e.toString());
            e.printStackTrace();
            // A failed listing or copy records length 0, which StoryFixSystem later treats as a
            // damaged file.
            fillInStoryBean(storyId,fileName,0);
        }
    }

    private void getFileCloud(AVFile avFile,String fileName,final int storyId){
        avFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                if(e==null){
                    try{
                        String pathStr=Constants.storagePath+fileName;
                        File file=new File(pathStr);
                        InputStream inputStream=new ByteArrayInputStream(bytes);
                        FileOutputStream outputStream=new FileOutputStream(file);
                        byte[] buffer=new byte[1024];
                        int len=0;

                        while((len=inputStream.read(buffer))!=-1){
                            outputStream.write(buffer,0,len);
                        }

                        inputStream.close();
                        outputStream.close();

                        // The length saved is the downloaded byte count, which StoryFixSystem
                        // later compares with the local file length.
                        fillInStoryBean(storyId,fileName,bytes.length);

                    }catch (Exception re){
                        re.printStackTrace();
                        fillInStoryBean(storyId,fileName,0);
                    }
                }else{
                    ErrorUtils.responseLcError(e);
                    // Failures still call fillInStoryBean with 0 so the completion count can reach
                    // its target.
                    fillInStoryBean(storyId,fileName,0);
                }
            }
        });

    }


    /**
     * Synchronized on the instance because completions arrive from the pool thread and from
     * download callbacks; the increment and the equality check must not interleave, so the finish
     * block runs once.
     */
    private synchronized void fillInStoryBean(int storyId,String fileName,int scriptLength){
        StoryBean storyBean=StorySystem.getStoryById(newStoryBeanList,storyId);
        if(storyBean ==null){
            UIUtils.showToastCenter("发生了神奇的错误");
            return;
        }

        if(fileName.contains("script")){
            storyBean.scriptLength=scriptLength;
        }
        finishFileCount++;
        pd.setProgress(finishFileCount);

        if(finishFileCount==updateFileCount){
            pd.dismiss();
            insertNewStoriesDB();
            MessageUtils.sendNormalMessage(finishMsg,resHandler);
        }
    }

    private void insertNewStoriesDB(){
        // Inserts every bean collected in this run, including ones recorded with length 0.
        StoreDao storeDao=new StoreDao(UIUtils.getContext());
        for(StoryBean storyBean:newStoryBeanList){
            storeDao.insertStoryFast(storyBean);
        }
    }

}
