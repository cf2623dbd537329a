/*
 * Runs the pond game screen: it lays Android overlay widgets (user card, level, coin and drip
 * counters, plant info panel, action buttons, a sliding friend drawer and lighting seek bars) over
 * a PondView that is built later. On a fresh start a Timer polls LoadUtil every 50 ms; on a
 * restored start the good list is loaded and pond info fetched from the server. Both paths are set
 * up to end in MSG_ADD_POND_VIEW, which creates PondView and PondPresenter. Other components talk
 * back through pondActivityHandler, which onResume registers with UIUtils, and taps go to the
 * presenter directly or as messages to its handler.
 */
package xjsj.leanmeettwo.pond;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetDataCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.FishProgressDialog;
import xjsj.leanmeettwo.dialog.LevelDialog;
import xjsj.leanmeettwo.dialog.LevelUpDialog;
import xjsj.leanmeettwo.dialog.PlantBookDialog;
import xjsj.leanmeettwo.dialog.SelectPlantDialog;
import xjsj.leanmeettwo.dialog.StoreDialog;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.DataUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.GLConstant;
import xjsj.leanmeettwo.utils.ImageUtils;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.UpdateUtils;
import xjsj.leanmeettwo.utils.UserInfoUtils;
import xjsj.leanmeettwo.utils.model_util.LoadUtil;

import xyz.hanks.library.NumberView;

public class PondActivity extends AppCompatActivity implements View.OnClickListener {

    //消息标识
    public static final int MSG_LOADING_DISMISS = 1;
    /**
     * Values the switch in pondActivityHandler dispatches on; callers pass them as Message.what.
     */
    public static final int MSG_SELECT_PLANT_DIALOG_DISMISS = 2;
    public static final int MSG_HARVEST_DIALOG_DISMISS = 3;
    public static final int MSG_UPDATE_DRIP = 5;
    public static final int MSG_FINISH_HARVEST = 7;
    public static final int MSG_BRING_INFO_VIEW_FRONT = 8;
    public static final int MSG_SHOW_CANCEL_BUTTON = 9;
    public static final int MSG_HIDE_CANCEL_BUTTON = 10;
    public static final int MSG_ADD_POND_VIEW = 11;
    public static final int MSG_EXIST_POND = 12;
    public static final int MSG_UPDATE_EXP = 13;
    public static final int MSG_SHOW_LEVEL_UP = 14;
    public static final int MSG_SHOW_FRIEND_LIST = 15;
    public static final int MSG_UPDATE_COIN = 16;
    public static final int MSG_FINISH_LOAD_GOOD = 17;
    public static final int MSG_FINISH_LOAD_FRIEND = 18;


    private PondView pondView;//游戏渲染画面
    private PondPresenter presenter;//游戏控制器

    private Activity activity;

    /*****************************************************
     * UI：顶层的UI，用于简单交互
     ****************************************************/
    RelativeLayout rl_layout;//总布局
    LinearLayout ll_controller;//光源调节控制器布局

    LinearLayout ll_id_and_button;//用于显示数据ID界面和按钮的容器
    LinearLayout ll_level_layout;//等级显示的容器
    NumberView nv_exp;//等级经验显示
    ImageView iv_level_icon;//等级图标
    NumberView nv_coin;//金币
    NumberView nv_drip;//水滴

    int exp;//用户经验
    int level;//用户等级
    /**
     * Set to true only when onCreate receives saved state; initData then skips the preload polling
     * timer, because the server fetch chain builds the pond view instead.
     */
    boolean isLoadAVPondPartTime=false;



    //ID界面
    LinearLayout ll_id_card;//id卡控件
    CircleImageView civ_image;
    TextView tv_name;

    //植物信息UI
    LinearLayout ll_plant_info;//信息布局控件
    CircleImageView civ_plant_icon;//图标
    TextView tv_plant_name;//植物名称
    TextView tv_plant_grow_percent;//成长度
    Button btn_accelerate;//加速
    RelativeLayout rl_harvest;//收获按钮，由代码控制闪烁动画
    ImageView iv_plant_more;//查看更多



