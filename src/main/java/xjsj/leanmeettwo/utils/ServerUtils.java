/*
 * Saves feedback text, tagged with the current username and the device model, as a Feedback record
 * in the background.
 */
package xjsj.leanmeettwo.utils;

import android.os.Build;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

public class ServerUtils {

    public static void sendFeedBack(String value) {
        AVObject object = new AVObject("Feedback");
        object.put("sender", AVUser.getCurrentUser().getUsername());
        object.put("content", value + " 机型 " + Build.MODEL);
        object.saveInBackground();
    }
}
