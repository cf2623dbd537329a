/*
 * Shows another user's profile, read from the cloud "_User" class by the object id in the intent
 * extra "intent_key_owner_id". onCreate binds the views, then initData wires the clicks and the
 * horizontal image strip before it starts a background query. The query callback fills the text
 * fields, the level icon and name, and the background and sex icon chosen from the "sex" field,
 * and loads the avatar. It then looks up each file id in the user's "imageList". The adapter reads
 * the shared imageAvFileList, which is filled and announced only after every one of those lookups
 * has answered. Tapping the pond area opens OtherPondActivity for the same owner id.
 */
package xjsj.leanmeettwo.activity.identify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.UserAvatarDialog;
import xjsj.leanmeettwo.other_pond.OtherPondActivity;
import xjsj.leanmeettwo.utils.DataUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.view.TimeImageView;

/**
 * One onClick handles both the back button and the pond area; the sign and avatar listeners are
 * set later, inside the query callback.
 */
public class IdentificationActivity extends Activity implements View.OnClickListener{

    ImageButton ib_back;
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
    TimeImageView tiv_bg;

    TextView tv_level_name;
    ImageView iv_level;

    /**
     * The adapter renders imageAvFileList, which stays empty until all image lookups have
     * returned.
     */
    ImageAdapter mAdapter;
    ArrayList<AVFile> imageAvFileList;
    /**
     * Null until the query callback stores it; the sign and avatar click listeners read it, so
     * they are registered only after it is set.
     */
    AVUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);
        initView();
        initData();
    }

    private void initView(){
        ib_back = (ImageButton)findViewById(R.id.activity_identification_ib_back);
        rv_images = (RecyclerView)findViewById(R.id.activity_identification_rv_image);
        tiv_bg = (TimeImageView)findViewById(R.id.activity_identification_tiv_bg);
        civ_image = (CircleImageView)findViewById(R.id.activity_identification_civ_image);
        tv_reputation = (TextView)findViewById(R.id.activity_identification_tv_reputation);
        tv_login_days = (TextView)findViewById(R.id.activity_identification_tv_login_day);
        tv_lay_num = (TextView)findViewById(R.id.activity_identification_tv_lay_num);
        tv_meet_num = (TextView)findViewById(R.id.activity_identification_tv_meet_num);
        iv_sex = (ImageView)findViewById(R.id.activity_identification_iv_sex);
        tv_name = (TextView)findViewById(R.id.activity_identification_tv_name);
        tv_sign = (TextView)findViewById(R.id.activity_identification_tv_sign);
        rl_pond = (RelativeLayout)findViewById(R.id.activity_identification_rl_pond);
        iv_level = (ImageView)findViewById(R.id.activity_identification_iv_level);
        tv_level_name = (TextView)findViewById(R.id.activity_identification_tv_level_name);
    }

    /**
     * The adapter is attached before the query starts, so notifyDataSetChanged in the callbacks
     * always has an adapter to refresh.
     */
    private void initData(){
        LinearLayoutManager ms = new LinearLayoutManager(this);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        ib_back.setOnClickListener(this);
        rl_pond.setOnClickListener(this);

        imageAvFileList = new ArrayList<>();
        rv_images.setLayoutManager(ms);
        rv_images.setAdapter(mAdapter = new ImageAdapter());

        AVQuery<AVUser> query = new AVQuery<>("_User");
        // The same extra is read again in onClick, so the pond screen opens for the profile shown
        // here.
        String objectId = getIntent().getStringExtra("intent_key_owner_id");
        query.getInBackground(objectId, new GetCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                if(e == null){
                    IdentificationActivity.this.user = user;
                    tv_name.setText(user.getUsername());
                    tv_sign.setText(user.getString("sign"));
                    tv_reputation.setText(String.valueOf(user.getInt("reputation")));
                    tv_login_days.setText(String.valueOf(user.getInt("loginDays")));
                    tv_lay_num.setText(String.valueOf(user.getInt("layNum")));
                    tv_meet_num.setText(String.valueOf(user.getInt("meetNum")));

                    // The level is used twice: DataUtils maps it to a drawable resource id and to
                    // a display name.
                    int level = IdentificationActivity.this.user.getInt("level");
                    iv_level.setImageDrawable(getResources().getDrawable(DataUtils.getLevelIconResId(level)));
                    tv_level_name.setText(DataUtils.getLevelName(level));
                    // Any "sex" value other than the string resource for man gets the pink
                    // background and the female icon.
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
                            AlertDialog.Builder builder = new AlertDialog.Builder(IdentificationActivity.this);
                            builder.setMessage(IdentificationActivity.this.user.getString("sign"));
                            builder.show();
                        }
                    });

                    // The avatar file is read from the user at click time, not captured here.
                    civ_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UserAvatarDialog(IdentificationActivity.this,
                                    IdentificationActivity.this.user.getAVFile("image")).show();
                        }
                    });
                    // The avatar is loaded only when the user has an "image" file; otherwise the
                    // view keeps its layout image.
                    AVFile avFile = user.getAVFile("image");
                    if(avFile != null){
                        Glide.with(IdentificationActivity.this).load(avFile.getUrl()).into(civ_image);
                    }

                    // "imageList" holds file object ids; without it the method returns and the
                    // strip stays empty.
                    final List<String> list = IdentificationActivity.this.user.getList("imageList");
                    if(list == null){
                        return;
                    }

                    // 全部返回后按云端的顺序显示
                    final AVFile[] files = new AVFile[list.size()];
                    // A one-element array lets the anonymous callbacks increment a shared counter,
                    // since captured locals must be final. With 3 ids where the second lookup
                    // fails, files ends as [a, null, c], and the third answer makes the count 3,
                    // so a and c are shown in cloud order.
                    final int[] answered = {0};
                    for(int i = 0;i < list.size();i++){
                        // The index is captured per iteration, so each result lands in its own
                        // slot whatever order the answers arrive in.
                        final int finalI = i;
                        AVFile.withObjectIdInBackground(list.get(i), new GetFileCallback<AVFile>() {
                            @Override
                            public void done(AVFile avFile, AVException e) {
                                if(e == null){
                                    files[finalI] = avFile;
                                }else {
                                    // A failed lookup is reported and leaves its slot null, but it
                                    // still counts as an answer, so completion is still reached.
                                    ErrorUtils.responseLcError(e);
                                }
                                // Only the last answer to arrive copies the non-null files and
                                // refreshes the list once.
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
                    // A failed profile query shows the exception text and leaves every field
                    // unset.
                    Toast.makeText(IdentificationActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.activity_identification_ib_back:
                this.onBackPressed();
                break;
            case R.id.activity_identification_rl_pond:
                // The pond screen receives the owner id unchanged from this activity's own intent.
                Intent intent = new Intent(this,OtherPondActivity.class);
                intent.putExtra("intent_key_owner_id",getIntent().getStringExtra("intent_key_owner_id"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds one item_image view per fetched file in the horizontal strip.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder>{

        @Override
        public ImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false lets the RecyclerView add the view
            // itself while still using the parent's layout params.
            return new MyViewHolder(LayoutInflater.from(IdentificationActivity.this).inflate(R.layout.item_image,parent,false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // stagger image loading so items appear one after another
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // skip a load whose holder shows another item now, or whose screen is gone
                    if (isDestroyed() || holder.getAdapterPosition() != position) return;
                    Glide.with(IdentificationActivity.this).load(imageAvFileList.get(position).getUrl()).into(holder.iv_image);
                }
            },(position%9)*80);

            // The click uses the position captured at bind time and opens that file in the avatar
            // dialog.
            holder.iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserAvatarDialog(IdentificationActivity.this,
                            imageAvFileList.get(position)).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, so it is 0 until the fetch completes.
            return imageAvFileList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_image;

            public MyViewHolder(View itemView) {
                super(itemView);
                // The holder finds its image view once, so binding does not repeat the lookup.
                iv_image = (ImageView)itemView.findViewById(R.id.item_image_iv_image);
            }
        }
    }
}
