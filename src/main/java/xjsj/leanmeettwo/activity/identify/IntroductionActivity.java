/*
 * Shows a user's profile the same way as a fetch from the cloud "_User" class by the intent's
 * owner id, and adds a friend-request flow. The add button stays hidden until the query returns
 * and stays hidden when the profile is the current user's own. A tap on it passes a daily quota
 * kept in preferences: the first three requests each day are free, and a later one asks to spend
 * one coin through CloudUtils.cutCoin. The user then enters a message, and unless the receiver is
 * already in "friendIdList", CloudUtils.sendAddMsgCloud sends a "request". mHandler is registered
 * with UIUtils so that a MSG_FINISH_SEND_ADD message turns the button into a disabled "sent"
 * label. Album images are loaded as 250x250 thumbnails with staggered delays.
 */
package xjsj.leanmeettwo.activity.identify;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetFileCallback;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.UserAvatarDialog;
import xjsj.leanmeettwo.other_pond.OtherPondActivity;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.DataUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.Tools;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.view.TimeImageView;

/**
 * Back, add and pond clicks go through the shared onClick switch; the sign and avatar listeners
 * are set in the query callback.
 */
public class IntroductionActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The message code mHandler reacts to; any other what value is ignored.
     */
    public static final int MSG_FINISH_SEND_ADD = 1;
    ImageButton ib_back;
    TextView     tv_add;
    RecyclerView rv_images;
    CircleImageView civ_image;

    TextView tv_reputation;
    TextView tv_login_days;
    TextView tv_lay_num;
    TextView tv_meet_num;
    ImageView iv_sex;
    TextView tv_name;
    TextView tv_sign;
    RelativeLayout rl_pond;
    RelativeLayout rl_bg;
    TimeImageView tiv_bg;
    TextView tv_level_name;
    ImageView iv_level;
    ImageAdapter mAdapter;
    ArrayList<AVFile> imageAvFileList;
    AVUser user;

    /**
     * The receiver's name and object id, copied from the fetched user; both stay null until the
     * query succeeds, and the add flow reads them.
     */
    String receiver;
    String receiver_id;

    /**
     * Set from the user's "level" field in the query callback.
     */
    int level;

    /**
     * Created while the activity is constructed, so it binds to the main thread's looper and may
     * touch views. Returning false lets Handler's own handleMessage run after the callback.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_FINISH_SEND_ADD){
                // The label changes and clicks are switched off, so further taps no longer start a
                // request.
                tv_add.setText(R.string.have_send);
                tv_add.setClickable(false);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        initView();
        initData();
    }

    private void initView(){
        ib_back = (ImageButton) findViewById(R.id.activity_introduction_ib_back);
        tv_add = (TextView)findViewById(R.id.activity_introduction_tv_add);

        rv_images = (RecyclerView) findViewById(R.id.activity_introduction_rv_image);
        tiv_bg = (TimeImageView) findViewById(R.id.activity_introduction_tiv_bg);
        rl_bg = (RelativeLayout) findViewById(R.id.activity_introduction_rl_bg);
        civ_image = (CircleImageView) findViewById(R.id.activity_introduction_civ_image);
        tv_reputation = (TextView) findViewById(R.id.activity_introduction_tv_reputation);
        tv_login_days = (TextView) findViewById(R.id.activity_introduction_tv_login_days);
        tv_lay_num = (TextView) findViewById(R.id.activity_introduction_tv_lay_num);
        tv_meet_num = (TextView) findViewById(R.id.activity_introduction_tv_meet_num);
        iv_sex = (ImageView) findViewById(R.id.activity_introduction_iv_sex);
        tv_name = (TextView) findViewById(R.id.activity_introduction_tv_name);
        tv_sign = (TextView) findViewById(R.id.activity_introduction_tv_sign);
        rl_pond = (RelativeLayout) findViewById(R.id.activity_introduction_rl_pond);
        iv_level = (ImageView)findViewById(R.id.activity_introduction_iv_level);
        tv_level_name = (TextView)findViewById(R.id.activity_introduction_tv_level_name);
    }

    private void initData(){
        // The handler is registered first, so it is already available to UIUtils before any
        // request can be sent.
        UIUtils.setIntroductionActivityHandler(mHandler);

        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        ib_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        // onClick has no case for the avatar, so a tap does nothing until the callback replaces
        // this listener for a user with an image.
        civ_image.setOnClickListener(this);

        imageAvFileList = new ArrayList<>();
        rv_images.setLayoutManager(ms);
        rv_images.setAdapter(mAdapter = new ImageAdapter());
        rl_pond.setOnClickListener(this);

        // The button is hidden until the fetched user shows whether this is one's own profile.
        tv_add.setVisibility(View.INVISIBLE);

        AVQuery<AVUser> query = new AVQuery<>("_User");
        String objectId = getIntent().getStringExtra("intent_key_owner_id");
        query.getInBackground(objectId, new GetCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                if(e == null){
                    IntroductionActivity.this.user = user;
                    // For a null user the fields remain unset and the add button remains hidden.
                    if(user == null){
                        UIUtils.showToastCenter("获取用户信息失败");
                        return;
                    }
                    // no add button on one's own profile
                    if(AVUser.getCurrentUser()!=null &&
                            user.getUsername().equals(AVUser.getCurrentUser().getUsername())){
                        tv_add.setVisibility(View.INVISIBLE);
                    }else{
                        tv_add.setVisibility(View.VISIBLE);
                    }

                    tv_name.setText(user.getUsername());
                    tv_sign.setText(user.getString("sign"));
                    tv_reputation.setText(String.valueOf(user.getInt("reputation")));
                    tv_login_days.setText(String.valueOf(user.getInt("loginDays")));
                    tv_lay_num.setText(String.valueOf(user.getInt("layNum")));
                    tv_meet_num.setText(String.valueOf(user.getInt("meetNum")));
                    
                    // receiver and receiver_id are set only here, so the add flow works only after
                    // a successful fetch.
                    receiver = user.getUsername();
                    receiver_id = user.getObjectId();

                    level = user.getInt("level");

                    // DataUtils maps the level both to an icon resource id and to a display name.
                    iv_level.setImageDrawable(getResources().getDrawable(DataUtils.getLevelIconResId(user.getInt("level"))));
                    tv_level_name.setText(DataUtils.getLevelName(user.getInt("level")));

                    // Any "sex" value other than the man string gets the pink background and the
                    // female icon.
                    if(user.getString("sex").equals(getString(R.string.man))){
                        tiv_bg.setImageDrawable(getResources().getDrawable(R.drawable.bg_blue_small));
                        iv_sex.setImageResource(R.drawable.icon_male);
                    }else{
                        tiv_bg.setImageDrawable(getResources().getDrawable(R.drawable.bg_pink_small));
                        iv_sex.setImageResource(R.drawable.icon_female);
                    }
                    
                    tv_sign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(IntroductionActivity.this);
                            builder.setMessage(IntroductionActivity.this.user.getString("sign"));
                            builder.show();
                        }
                    });

                    // The file is final so the click listener can capture it; the isDestroyed
                    // check keeps Glide from starting a load for an activity that is already gone.
                    final AVFile avFile = user.getAVFile("image");
                    if(avFile != null && !isDestroyed()){
                        Glide.with(IntroductionActivity.this).load(avFile.getUrl()).into(civ_image);
                        civ_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new UserAvatarDialog(IntroductionActivity.this,avFile).show();
                            }
                        });
                    }
                    // "imageList" holds file object ids; without it the strip stays empty.
                    final List<String> list = IntroductionActivity.this.user.getList("imageList");
                    if(list == null){
                        return;
                    }

                    // 全部返回后按云端的顺序显示
                    final AVFile[] files = new AVFile[list.size()];
                    // The one-element array is a counter the callbacks can increment. With 3 ids
                    // where the second fails, files ends as [a, null, c], and the third answer
                    // shows a and c in cloud order.
                    final int[] answered = {0};
                    for(int i = 0;i < list.size();i++){
                        // The index captured per iteration puts each result in its own slot,
                        // whatever order the answers arrive in.
                        final int finalI = i;
                        AVFile.withObjectIdInBackground(list.get(i), new GetFileCallback<AVFile>() {
                            @Override
                            public void done(AVFile avFile, AVException e) {
                                if(e == null){
                                    files[finalI] = avFile;
                                }else {
                                    // A failed lookup still counts as an answer, so the final
                                    // refresh still happens, and its slot stays null.
                                    ErrorUtils.responseLcError(e);
                                }
                                // Only the last answer copies the non-null files into the shared
                                // list and refreshes the adapter once.
                                if(++answered[0] == list.size()){
                                    for(AVFile file : files){
                                        if(file != null){
                                            imageAvFileList.add(file);
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }else{
                    // A failed query shows the exception text, and receiver stays null.
                    Toast.makeText(IntroductionActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_introduction_ib_back:
                this.onBackPressed();
                break;
            case R.id.activity_introduction_tv_add:
                // The add flow starts with the quota and login checks.
                sendAddMessage();
                break;
            case R.id.activity_introduction_rl_pond:
                Intent intent = new Intent(this, OtherPondActivity.class);
                intent.putExtra("intent_key_owner_id",getIntent().getStringExtra("intent_key_owner_id"));
                startActivity(intent);
                break;
        }
    }

    private void sendAddMessage(){
        checkWhetherCanAdd();
    }

    /**
     * Returns quietly when no one is logged in or the profile is one's own, which is compared by
     * username with receiver.
     */
    private void checkWhetherCanAdd(){
        if(!CloudUtils.isUserLogin()){
            return;
        }

        if(AVUser.getCurrentUser().getUsername().equals(receiver)){
            return;
        }
        // reset the daily counter when the stored date is not today
        String date = PreferenceUtil.getString("last_add_friend_date");
        // The date is compared to today's string; on a new day the stored date is replaced and the
        // counter is reset to 0.
        if(!date.equals(TimeUtils.getCurrentDate())){
            date = TimeUtils.getCurrentDate();
            PreferenceUtil.putString("last_add_friend_date",date);
            PreferenceUtil.putInt("today_add_friend_times"
                    ,0);
        }
        int times = PreferenceUtil.getInt("today_add_friend_times");
        // The counter goes up before any dialog, so a tap counts even if the user then declines or
        // the coin deduction fails. Taps that read 0, 1 and 2 are free; the fourth reads 3 and
        // shows the coin dialog.
        PreferenceUtil.putInt("today_add_friend_times",times + 1);

        // beyond three free requests per day each one costs a coin
        if(times>=3){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("抱歉，每天添加好友超过三个需要消耗灯币哦，确定消耗1灯币添加该好友吗");
            builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The message dialog opens only if cutCoin returns true.
                    if(CloudUtils.cutCoin(IntroductionActivity.this, 1)){
                        addFriendCloud();
                    }
                }
            });
            builder.setNegativeButton("不要", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else{
            addFriendCloud();
        }

    }

    /**
     * Asks for a message and then sends the request. The other user's id must already be stored in
     * receiver_id by the profile query.
     */
    private void addFriendCloud(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入留言");
        final EditText et_input = new EditText(this);
        builder.setView(et_input);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String words = et_input.getText().toString();
                // Empty input is replaced by a fixed placeholder text, so the request never
                // carries an empty message.
                if (words.isEmpty()) {
                    words = "无留言";
                }
                // With no logged-in user, confirming does nothing.
                AVUser currentUser = AVUser.getCurrentUser();
                if(currentUser != null){
                    // The friend list is read from the locally held current-user object; a missing
                    // list counts as empty.
                    List<String> friendIdList = currentUser.getList("friendIdList");
                    if(friendIdList == null){
                        friendIdList = new ArrayList<>();
                    }
                    boolean alreadyFriend = false;
                    for(int i = 0;i < friendIdList.size();i++){
                        // A match by object id with receiver_id means the request is not sent, and
                        // only a toast is shown.
                        if(friendIdList.get(i).equals(receiver_id)){
                            alreadyFriend = true;
                            break;
                        }
                    }
                    if(alreadyFriend){
                        Toast.makeText(UIUtils.getContext(), R.string.oppsite_already_friend,Toast.LENGTH_SHORT).show();
                    }else{
                        // Arguments are passed in the order sendAddMsgCloud takes them: type
                        // "request", the time, the sender and receiver names, then their ids, the
                        // message, the literal "wait" and "unread", and two empty strings.
                        CloudUtils.sendAddMsgCloud(IntroductionActivity.this,
                                "request",
                                Tools.getCurrentTime(),
                                AVUser.getCurrentUser().getUsername(),
                                receiver,
                                AVUser.getCurrentUser().getObjectId(),
                                receiver_id,
                                words,
                                "wait",
                                "unread",
                                "",
                                "");
                    }
                }
            }
        });
        // The listener is empty; the AlertDialog button dismisses the dialog by itself.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Binds one thumbnail view per fetched file.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(IntroductionActivity.this).inflate(R.layout.item_image,parent,false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Loading is skipped for a null entry, though the click listener below is still set.
            final AVFile avFile = imageAvFileList.get(position);
            if(avFile != null){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // skip a load whose holder shows another item now, or whose screen is gone
                        if (isDestroyed() || holder.getAdapterPosition() != position) return;
                        // load a 250x250 thumbnail instead of the full image
                        AVFile file = new AVFile("test.jpg",
                                avFile.getUrl(), new HashMap<String, Object>());
                        // The thumbnail URL asks for a 250x250 scaled image instead of the full
                        // file.
                        String url = file.getThumbnailUrl(true, 250, 250);
                        Glide.with(IntroductionActivity.this).load(url).into(holder.iv_image);
                    }
                },position*80);
            }

            // The click uses the position captured at bind time and opens that file in the avatar
            // dialog.
            holder.iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserAvatarDialog(IntroductionActivity.this,
                            imageAvFileList.get(position)).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, so it stays 0 until all image lookups have
            // answered.
            return imageAvFileList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_image;

            public MyViewHolder(View itemView) {
                super(itemView);
                // The holder caches its image view so that each bind reuses it.
                iv_image = (ImageView)itemView.findViewById(R.id.item_image_iv_image);
            }
        }
    }


}
