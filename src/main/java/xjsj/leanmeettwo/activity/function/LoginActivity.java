/*
 * Lets a user sign in with an account and password against the AVUser cloud backend, or branch off
 * to phone-code login, registration or WeChat login. Whatever happens is reported to whoever
 * started this screen through setResult before it closes. onCreate looks up the views and then
 * sends every clickable one to the single onClick dispatcher. The phone and registration screens
 * are started for a result, and onActivityResult turns their success codes into LOGIN_SUCCESS for
 * this screen's own caller.
 */
package xjsj.leanmeettwo.activity.function;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.SystemUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

/**
 * 登录
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton ib_exit;
    //注册
    TextView tv_register;
    //账户
    EditText et_account;
    //密码
    EditText et_pwd;
    //登录按钮
    Button btn_login;
    /**
     * Entry points to the phone-code screen and to WeChat login; like the other controls, they are
     * routed through onClick.
     */
    ImageView iv_by_phone;
    ImageView iv_by_wechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initData attaches listeners to fields that initView fills, so the two must run in this
        // order or setOnClickListener would be called on null.
        initView();
        initData();
    }


    private void initView() {
        ib_exit = (ImageButton) findViewById(R.id.login_ib_back);
        tv_register = (TextView) findViewById(R.id.login_tv_register);
        et_account = (EditText) findViewById(R.id.login_et_account);
        et_pwd = (EditText) findViewById(R.id.login_et_pwd);
        btn_login = (Button) findViewById(R.id.login_btn_login);

        iv_by_phone = (ImageView) findViewById(R.id.activity_login_iv_by_phone);
        iv_by_wechat = (ImageView) findViewById(R.id.activity_login_iv_by_wechat);
    }

    private void initData() {
        ib_exit.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        iv_by_phone.setOnClickListener(this);
        iv_by_wechat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_iv_by_phone:
                //手机号码登录
                startActivityForResult(new Intent(this, PhoneRegisterActivity.class), Constants.PHONE_REGISTER_ACTIVITY);
                break;
            // No sign-in happens here. If the WeChat app is installed, the screen only returns
            // LOGIN_BY_WECHAT to its caller and closes. If the app is missing, a toast is shown
            // and the screen stays open.
            case R.id.activity_login_iv_by_wechat:
                //微信登录
                IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
                wxapi.registerApp("YOUR_WECHAT_APP_ID");
                if (!wxapi.isWXAppInstalled()) {
                    UIUtils.showToastCenter("未检测到微信app");
                    return;
                }
                setResult(Constants.LOGIN_BY_WECHAT);
                onBackPressed();
                break;
            case R.id.login_ib_back:
                onBackPressed();
                break;
            case R.id.login_tv_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), Constants.REGISTER_ACTIVITY);
                break;
            // Validation runs first, so the cloud request is only sent when both fields hold
            // non-blank text.
            case R.id.login_btn_login:
                if (isInputLegal()) {
                    loginCloud();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //手机号码登录 返回数据处理
        if (requestCode == Constants.PHONE_REGISTER_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                setResult(Constants.LOGIN_SUCCESS);
                SystemUtils.hideKeyBoard(getWindow());
                onBackPressed();
            }
            return;
        }
        //注册页面 返回数据处理
        if (requestCode == Constants.REGISTER_ACTIVITY) {
            dealWithResult(resultCode);
        }
    }

    /**
     * Only REGISTER_SUCCESS closes the screen, passing LOGIN_SUCCESS up so a fresh registration
     * counts as a completed login. REGISTER_FAIL or a back press leaves the login form in place.
     */
    private void dealWithResult(int resultCode) {
        if (resultCode == Constants.REGISTER_SUCCESS) {
            //注册成功 关闭登录界面
            setResult(Constants.LOGIN_SUCCESS);
            SystemUtils.hideKeyBoard(getWindow());
            onBackPressed();
        }
    }

    /**
     * 判断输入内容是否合法
     */
    private boolean isInputLegal() {
        if (et_account.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.account_cannot_be_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (et_pwd.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.pwd_cannot_be_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the trimmed account and password in the background, and the callback closes the screen
     * either way. On success it hides the keyboard and returns LOGIN_SUCCESS; otherwise ErrorUtils
     * reports the error and LOGIN_FAIL is returned.
     */
    private void loginCloud() {
        AVUser.logInInBackground(et_account.getText().toString().trim(), et_pwd.getText().toString().trim(), new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (e == null) {
                    //登录成功 关闭此页面
                    setResult(Constants.LOGIN_SUCCESS);
                    SystemUtils.hideKeyBoard(getWindow());
                    finish();
                } else {
                    ErrorUtils.responseLcError(e);
                    setResult(Constants.LOGIN_FAIL);
                    finish();
                }
            }
        });
    }
}
