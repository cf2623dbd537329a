/*
 * Syncs the local person background table with the cloud "PersonBgType" class. checkAndUpdate
 * picks the cloud records that are missing locally or carry a higher version. startDownload then
 * builds a PersonBgBean for each record on a pool thread and gets its image either by copying a
 * bundled asset or by downloading it. Every outcome, success or failure, ends in the synchronized
 * fillInPersonBgBean, which records the byte length and moves the progress dialog forward. Once
 * finishFileCount reaches updateFileCount, it inserts all new beans and posts finishMsg to
 * resHandler.
 */
package xjsj.leanmeettwo.system.person_bg_system;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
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

import xjsj.leanmeettwo.bean.PersonBgBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.manager.ThreadManager;
import xjsj.leanmeettwo.utils.ArrayUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FileUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class PersonBgUpdateSystem {
    private static PersonBgUpdateSystem ps;

    public static PersonBgUpdateSystem getInstance(){
        if(ps == null){
            ps = new PersonBgUpdateSystem();
        }
        return ps;
    }


    /**
     * Cloud records chosen for download in the current run; each checkAndUpdate call rebuilds it.
     */
    private List<AVObject> updateObjectList = null;
    /**
     * Filled and read across threads, hence the copy-on-write list; its beans are written to the
     * database only after every file has finished.
     */
    private List<PersonBgBean> newPersonBgBeanList = null;
    private ProgressDialog pd;

    private int updateFileCount = 0;        //最终需要更新的文件数
    private int finishFileCount = 0;        //已完成的文件数
    private final int FILE_COUNT_PER_PERSON_BG_TYPE = 1;     //每类背景有几个文件需要单独更新

    private int finishMsg;
    private Handler resHandler;


    public void checkAndUpdate(final Context context, final int finishMsg, final Handler resHandler){
        this.finishMsg = finishMsg;
        this.resHandler = resHandler;

        AVQuery<AVObject> query = new AVQuery<>("PersonBgType");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e == null){
                    //获得本地所有的背景
                    StoreDao dao = new StoreDao(UIUtils.getContext());
                    List<PersonBgBean> localPersonBgs = dao.queryAllPersonBgs();

                    updateObjectList = new ArrayList<>();

                    for(int i=0;i< list.size();i++){
                        AVObject item = list.get(i);

                        // With an empty local table every cloud record is new. The lookup below
                        // would also return null here, so this check only skips the search.
                        if(localPersonBgs.size() == 0){//若本地数据库无数据，则全部添加
                            updateObjectList.add(item);
                            continue;
                        }

                        //判断是添加还是更新背景资源
                        PersonBgBean pb = PersonBgSystem.getPersonBgByName(localPersonBgs,item.getString("name"));
                        if(pb == null){
                            updateObjectList.add(item);
                            continue;
                        }
                        // A higher cloud version replaces the local row: it is deleted now and
                        // inserted again from the fresh bean after the download. For example,
                        // local v1 against cloud v2 is updated, while equal or lower cloud
                        // versions are skipped.
                        if(item.getInt("version") > pb.version) {
                            dao.deletePersonBg(item.getString("name"));
                            updateObjectList.add(item);
                        }
                    }

                    if(updateObjectList.size() == 0){                   //若最后没有需要更新的元素，则说明初始化已完成
                        MessageUtils.sendNormalMessage(finishMsg,resHandler);
                    }else {
                        startDownload(context);
                    }
                }else{
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    private void startDownload(Context context) {
        if(updateObjectList.size() == 0){
            return;
        }

        // One file per background type, so 3 records to update give a total of 3 completions.
        updateFileCount = updateObjectList.size()*FILE_COUNT_PER_PERSON_BG_TYPE;

        newPersonBgBeanList = new CopyOnWriteArrayList<>();

        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(updateFileCount);
        pd.setTitle("初始化背景系统中,请稍后~");
        pd.setCancelable(false);
        pd.show();//进度框显示
        // Reset before the worker starts, so completions for this run are counted from zero.
        finishFileCount = 0;
        ThreadManager.getNormalPool().excute(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i< updateObjectList.size();i++){
                    AVObject item = updateObjectList.get(i);

                    int index = item.getInt("index");
                    String name = item.getString("name");
                    String intro = item.getString("intro");
                    int dripPrice = item.getInt("dripPrice");
                    int coinPrice = item.getInt("coinPrice");
                    int version = item.getInt("version");

                    AVFile imageFile = item.getAVFile("image");

                    // The local file name comes from the cloud index; index 4 gives
                    // "personBg4image.jpg". The name always contains "image", which
                    // saveFileInStorage and fillInPersonBgBean test for.
                    String imageName = "personBg"+index+"image.jpg";

                    PersonBgBean pb = new PersonBgBean(index,name,imageName,intro,dripPrice,coinPrice,version);
                    // The bean must be in the list before its file is saved, because
                    // fillInPersonBgBean finds it by name and ignores completions for names it
                    // cannot find.
                    newPersonBgBeanList.add(pb);

                    saveFileInStorage(imageFile,imageName,name);
                }
            }
        });


    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    private void saveFileInStorage(AVFile file, final String fileName, final String personBgName){
        // The asset directory stays empty for names without "image"; every name built in
        // startDownload contains it, so img/person_bg is always searched.
        String dirPath = "";
        //asset中的目录
        if(fileName.contains("image")){
            dirPath = "img/person_bg";
        }
        //若asset中存在这类文件则复制这类文件，否则获取远程文件
        AssetManager am = Constants.assetManager;
        try {
            String[] fileArr = am.list(dirPath);
            // A bundled copy avoids a network fetch, and the length returned by the copy is
            // recorded as the expected size.
            if(ArrayUtils.isContain(fileArr,fileName)){
                String assetPath = dirPath+"/";
                int length = FileUtils.assetsToFile(assetPath+fileName,Constants.storagePath+fileName);
                fillInPersonBgBean(personBgName,fileName,length);
            }else{
                getFileCloud(file,fileName,personBgName);
            }
        }catch (Exception e){
            // Any failure while listing or copying records length 0, so the completion count still
            // reaches the total, and PersonBgFixSystem later treats the zero length as broken.
            e.printStackTrace();
            fillInPersonBgBean(personBgName,fileName,0);
        }
    }
    private void getFileCloud(AVFile file, final String fileName, final String personBgName){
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
                        while ((count = is.read(buffer)) != -1){
                            fos.write(buffer,0,count);
                        }
                        is.close();
                        fos.close();

                        // The recorded length is the number of downloaded bytes, which
                        // PersonBgFixSystem later compares with the file on disk.
                        fillInPersonBgBean(personBgName,fileName,bytes.length);
                    }catch(Exception e2){
                        e2.printStackTrace();
                        fillInPersonBgBean(personBgName,fileName,0);
                    }
                }else{
                    ErrorUtils.responseLcError(e);
                    // A failed download also completes with length 0, rather than leaving the
                    // count short.
                    fillInPersonBgBean(personBgName,fileName,0);
                }
            }
        });
    }

    /**
     * Synchronized because completions may arrive from different threads: asset copies run on the
     * pool thread, while downloads finish in their callbacks. The shared counter and the bean
     * lookup are therefore updated under one lock.
     */
    private synchronized void fillInPersonBgBean(String personBgName, String localFileName, int length){
        PersonBgBean pb = PersonBgSystem.getPersonBgByName(newPersonBgBeanList,personBgName);
        if(pb == null){
            return;
        }

        if(localFileName.contains("image")){
            pb.imageLength = length;
        }

        Log.d("PersonBgUpdateSystem","localFileName is "+localFileName);
        finishFileCount++;
        pd.setProgress(finishFileCount);
        // Only the final completion dismisses the dialog, stores the beans and reports; with
        // updateFileCount 3, the third call triggers it.
        if(finishFileCount == updateFileCount){
            pd.dismiss();
            insertNewPersonBgDB();
            MessageUtils.sendNormalMessage(finishMsg,resHandler);
        }
    }
    /**
     * Inserts every bean collected in this run, including those whose image length is 0.
     */
    private void insertNewPersonBgDB(){
        StoreDao dao = new StoreDao(UIUtils.getContext());
        for (PersonBgBean pb : newPersonBgBeanList){
            dao.insertPersonBgFast(pb);
        }
    }


}
