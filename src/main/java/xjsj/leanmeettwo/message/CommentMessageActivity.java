/*
 * Shows one received comment message from the starting intent's extras: the sender's avatar,
 * sender name, comment text, and the origin text with a trailing ellipsis. Tapping the avatar or
 * name opens the sender's introduction, and the back button leaves. The reply button opens a
 * dialog that sends the input to the cloud as a reply, locks the button and notifies the message
 * screen's handler. initView must run before initData and onClick because it sets every view field
 * and replyStatus.
 */
package xjsj.leanmeettwo.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;

import de.hdodenhof.circleimageview.CircleImageView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ForbidUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class CommentMessageActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton ib_back;
    CircleImageView civ_image;
    TextView tv_sender,tv_comment,tv_origin;
    Button btn_reply;
    /**
     * Reply state from the intent, where "yes" means already replied. It is read once and not
     * changed after a reply is sent; disableReply locks the button instead.
     */
    String replyStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_message);
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.activity_comment_message_ib_back);
        civ_image = (CircleImageView) findViewById(R.id.activity_comment_message_civ_image);
        tv_comment = (TextView) findViewById(R.id.activity_comment_message_tv_comment);
        tv_sender = (TextView) findViewById(R.id.activity_comment_message_tv_sender);
        tv_origin = (TextView) findViewById(R.id.activity_comment_message_tv_origin);
        btn_reply = (Button) findViewById(R.id.activity_comment_btn_response);

        // Starting the activity without this extra makes the equals call below fail, so every
        // caller has to supply it.
        replyStatus = getIntent().getStringExtra("intent_key_message_reply_status");
        if (replyStatus.equals("yes")){
            // Locks the button before initData attaches listeners. The replyStatus check in
            // onClick still keeps an already replied message from opening the dialog.
            disableReply();
        }
    }

    private void initData() {
        ib_back.setOnClickListener(this);
        btn_reply.setOnClickListener(this);
        civ_image.setOnClickListener(this);
        tv_sender.setOnClickListener(this);

        CloudUtils.loadImageByUserId(this,getIntent().getStringExtra("intent_key_message_sender_id"),civ_image);
        tv_comment.setText(getIntent().getStringExtra("intent_key_message_content"));
        tv_sender.setText(getIntent().getStringExtra("intent_key_message_sender_name"));
        // The origin is shown as a truncated preview, so "Nice lamp" is displayed as "Nice
        // lamp......".
        String origin = getIntent().getStringExtra("intent_key_message_origin")+"......";
        tv_origin.setText(origin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_comment_message_ib_back:
                onBackPressed();
                break;
            case R.id.activity_comment_btn_response:
                // A second guard besides the disabled button. It only reflects the state the
                // activity started with.
                if (!replyStatus.equals("yes")){
                    replyComment();
                }
                break;
            case R.id.activity_comment_message_tv_sender:
            // Both the name and the avatar fall through to the same profile lookup by the sender's
            // id.
            case R.id.activity_comment_message_civ_image:
                CloudUtils.showPersonIntroduction(this,getIntent().getStringExtra("intent_key_message_sender_id"));
                break;
        }
    }

    private void replyComment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("回复评论");
        // Declared final so the anonymous positive-button listener can read the typed text.
        final EditText et_input = new EditText(this);
        builder.setView(et_input);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = et_input.getText().toString();
                // Forbidden content is dropped silently while still reporting success
                if (ForbidUtils.isForbid(input)){
                    UIUtils.showToastCenter("回复成功");
                    return;
                }
                // Roles are swapped from the received message: the current user becomes sender and
                // the original sender becomes receiver. The content is the typed input and the
                // status values are "not" and "unread". The lamp id and origin link the reply to
                // the same item.
                CloudUtils.sendReplyMsgCloud(
                        "reply",
                        TimeUtils.getCurrentDate(),
                        AVUser.getCurrentUser().getUsername(),
                        getIntent().getStringExtra("intent_key_message_sender_name"),
                        AVUser.getCurrentUser().getObjectId(),
                        getIntent().getStringExtra("intent_key_message_sender_id"),
                        input,
                        "not",
                        "unread",
                        getIntent().getStringExtra("intent_key_message_lamp_id"),
                        getIntent().getStringExtra("intent_key_message_origin")
                );
                // The button is locked before the handler message so the replied state shows at
                // once. The message screen's handler receives MSG_ON_REPLY through MessageUtils.
                disableReply();
                MessageUtils.sendNormalMessage(MainMessageActivity.MSG_ON_REPLY, UIUtils.getMessageActivityHandler());
            }
        });
        // No action is needed: an AlertDialog button dismisses the dialog by default, so
        // cancelling just closes it.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Used both at startup for already replied messages and right after a reply is sent. It
     * changes the button's clickability, label and background colour.
     */
    private void disableReply() {
        btn_reply.setClickable(false);
        btn_reply.setText("已回复");
        btn_reply.setBackground(getDrawable(R.color.hutaoLightColor)
        );
    }
}
