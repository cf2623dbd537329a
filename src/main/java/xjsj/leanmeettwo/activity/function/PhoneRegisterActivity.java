/*
 * Signs a user up or in with a phone number and an SMS code. Requesting a code disables the send
 * button and starts a one-second Timer countdown; submitting the code calls the combined
 * sign-up-or-login on the AVUser backend. The Timer thread only changes the shared time counter
 * and posts message codes to mHandler, which updates the views on the thread that built the
 * activity. An account whose username still equals the phone number goes through editNewUser, a
 * dialog that names it and fills default profile fields before saving. A successful finish on
 * either path returns RESULT_OK.
 */
package xjsj.leanmeettwo.activity.function;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;

import java.util.Timer;
import java.util.TimerTask;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ImageUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.NameUtils;
import xjsj.leanmeettwo.utils.SystemUtils;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 使用手机号 登录 或 注册（通过手机验证码的方式）
 */
public class PhoneRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton ib_exit;
    EditText et_phone;
    EditText et_confirm_code;
    Button btn_get_confirm_code;
    Button btn_register;
    TextView tv_time;

    /**
     * Created anew for each accepted code request and cleared by stopTimer; it is null while no
     * countdown runs.
     */
    Timer timer;

    static final int MSG_UPDATE_TIME = 101;
    static final int MSG_TIME_ZERO = 102;
    /**
     * Seconds left before a code can be requested again. The Timer thread writes it, and mHandler
     * reads it when redrawing tv_time.
     */
    int time;
    /**
     * Built while the activity is constructed, so its messages run on the main thread; this is how
     * the Timer task gets view changes made indirectly.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    tv_time.setText(String.valueOf(time));
                    break;
                // Countdown finished: the button becomes clickable again and is relabelled for a
                // resend.
                case MSG_TIME_ZERO:
                    btn_get_confirm_code.setClickable(true);
                    btn_get_confirm_code.setBackgroundColor(getColor(R.color.colorPrimary));
                    btn_get_confirm_code.setText("重新发送");
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        initView();
        initData();
    }

    private void initView() {
        ib_exit = (ImageButton) findViewById(R.id.activity_phone_register_ib_back);
        et_phone = (EditText) findViewById(R.id.phone_register_et_phone);
        et_confirm_code = (EditText) findViewById(R.id.phone_register_et_confirm_code);
        btn_get_confirm_code = (Button) findViewById(R.id.phone_register_btn_get_confirm_code);
        btn_register = (Button) findViewById(R.id.phone_register_btn_register);
        tv_time = (TextView) findViewById(R.id.phone_register_tv_time);
    }

    private void initData() {
        ib_exit.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_get_confirm_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_phone_register_ib_back:
                onBackPressed();
                break;
            // The button is disabled only after the server accepts the request, so a failed
            // request leaves it usable for another try.
            case R.id.phone_register_btn_get_confirm_code:
                //发送验证码倒计时
                if (!isPhoneInputLegal()) {
                    return;
                }
                AVOSCloud.requestSMSCodeInBackground(et_phone.getText().toString().trim(), new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            btn_get_confirm_code.setText("发送成功");
                            btn_get_confirm_code.setBackgroundResource(R.color.colorGray);
                            btn_get_confirm_code.setClickable(false);
                            time = 60;
                            tv_time.setText(String.valueOf(time));
                            timer = new Timer();
                            // First run after one second, then every second. Trace: 60 is shown at
                            // once, the ticks show 59 down to 0, and the next tick sees 0, cancels
                            // the timer and posts MSG_TIME_ZERO. The button therefore returns
                            // after about 61 seconds.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Stopping before posting means no later tick can push time
                                    // below zero.
                                    if (time == 0) {
                                        stopTimer();
                                        MessageUtils.sendNormalMessage(MSG_TIME_ZERO, mHandler);
                                        return;
                                    }
                                    --time;
                                    MessageUtils.sendNormalMessage(MSG_UPDATE_TIME, mHandler);
                                }
                            }, 1000, 1000);

                        } else {
                            ErrorUtils.responseLcError(e);
                        }
                    }
                });
                break;
            case R.id.phone_register_btn_register:
                // Both the phone number and the code must be non-blank. The phone check runs
                // first, so only one toast appears when both are empty.
                if (isPhoneInputLegal() && isConfirmInputLegal()) {
                    registerCloud();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 判断手机号输入是否合法
     */
    private boolean isPhoneInputLegal() {
        if (et_phone.getText().toString().trim().isEmpty()) {
            UIUtils.showToastCenter("请输入手机号");
            return false;
        }
        return true;
    }

    /**
     * 判断验证码输入是否合法
     */
    private boolean isConfirmInputLegal() {
        if (et_confirm_code.getText().toString().trim().isEmpty()) {
            UIUtils.showToastCenter("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * The callback branches on the returned username. If it still matches the typed phone number,
     * the account is treated as not yet named and editNewUser opens; otherwise the screen closes
     * with RESULT_OK. A null user with no error does nothing.
     */
    private void registerCloud() {
        AVUser.signUpOrLoginByMobilePhoneInBackground(et_phone.getText().toString().trim(), et_confirm_code.getText().toString().trim(), new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (e == null) {
                    if (avUser != null) {
                        if (avUser.getUsername().equals(et_phone.getText().toString().trim())) {
                            editNewUser(avUser);
                        } else {
                            SystemUtils.hideKeyBoard(getWindow());
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    /**
     * 新注册用户设置参数（部分）
     *
     * @param avUser
     */
    void editNewUser(AVUser avUser) {
        if (avUser == null) {
            return;
        }
        // The dialog is not cancelable, so the only way out is the confirm button. The random-name
        // link fills the input with NameUtils.getRandName, and the input may still be edited
        // afterwards.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取个好名字吧~");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        //输入框
        final EditText et_input = new EditText(this);
        //随机名字
        TextView tv = new TextView(this);
        tv.setText("随机生成名字");
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_input.setText(NameUtils.getRandName());
            }
        });
        layout.addView(et_input);
        layout.addView(tv);
        builder.setView(layout);

        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //设置参数
                Bitmap pic = ImageUtils.decodeDrawableToBitmap(R.drawable.person_icon_user);
                // The avatar is the bundled person_icon_user drawable, turned into bytes and
                // attached to the user as a file field.
                AVFile file = new AVFile("personPic", ImageUtils.decodeBitmapToBytes(pic));
                avUser.put("image", file);
                avUser.setUsername(et_input.getText().toString().trim());
                avUser.put("sex", getString(R.string.unknow));
                avUser.put("num", getString(R.string.unknow));
                avUser.put("address", getString(R.string.unknow));
                avUser.put("havePassword", false);
                avUser.put("sign", getString(R.string.default_sign));
                // This second put on "num" replaces the placeholder set above, so the saved value
                // is the trimmed phone number.
                avUser.put("num", et_phone.getText().toString().trim());

                avUser.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            //隐藏输入法
                            SystemUtils.hideKeyBoard(getWindow());
                            //上传用户的基本信息
                            CloudUtils.registerUserInfo(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    setResult(RESULT_OK);
                                    //关闭页面
                                    finish();
                                }
                            });
                        } else {
                            //注册失败
                            setResult(RESULT_CANCELED);
                            ErrorUtils.responseLcError(e);
                        }
                    }
                });

            }
        });
        builder.show();
    }
}
