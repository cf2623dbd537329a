/*
 * Shows one reply message from the extras passed by the message list: the sender's avatar and
 * name, the origin text followed by an ellipsis, and the reply content. Tapping the avatar or the
 * name opens that sender's introduction, looked up by the sender id extra.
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

public class ReplyMessageActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton ib_back;
    CircleImageView civ_image;
    TextView tv_sender;
    TextView tv_origin;
    TextView tv_reply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_message);
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton)findViewById(R.id.activity_reply_message_ib_back);
        civ_image = (CircleImageView)findViewById(R.id.activity_reply_message_civ_image);
        tv_sender = (TextView)findViewById(R.id.activity_reply_message_tv_sender);
        tv_origin = (TextView)findViewById(R.id.activity_reply_message_tv_origin);
        tv_reply = (TextView)findViewById(R.id.activity_reply_message_tv_reply);
    }

    /**
     * Every value shown comes from the starting intent; nothing is loaded here except the avatar,
     * which is fetched by sender id.
     */
    private void initData() {
        ib_back.setOnClickListener(this);
        civ_image.setOnClickListener(this);
        tv_sender.setOnClickListener(this);

        CloudUtils.loadImageByUserId(this, getIntent().getStringExtra("intent_key_message_sender_id"), civ_image);
        tv_sender.setText(getIntent().getStringExtra("intent_key_message_sender_name"));
        // The ellipsis shows that the origin text is an excerpt.
        String origin = getIntent().getStringExtra("intent_key_message_origin") + "......";
        tv_origin.setText(origin);
        tv_reply.setText(getIntent().getStringExtra("intent_key_message_content"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_reply_message_ib_back:
                onBackPressed();
                break;
            // The avatar and the name share one handler, so either tap opens the same
            // introduction.
            case R.id.activity_reply_message_civ_image:
            case R.id.activity_reply_message_tv_sender:
                CloudUtils.showPersonIntroduction(this,getIntent().getStringExtra("intent_key_message_sender_id"));
                break;
        }
    }
}
