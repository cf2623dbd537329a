/*
 * Shows one paper note in a dialog: a background chosen from the local paper images by the note's
 * "paperIndex", the note's content, the author's avatar and name, the like count and the date,
 * plus a horizontal row of six action buttons. onStart hides the note, then after a short delay
 * fades it in, tells the main handler to hide its bottom layout and slides the dialog's bottom bar
 * down by half its height. The actions are like, comment, author, release, collect and report;
 * like, comment, collect and report return silently when no user is logged in. Liking updates the
 * note's count and liker list, then, through a chain of callbacks, raises the author's reputation
 * and sends them a like message.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import xjsj.leanmeettwo.activity.identify.IntroductionActivity;
import xjsj.leanmeettwo.activity.others.CommentActivity;
import xjsj.leanmeettwo.bean.PaperBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.FeedBackUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.Tools;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.RoundRectImageView;

/**
 * 纸条详情弹窗
 */
public class PaperDialog extends Dialog{
    //基础控件
    private RoundRectImageView rriv_bg;//背景图
    private RecyclerView rv_function;//功能列表
    private RelativeLayout rl_paper_bottom_layout;//底部布局

    //展示信息
    private LinearLayout ll_paper;
    private TextView tv_paper;//纸条内容
    private CircleImageView civ_image;//纸条头像
    private TextView tv_good_num;//点赞量
    private TextView tv_paper_author;//作者名
    private TextView tv_date;//日期

    /**
     * The note object shared by every action; clickLikeEvent writes its "good" and "goodList"
     * fields back to it.
     */
    private AVObject lampObject;//纸条实体
    /**
     * Created in initData and used later by the collect action, so that action depends on the
     * constructor having run initData.
     */
    private StoreDao sd;
    private View customView;
    private Context myContext;


