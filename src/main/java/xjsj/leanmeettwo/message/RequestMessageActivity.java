/*
 * Shows one stored friend request and lets the user accept or refuse it. The intent carries the
 * local message row id, the sender's id and name, the request text and its status, and the status
 * decides whether the buttons show. Refusing only rewrites the local row to unpass. Accepting
 * chains three requests: fetch the sender's user to find their UserInfo, append me to it, then
 * append the sender to my UserInfo. Only then does it notify the main screen, send a pass reply
 * through CloudUtils and mark the local row as pass.
 */
package xjsj.leanmeettwo.message;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.Tools;
import xjsj.leanmeettwo.utils.UIUtils;

/**
 * 好友请求：同意后双方经 UserInfo 的 addFriendIdList/addFriendNameList 成为灯友，并回复对方
 */
public class RequestMessageActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton ib_back;
    CircleImageView civ_image;
    TextView tv_sender, tv_content, tv_status;
    Button btn_accept, btn_refuse;

    /**
     * msgDbId is the local database row id kept as text; it must parse as an int when a status is
     * saved.
     */
    String msgDbId, ownerId, ownerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_message);
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.activity_request_message_ib_back);
        civ_image = (CircleImageView) findViewById(R.id.activity_request_message_civ_image);
        tv_sender = (TextView) findViewById(R.id.activity_request_message_tv_sender);
        tv_content = (TextView) findViewById(R.id.activity_request_message_tv_content);
        tv_status = (TextView) findViewById(R.id.activity_request_message_tv_status);
        btn_accept = (Button) findViewById(R.id.activity_request_message_btn_accept);
        btn_refuse = (Button) findViewById(R.id.activity_request_message_btn_refuse);
    }

    private void initData() {
        msgDbId = getIntent().getStringExtra("intent_key_msg_db_id");
        ownerId = getIntent().getStringExtra("intent_key_owner_id");
        ownerName = getIntent().getStringExtra("intent_key_owner_name");
        CloudUtils.loadImageByUserId(this, ownerId, civ_image);
        tv_sender.setText(ownerName);
        tv_content.setText(getIntent().getStringExtra("intent_key_msg_req_content"));
        showStatus(getIntent().getStringExtra("intent_key_msg_req_status"));

        ib_back.setOnClickListener(this);
        civ_image.setOnClickListener(this);
        btn_accept.setOnClickListener(this);
        btn_refuse.setOnClickListener(this);
    }

    private void showStatus(String reqStatus) {
        // Any status other than pass or unpass, including a missing one, counts as still waiting
        // and shows both buttons. Example: null gives the waiting text with the buttons visible,
        // while unpass hides them and shows the refused text.
        boolean isWaiting = !"pass".equals(reqStatus) && !"unpass".equals(reqStatus);
        btn_accept.setVisibility(isWaiting ? View.VISIBLE : View.INVISIBLE);
        btn_refuse.setVisibility(isWaiting ? View.VISIBLE : View.INVISIBLE);
        tv_status.setText(isWaiting ? "请求添加你为灯友" : "pass".equals(reqStatus) ? "已同意" : "已拒绝");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_request_message_ib_back:
                onBackPressed();
                break;
            case R.id.activity_request_message_civ_image:
                CloudUtils.showPersonIntroduction(this, ownerId);
                break;
            case R.id.activity_request_message_btn_accept:
                // Accepting needs a logged-in user; refusing does not, since it touches only the
                // local row.
                if (CloudUtils.isUserLogin()) {
                    acceptRequest();
                }
                break;
            case R.id.activity_request_message_btn_refuse:
                updateStatus("unpass");
                break;
        }
    }

    private void updateStatus(String reqStatus) {
        // Writes req_status on the msg row with that id and then redraws, so the buttons hide
        // right after a decision. Integer.parseInt throws NumberFormatException if msgDbId is not
        // numeric.
        new StoreDao(this).update("msg", "req_status", reqStatus, Integer.parseInt(msgDbId));
        showStatus(reqStatus);
    }

    private void acceptRequest() {
        final AVUser me = AVUser.getCurrentUser();
        // If the two are already friends, all network work is skipped and the request is simply
        // recorded as passed.
        List friendIdList = me.getList("friendIdList");
        if (friendIdList != null && friendIdList.contains(ownerId)) {
            UIUtils.showToastCenter("你们已经是灯友了");
            updateStatus("pass");
            return;
        }
        // Stays disabled for the whole chain so repeated taps cannot start it twice; every failure
        // path enables it again.
        btn_accept.setEnabled(false);
        //对方的UserInfo记下我
        AVQuery<AVUser> ownerQuery = new AVQuery<>("_User");
        ownerQuery.getInBackground(ownerId, new GetCallback<AVUser>() {
            @Override
            public void done(AVUser owner, AVException e) {
                // The sender must have a userInfo id; without one nothing is written.
                if (e != null || owner.getString("userInfo") == null) {
                    btn_accept.setEnabled(true);
                    UIUtils.showToastCenter("添加灯友失败");
                    return;
                }
                // The sender's side is written first and is not undone if the next save fails.
                addToFriendList(owner.getString("userInfo"), me.getObjectId(), me.getUsername(), new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            btn_accept.setEnabled(true);
                            UIUtils.showToastCenter("添加灯友失败");
                            return;
                        }
                        //我的UserInfo记下对方，刷新用户数据时并入好友列表
                        addToFriendList(me.getString("userInfo"), ownerId, ownerName, new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e != null) {
                                    btn_accept.setEnabled(true);
                                    UIUtils.showToastCenter("添加灯友失败");
                                    return;
                                }
                                // This runs only after both saves succeed. The main screen
                                // re-checks messages, a reply with status pass goes to the sender,
                                // and the local row becomes pass.
                                MessageUtils.sendNormalMessage(MainActivity.MSG_CHECK_NEW_MSG, UIUtils.getMainHandler());
                                CloudUtils.sendPassMsgCloud(RequestMessageActivity.this, "respond", Tools.getCurrentTime(),
                                        me.getUsername(), ownerName, me.getObjectId(), ownerId,
                                        me.getUsername() + "通过了你的灯友请求，你们已经是灯友啦~", "pass", "unread", "", "");
                                UIUtils.showToastCenter("已添加为灯友");
                                updateStatus("pass");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fetches the UserInfo object by id, appends friendId and friendName to its addFriendIdList
     * and addFriendNameList, and saves it. The callback receives either the fetch error or the
     * save result.
     */
    private void addToFriendList(String infoId, final String friendId, final String friendName, final SaveCallback callback) {
        AVQuery<AVObject> infoQuery = new AVQuery<>("UserInfo");
        infoQuery.getInBackground(infoId, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject userInfo, AVException e) {
                if (e != null) {
                    ErrorUtils.responseLcError(e, "RequestMessageActivity : get userInfo failed");
                    callback.done(e);
                    return;
                }
                List<String> idList = userInfo.getList("addFriendIdList");
                List<String> nameList = userInfo.getList("addFriendNameList");
                // Each list is copied into a new one before appending, and starts empty when the
                // field is missing, so the fetched object's own list is not changed in place.
                idList = idList == null ? new ArrayList<String>() : new ArrayList<>(idList);
                nameList = nameList == null ? new ArrayList<String>() : new ArrayList<>(nameList);
                // The id and the name are appended together so that both lists keep matching
                // positions; no duplicate check is made here.
                idList.add(friendId);
                nameList.add(friendName);
                userInfo.put("addFriendIdList", idList);
                userInfo.put("addFriendNameList", nameList);
                userInfo.saveInBackground(callback);
            }
        });
    }
}
