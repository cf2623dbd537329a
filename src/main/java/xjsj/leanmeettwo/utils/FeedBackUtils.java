/*
 * Builds a Feedback record holding the current user's name (or a single space when nobody is
 * logged in), the device model and the given text, and saves it in the background, ignoring the
 * result.
 */
package xjsj.leanmeettwo.utils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

public class FeedBackUtils {
    public static void sendFeedBack(String content){
        AVUser user = AVUser.getCurrentUser();
        AVObject fb = new AVObject("Feedback");
        if(user != null){
            fb.put("sender",user.getUsername());
        }else{
            fb.put("sender"," ");
        }
        fb.put("phoneType", SystemUtils.getSystemModel());
        fb.put("content",content);
        fb.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
            }
        });
    }
}