    //按钮部分
    LinearLayout ll_button;//按钮栏目（图鉴，种地，挖地等等）
    RelativeLayout rl_pokedex;//商店
    RelativeLayout rl_ground_plant;//种地
    RelativeLayout rl_water_plant;//种水生植物
    RelativeLayout rl_shovel;//铲地
    RelativeLayout rl_book;//图鉴
    RelativeLayout rl_return;//返回
    RelativeLayout rl_cancel;//取消按钮
    RelativeLayout rl_friend_list;//好友列表
    RecyclerView rv_friend_list;
    ImageView iv_move;
    LinearLayout ll_friend;


    //Seek
    SeekBar sb_ambient_size;
    SeekBar sb_diffuse_size;
    SeekBar sb_specular_size;
    SeekBar sb_shininess;
    SeekBar sb_x;
    SeekBar sb_y;
    SeekBar sb_z;
    SeekBar sb_time;
    TextView tv_x;
    TextView tv_y;
    TextView tv_z;
    TextView tv_time;

    //对话框
    FishProgressDialog fpd;
    SelectPlantDialog selectGroundPlantDialog;
    SelectPlantDialog selectWaterPlantDialog;
    StoreDialog storeDialog;
    FriendAdapter fAdapter;

    /**
     * Natural width of rl_friend_list, measured in MSG_LOADING_DISMISS; hideFriendList slides the
     * drawer left by exactly this much, so it stays 0 and the drawer does not move until that
     * measurement runs.
     */
    int  friendListWidth;
    /**************************************************
     * 动画：植物信息，收获提示
     *************************************************/
    ObjectAnimator alphaAnimator=null;
    /**
     * Both animators are created in initUiAnimation during initData; showPlantStatus and
     * MSG_FINISH_HARVEST use them without null checks, so initData must run before either.
     */
    ObjectAnimator shineAnimator=null;


    /*****************************************************
     * 常量
     *****************************************************/
    public static final String INTENT_CURRENT_LEVEL="intent_current_level";
    /**
     * Bundle keys for Message data; MSG_SHOW_LEVEL_UP reads the two level keys and MSG_UPDATE_EXP
     * reads the exp key.
     */
    public static final String INTENT_AFTER_LEVEL="intent_after_level";
    public static final String INTENT_KEY_EXP="intent_key_exp";
    public static final String INTENT_KEY_PLANT_EARN="intent_key_plant_earn";
    public static final String INTENT_KEY_PLANT_PRICE="intent_key_plant_price";

    //全局消息
    public Handler pondActivityHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The Handler is built in a field initializer, so it is bound to the thread that
            // constructs the activity, and every case below runs there and may touch views.
            int whatMsg=msg.what;

