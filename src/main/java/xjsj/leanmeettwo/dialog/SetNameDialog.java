/*
 * Asks the player for a user name, with a button that fills in a random one, and accepts it only
 * if no _User record in the cloud already has that username. The result goes to the EnterCallBack
 * registered through addEnterCallBack. That callback must be set before OK is pressed, because it
 * is called without a null check. The dialog cannot be cancelled and does not close itself.
 */
package xjsj.leanmeettwo.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.NameUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class SetNameDialog extends ScaleDialog implements View.OnClickListener{

    EditText et_name;
    Button btn_random_name;
    Button btn_ok;
    Context myContext;

    public void addEnterCallBack(EnterCallBack enterCallBack) {
        this.enterCallBack = enterCallBack;
    }

    EnterCallBack enterCallBack;
    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_ON_TIME_FINISH = 2;
    public interface EnterCallBack {
        void onFinish(String userName);
    }

    public SetNameDialog(Context context) {
        super(context);
        myContext = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_set_name);
        setCancelable(false);
        initView();
        initData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_set_name_btn_random_name:
                et_name.setText(NameUtils.getRandName());
                break;
            case R.id.dialog_set_name_btn_ok:
                // Surrounding spaces are trimmed, so the name that is checked and passed on never
                // starts or ends with whitespace.
                final String name = et_name.getText().toString().trim();
                if (name.isEmpty()){
                    UIUtils.showToastCenter("请输入名字");
                    return;
                }

                // Looks for an exact username match. The lookup runs in the background and its
                // result arrives in done, after onClick has returned.
                final AVQuery<AVObject> query = new AVQuery<>("_User");
                query.whereEqualTo("username", name);
                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null) {
                            // A null or empty result means the name is free; any match shows a
                            // toast and leaves the dialog open for another try.
                            if (list == null || list.size() == 0) {
                                enterCallBack.onFinish(name);
                            } else {
                                UIUtils.showToastCenter("该名字已被注册");
                            }
                        } else {
                            // Network or query failures show the library's error message instead
                            // of accepting the name.
                            UIUtils.showToastCenter(e.getMessage());
                        }
                    }
                });
                break;
        }
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.dialog_set_name_et_name);
        btn_random_name = (Button) findViewById(R.id.dialog_set_name_btn_random_name);
        btn_ok = (Button) findViewById(R.id.dialog_set_name_btn_ok);
    }

    private void initData() {
        btn_random_name.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

    }
}
