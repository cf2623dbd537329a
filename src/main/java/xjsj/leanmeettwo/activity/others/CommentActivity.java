/*
 * Shows the comments attached to one lamp object and lets the current user post a new one.
 * onCreate binds the views, then initData reads the lamp's id and class name from the launching
 * Intent. queryComment fetches the lamp, reads its comment_list of Comment ids and loads those
 * Comment rows with one CQL query into commentList, which the inner adapter renders. Posting saves
 * a Comment, appends its id to the lamp's comment_list, saves the lamp and then messages the
 * lamp's owner. lampObj and commentList are shared by the loading path, the posting path and the
 * adapter.
 */
package xjsj.leanmeettwo.activity.others;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVCloudQueryResult;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CloudQueryCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ForbidUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.Tools;
import xjsj.leanmeettwo.utils.UIUtils;

public class CommentActivity extends AppCompatActivity implements View.OnClickListener {

    ImageButton ib_back;
    RecyclerView recyclerView;
    ImageButton ib_write_comment;

    /**
     * Rows shown by the adapter; the list is replaced whole by the CQL result and appended to
     * locally after a post.
     */
    List<AVObject> commentList;
    private CommentListAdapter mAdapter;

    /**
     * Object id of the lamp, read from the intent_key_owner_id extra.
     */
    String lampId;
    /**
     * Lamp fetched by queryComment; it stays null until that fetch succeeds, and a new comment is
     * linked to the lamp only when it is set.
     */
    AVObject lampObj;
    /**
     * Text of the last submitted comment, kept so sendCommentMsgOpposite can include it in the
     * owner's message.
     */
    String sComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.activity_comment_ib_back);
        recyclerView = (RecyclerView) findViewById(R.id.activity_comment_rv_recycler_view);
        ib_write_comment = (ImageButton) findViewById(R.id.activity_comment_ib_write_comment);
    }

    private void initData() {
        ib_back.setOnClickListener(this);
        // A one-column grid lays the items out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(mAdapter = new CommentListAdapter());
        ib_write_comment.setOnClickListener(this);

        // Must be non-null before the first layout pass, because getItemCount reads its size.
        commentList = new ArrayList<>();

        lampId = getIntent().getStringExtra("intent_key_owner_id");

        // Loading is asynchronous, so the list stays empty until both the lamp query and the
        // comment query return.
        queryComment(lampId);


    }

    private void queryComment(String id) {

        // The lamp's class name comes from the intent_key_lamp_class extra, so this screen serves
        // any class that carries a comment_list field.
        AVQuery<AVObject> query = new AVQuery<AVObject>(getIntent().getStringExtra("intent_key_lamp_class"));
        query.getInBackground(id, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject lamp, AVException e) {
                if (null == e) {

                    lampObj = lamp;

                    List<String> commentIdList = lamp.getList("comment_list");
                    // A lamp with no comment_list has no comments, so the screen stays empty and
                    // no Comment query is sent.
                    if (commentIdList == null) return;

                    StringBuilder sb = new StringBuilder();

                    // ids are bound as query parameters
                    for (int i = 0; i < commentIdList.size(); i++) {
                        // For three ids the loop builds " objectId=? or objectId=? or objectId=?":
                        // one placeholder per id, with "or" left off after the last one.
                        if (i != commentIdList.size() - 1) {
                            sb.append(" objectId=?").append(" or");
                        } else {
                            sb.append(" objectId=?");
                        }
                    }

                    // The ids array passed last fills the placeholders in order, and the matching
                    // rows come back as AVObject instances.
                    AVQuery.doCloudQueryInBackground("select count(*),* from Comment where" + sb, new CloudQueryCallback<AVCloudQueryResult>() {
                        @Override
                        public void done(AVCloudQueryResult result, AVException e) {
                            if (null == e) {
                                for (int i = 0; i < result.getCount(); i++) {

                                    commentList = (List<AVObject>) result.getResults();
                                }
                                // Redraws after the list reference has been swapped for the query
                                // results.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ErrorUtils.responseLcError(e, "cql查询comment失败");
                            }
                        }
                    }, AVObject.class, commentIdList.toArray());

                } else {
                    ErrorUtils.responseLcError(e, "CommentActivity查询lamp的时候出现问题");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_comment_ib_back:
                onBackPressed();
                break;
            case R.id.activity_comment_ib_write_comment:
                showWriteCommentDialog();
                break;
        }
    }

    private void showWriteCommentDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入");

        // The dialog's only content is a bare EditText, whose text is read when the positive
        // button is pressed.
        final EditText et_input = new EditText(this);

        builder.setView(et_input);
        builder.setPositiveButton("发表", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                final AVObject avComment = new AVObject("Comment");

                // Surrounding whitespace is trimmed before the text is stored and checked.
                sComment = et_input.getText().toString().trim();
                AVUser currentUser = AVUser.getCurrentUser();

                avComment.put("owner_id", currentUser.getObjectId());
                avComment.put("content", sComment);
                avComment.put("date", TimeUtils.getCurrentDate());
                avComment.put("owner_name", currentUser.getUsername());
                // lamp_id uses the same intent extra that initData stored in lampId.
                avComment.put("lamp_id", getIntent().getStringExtra("intent_key_owner_id"));

                // When ForbidUtils.isForbid returns true, the comment is shown in the local list
                // with the success toast but is not saved.
                if (ForbidUtils.isForbid(sComment)) {
                    UIUtils.showToastCenter("成功写下评论！");
                    commentList.add(avComment);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Two saves run in sequence. The Comment is saved first so that it has an
                    // objectId, then the lamp is saved with that id appended to comment_list.
                    avComment.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                Log.d("comment", "保存评论成功");
                                // If the lamp fetch has not succeeded, the saved comment is not
                                // linked to any lamp and is not added to the local list.
                                if (lampObj == null) return;

                                List<String> commentIdList = lampObj.getList("comment_list");
                                // A lamp with no comments yet starts a fresh id list.
                                if (commentIdList == null) commentIdList = new ArrayList<>();
                                commentIdList.add(avComment.getObjectId());

                                lampObj.put("comment_list", commentIdList);
                                lampObj.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            // The dialog dismissal, the list update and the owner
                                            // notification run only after both saves succeed.
                                            dialog.dismiss();
                                            commentList.add(avComment);
                                            mAdapter.notifyDataSetChanged();
                                            UIUtils.showToastCenter("成功写下评论！");
                                            // 给对方发一条消息
                                            sendCommentMsgOpposite();
                                            Log.d("comment", "保存lamp成功");
                                        } else {
                                            ErrorUtils.responseLcError(e, "CommentActivity保存lamp错误");
                                            Log.d("comment", "保存lamp失败" + e.toString());
                                        }
                                    }
                                });
                            } else {
                                Log.d("comment", "保存评论失败" + e.toString());
                                ErrorUtils.responseLcError(e);
                            }
                        }
                    });
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Fetches the lamp owner's _User row by the lamp's owner_id. It then sends a "comment" message
     * through CloudUtils from the current user to that owner, carrying the comment text, the lamp
     * id and a short summary of the lamp. It is called only after the lamp save succeeds, so
     * lampObj is set.
     */
    private void sendCommentMsgOpposite() {

        AVQuery<AVUser> query = new AVQuery<>("_User");
        query.getInBackground(lampObj.getString("owner_id"), new GetCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (null == e) {
                    AVUser user = AVUser.getCurrentUser();
                    if (user == null) return;
                    String summary;
                    Log.d("comment_dt", "length is " + lampObj.getString("content").length());
                    // The summary keeps at most the first 10 characters of the lamp's content: a
                    // 15-character content gives its first 10, and a 6-character one is kept
                    // whole.
                    summary = lampObj.getString("content").length() > 10 ? lampObj.getString("content").substring(0, 10) : lampObj.getString("content");
                    CloudUtils.sendCommentMsgCloud(CommentActivity.this, "comment", Tools.getCurrentTime(),
                            user.getUsername(), avUser.getUsername(), user.getObjectId(), avUser.getObjectId(), sComment, "not",
                            "unread", lampObj.getObjectId(), summary);
                } else {
                    ErrorUtils.responseLcError(e, "发送评论消息给对方失败");
                }
            }
        });
    }

    /**
     * Binds each Comment in commentList to an item_comment row. Owner name, content and date are
     * set at once, while the owner's avatar is fetched from _User on each bind.
     */
    class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(CommentActivity.this).inflate(R.layout.item_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            final AVObject avComment = commentList.get(position);

            AVQuery<AVUser> query = new AVQuery<>("_User");
            // A user lookup is issued on every bind, including rebinds after scrolling.
            query.getInBackground(avComment.getString("owner_id"), new GetCallback<AVUser>() {
                @Override
                public void done(AVUser avUser, AVException e) {
                    // the holder may show another comment by now
                    if (holder.getAdapterPosition() != position) return;
                    if (null == e) {
                        // A user without an image file leaves the avatar view unchanged.
                        AVFile avFile = avUser.getAVFile("image");
                        if (avFile != null) {
                            Glide.with(UIUtils.getContext()).load(avFile.getUrl()).into(holder.civ_image);
                        }
                        holder.civ_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Skips starting an activity from a destroyed one, because this
                                // listener is set from an async callback.
                                if (isDestroyed()) return;
                                Intent intent = new Intent(CommentActivity.this,
                                        IntroductionActivity.class);
                                intent.putExtra("intent_key_owner_id", avComment.getString("owner_id"));
                                intent.putExtra("intent_key_add_button_exist", true);
                                startActivity(intent);
                            }
                        });

                    } else {
                        ErrorUtils.responseLcError(e);
                    }
                }
            });

            holder.tv_owner.setText(avComment.getString("owner_name"));

            holder.tv_content.setText(avComment.getString("content"));

            holder.tv_date.setText(avComment.getString("date"));

            // Tapping the content opens a dialog with the full comment text.
            holder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
                    builder.setMessage(holder.tv_content.getText());
                    builder.show();
                }
            });

            // Tapping the row opens the commenter's profile, with intent_key_add_button_exist set
            // to true.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommentActivity.this, IntroductionActivity.class);
                    intent.putExtra("intent_key_owner_id", avComment.getString("owner_id"));
                    intent.putExtra("intent_key_add_button_exist", true);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the current commentList reference, so the swap in queryComment takes effect at
            // the next notify.
            return commentList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            CircleImageView civ_image;
            TextView tv_owner;
            TextView tv_content;
            TextView tv_date;

            View item;

            MyViewHolder(View itemView) {
                super(itemView);

                item = itemView;
                civ_image = (CircleImageView) itemView.findViewById(R.id.item_comment_civ_image);
                tv_owner = (TextView) itemView.findViewById(R.id.item_comment_owner_name);
                tv_content = (TextView) itemView.findViewById(R.id.item_comment_content);
                tv_date = (TextView) itemView.findViewById(R.id.item_comment_date);

            }
        }
    }
}
