package xjsj.leanmeettwo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.Timer;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.ErrorUtils;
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
                if (phoneNum == null) {
                    // 先给该号码发验证码，同一输入框再填验证码
                    phoneNum = et_phone.getText().toString();
                    AVOSCloud.requestSMSCodeInBackground(phoneNum, new RequestMobileCodeCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                et_phone.setText("");
                                et_phone.setHint("请输入验证码");
                            } else {
                                phoneNum = null;
                                ErrorUtils.responseLcError(e);
                            }
                        }
                    });
                    break;
                }
                AVOSCloud.verifySMSCodeInBackground(et_phone.getText().toString(), phoneNum, new AVMobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            ErrorUtils.responseLcError(e);
                            return;
                        }
                        AVUser user = AVUser.getCurrentUser();
                        user.put("mobilePhoneNumber", phoneNum);  // 在这里填写用户的手机号
                        user.put("mobilePhoneVerified", true);// 验证码对上了才写true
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
                    }
                });
                break;
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer =null;
        }
    }

}
