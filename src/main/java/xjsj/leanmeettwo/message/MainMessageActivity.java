/*
 * Shows the signed-in user's messages as a list, lets the user select and delete them, and opens a
 * detail screen that depends on each message's type. On start it loads the user's UserInfo record
 * from the cloud and fetches any messages whose ids are queued in its messageIdList. It copies
 * those messages into the local StoreDao table, deletes them on the server and empties the queue,
 * then rebuilds the list from the local table. myMsgBeanList is the shared state: the adapter
 * reads it on every bind, while clicks, edit mode, the delete dialogs and the handler change it
 * and then ask the adapter to redraw. select_num remembers the last opened row so a later
 * MSG_ON_REPLY can mark that row as replied.
 */
package xjsj.leanmeettwo.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloudQueryResult;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CloudQueryCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.MsgBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FontUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class MainMessageActivity extends Activity implements View.OnClickListener {
    /**
     * Local message store created in initData; every read, insert, status update and delete of a
     * message goes through it, keyed by the message's dbIndex.
     */
    StoreDao sd = null;
    /**
     * Rows backing the adapter, each a stored message plus its selection flag; queryMsgInDb
     * replaces this reference, which works because the adapter reads the field on each call.
     */
    List<MyMessageBean> myMsgBeanList = null;
    private MessageListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    ImageView iv_back;
    TextView tv_edit;
    RelativeLayout rl_bottom_layout;
    TextView tv_delete;

    TextView tv_select_all;
    /**
     * Adapter position of the row most recently tapped, set before its detail screen opens and
     * read when MSG_ON_REPLY arrives.
     */
    int select_num;

    /**
     * Public so code holding the handler registered through UIUtils can report that the opened
     * message was answered.
     */
    public static final int MSG_ON_REPLY = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        initData();
    }


    /**
     * Looks up the list and the toolbar and bottom-bar views; initData relies on these being set,
     * so it must run first.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_message_rv_recyclerview);
        iv_back = (ImageView) findViewById(R.id.activity_message_ib_back);
        tv_edit = (TextView) findViewById(R.id.activity_message_tv_edit);
        rl_bottom_layout = (RelativeLayout) findViewById(R.id.activity_message_rl_bottom_layout);
        tv_delete = (TextView) findViewById(R.id.activity_message_tv_delete);
        tv_select_all = (TextView) findViewById(R.id.activity_message_tv_select_all);
    }

    private void initData() {
        // Registers mHandler globally before any work starts, so messages sent to it from other
        // screens reach this activity.
        sd = new StoreDao(UIUtils.getContext());
        UIUtils.setMessageActivityHandler(mHandler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mAdapter = new MessageListAdapter());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts empty so getItemCount returns zero until queryMsgInDb fills the list after the
        // cloud query.
        myMsgBeanList = new ArrayList<>();


        queryMessageList();
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_select_all.setOnClickListener(this);
    }

    /**
     * Redraws the list; sent after a long-press delete has already changed myMsgBeanList.
     */
    final int UPDATE_LIST = 1;
    /**
     * Created as a field with no Looper argument, so it binds to the thread that builds the
     * activity and runs these cases there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_ON_REPLY:
                    // Relies on select_num still pointing at the message whose detail screen was
                    // opened; the flag is written both in memory and in the local table so it
                    // survives a reload.
                    MsgBean mb = myMsgBeanList.get(select_num).mb;
                    mb.replyStatus = "yes";
                    sd.update("msg", "reply_status", "yes", mb.dbIndex);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void changeTopFontColor() {
        FontUtils.FlymeSetStatusBarLightMode(getWindow(), true);
        FontUtils.MIUISetStatusBarLightMode(this, true);
    }

    /**
     * Syncs server messages into the local table, then shows the table; with no signed-in user
     * nothing is loaded and the list stays empty.
     */
    private void queryMessageList() {
        final AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            //说明还没有登陆
            return;
        }
        final String infoId = user.getString("userInfo");
        if (null != infoId && !infoId.isEmpty()) {
            AVQuery<AVObject> infoQuery = new AVQuery<>("UserInfo");
            infoQuery.getInBackground(infoId, new GetCallback<AVObject>() {
                @Override
                public void done(final AVObject userInfo, AVException e) {
                    if (e == null) {
                        Log.d("eeee", "find user info object " + infoId);
                        // messageIdList holds the ids of messages still waiting on the server;
                        // with none pending, the local table already has everything.
                        List<String> msgIdList = userInfo.getList("messageIdList");
                        if (msgIdList == null || msgIdList.size() == 0) {
                            Log.d("eeee", "Directly qury msg in db.");
                            queryMsgInDb();
                            return;
                        }
                        // Builds one placeholder per id joined by "or"; for three ids this gives "
                        // objectId=? or objectId=? or objectId=?", and the ids are bound to the
                        // placeholders in order by the toArray argument below.
                        String arg = "";
                        for (int i = 0; i < msgIdList.size(); i++) {
                            if (i != msgIdList.size() - 1)
                                arg += " objectId=? or";
                            else
                                arg += " objectId=?";
                        }
                        // count(*) makes the result carry a count, which bounds the loop over
                        // getResults below.
                        String cql = "select count(*),* from Message where" + arg;

                        AVQuery.doCloudQueryInBackground(cql, new CloudQueryCallback<AVCloudQueryResult>() {
                            @Override
                            public void done(AVCloudQueryResult avCloudQueryResult, AVException e) {
                                if (e == null) {
                                    int count = avCloudQueryResult.getCount();
                                    for (int i = 0; i < count; i++) {
                                        AVObject msg = avCloudQueryResult.getResults().get(i);
                                        // Each fetched message is stored locally field by field
                                        // before the server copies are removed.
                                        sd.insertMsg(msg.getString("type"),
                                                msg.getString("sender"),
                                                msg.getString("sender_id"),
                                                msg.getString("receiver"),
                                                msg.getString("receiver_id"),
                                                msg.getString("content"),
                                                msg.getString("status"),
                                                msg.getString("request_status"),
                                                msg.getString("date"),
                                                msg.getString("lampId"),
                                                msg.getString("origin"),
                                                msg.getString("replyStatus")
                                        );
                                    }
                                    // Once the server copies are gone, the pending-id queue is
                                    // emptied so the same messages are not fetched again next
                                    // time.
                                    AVObject.deleteAllInBackground(avCloudQueryResult.getResults(), new DeleteCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                List<String> list = new ArrayList<>();
                                                userInfo.put("messageIdList", list);
                                                userInfo.saveInBackground();
                                            } else {
                                                ErrorUtils.responseLcError(e);
                                            }
                                        }
                                    });
                                    // Runs right after the delete is started, without waiting for
                                    // it, since the local inserts above are already done.
                                    queryMsgInDb();
                                } else {
                                    Log.d("eeee", "failed to");
                                    ErrorUtils.responseLcError(e);
                                }
                            }
                        }, AVObject.class, msgIdList.toArray());
                    } else {
                        Log.d("eeee", "cant not find user info object " + e.getCode());
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        } else {
            // A user with no UserInfo id gets a new empty record linked to the account; this
            // branch does not load any messages into the list.
            Log.d("eeee", "no user info object create a new infoObject");
            final AVObject info = new AVObject("UserInfo");
            info.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        user.put("userInfo", info.getObjectId());
                        user.saveInBackground();
                    } else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the rows from every stored message with no selection, replacing the old list, then
     * redraws.
     */
    private void queryMsgInDb() {
        List<MsgBean> mb_list = sd.queryAllMsgs();
        myMsgBeanList = new ArrayList<>();
        Log.d("eeee", "success to get from db " + mb_list.size());
        for (int i = 0; i < mb_list.size(); i++) {
            MyMessageBean imsg = new MyMessageBean();
            imsg.mb = mb_list.get(i);
            imsg.isChecked = false;
            myMsgBeanList.add(imsg);
        }

        mAdapter.notifyDataSetChanged();
    }

    private enum Operation {
        NORMAL,
        EDIT,
        CANCEL,
        SELECT_ALL,
        UNSELECT_ALL,
        DELETE;
    }

    Operation operation;
    /**
     * True while the bottom bar and row checkboxes are shown; onBindViewHolder reads it to choose
     * what each row displays.
     */
    boolean editing;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_message_ib_back:
                onBackPressed();
                break;
            case R.id.activity_message_tv_edit:
                // The edit label toggles edit mode; its text switches between the cancel and edit
                // captions.
                if (!editing) {
                    showBottomBar();
                    editing = true;
                    tv_edit.setText("取消");
                } else {
                    hideBottomBar();
                    editing = false;
                    tv_edit.setText("编辑");
                    // Leaving edit mode clears every selection, so stale checks don't reappear the
                    // next time edit mode is entered.
                    for (MyMessageBean imsg : myMsgBeanList) {
                        imsg.isChecked = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.activity_message_tv_delete:
                operation = Operation.DELETE;
                deleteTheSelectedMessage();
                break;
            case R.id.activity_message_tv_select_all:
                operation = Operation.SELECT_ALL;
                // Marks every row; the redraw then sets each checkbox from its isChecked flag.
                for (MyMessageBean imsg : myMsgBeanList) {
                    imsg.isChecked = true;
                }
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    private void showBottomBar() {
        EffectUtils.bottomResetSlowly(rl_bottom_layout);
    }

    private void hideBottomBar() {
        // Slides the bar down by its own current height so it ends up fully off screen.
        EffectUtils.bottomDownSlowly(rl_bottom_layout, rl_bottom_layout.getHeight());
    }

    /**
     * Asks for confirmation, then removes every checked row from both the local table and the
     * list; the cancel button does nothing.
     */
    private void deleteTheSelectedMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除选中信息吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                List<MyMessageBean> msg_list = new ArrayList<>();
                // Matches are gathered in a separate list and removed after the loop, so indexes
                // don't shift while the list is still being walked.
                for (int j = 0; j < myMsgBeanList.size(); j++) {
                    MyMessageBean imsg = myMsgBeanList.get(j);
                    if (imsg.isChecked == true) {
                        sd.delete("msg", imsg.mb.dbIndex);
                        msg_list.add(imsg);
                        Log.d("eeee", "delete " + imsg.mb.date);
                    }
                }
                myMsgBeanList.removeAll(msg_list);
                mAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * Binds each row of myMsgBeanList to an item_message view; row clicks, long presses and
     * checkboxes write back to the list, the local table and select_num.
     */
    class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(MainMessageActivity.this).inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The click and long-press handlers below capture this message and position when the
            // row is bound.
            final MsgBean mb = myMsgBeanList.get(position).mb;
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening an unread message marks it read in memory and in the table before
                    // the detail screen starts.
                    if ("unread".equals(mb.status)) {
                        mb.status = "read";
                        sd.update("msg", "status", mb.status, mb.dbIndex);
                        mAdapter.notifyDataSetChanged();
                    }
                    select_num = position;
                    showMessageDetails(mb);
                }

            });

            holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press asks whether to delete just this row; on confirm it is removed
                    // from the table and the list, and UPDATE_LIST redraws through the handler.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainMessageActivity.this);
                    builder.setTitle(R.string.tips);
                    builder.setMessage(R.string.whether_delete_it);
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                sd.delete("msg", mb.dbIndex);
                                myMsgBeanList.remove(position);
                                sendMessage(UPDATE_LIST);
                            } catch (Exception e) {
                                Toast.makeText(MainMessageActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    return true;
                }
            });
            CloudUtils.loadImageByUserId(MainMessageActivity.this, mb.senderId, holder.civ_image);
            // Empty content gives a blank title.
            if (mb.content.isEmpty()) {
                holder.tv_title.setText("");
            } else {
                holder.tv_title.setText(mb.content);
            }
            holder.tv_date.setText(mb.date);
            holder.tv_sender.setText("来源:" + mb.sender);

            //specific operation according to specific current state
            if (!editing) {
                EffectUtils.showSlowly(holder.tv_status);
                if (mb.status != null) {
                    if (mb.status.equals("unread")) {
                        holder.tv_status.setText(R.string.unread);
                    } else {
                        holder.tv_status.setText(R.string.have_read);
                    }
                } else {
                    // no stored status: shown as read
                    holder.tv_status.setText(R.string.have_read);
                }

            } else {
                EffectUtils.hideSlowly(holder.tv_status);
            }
            // The listener is attached before setChecked so that, on a recycled view, setChecked
            // fires this row's listener instead of one left over from the row the view showed
            // before.
            holder.cb_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        myMsgBeanList.get(position).isChecked = true;
                    } else {
                        myMsgBeanList.get(position).isChecked = false;
                    }
                }
            });
            if (myMsgBeanList.get(position).isChecked) {
                holder.cb_check_box.setChecked(true);
            } else {
                holder.cb_check_box.setChecked(false);
            }
            // The checkbox is visible and clickable only in edit mode, so selections can't change
            // while browsing.
            if (editing) {
                EffectUtils.showSlowly(holder.cb_check_box);
                holder.cb_check_box.setClickable(true);
            } else {
                EffectUtils.hideSlowly(holder.cb_check_box);
                holder.cb_check_box.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list so the RecyclerView sees zero rows.
            return myMsgBeanList != null ? myMsgBeanList.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            CircleImageView civ_image;
            TextView tv_title;
            TextView tv_date;
            TextView tv_status;
            TextView tv_sender;
            CheckBox cb_check_box;
            LinearLayout ll_item;

            MyViewHolder(View view) {
                super(view);
                // The inflated item root is itself the clickable row, so item_message must have a
                // LinearLayout at its root.
                ll_item = (LinearLayout) view;
                civ_image = (CircleImageView) view.findViewById(R.id.item_message_civ_image);
                tv_date = (TextView) view.findViewById(R.id.item_message_tv_date);
                tv_status = (TextView) view.findViewById(R.id.item_message_tv_status);
                tv_title = (TextView) view.findViewById(R.id.item_message_tv_content);
                tv_sender = (TextView) view.findViewById(R.id.item_message_tv_sender);
                cb_check_box = (CheckBox) view.findViewById(R.id.item_message_cb_check_box);
            }

        }
    }


    /**
     * Maps the message type to an index and opens the matching detail screen with the extras it
     * reads; a type outside the six known ones leaves type at -1 and nothing opens.
     */
    private void showMessageDetails(MsgBean mb) {

        int type = -1;
        switch (mb.type) {
            case "request":
                type = 0;
                break;
            case "system":
                type = 1;
                break;
            case "respond":
                type = 2;
                break;
            case "comment":
                type = 3;
                break;
            case "good":
                type = 4;
                break;
            case "reply":
                type = 5;
                break;

            default:
                break;

        }
        switch (type) {
            case 0:
                Intent req_intent = new Intent(MainMessageActivity.this, RequestMessageActivity.class);
                // The request screen receives the local row id as a String, while the comment
                // screen below gets dbIndex unconverted.
                req_intent.putExtra("intent_key_msg_db_id", String.valueOf(mb.dbIndex));
                req_intent.putExtra("intent_key_owner_id", mb.senderId);
                req_intent.putExtra("intent_key_owner_name", mb.sender);
                req_intent.putExtra("intent_key_msg_req_status", mb.req_status);
                req_intent.putExtra("intent_key_msg_req_content", mb.content);
                startActivity(req_intent);
                break;
            case 1:
                Intent sys_intent = new Intent(MainMessageActivity.this, SystemMessageActivity.class);
                sys_intent.putExtra("intent_key_message_content", mb.content);
                startActivity(sys_intent);
                break;
            case 2:
                Intent res_intent = new Intent(MainMessageActivity.this, RespondMessageActivity.class);
                res_intent.putExtra("intent_key_message_content", mb.content);
                startActivity(res_intent);
                break;
            case 3:
                Intent intent = new Intent(MainMessageActivity.this, CommentMessageActivity.class);
                Log.d("reply_message", "mb.senderId is " + mb.senderId);
                intent.putExtra("intent_key_message_sender_id", mb.senderId);
                intent.putExtra("intent_key_message_sender_name", mb.sender);
                intent.putExtra("intent_key_message_content", mb.content);
                intent.putExtra("intent_key_message_lamp_id", mb.lamp_id);
                intent.putExtra("intent_key_message_origin", mb.origin);
                intent.putExtra("intent_key_message_id", mb.dbIndex);
                intent.putExtra("intent_key_message_reply_status", mb.replyStatus);
                startActivity(intent);
                break;
            case 4:
                Intent intent_good = new Intent(MainMessageActivity.this, GoodMessageActivity.class);
                intent_good.putExtra("intent_key_message_sender_id", mb.senderId);
                intent_good.putExtra("intent_key_message_sender_name", mb.sender);
                intent_good.putExtra("intent_key_message_lamp_id", mb.lamp_id);
                intent_good.putExtra("intent_key_message_origin", mb.origin);
                startActivity(intent_good);
                break;
            case 5:
                Intent intent_reply = new Intent(MainMessageActivity.this, ReplyMessageActivity.class);
                intent_reply.putExtra("intent_key_message_sender_id", mb.senderId);
                intent_reply.putExtra("intent_key_message_sender_name", mb.sender);
                intent_reply.putExtra("intent_key_message_lamp_id", mb.lamp_id);
                intent_reply.putExtra("intent_key_message_origin", mb.origin);
                intent_reply.putExtra("intent_key_message_content", mb.content);
                startActivity(intent_reply);
                break;
        }

    }

    /**
     * Pairs a stored message with the selection state used in edit mode.
     */
    class MyMessageBean {
        MsgBean mb;
        boolean isChecked;
    }

    /**
     * Posts the code through mHandler so the update runs later on the handler's thread, after the
     * current dialog callback returns.
     */
    void sendMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessage(msg);
    }
}
