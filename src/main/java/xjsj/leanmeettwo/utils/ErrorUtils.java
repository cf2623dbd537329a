/*
 * Turns cloud-service errors into centered toasts for the user, and files a Feedback record in the
 * cloud for any code it does not recognise. The two-argument responseLcError writes a debug line
 * with the caller's context and then hands off to the one-argument version. That version maps each
 * known AVException code to a fixed message. Most messages come from string resources through
 * UIUtils.getContext(), so that context must be available before any error is handled.
 * responseNormalError sends arbitrary text to the same Feedback class without showing anything.
 */
package xjsj.leanmeettwo.utils;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;

import xjsj.leanmeettwo.R;

/**
 * 错误处理类
 */
public class ErrorUtils {
    /**
     * Creates a new Feedback object whose content field is the given text and saves it
     * asynchronously with no callback. Neither success nor failure of the save reaches the caller.
     */
    public static void responseNormalError(String ex){
        AVObject fb = new AVObject("Feedback");
        fb.put("content",ex);
        fb.saveInBackground();
    }

    /**
     * Logs the numeric code and the caller's description under the error_details tag before the
     * toast appears, so the log keeps context the user never sees.
     */
    public static void responseLcError(AVException e,String ex) {
       Log.d("error_details","cloud error " + e.getCode() + " happened, " + ex);
       responseLcError(e);
    }

    public static void responseLcError(AVException e) {
        // Each case shows exactly one toast and breaks. A few messages are literal strings instead
        // of resources, so changing those means editing this switch rather than the resource
        // files.
        switch (e.getCode()) {
            case -1:
                UIUtils.showToastCenter("操作频繁，请稍后再试");
                break;
            case 0:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.pls_check_the_net));
                break;
            case 100:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.can_not_connect_server));
                break;
            case 101:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.can_not_find_resource));
                break;
            case 124:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.request_time_out));
                break;
            case 125:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.invalid_mailbox));
                break;
            case 126:
                UIUtils.showToastCenter("无效的用户，可能用户不存在。");
                break;
            case 127:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.invalid_phone_num));
                break;
            case 139:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.invalid_name));
                break;
            case 140:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.request_num_over));
                break;
            case 201:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.password_is_null));
                break;
            case 202:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.user_name_already_registered));
                break;
            case 203:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.mailbox_is_already_used));
                break;
            case 204:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.pls_provide_mailbox));
                break;
            case 205:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.can_not_find_user_match_mailbox));
                break;
            case 208:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.account_already_link_user));
                break;
            case 210:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.account_and_password_dont_match));
                break;
            case 211:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.can_not_find_user));
                break;
            case 212:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.pls_provide_phone_num));
                break;
            case 213:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.the_user_of_phone_num_not_exist));
                break;
            case 214:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.phone_num_already_register));
                break;
            case 215:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.phone_num_no_verified));
                break;
            case 216:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.mailbox_no_verified));
                break;
            case 217:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.invalid_user));
                break;
            case 218:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.invalid_password));
                break;
            case 219:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.login_too_much));
                break;
            case 300:
                UIUtils.showToastCenter("cql语法错误");
                break;
            case 429:
                UIUtils.showToastCenter("服务器忙，请稍后再试~");
                break;
            case 502:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.Server_in_maintenance));
                break;
            case 601:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.msg_too_frequent));
                break;
            case 603:
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.code_not_right));
                break;
            // Any code not listed lands here. For example, code 999 shows the unknown-error string
            // followed by 999, and is also reported to the cloud.
            default://未知错误
                UIUtils.showToastCenter(UIUtils.getContext().getString(R.string.unknow_error)+e.getCode());
                AVObject fb = new AVObject("Feedback");
                // The report joins the unknown-error text, the code, the literal "content :" and
                // e.toString(), then saves in the background with no callback, like
                // responseNormalError.
                fb.put("content",UIUtils.getContext().getString(R.string.unknow_error)+e.getCode() + "content :" + e.toString());
                fb.saveInBackground();
                break;
        }
    }

    public static void responseLocalError(){

    }
}