            switch (whatMsg){
                // Closing the loading dialog finishes start-up; the follow-up work is posted 100
                // ms later on the same handler.
                case MSG_LOADING_DISMISS:{
                    fpd.dismiss();
                    pondActivityHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The pond view was added to rl_layout after these overlays, so it
                            // draws on top of them until they are brought forward again.
                            ll_id_and_button.bringToFront();
                            ll_id_card.bringToFront();
                            ll_button.bringToFront();
                            ll_controller.bringToFront();
                            ll_friend.bringToFront();
                            // An UNSPECIFIED spec of size 0 lets the drawer report the width it
                            // wants regardless of its parent; if it wants 300 px, friendListWidth
                            // becomes 300 and hideFriendList moves ll_friend to x = -300.
                            int specWidth = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                            int specHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            rl_friend_list.measure(specWidth,specHeight);
                            friendListWidth=rl_friend_list.getMeasuredWidth();
                            hideFriendList();
                            // presenter exists at this point only if MSG_ADD_POND_VIEW has already
                            // been handled.
                            presenter.checkFirstInPond();
                        }
                    },100);

                    break;
                }
                // Either dialog field stays null until its button is first tapped, hence the
                // checks; each field holds only the most recently created dialog.
                case MSG_SELECT_PLANT_DIALOG_DISMISS:{
                    if(selectGroundPlantDialog!=null){
                        selectGroundPlantDialog.dismiss();
                    }
                    if(selectWaterPlantDialog!=null){
                        selectWaterPlantDialog.dismiss();
                    }

                    break;
                }
                case MSG_HARVEST_DIALOG_DISMISS:{
                    if(storeDialog!=null){
                        storeDialog.dismiss();
                    }
                    break;
                }
                // The friend list is requested only after the presenter exists, because its reply
                // (MSG_FINISH_LOAD_FRIEND) calls into the presenter.
                case MSG_ADD_POND_VIEW:{
                    addPondView();
                    //更新好友列表
                    UserInfoUtils.getInstance().getFriendListToLocal(pondActivityHandler,MSG_FINISH_LOAD_FRIEND);
                    break;
                }
                // Stops the pulsing and hides the harvest button once the harvest has finished.
                case MSG_FINISH_HARVEST:{
                    shineAnimator.end();
                    rl_harvest.setVisibility(View.INVISIBLE);
                    break;
                }
                case  MSG_BRING_INFO_VIEW_FRONT:{
                    ll_plant_info.bringToFront();
                    break;
                }
                case  MSG_SHOW_CANCEL_BUTTON:{
                    rl_cancel.setVisibility(View.VISIBLE);
                    break;
                }
                case  MSG_HIDE_CANCEL_BUTTON:{
                    rl_cancel.setVisibility(View.INVISIBLE);
                    break;
                }
                // Routed through onBackPressed, so the loading-dialog and camera-moving checks
                // there still decide whether the screen closes.
                case MSG_EXIST_POND:{
                    onBackPressed();
                    break;
                }
                // Re-reads the drip count from the current AVUser rather than from the message, so
                // the sender must store the new value on the user first.
                case MSG_UPDATE_DRIP:{
                    AVUser user=AVUser.getCurrentUser();
                    nv_drip.setNumberText(user.getInt("drip"));
                    nv_drip.play();
                    break;
                }
                // Second step of the restore path: after the good list has loaded, pond info is
                // fetched, passing MSG_ADD_POND_VIEW as the reply code.
                case MSG_FINISH_LOAD_GOOD:{
                    UpdateUtils.fetchPondInfoFromServer(pondActivityHandler, MSG_ADD_POND_VIEW);
                    break;
                }
                case MSG_UPDATE_EXP:{
                     // Bundle.getInt returns 0 when the key is absent, so a message without data
                     // shows 0 experience.
                     Bundle bundle=msg.getData();
                     int newExp=bundle.getInt(INTENT_KEY_EXP);
                     updateExp(newExp);
                    break;
                }
                case MSG_SHOW_LEVEL_UP:{
                    Bundle bundle=msg.getData();
                    LevelUpDialog levelUpDialog=new LevelUpDialog(PondActivity.this,
                                    bundle.getInt(INTENT_CURRENT_LEVEL),
                                    bundle.getInt(INTENT_AFTER_LEVEL));
                    levelUpDialog.show();
                    // The icon is switched to the new level taken from the bundle, not from the
                    // current user.
                    iv_level_icon.setImageDrawable(getResources().getDrawable(DataUtils.getLevelIconResId(bundle.getInt(INTENT_AFTER_LEVEL))));
                    break;
                }
                // Like the drip case, the shown value comes from the current AVUser's "coin"
                // field.
                case MSG_UPDATE_COIN:{
                    AVUser user=AVUser.getCurrentUser();
                    nv_coin.setNumberText(user.getInt("coin"));
                    nv_coin.play();
                    break;
                }
                case MSG_FINISH_LOAD_FRIEND:{
                    //更新好友
                    presenter.explainPondFriendList();
                    if(fAdapter!=null){
                        fAdapter.notifyDataSetChanged();
                    }

                    break;
                }
            }

            // Returning false also lets the Handler's own handleMessage run, which has no override
            // here.
            return false;
        }
    });

    public void hideCancelButton(){
        rl_cancel.setVisibility(View.INVISIBLE);
    }

    //显示植物信息，成长度满100时显示收获按钮
    public void showPlantStatus(Bitmap bitmap, String name, int percent){
        ll_plant_info.bringToFront();
        ll_plant_info.setVisibility(View.VISIBLE);
        // end() jumps the fade to alpha 0 and fires onAnimationEnd, which sets the panel
        // INVISIBLE; that is why visibility is set to VISIBLE again after the restart below.
        if(alphaAnimator!=null&&alphaAnimator.isRunning()){
            alphaAnimator.end();
        }
        ll_plant_info.clearAnimation();
        civ_plant_icon.setImageBitmap(bitmap);
        tv_plant_name.setText(name);
        // %% prints a literal percent sign, so a percent of 57 is shown as "成长度: 57%".
        tv_plant_grow_percent.setText(String.format("成长度: %s%%", String.valueOf(percent)));
        if(percent==0){
            ll_plant_info.bringToFront();
        }
        // Restarting the fade puts alpha back to 1.0, so the panel is shown fully and then fades
        // out again over 1.5 s.
        alphaAnimator.start();
        ll_plant_info.setVisibility(View.VISIBLE);
        // Only exactly 100 shows the harvest button; any other value, including 99 or 101, ends
        // the pulse and hides it.
        if(percent==100){
            rl_harvest.setVisibility(View.VISIBLE);
            shineAnimator.start();
        }else{
            shineAnimator.end();
            rl_harvest.setVisibility(View.INVISIBLE);
        }
    }


    /* ****************************************************************************
    *            恢复状态时先加载物品列表，再从服务器同步池塘信息，
    *            否则等待模型预加载完成后构建场景
    * ****************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadGoodList runs before setContentView, but its reply travels through
        // pondActivityHandler, which also touches views.
        if(savedInstanceState!=null){
            UserInfoUtils.getInstance().loadGoodList(pondActivityHandler,MSG_FINISH_LOAD_GOOD);
            isLoadAVPondPartTime=true;
        }

        setContentView(R.layout.activity_pond);
        initView();
        initData();
    }

    /**
     * 初始化UI相关控件
     */
    private void initView() {
        //顶部
        rl_layout=(RelativeLayout)findViewById(R.id.activity_pond_rl_layout);//总布局

        //底部
        ll_button=(LinearLayout)findViewById(R.id.activity_pond_ll_button);
        rl_pokedex=(RelativeLayout)findViewById(R.id.activity_pond_rl_pokedex);
        rl_ground_plant=(RelativeLayout)findViewById(R.id.activity_pond_rl_ground_plant);
        rl_water_plant=(RelativeLayout)findViewById(R.id.activity_pond_rl_water_plant);
        rl_shovel=(RelativeLayout)findViewById(R.id.activity_pond_rl_shovel);
        rl_book=(RelativeLayout)findViewById(R.id.activity_pond_rl_book);
        rl_harvest=(RelativeLayout)findViewById(R.id.activity_pond_rl_harvest);
        rl_cancel=(RelativeLayout)findViewById(R.id.activity_pond_rl_cancel);
        rl_return=(RelativeLayout)findViewById(R.id.activity_pond_rl_return);
        rl_friend_list=(RelativeLayout) findViewById(R.id.activity_pond_rl_friend_list);
        rv_friend_list=(RecyclerView)findViewById(R.id.activity_pond_rv_friend_list);
        iv_move=(ImageView)findViewById(R.id.activity_pond_iv_move);


        // Every lookup here must resolve before initData, which attaches listeners and calls
        // methods on these views without null checks.
        ll_id_card=(LinearLayout)findViewById(R.id.activity_pond_ll_id_card);
        ll_id_and_button=(LinearLayout)findViewById(R.id.activity_pond_ll_id_and_button);
        ll_friend=(LinearLayout)findViewById(R.id.activity_pond_ll_friend_layout);
        civ_image=(CircleImageView)findViewById(R.id.activity_pond_civ_image);
        tv_name=(TextView)findViewById(R.id.activity_pond_tv_name);
        ll_level_layout=(LinearLayout)findViewById(R.id.activity_pond_ll_level_layout);
        iv_level_icon=(ImageView)findViewById(R.id.activity_pond_iv_level_icon);
        nv_exp=(NumberView)findViewById(R.id.activity_pond_nv_exp);
        nv_coin=(NumberView)findViewById(R.id.activity_pond_nv_coin);
        nv_drip=(NumberView)findViewById(R.id.activity_pond_nv_drip);



        ll_plant_info=(LinearLayout)findViewById(R.id.activity_pond_ll_plant_info);
        iv_plant_more=(ImageView)findViewById(R.id.activity_pond_iv_plant_more);
        civ_plant_icon=(CircleImageView)findViewById(R.id.activity_pond_civ_plant_image);
        tv_plant_name=(TextView)findViewById(R.id.activity_pond_tv_plant_name);
        tv_plant_grow_percent=(TextView)findViewById(R.id.activity_pond_tv_plant_grow_percent);
        btn_accelerate=(Button)findViewById(R.id.activity_pond_btn_plant_accelerate);


        //UI Controller
        ll_controller=(LinearLayout)findViewById(R.id.activity_pond_ll_controller);
        sb_ambient_size=(SeekBar)findViewById(R.id.activity_pond_sb_ambient_size);
        sb_diffuse_size=(SeekBar)findViewById(R.id.activity_pond_sb_diffuse_size);
        sb_specular_size=(SeekBar)findViewById(R.id.activity_pond_sb_specular_size);
        sb_shininess=(SeekBar)findViewById(R.id.activity_pond_sb_shiness);
        sb_x=(SeekBar)findViewById(R.id.activity_pond_sb_x);
        sb_y=(SeekBar)findViewById(R.id.activity_pond_sb_y);
        sb_z=(SeekBar)findViewById(R.id.activity_pond_sb_z);
        sb_time=(SeekBar)findViewById(R.id.activity_pond_sb_time);
        tv_x=(TextView)findViewById(R.id.activity_pond_tv_x);
        tv_y=(TextView)findViewById(R.id.activity_pond_tv_y);
        tv_z=(TextView)findViewById(R.id.activity_pond_tv_z);
        tv_time=(TextView)findViewById(R.id.activity_pond_tv_time);
    }

    /**
     * 填充数据
     */
    private void initData() {
        // All of these taps go to the onClick switch below, which tells them apart by view id.
        ll_level_layout.setOnClickListener(this);
        rl_pokedex.setOnClickListener(this);
        rl_ground_plant.setOnClickListener(this);
        rl_water_plant.setOnClickListener(this);
        rl_shovel.setOnClickListener(this);
        rl_harvest.setOnClickListener(this);
        rl_book.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        rl_return.setOnClickListener(this);
        iv_plant_more.setOnClickListener(this);
        iv_move.setOnClickListener(this);


        //Seek配置参数：坐标
        sb_x.setMax(2000);
        // The 0..2000 range gives a light coordinate of -1000..1000 once it is shifted; for
        // example progress 1500 gives x = 500.
        sb_x.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The value is written into the static PondData field, so the change is visible to
                // any reader of PondData right away.
                float x=i-1000;
                PondData.pondLightX=x;
                tv_x.setText(String.valueOf(PondData.pondLightX));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same mapping as sb_x, for the Y coordinate of the light.
        sb_y.setMax(2000);
        sb_y.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float y=i-1000;
                PondData.pondLightY=y;
                tv_y.setText(String.valueOf(PondData.pondLightY));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same mapping as sb_x, for the Z coordinate of the light.
        sb_z.setMax(2000);
        sb_z.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float z=i-1000;
                PondData.pondLightZ=z;
                tv_z.setText(String.valueOf(PondData.pondLightZ));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress 0..24 is passed to TimeUtils.initLight as an hour of the day.
        sb_time.setMax(24);
        sb_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                tv_time.setText(String.valueOf(i));
                TimeUtils.initLight(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The lighting starts from the device's current hour, whatever position sb_time shows.
        TimeUtils.initLight(TimeUtils.getCurrentHour());



        // The dialog cannot be cancelled and stays up until a MSG_LOADING_DISMISS message arrives.
        fpd = new FishProgressDialog(this, getResources().getColor(R.color.oldPaperDeepColor));
        fpd.setCancelable(false);
        fpd.show();
        // initUiAnimation must run before showPlantStatus can be called, and activity must be set
        // before addPondView uses it.
        initPersonData();
        initUiAnimation();
        activity=this;
        // One span per row makes the grid a single vertical column of friends.
        rv_friend_list.setLayoutManager(new GridLayoutManager(this,1));
        rv_friend_list.setAdapter(fAdapter=new FriendAdapter());

        //iv_move 呼吸闪烁动画
        EffectUtils.shineAnimate(iv_move);
        // The presenter is called only after the user confirms; choosing the negative button does
        // nothing.
        btn_accelerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder=new AlertDialog.Builder(PondActivity.this);
                builder.setMessage("是否使用1灯币加速该植物生长1个小时?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.accelerateSelectedPlant();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });


        // TimerTask runs on the Timer's own thread, so it only sends a message and leaves view
        // work to the handler. With a preload that finishes at 180 ms, the checks at 50, 100 and
        // 150 ms fail, the check at 200 ms sends MSG_ADD_POND_VIEW, and the timer is cancelled so
        // the message is sent once.
        if(!isLoadAVPondPartTime){
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(LoadUtil.isPreLoadFinished()){
                        timer.cancel();
                        MessageUtils.
                                sendNormalMessage(MSG_ADD_POND_VIEW, pondActivityHandler);
                    }
                }
            }, 50, 50);

        }



    }

    /**
     * The presenter gets both this activity and the view, and the view gets the presenter back;
     * both links must be set before the view receives input.
     */
    private void addPondView() {


        // PondView，大池塘，信息建立的模型动画
        pondView=new PondView(activity);
        //池塘控制器
        presenter =new PondPresenter(this,pondView);
        //将控制器传入池塘画面
        pondView.setPresenter(presenter);


        // The view is appended last, so RelativeLayout draws it above the overlays until they are
        // brought to the front again.
        rl_layout.addView(pondView);
        //设置全场可点击
        pondView.setClickable(true);
        rl_layout.setClickable(true);

    }

    /**
     * Does nothing when there is no logged-in user; the avatar arrives later through the
     * background callback, while the counters are set at once.
     */
    private void initPersonData() {
        AVUser user=AVUser.getCurrentUser();
        if(user!=null){
            AVFile avFile=user.getAVFile("image");
            if(avFile!=null){
                avFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, AVException e) {
                        // A failed download is reported through ErrorUtils, and a successful
                        // download with no bytes leaves the current avatar unchanged.
                        if(e==null){
                            if(bytes==null){
                                return;
                            }
                            Bitmap bitmap=ImageUtils.decodeBytesToBitmap(bytes);
                            civ_image.setImageBitmap(bitmap);
                        }
                        else{
                            ErrorUtils.responseLcError(e);
                        }
                    }
                });
            }
            level=user.getInt("level");
            exp=user.getInt("exp");

            // A stored level of 0 is shown as level 1, so the icon lookup always receives at least
            // 1.
            if(level==0){
                level=1;
            }

            iv_level_icon.setImageDrawable(getResources().getDrawable(DataUtils.getLevelIconResId(level)));
            nv_exp.setNumberText(exp);
            tv_name.setText(user.getUsername());
            nv_drip.setNumberText(user.getInt("drip"));
            nv_drip.play();
            nv_coin.setNumberText(user.getInt("coin"));
            nv_coin.play();
        }
    }

    /**
     * Sets the displayed value and then plays the NumberView's animation to show it.
     */
    public void updateExp(int newExp){
            nv_exp.setNumberText(newExp);
            nv_exp.play();
    }

    /**
     * The adapter keeps the caller's list object itself, so later edits to that list show up on
     * the next notify.
     */
    public void updatePondFriend(List<PondData.PondFriendBean> beanList){
        fAdapter.setFriendBeanList(beanList);
        fAdapter.notifyDataSetChanged();
    }
    /**
     * Sliding to x = 0 shows the drawer; the arrow is turned 180 degrees to point the other way.
     */
    public void showFriendList(){
        EffectUtils.transXAnimator(ll_friend,0);
        EffectUtils.rotateAnimator(iv_move,180);
    }
    /**
     * Moves the drawer left by its own measured width, so it sits just off-screen, and turns the
     * arrow back to 0.
     */
    public void hideFriendList(){
        EffectUtils.transXAnimator(ll_friend,-friendListWidth);
        EffectUtils.rotateAnimator(iv_move,0);
    }

    private void initUiAnimation(){
        // 属性动画开始，透明度逐渐减小
        alphaAnimator= ObjectAnimator.ofFloat(ll_plant_info, "alpha", 1.0f, 1.0f, 0.00f);
        alphaAnimator.setDuration(1500);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Making the panel INVISIBLE after the fade means a fully transparent panel no
                // longer receives touches.
                ll_plant_info.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Alpha swings between 1.0 and 0.6 every second and reverses, so one full pulse takes 2 s,
        // repeating until end() is called.
        shineAnimator=ObjectAnimator.ofFloat(rl_harvest,"alpha",1.0f,0.6f);
        shineAnimator.setDuration(1000);
        shineAnimator.setRepeatMode(ValueAnimator.REVERSE);
        shineAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }
    //点击事件
    @Override
    public void onClick(View view) {
        Log.d("pond_activity","avPond activty know click" );
        switch (view.getId()){
            // These first two cases call the presenter directly, so they need MSG_ADD_POND_VIEW to
            // have been handled already.
            case R.id.activity_pond_iv_move:{
                presenter.dragFriendList();
                break;
            }
            case R.id.activity_pond_iv_plant_more:{
                presenter.showPlantRestTime();
                break;
            }
            case R.id.activity_pond_ll_level_layout:{
                // The dialog is built from the user's live "level" and "exp" fields, not from the
                // level and exp fields of the activity.
                AVUser avUser=AVUser.getCurrentUser();
                if(avUser==null){
                    return;
                }
                LevelDialog levelDialog=new LevelDialog(this,avUser.getInt("level"),avUser.getInt("exp"));
                levelDialog.show();
                break;
            }
            case R.id.activity_pond_rl_book:{
                PlantBookDialog dialog=new PlantBookDialog(this);
                dialog.show();
                break;
            }
            case R.id.activity_pond_rl_cancel:{
                // The cancel message is sent only while the button is visible, but the button is
                // hidden in every case.
                if(rl_cancel.getVisibility()==View.VISIBLE){
                    MessageUtils.sendNormalMessage(PondPresenter.MSG_CLICK_CANCEL, UIUtils.getPondPresenterHandler());
                }
                rl_cancel.setVisibility(View.INVISIBLE);


                break;
            }
            case R.id.activity_pond_rl_ground_plant: {
                // The second argument selects the dialog kind: 1 here for ground plants, 2 for
                // water plants below.
                selectGroundPlantDialog = new SelectPlantDialog(this, 1);
                selectGroundPlantDialog.show();
                break;
            }
            case R.id.activity_pond_rl_harvest: {
                // 收获
                MessageUtils.sendNormalMessage(PondPresenter.MSG_HARVEST,UIUtils.getPondPresenterHandler());
                break;
            }
            case R.id.activity_pond_rl_pokedex:{
                // 商店
                storeDialog =new StoreDialog(this);
                storeDialog.show();
                break;
            }
            case R.id.activity_pond_rl_return:{
                onBackPressed();
                break;
            }
            case R.id.activity_pond_rl_shovel: {
                // 铲地
                MessageUtils.sendNormalMessage(PondPresenter.MSG_SHOVEL_PLANT,UIUtils.getPondPresenterHandler());
                // Showing cancel lets the user leave shovel mode, which sends MSG_CLICK_CANCEL to
                // the presenter.
                rl_cancel.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.activity_pond_rl_water_plant: {
                // 种水生植物
                selectWaterPlantDialog = new SelectPlantDialog(this, 2);
                selectWaterPlantDialog.show();
                break;
            }
            default:
                break;
        }

    }





    /*****************************************************
     * 生命周期：配合Presenter通过Handler机制通知内部消息队列
     *****************************************************/
    @Override
    protected void onResume(){
        // Both are null until MSG_ADD_POND_VIEW, so an early resume skips them.
        if(pondView!=null){
            pondView.onResume();
        }
        if(presenter!=null){
            presenter.refreshPondPresenterHandler();
        }

        //绑定PondView所在的Activity消息队列到全局消息机制中心
        UIUtils.setPondActivityHandler(pondActivityHandler);
        ll_plant_info.bringToFront();
        super.onResume();
    }

    @Override
    public void onPause() {

        if(pondView!=null){
            pondView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is honored while the loading dialog shows, or whenever the camera is not moving;
        // with the dialog gone and the camera moving it is ignored.
        if(fpd.isShowing()){
            super.onBackPressed();
        }
        if(!GLConstant.isCameraMoving()){

            super.onBackPressed();
        }
    }

    /*************************************************************
     * 内部类：
     *************************************************************/
    //好友列表适配器
    class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.MyViewHolder>{
        /**
         * Starts as an empty list, so the drawer shows no rows until setFriendBeanList supplies
         * data.
         */
        List<PondData.PondFriendBean> friendBeanList=new ArrayList<>();
        public void setFriendBeanList(List<PondData.PondFriendBean> list){
            this.friendBeanList=list;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with attach set to false takes layout params from the RecyclerView
            // without adding the row to it yet.
            View view= LayoutInflater.from(PondActivity.this).inflate(R.layout.item_pond_friend,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder( final MyViewHolder holder, final int position) {
            //设置图像，名字等数据
            CloudUtils.loadThumbImageByUrl(PondActivity.this,holder.civ_image,friendBeanList.get(position).headImgUrl);
            holder.tv_name.setText(friendBeanList.get(position).name);
            holder.iv_level.setImageDrawable(getResources().getDrawable(friendBeanList.get(position).levelImgId));
            //设置点击事件
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //根据位置索引选择好友
                    presenter.chooseFriend(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows whichever list was last set.
            return friendBeanList.size();
        }

        /**
         * Holds the row's views, found once when the holder is created, so binding does not repeat
         * the lookups.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{
            View item;
            CircleImageView civ_image;
            TextView tv_name;
            ImageView iv_level;
            MyViewHolder(View itemView) {
                super(itemView);
                item=itemView;
                //添加组件
                civ_image=(CircleImageView)item.findViewById(R.id.item_pond_friend_civ_image);
                tv_name=(TextView)item.findViewById(R.id.item_pond_friend_tv_name);
                iv_level=(ImageView)item.findViewById(R.id.item_pond_friend_iv_level);
            }
        }
    }
}
