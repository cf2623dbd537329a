/*
 * Shows a received "good" notification with the sender's avatar, name and origin text, all read
 * from intent extras. Unlike a comment message, it offers no reply. Tapping the avatar or name
 * opens the sender's introduction, and the back button leaves. initView must run before initData
 * so the view fields exist when listeners and text are set.
 */
package xjsj.leanmeettwo.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;

public class GoodMessageActivity extends AppCompatActivity implements View.OnClickListener {
    CircleImageView civ_image;
    ImageButton ib_back;
    TextView tv_sender,tv_origin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_message);
        initView();
        initData();
    }

    private void initView() {
        civ_image = (CircleImageView) findViewById(R.id.activity_good_message_civ_image);
        ib_back = (ImageButton) findViewById(R.id.activity_good_message_ib_back);
        tv_sender = (TextView) findViewById(R.id.activity_good_message_tv_sender);
        tv_origin = (TextView) findViewById(R.id.activity_good_message_tv_origin);
    }

    private void initData() {
        ib_back.setOnClickListener(this);
        civ_image.setOnClickListener(this);
        tv_sender.setOnClickListener(this);

        CloudUtils.loadImageByUserId(this,getIntent().getStringExtra("intent_key_message_sender_id"),civ_image);
        tv_sender.setText(getIntent().getStringExtra("intent_key_message_sender_name"));
        // The origin is shown as a preview with six dots appended, so "Nice lamp" becomes "Nice
        // lamp......".
        String origin = getIntent().getStringExtra("intent_key_message_origin")+"......";
        tv_origin.setText(origin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_good_message_ib_back:
                onBackPressed();
                break;
            case R.id.activity_good_message_tv_sender:
            // The name and avatar share one case through fall-through, both looking up the sender
            // by id.
            case R.id.activity_good_message_civ_image:
                CloudUtils.showPersonIntroduction(this,getIntent().getStringExtra("intent_key_message_sender_id"));
                break;
        }
    }
}
