/*
 * Shows a sound switch and links to group chat and user search. The switch starts from the stored
 * PREFER_SOUND flag, which counts as true when nothing is stored. Later toggles turn all sounds on
 * or off through SoundUtils and update the on/off label. The back button and the two rows all go
 * to one onClick dispatcher.
 */
package xjsj.leanmeettwo.activity.function;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.function.search_user.SearchUserActivity;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.SoundUtils;

/**
 * 设置界面
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    //返回按钮
    ImageButton ib_back;
    //声音的控制开关
    SwitchCompat soundSwitch;
    //打开或关闭文本
    TextView tv_sound_status;
    //群聊选项
    RelativeLayout rl_group_chat;
    //查找用户
    RelativeLayout rl_search_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.activity_setting_ib_back);
        soundSwitch = (SwitchCompat) findViewById(R.id.activity_setting_sw_sound);
        tv_sound_status = (TextView) findViewById(R.id.activity_setting_tv_sound_status);
        rl_group_chat = (RelativeLayout) findViewById(R.id.activity_setting_rl_group_chat);
        rl_search_user = (RelativeLayout) findViewById(R.id.activity_setting_rl_search_user);
    }

    private void initData() {
        ib_back.setOnClickListener(this);

        // The saved state is applied before the listener is attached, so showing it does not
        // itself call openAll or shutDownAll.
        if (PreferenceUtil.getBoolean(PreferenceUtil.PREFER_SOUND, true)) {
            soundSwitch.setChecked(true);
            tv_sound_status.setText("开");
        } else {
            soundSwitch.setChecked(false);
            tv_sound_status.setText("关");
        }
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener writes no preference itself; it only calls SoundUtils and changes
                // the label.
                if (isChecked) {
                    SoundUtils.getInstance().openAll();
                    tv_sound_status.setText("开");
                } else {
                    SoundUtils.getInstance().shutDownAll();
                    tv_sound_status.setText("关");
                }
            }
        });

        rl_group_chat.setOnClickListener(this);
        rl_search_user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_ib_back:
                onBackPressed();
                break;
            case R.id.activity_setting_rl_group_chat:
                // Both rows start their screens without asking for a result, leaving this screen
                // underneath.
                startActivity(new Intent(this, GroupChatActivity.class));
                break;
            case R.id.activity_setting_rl_search_user:
                startActivity(new Intent(this, SearchUserActivity.class));
                break;
        }
    }


}
