/*
 * Shows one meet record's content, date and author name, taken from the intent extras that
 * MeetHistoryActivity and MyCollectActivity put when a card is tapped. Its button does not copy
 * anything. When a user is logged in through AVUser, it opens IntroductionActivity for the
 * record's author. Otherwise it shows a centered login prompt.
 */
package xjsj.leanmeettwo.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.utils.UIUtils;

public class ShowMeetHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv_content, tv_author, tv_date;
    Button btn_copy;
    ImageButton ib_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_meet_history);
        initView();
        initData();
    }

    private void initView() {
        tv_content = (TextView) findViewById(R.id.activity_show_meet_history_tv_content);
        tv_author = (TextView) findViewById(R.id.activity_show_meet_history_tv_name);
        tv_date = (TextView) findViewById(R.id.activity_show_meet_history_tv_date);
        btn_copy = (Button) findViewById(R.id.activity_show_meet_history_btn_copy);
        ib_back = (ImageButton) findViewById(R.id.activity_show_meet_history_ib_back);
    }

    private void initData() {
        // The author id extra is not displayed; it is read again only when the button is pressed.
        tv_content.setText(getIntent().getStringExtra("intent_key_meet_content"));
        tv_date.setText(getIntent().getStringExtra("intent_key_meet_date"));
        tv_author.setText(getIntent().getStringExtra("intent_key_owner_name"));
        btn_copy.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_show_meet_history_btn_copy:
                // A null current user means nobody is logged in, so the prompt is shown and
                // nothing is started.
                if (AVUser.getCurrentUser() == null) {
                    UIUtils.showToastCenter(getString(R.string.pls_login_first));
                } else {
                    Intent intent = new Intent(this, IntroductionActivity.class);
                    // Forwards the author id unchanged and sets the add-button flag to true for
                    // IntroductionActivity.
                    intent.putExtra("intent_key_owner_id", getIntent().getStringExtra("intent_key_owner_id"));
                    intent.putExtra("intent_key_add_button_exist", true);
                    startActivity(intent);
                }
                break;
            case R.id.activity_show_meet_history_ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