    public PaperDialog(Context context, AVObject lampObject) {
        super(context, R.style.style_dialog_paper);
        myContext = context;
        // The root view is inflated by hand and kept in customView so the note's views can be
        // looked up on it directly.
        customView = View.inflate(getContext(), R.layout.dialog_paper, null);
        setContentView(customView);

        //下面是dialog的默认设置
        Window window = getWindow();
        if (window != null){
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        this.lampObject = lampObject;
        initView();
        initData();
    }


    private void initView() {
        //弹窗通用视图
        rriv_bg = (RoundRectImageView)findViewById(R.id.dialog_paper_rriv_bg);
        rl_paper_bottom_layout = (RelativeLayout)findViewById(R.id.dialog_paper_rl_bottom_layout);
        rv_function = (RecyclerView)findViewById(R.id.dialog_paper_rv_function);
        // A horizontal LinearLayoutManager lays the six action items out in a single scrollable
        // row.
        LinearLayoutManager manager = new LinearLayoutManager(UIUtils.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_function.setLayoutManager(manager);
        rv_function.setAdapter(new FunctionAdapter());

        //独有的视图
        ll_paper = (LinearLayout)customView.findViewById(R.id.layout_paper_show_ll_paper);

        tv_paper = (TextView)customView.findViewById(R.id.layout_paper_show_tv_paper);
        civ_image = (CircleImageView)customView.findViewById(R.id.layout_paper_show_civ_image);
        tv_good_num = (TextView)customView.findViewById(R.id.layout_paper_show_tv_good);
        tv_paper_author = (TextView)customView.findViewById(R.id.layout_paper_show_tv_author);
        tv_date = (TextView)customView.findViewById(R.id.layout_paper_show_tv_date);
    }

    private void initData(){
        sd = new StoreDao(UIUtils.getContext());
        List<PaperBean> paperBeanList = sd.queryAllPapers();
        // Example: with 4 paper images and a paperIndex of 7, the index is clamped to 3, the last
        // image; smaller indices are used as they are.
        int index = lampObject.getInt("paperIndex");
        if (index >= paperBeanList.size()){
            //索引超出背景图数量时取最后一张
            index = paperBeanList.size()-1;
        }
        rriv_bg.setImageBitmap(BitmapFactory.decodeFile
                (Constants.storagePath+ paperBeanList.get(index).imageName));

        tv_paper.setText(lampObject.getString("content"));
        // The context is cast to Activity here, so the dialog must be built with an Activity
        // context or this cast throws ClassCastException.
        CloudUtils.loadSmallImageByUserId((Activity) myContext,lampObject.getString("owner_id"),civ_image);
        tv_good_num.setText(String.valueOf(lampObject.getInt("good")));
        tv_paper_author.setText(lampObject.getString("owner_name"));
        // Only the text before the first space of "date" is shown: for a value in the form "day
        // time", only "day" appears.
        tv_date.setText(lampObject.getString("date").split(" ")[0]);
    }

    @Override
    protected void onStart() {
        // The note is hidden before the dialog starts and revealed inside a runnable posted 10 ms
        // later, so it becomes visible through the fade-in instead of appearing at once.
        ll_paper.setVisibility(View.INVISIBLE);
        super.onStart();
        UIUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EffectUtils.showSlowly(ll_paper);
                ll_paper.setVisibility(View.VISIBLE);
                // The main handler receives ACTIVITY_MAIN_HIDE_BOTTOM_LAYOUT here; the release
                // action later sends the matching SHOW message.
                Message msg = Message.obtain();
                msg.what = Constants.ACTIVITY_MAIN_HIDE_BOTTOM_LAYOUT;
                UIUtils.getMainHandler().sendMessage(msg);

                //底部布局下移动画
                EffectUtils.bottomDownSlowly(rl_paper_bottom_layout,rl_paper_bottom_layout.getHeight() / 2);
            }
        },10);
    }


    /**
     * Binds a fixed set of action buttons by position; getItemCount returns 6, so positions 0 to 5
     * each map to exactly one case of the switch.
     */
    class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(myContext).inflate(R.layout.item_paper_function,parent,false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            switch (position){
                case 0:
                    holder.iv_icon.setImageResource(R.drawable.icon_paper_like);
                    holder.tv_name.setText(R.string.good);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CloudUtils.isUserLogin()){
                                return;
                            }
                            // The clickable flag guards against repeat taps: the first tap clears
                            // it and marks the button as liked before clickLikeEvent runs, so
                            // later taps on this bound view skip the block.
                            if (holder.ll_layout.isClickable()){
                                holder.ll_layout.setClickable(false);
                                holder.tv_name.setText("已夸");
                                holder.iv_icon.setImageResource(R.drawable.icon_paper_like_selected);

                                clickLikeEvent();
                            }
                        }
                    });

                    break;
                case 1:
                    holder.iv_icon.setImageResource(R.drawable.icon_paper_comment);
                    holder.tv_name.setText(R.string.comment);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CloudUtils.isUserLogin()){
                                return;
                            }
                            Intent i = new Intent(myContext, CommentActivity.class);
                            // The key named owner_id carries the note's own object id here,
                            // together with its class name, unlike the author action, which sends
                            // the author's id under the same key.
                            i.putExtra("intent_key_owner_id", lampObject.getObjectId());
                            i.putExtra("intent_key_lamp_class", lampObject.getClassName());
                            myContext.startActivity(i);
                        }
                    });
                    break;

                case 2:
                    holder.iv_icon.setImageResource(R.drawable.icon_paper_author);
                    holder.tv_name.setText(R.string.author);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The author action has no login check; it opens IntroductionActivity
                            // with the note's owner_id and the add-button flag set to true.
                            Intent i = new Intent(myContext, IntroductionActivity.class);
                            i.putExtra("intent_key_owner_id", lampObject.getString("owner_id"));
                            i.putExtra("intent_key_add_button_exist",true);
                            myContext.startActivity(i);
                        }
                    });
                    break;

                case 3:
                    holder.iv_icon.setImageResource(R.drawable.icon_paper_release);
                    holder.tv_name.setText(R.string.release);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //关闭动画
                            EffectUtils.bottomDownSlowly(rl_paper_bottom_layout,rl_paper_bottom_layout.getHeight());
                            EffectUtils.hideSlowly(ll_paper);
                            final Dialog thisDialog = PaperDialog.this;
                            UIUtils.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After the dialog is dismissed, the main handler is told to
                                    // show its bottom layout again, and the meet fragment's
                                    // handler receives PAGER_MEET_MESSAGE_RELEASE_LAMP.
                                    thisDialog.dismiss();

                                    MessageUtils.sendNormalMessage
                                            (Constants.ACTIVITY_MAIN_SHOW_BOTTOM_LAYOUT,UIUtils.getMainHandler());

                                    MessageUtils.sendNormalMessage(Constants.PAGER_MEET_MESSAGE_RELEASE_LAMP,UIUtils.getMeetFragmentHandler());
                                }

                            },500);
                        }
                    });
                    break;
                case 4:
                    holder.iv_icon.setImageResource(R.drawable.icon_paper_collect);
                    holder.tv_name.setText(R.string.collect);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CloudUtils.isUserLogin()){
                                return;
                            }

                            // Stores a local copy of the note's author name, author id, content,
                            // date and content length through StoreDao; the button is then
                            // disabled so another tap on this bound view does nothing.
                            sd.insertCollect(lampObject.getString("owner_name"), lampObject.getString("owner_id"),
                                    lampObject.getString("content"), lampObject.getString("date"), lampObject.getString("content").length());
                            UIUtils.showToastCenter("已收藏");

                            holder.tv_name.setText("已收藏");
                            holder.ll_layout.setClickable(false);
                        }
                    });
                    break;
                case 5:
                    holder.iv_icon.setImageResource(R.drawable.icon_paper_report);
                    holder.tv_name.setText(R.string.report);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CloudUtils.isUserLogin()){
                                return;
                            }
                            // The report sends the author's name and the note's content, joined by
                            // two spaces, as read from the displayed text views.
                            FeedBackUtils.sendFeedBack(tv_paper_author.getText().toString()+"  "+tv_paper.getText().toString());

                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return 6;
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            LinearLayout ll_layout;
            ImageView iv_icon;
            TextView tv_name;

            public MyViewHolder(View itemView) {
                super(itemView);
                ll_layout = (LinearLayout)itemView.findViewById(R.id.item_paper_function_ll_layout);
                iv_icon = (ImageView)itemView.findViewById(R.id.item_paper_function_iv_icon);
                tv_name = (TextView)itemView.findViewById(R.id.item_paper_function_tv_name);
            }
        }
    }

    /**
     * The like count is read and incremented first; if the current user's id is already in
     * goodList, the method returns before anything is shown or saved.
     */
    private void clickLikeEvent() {
        int good_num = lampObject.getInt("good");
        good_num=good_num+1;
        List<String> goodList=lampObject.getList("goodList");
        if (goodList==null){
            goodList=new ArrayList<>();
        }
        // AVUser.getCurrentUser() is used without a null check here; the callers reach this method
        // only after CloudUtils.isUserLogin has passed.
        if (goodList.contains(AVUser.getCurrentUser().getObjectId())){
            return;
        }

        goodList.add(AVUser.getCurrentUser().getObjectId());
        // The displayed count and the note's fields change before the save, so the screen shows
        // the new count while the save is still pending.
        tv_good_num.setText(String.valueOf(good_num));
        lampObject.put("goodList",goodList);
        lampObject.put("good",good_num);
        // Each step starts only after the one before it succeeds: save the note, fetch the
        // author's user by owner_id, fetch their UserInfo through its "userInfo" id, increment
        // "addReputation", then send the like message. A failure at any step goes to
        // ErrorUtils.responseLcError and ends the chain.
        lampObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e==null) {
                    //查询纸条作者，增加其用户信息的声望
                    AVQuery<AVUser> userQuery = new AVQuery<>("_User");
                    userQuery.getInBackground(lampObject.getString("owner_id"), new GetCallback<AVUser>() {
                        @Override
                        public void done(final AVUser oppUser, AVException e) {
                            if (e==null){
                                String oppInfoId = oppUser.getString("userInfo");
                                // An author with no userInfo id gets a toast and no reputation
                                // change or message, although the like on the note has already
                                // been saved.
                                if (oppInfoId==null || oppInfoId.isEmpty() || oppInfoId.equals("")){
                                    UIUtils.showToastCenter("抱歉,因对方在使用旧版灯遇无法点赞.");
                                    return;
                                }
                                AVQuery<AVObject> query = new AVQuery<>("UserInfo");
                                query.getInBackground(oppInfoId, new GetCallback<AVObject>() {
                                    @Override
                                    public void done(AVObject object, AVException e) {
                                        if (e==null){
                                            int getedReputation = object.getInt("addReputation");
                                            // Example: an addReputation of 4 is saved back as 5.
                                            getedReputation++;
                                            object.put("addReputation",getedReputation);
                                            object.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    if (e==null){
                                                        AVUser stalker = AVUser.getCurrentUser();
                                                        // The current user is read again here because this
                                                        // callback runs only after several background saves
                                                        // and fetches have finished.
                                                        if (stalker==null){
                                                            return;
                                                        }

                                                        String subContent = lampObject.getString("content");
                                                        // The preview keeps at most 10 characters: 25
                                                        // characters of content are cut to the first 10,
                                                        // while 6 characters are kept whole.
                                                        subContent = subContent.length() > 10?subContent.substring(0,10)
                                                                :lampObject.getString("content");
                                                        // Sends a "good" message with the current time, both
                                                        // users' names and ids, the like text, the "not" and
                                                        // "unread" flags, the note's id and the content
                                                        // preview.
                                                        CloudUtils.sendGoodMsgCloud("good",Tools.getCurrentTime(),stalker.getUsername(),oppUser.getUsername(),stalker.getObjectId(),
                                                                oppUser.getObjectId(),stalker.getUsername()+"觉得你写得很妙",
                                                                "not","unread",lampObject.getObjectId(),subContent);

                                                    }
                                                }
                                            });

                                        } else {
                                            ErrorUtils.responseLcError(e);
                                        }
                                    }
                                });
                            } else {
                                ErrorUtils.responseLcError(e);
                            }
                        }
                    });

                } else {
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }
}
