/*
 * Creates a password-based account on the AVUser backend after local checks on the name, the two
 * password fields and a gender choice. A valid form builds a new AVUser with a default avatar,
 * starting profile values and the chosen gender, and signs it up. After that, extra user info is
 * uploaded through CloudUtils. The starter receives REGISTER_SUCCESS with the account name under
 * KEY_ACCOUNT, or REGISTER_FAIL.
 */
package xjsj.leanmeettwo.activity.function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ForbidUtils;
import xjsj.leanmeettwo.utils.ImageUtils;
import xjsj.leanmeettwo.utils.NameUtils;
import xjsj.leanmeettwo.utils.SystemUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra key for the account name in the success result; the stored value is the raw field
     * text, not trimmed.
     */
    public static final String KEY_ACCOUNT="key_account";

    ImageButton ib_exit;
    EditText et_account;
    EditText et_pwd;
    EditText et_pwd_confirm;
    Button btn_register;
    TextView tv_rand_name;
    //性别选择
    CheckBox cb_man, cb_woman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
    }

    private void initView() {
        ib_exit= (ImageButton) findViewById(R.id.activity_register_ib_back);
        et_account= (EditText) findViewById(R.id.activity_register_et_account);
        et_pwd= (EditText) findViewById(R.id.activity_register_et_pwd);
        et_pwd_confirm= (EditText) findViewById(R.id.activity_register_et_pwd_confirm);
        tv_rand_name= (TextView) findViewById(R.id.activity_register_tv_rand_name);
        cb_man= (CheckBox) findViewById(R.id.activity_register_cb_man);
        cb_woman= (CheckBox) findViewById(R.id.activity_register_cb_woman);
        btn_register= (Button) findViewById(R.id.activity_register_btn_register);
    }

    private void initData() {
        ib_exit.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_rand_name.setOnClickListener(this);
        cb_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cb_woman.setChecked(false);
                }
            }
        });
        cb_woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cb_man.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_register_btn_register:
                if(testInput()){
                    registerCloud();
                }
                break;
            case R.id.activity_register_ib_back:
                onBackPressed();
                break;
            case R.id.activity_register_tv_rand_name://设置随机名字
                // Overwrites whatever name was typed. The generated name still has to pass
                // testInput, including the length and forbidden-name checks.
                et_account.setText(NameUtils.getRandName());
                break;
            default:
                break;
        }
    }


    /**
     * 验证输入是否合法
     *
     * @return 合法：true，非法：false
     */
    private boolean testInput() {
        // Checks run in this order and stop at the first failure, which shows its toast and falls
        // through to return false. Names are trimmed, so a 9-character name such as "abcdefghi"
        // fails the length check while 8 characters pass. Passwords are also compared after
        // trimming, so trailing spaces alone never make them differ.
        if (et_account.getText().toString().trim().isEmpty()) {
            UIUtils.showToastCenter(getString(R.string.user_name_cannot_be_null));
        } else if (et_account.getText().toString().trim().length() > 8) {
            UIUtils.showToastCenter(getString(R.string.name_length_over_eight));
        } else if(ForbidUtils.isForbid(et_account.getText().toString().trim())) {
            UIUtils.showToastCenter("用户名被禁止~");
        } else if (et_pwd.getText().toString().trim().isEmpty()) {
            UIUtils.showToastCenter(getString(R.string.pwd_cannot_be_null));
        } else if (et_pwd_confirm.getText().toString().trim().isEmpty()) {
            UIUtils.showToastCenter(getString(R.string.pls_input_pwd_again));
        } else if (!et_pwd.getText().toString().trim().equals(et_pwd_confirm.getText().toString().trim())) {
            UIUtils.showToastCenter(getString(R.string.two_pwd_diff));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 注册用户  并保存其他信息
     */
    private void registerCloud() {
        // Gender is checked here rather than in testInput, so it is reported only once all text
        // fields pass.
        if(!cb_man.isChecked() && !cb_woman.isChecked()){
            UIUtils.showToastCenter("请选择性别");
            return;
        }

        AVUser user = new AVUser();
        user.setUsername(et_account.getText().toString().trim());
        user.setPassword(et_pwd.getText().toString().trim());
        //设置参数
        Bitmap pic = ImageUtils.decodeDrawableToBitmap(R.drawable.person_icon_user);
        AVFile file=new AVFile("personPic",ImageUtils.decodeBitmapToBytes(pic));
        user.put("image", file);
        // Because the boxes are exclusive and the none-checked case is rejected above, an
        // unchecked man box means the woman box is checked.
        if (cb_man.isChecked()) {
            user.put("sex", getString(R.string.man));
        } else {
            user.put("sex", getString(R.string.women));
        }
        user.put("num", getString(R.string.unknow));
        user.put("address", getString(R.string.unknow));
        user.put("sign",getString(R.string.default_sign));
        // Starting numeric values given to every account created on this screen.
        user.put("drip",10);
        user.put("coin",2);

        //注册账号
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    //注册成功
                    final Intent intent = new Intent();
                    intent.putExtra(KEY_ACCOUNT, et_account.getText().toString());

                    SystemUtils.hideKeyBoard(getWindow());
                    //上传用户的基本信息
                    CloudUtils.registerUserInfo(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            setResult(Constants.REGISTER_SUCCESS, intent);
                            //关闭页面
                            finish();
                        }
                    });

                } else {
                    // On failure the screen stays open for corrections; REGISTER_FAIL reaches the
                    // caller only if the user later leaves.
                    SystemUtils.hideKeyBoard(getWindow());
                    //注册失败
                    setResult(Constants.REGISTER_FAIL);
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }
}
