/*
 * Keeps a static list of forbidden words and checks text against it, recording the current user in
 * the cloud SystemSetting object when a match is found. initialize must run first. It compares the
 * cloud library version with the one stored in preferences, then either downloads the word list
 * and writes it to a local file, or reloads the list from that file. The file stores the words
 * joined by "#", and both updateForbidLib and the reading branch in initialize depend on that
 * format. Until initialize finishes, the list is empty and every check passes.
 */
package xjsj.leanmeettwo.utils;

import android.os.Handler;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.utils.constants.Constants;

public class ForbidUtils {
    final static String SPILT_CHAR = "#";

    /**
     * Shared by all callers and filled only inside initialize's callback, either replaced
     * wholesale by the cloud list or cleared and refilled from the file.
     */
    private static List<String> forbidWords = new ArrayList<String>();

    public static boolean isForbid(String content){
        Log.d("cccc","forbid size is " + forbidWords.size());
        for(int i = 0; i < forbidWords.size(); i++){
            String word = forbidWords.get(i);
            Log.d("cccc", i + word);
            // Plain substring match, so a word found anywhere inside content counts and the first
            // match ends the loop. content must not be null.
            if(content.contains(word)){
                Log.d("cccc","contains forbid word " + word + " index is " + i);
                recordThisMan();
                return true;
            }
        }
        return false;
    }

    private static void recordThisMan(){
        // Without a logged-in user there is nothing to record, but isForbid still returns true.
        if(AVUser.getCurrentUser() == null){// 注册时还没有用户可记录
            return;
        }
        AVQuery<AVObject> query = new AVQuery<>("SystemSetting");
        query.getFirstInBackground(new GetCallback<AVObject>() {

            @Override
            public void done(AVObject avObject, AVException e) {
                if(e == null){
                    // Read-modify-write of the whole list. The same objectId is appended again on
                    // every hit, so one user can appear several times.
                    List<String> origin = avObject.getList("forbidManList");
                    if(origin == null){
                        origin = new ArrayList<String>();
                    }
                    origin.add(AVUser.getCurrentUser().getObjectId());
                    avObject.put("forbidManList",origin);
                    avObject.saveInBackground();
                }else{
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    public static void initialize(final Handler handler,final int msgWhat){
        AVQuery<AVObject> query = new AVQuery<>("SystemSetting");
        query.getFirstInBackground(new GetCallback<AVObject>() {

            @Override
            public void done(AVObject avObject, AVException e) {
                // The handler is notified first, before the word list is loaded and even when the
                // query failed, so the receiver cannot assume the list is ready.
                MessageUtils.sendNormalMessage(msgWhat, handler);
                if(e == null){
                    int cloudVersion = avObject.getInt("forbidLibVersion");
                    // The stored version defaults to 0. Cloud version 3 against local 2 downloads
                    // the words and rewrites the file. Equal or lower versions read the file
                    // instead.
                    if(PreferenceUtil.getInt("prefer_forbid_lib_version",0) < cloudVersion){
                        Log.d("cccc","local version is " + PreferenceUtil.getInt("prefer_forbid_lib_version",0) + " cloud version is " + cloudVersion);
                        PreferenceUtil.putInt("prefer_forbid_lib_version",cloudVersion);
                        forbidWords = avObject.getList("forbidWord");
                        updateForbidLib(forbidWords);
                    }else{
                        String content = "";
                        try {
                            String filePath = Constants.forbidLib;
                            FileInputStream fr = new FileInputStream(filePath);
                            byte[] datas = new byte[1024];
                            int len;
                            while ((len = fr.read(datas)) != -1) {
                                content = content + new String(datas, 0, len);
                            }
                            fr.close();
                            Log.d("cccc", "read out " + content);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // If the file could not be read, content stays "", so split yields one
                        // empty item. The filter drops it, leaving the list empty.
                        String[] words = content.split(SPILT_CHAR);
                        forbidWords.clear();
                        for(String item:words){
                            // 空词会匹配任何内容
                            if(!item.isEmpty()){
                                forbidWords.add(item);
                            }
                        }
                    }
                }else{
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    private static void updateForbidLib(List<String> words){
        Log.d("cccc","forbid Words size is " + words.size());
        try {
            String filePath = Constants.forbidLib;
            File file1 = new File(filePath);
            String s = words.toString();
            Log.d("cccc","before spile string is " + s);
            // For example ["ab", "cd"] becomes "[ab, cd]" and then "ab#cd". Spaces inside a word
            // are removed as well.
            s = s.replace("[","").replace("]","").replace(",",SPILT_CHAR).replace(" ","");
            Log.d("cccc","before write string is " + s);
            InputStream inputStream = new ByteArrayInputStream(s.getBytes());

            FileOutputStream fileOutputStream = new FileOutputStream(file1);

            int byteCount = 0;
            int sum = 0;
            byte[] bytes = new byte[1024];

            // Copies the encoded string into the file in 1024-byte chunks. sum only feeds the
            // printed progress.
            while ((byteCount = inputStream.read(bytes)) != -1) {
                sum += byteCount;
                System.out.println(sum);
                fileOutputStream.write(bytes, 0, byteCount);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
