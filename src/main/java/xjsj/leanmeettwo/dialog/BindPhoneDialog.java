/*
 * Dialog with a phone-number field and an OK button that binds that number to the signed-in
 * AVUser. On OK it writes the text into mobilePhoneNumber, marks mobilePhoneVerified false and
 * saves in the background. On success it shows a toast and passes the number to the registered
 * EnterCallBack; on failure it only shows a toast. The layout is set in the constructor before
 * initView looks up the views.
 */
package xjsj.leanmeettwo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.util.Timer;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * {@link BindPhoneDialog} 为当前用户绑定手机号的对话框
 */


public class BindPhoneDialog extends ScaleDialog implements View.OnClickListener {

    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_ON_TIME_FINISH = 2;

    EditText et_phone;
    Button btn_ok;

    Context myContext;

    Timer timer;
    int time;

    /**
     * Must be set through addEnterCallBack before a save succeeds, because done() calls onFinish
     * on it without a null check.
     */
    EnterCallBack enterCallBack;

    String phoneNum;

    //接口
    public interface EnterCallBack{
        void onFinish(String phoneNumber);
    }

    //添加
    public void addEnterCallBack(EnterCallBack enterCallBack){
        this.enterCallBack = enterCallBack;
    }

    public BindPhoneDialog(Context context) {
        super(context);
        this.myContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must come before initView, because findViewById searches the content view set here.
        setContentView(R.layout.dialog_bind_phone);
        initView();
        initData();
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.dialog_bind_phone_et_phone);
        btn_ok = (Button) findViewById(R.id.dialog_bind_phone_btn_ok);
    }

    private void initData() {

        btn_ok.setOnClickListener(this);
    }

    //按键事件
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.dialog_bind_phone_btn_ok:
                // The text is not checked, so an empty field is still saved as the phone number.
                phoneNum = et_phone.getText().toString();
                AVUser user = AVUser.getCurrentUser();
                user.put("mobilePhoneNumber", phoneNum);  // 在这里填写用户的手机号
                user.put("mobilePhoneVerified", false);// 未经验证码验证，不算已验证
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // 保存成功
                        if(null == e){
                            UIUtils.showToastCenter("绑定成功");
                            enterCallBack.onFinish(phoneNum);
                        }else
                        {
                            UIUtils.showToastCenter("绑定失败");
                        }
                    }});
                break;
        }
    }

    /**
     * Cancels the timer and clears the field, so calling it again does nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer =null;
        }
    }

}
