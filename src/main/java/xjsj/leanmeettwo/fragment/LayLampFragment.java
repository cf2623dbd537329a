/*
 * Lets the user write a message on a chosen paper, pick a water or sky lamp, and save it as an
 * AVObject to the AVOSCloud backend. Paper and lamp choices arrive as messages on mHandler, which
 * initData registers through UIUtils.setLayFragHandler, and they are held in static index fields.
 * Tapping the lay cell runs layLamp, which passes the text through checkWhetherCanLay and then
 * commits a "Lamp" or "SkyLamp" object. A successful save deducts coins and drips, records the lay
 * in the local StoreDao, asks the main handler to play the lay animation and resets the chosen
 * paper and lamp to index 0.
 */
package xjsj.leanmeettwo.fragment;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.bean.LampBean;
import xjsj.leanmeettwo.bean.PaperBean;
import xjsj.leanmeettwo.database.StoreDao;
import xjsj.leanmeettwo.dialog.ChoosePaperDialog;
import xjsj.leanmeettwo.dialog.choose_lamp.ChooseLampDialogFragment;
import xjsj.leanmeettwo.utils.CloudUtils;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ForbidUtils;
import xjsj.leanmeettwo.utils.PreferenceUtil;
import xjsj.leanmeettwo.utils.ServerUtils;
import xjsj.leanmeettwo.utils.Tools;
import xjsj.leanmeettwo.utils.UIUtils;
import xjsj.leanmeettwo.utils.constants.Constants;
import xjsj.leanmeettwo.view.RoundRectImageView;

/**
 * Inflates its own layout and implements View.OnClickListener only to react to taps on the
 * background frame.
 */
public class LayLampFragment extends Fragment implements View.OnClickListener{
    View rootView;

    /**
     * Message codes and Bundle keys that mHandler reads, so any sender must use these exact
     * values.
     */
    public static final int  MSG_FINISH_CHOOSE_PAPER = 1;
    public static final String INTENT_KEY_PAPER_INDEX = "intent_key_paper_index";
    public static final int  MSG_FINISH_CHOOSE_LAMP = 2;
    public static final String INTENT_KEY_LAMP_INDEX = "intent_key_lamp_index";
    public static final String INTENT_KEY_LAMP_TYPE = "intent_key_lamp_type";
    public static final int MSG_SHOW_PAPER = 3;
    /**
     * Values of chooseLampType, which selects the cloud class used by layLamp.
     */
    public static final int WATER_LAMP = 0;
    public static final int SKY_LAMP = 1;

    /**
     * Catalogs loaded once in initData; chosenPaperIndex and chosenLampIndex are used as positions
     * into these lists.
     */
    List<PaperBean> paperBeanList;
    List<LampBean> lampBeanList;
    ChooseLampDialogFragment cld;
    ChoosePaperDialog cpd;
    /**
     * Static, so the choices are shared by every instance and survive the fragment view being
     * recreated.
     */
    public static int chooseLampType = 0;
    public static int chosenPaperIndex = 0;
    public static int chosenLampIndex = 0;
    StoreDao sd;
    /**
     * Text of the last successful cloud save; identical text is then only faked and never saved
     * again.
     */
    String lastContent = "";

    FrameLayout fl_layout;
    RecyclerView rv_function;
    RoundRectImageView rriv_paper;
    LinearLayout ll_paper;
    EditText et_write_lamp;
    FunctionAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // initView has to run before initData, because initData attaches the adapter and click
        // listeners to the views that initView looks up.
        rootView = View.inflate(getActivity(), R.layout.pager_lay_lamp,null);
        initView();
        initData();
        return rootView;
    }

    private void initView(){
        fl_layout = (FrameLayout) rootView.findViewById(R.id.pager_lay_lamp_fl_layout);
        rv_function = (RecyclerView) rootView.findViewById(R.id.paper_lay_lamp_rv_function);
        ll_paper = (LinearLayout) rootView.findViewById(R.id.pager_lay_lamp_ll_paper);
        et_write_lamp = (EditText) rootView.findViewById(R.id.pager_lay_lamp_et_write_lamp);
        rriv_paper = (RoundRectImageView) rootView.findViewById(R.id.pager_lay_lamp_rriv_paper);
    }

    private void initData(){
        // This local only loads the catalogs; the sd field is filled later from
        // StoreDao.getInstance() when a lay is recorded.
        StoreDao sd = new StoreDao(UIUtils.getContext());
        paperBeanList = sd.queryAllPapers();
        lampBeanList = sd.queryAllLamps();

        // Registering the handler is what lets the paper and lamp dialogs report a choice back to
        // this fragment.
        UIUtils.setLayFragHandler(mHandler);

        LinearLayoutManager mManager = new LinearLayoutManager(UIUtils.getContext());
        mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_function.setLayoutManager(mManager);
        mAdapter = new FunctionAdapter();
        rv_function.setAdapter(mAdapter);

        fl_layout.setOnClickListener(this);
        ll_paper.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The Handler binds to the Looper of the thread that builds the fragment; the callback returns
     * false, so the Handler's own handleMessage also runs, though it is not overridden here.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_FINISH_CHOOSE_PAPER:
                    // The index goes straight into paperBeanList; index 2, for example, loads the
                    // image file Constants.storagePath + the third paper's imageName into the
                    // preview.
                    chosenPaperIndex = msg.getData().getInt(INTENT_KEY_PAPER_INDEX);
                    rriv_paper.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + paperBeanList.get(chosenPaperIndex).imageName));
                    rriv_paper.setBackgroundResource(R.drawable.shape_round_corner_paper);
                    break;
                case MSG_FINISH_CHOOSE_LAMP:
                    // The type is 0 for WATER_LAMP or 1 for SKY_LAMP; it decides both the cloud
                    // class and which price list is charged on success.
                    chooseLampType = msg.getData().getInt(INTENT_KEY_LAMP_TYPE);
                    chosenLampIndex = msg.getData().getInt(INTENT_KEY_LAMP_INDEX);
                    break;
                case MSG_SHOW_PAPER:
                    showPaper();
                    break;
            }
            return false;
        }
    });

    /**
     * Horizontal strip of four fixed action cells, placed left to right by position: write, choose
     * paper, choose lamp, lay.
     */
    class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new MyViewHolder(inflater.inflate(R.layout.item_paper_input_function, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each position sets its own icon, label and click action; the switch keys on the
            // adapter position, so the case order here does not affect the display.
            switch(position) {
                case 3: // 放灯
                    holder.iv_icon.setImageResource(R.drawable.icon_hand_white);
                    holder.tv_name.setText(R.string.lay_lamp);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            layLamp();
                        }
                    });
                    break;
                case 1: // 选纸
                    holder.iv_icon.setImageResource(R.drawable.icon_paper_white);
                    holder.tv_name.setText(R.string.choose_paper);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           // A new dialog is built on every tap; the choice comes back as
                           // MSG_FINISH_CHOOSE_PAPER.
                           cpd = new ChoosePaperDialog(getActivity());
                           cpd.show();
                        }
                    });
                    break;
                case 2: // 选灯
                    holder.iv_icon.setImageResource(R.drawable.icon_fire_white);
                    holder.tv_name.setText(R.string.choose_lamp);
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The lamp chooser is a DialogFragment, so the fragment manager shows
                            // it; its choice comes back as MSG_FINISH_CHOOSE_LAMP.
                            cld = new ChooseLampDialogFragment();
                            cld.show(getFragmentManager(), ".");
                        }
                    });
                    break;
                case 0: // 写灯
                    holder.iv_icon.setImageResource(R.drawable.icon_brush_white);
                    holder.tv_name.setText(getString(R.string.write_lamp));
                    holder.ll_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The cell toggles the writing paper, using the edit box's visibility
                            // as the open or closed state.
                            if (et_write_lamp.getVisibility() == View.VISIBLE) {
                                hidePaper();
                            } else {
                                showPaper();
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_layout;
            TextView tv_name;
            ImageView iv_icon;


            public MyViewHolder(View itemView) {
                super(itemView);
                ll_layout = (LinearLayout) itemView.findViewById(R.id.item_paper_input_function_ll_layout);
                iv_icon = (ImageView) itemView.findViewById(R.id.item_paper_input_function_iv_icon);
                tv_name = (TextView) itemView.findViewById(R.id.item_paper_input_function_tv_name);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the background frame is matched; tapping it reopens the paper when the edit box is
        // hidden, and does nothing while it is open.
        switch(view.getId()){
            case R.id.pager_lay_lamp_fl_layout:
                if (et_write_lamp.getVisibility() == View.INVISIBLE) showPaper();
                break;
        }
    }

    /**
     * The user and the text are read once here and passed to both the check and the commit, so a
     * later edit cannot change what is saved.
     */
    private void layLamp(){
        final AVUser user = AVUser.getCurrentUser();
        final String content = et_write_lamp.getText().toString();

        if(!checkWhetherCanLay(user,content)) return;

        // A chooseLampType other than 0 or 1 matches no case, and nothing is saved.
        switch(chooseLampType){
            case WATER_LAMP:
                commitWaterLampCloud(user,content);
                break;
            case SKY_LAMP:
                commitSkyLampCloud(user,content);
                break;
        }
    }

    /**
     * The lamp and paper indices are stored as they are when this runs; the reset to 0 happens
     * only after a successful save.
     */
    private void commitWaterLampCloud(final AVUser user, final String content){
        AVObject waterlamp = new AVObject("Lamp");
        waterlamp.put("date", Tools.getCurrentTime());
        waterlamp.put("content", content);
        waterlamp.put("owner_id", user.getObjectId());
        waterlamp.put("owner_name", user.getUsername());
        waterlamp.put("lampIndex", chosenLampIndex);
        waterlamp.put("paperIndex", chosenPaperIndex);
        // A profile "sex" value of "男" is stored as "male", and every other value as "female".
        String sex = user.getString("sex");
        if (sex.equals("男")) {
            waterlamp.put("sex","male");
        } else {
            waterlamp.put("sex","female");
        }
        // The save runs in the background; on success the callback charges the user, updates the
        // UI and records the lay locally, and on failure it shows a network toast and passes the
        // exception to ErrorUtils.
        waterlamp.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {  // 成功上传河灯到云端
                    // The water lamp's coin price comes from lampBeanList and the drip price from
                    // paperBeanList, both read at the indices before they are reset.
                    CloudUtils.cutCoinAndDrip(lampBeanList.get(chosenLampIndex).coinPrice,paperBeanList.get(chosenPaperIndex).dripPrice);
                    CloudUtils.addLays();
                    UIUtils.showToastCenter(UIUtils.getResources().getString(R.string.lamp_go));

                    hidePaper();
                    // The 500 ms delay lets hidePaper's fade run before the animation plays and
                    // the form resets; the animation message is built before the indices return to
                    // 0, so it carries the lamp just laid.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLayAnimation();
                            clearText();
                            chosenLampIndex = 0;
                            chosenPaperIndex = 0;
                            // Redraws the preview with paper 0 so it matches the reset index.
                            rriv_paper.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + paperBeanList.get(chosenPaperIndex).imageName));
                            rriv_paper.setBackgroundResource(R.drawable.shape_round_corner_paper);
                        }
                    },500L);

                    // 本地数据库记录放灯
                    sd = StoreDao.getInstance();
                    sd.insertLay(content, Tools.getCurrentTime(), content.length());
                    // Remembering the text makes a repeat of the same message go through fakeToLay
                    // instead of a second save.
                    lastContent = content;
                } else {  // 网络繁忙，无法上传河灯到云端
                    UIUtils.showToastCenter("网络似乎不是很好哦~");
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    /**
     * Same flow as commitWaterLampCloud, except the object also keeps an "owner" pointer to the
     * user.
     */
    private void commitSkyLampCloud(final AVUser user, final String content){
        AVObject skylamp = new AVObject("SkyLamp");
        skylamp.put("date", Tools.getCurrentTime());
        skylamp.put("content", content);
        skylamp.put("owner", user);
        skylamp.put("owner_id", user.getObjectId());
        skylamp.put("owner_name", user.getUsername());
        skylamp.put("lampIndex", chosenLampIndex);
        skylamp.put("paperIndex", chosenPaperIndex);
        String sex = user.getString("sex");
        if (sex.equals("男")) {
            skylamp.put("sex","male");
        } else {
            skylamp.put("sex","female");
        }
        skylamp.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {  // 成功上传天灯到云端
                    // Sky lamp prices come from queryAllSkyLamps, so chosenLampIndex must index
                    // that list rather than lampBeanList.
                    CloudUtils.cutCoinAndDrip(StoreDao.getInstance().queryAllSkyLamps().get(chosenLampIndex).coinPrice,paperBeanList.get(chosenPaperIndex).dripPrice);
                    CloudUtils.addLays();
                    UIUtils.showToastCenter(UIUtils.getResources().getString(R.string.lamp_go));
                    hidePaper();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLayAnimation();
                            clearText();
                            chosenLampIndex = 0;
                            chosenPaperIndex = 0;
                            rriv_paper.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + paperBeanList.get(chosenPaperIndex).imageName));
                            rriv_paper.setBackgroundResource(R.drawable.shape_round_corner_paper);
                        }
                    },500L);

                    // 本地数据库记录放灯
                    sd = StoreDao.getInstance();
                    sd.insertLay(content, Tools.getCurrentTime(), content.length());
                    lastContent = content;
                } else {  // 网络繁忙，无法上传天灯到云端
                    UIUtils.showToastCenter("网络似乎不是很好哦~");
                    ErrorUtils.responseLcError(e);
                }
            }
        });
    }

    /**
     * Hands the lamp index and type to the main handler, which plays the animation.
     */
    private void showLayAnimation(){
        Message msg = Message.obtain();
        msg.what = Constants.ACTIVITY_MAIN_MESSAGE_LAY_LAMP;
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_lay_index", LayLampFragment.this.chosenLampIndex);
        bundle.putInt("intent_key_lay_type", LayLampFragment.this.chooseLampType);
        msg.setData(bundle);
        UIUtils.getMainHandler().sendMessage(msg);
    }

    /**
     * The checks run in this order: logged in, non-empty, not the same as the last lay, daily
     * count, forbidden words. Returning false means the caller saves nothing, though some branches
     * fake a lay or save through the dialog on their own.
     */
    private boolean checkWhetherCanLay(final AVUser user, final String content){
        if(user == null){
            Toast.makeText(getActivity(),"请先登录！",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (content.isEmpty()) {
            UIUtils.showToastCenter(getString(R.string.pls_input_content));
            // Opens the paper so the user can type at once.
            showPaper();
            return false;
        }
        if (content.equals(this.lastContent)) {
            fakeToLay(content);
            return false;
        }
        String lastLayDate = PreferenceUtil.getString("last_lay_date");
        int todayLayTimes = PreferenceUtil.getInt("today_lay_times");
        // On a new day the counter drops to 0 before it is incremented, so the first lay of a day
        // stores 1.
        if(!lastLayDate.equals(getCurrentDate())){
            PreferenceUtil.putString("last_lay_date",getCurrentDate());
            PreferenceUtil.putInt("today_lay_times",0);
            todayLayTimes = 0;
        } else if(todayLayTimes >= 17){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("您今天已放超17盏灯，确定消耗1灯币再放一盏吗");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean cut = CloudUtils.cutCoin(getActivity(),1);
                    if(cut){
                        PreferenceUtil.putInt("today_lay_times",PreferenceUtil.getInt("today_lay_times")+1);
                        if(ForbidUtils.isForbid(content)){ fakeToLay(content); ServerUtils.sendFeedBack(content); }
                        else if(chooseLampType == SKY_LAMP){ commitSkyLampCloud(user,content); } else { commitWaterLampCloud(user,content); }
                    }
                }
            });
            builder.show();
            return false;
        }
        // The count is stored before the forbidden-word check, so a forbidden message still uses
        // up one of the day's lays.
        PreferenceUtil.putInt("today_lay_times",++todayLayTimes);
        // Forbidden text gets the same success feedback as a real lay but is never saved to the
        // cloud; it is sent to ServerUtils.sendFeedBack instead.
        if(ForbidUtils.isForbid(content)){
            fakeToLay(content);
            ServerUtils.sendFeedBack(content);
            return false;
        }
        return true;
    }

    private void clearText() {
        et_write_lamp.setText("");
    }

    /**
     * Acts like a successful lay on screen and in the local StoreDao, but saves nothing to the
     * cloud, charges nothing and leaves the chosen indices and lastContent unchanged.
     */
    private void fakeToLay(final String content) {
        UIUtils.showToastCenter(getString(R.string.lamp_go));
        showLayAnimation();
        hidePaper();
        sd = StoreDao.getInstance();
        sd.insertLay(content, Tools.getCurrentTime(), content.length());
        // The text is cleared after the same 500 ms delay used by the real save path, so the field
        // empties only after the paper has faded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearText();
            }
        }, 500L);
    }

    /**
     * The edit box's visibility is the state that the write cell and onClick test, so hidePaper
     * and showPaper must keep setting it.
     */
    private void hidePaper(){
        EffectUtils.hideSlowly(rriv_paper);
        et_write_lamp.setVisibility(View.INVISIBLE);
    }

    /**
     * rriv_paper is set to VISIBLE directly as well, alongside the fade-in from
     * EffectUtils.showSlowly.
     */
    private void showPaper(){
        EffectUtils.showSlowly(rriv_paper);
        et_write_lamp.setVisibility(View.VISIBLE);
        rriv_paper.setVisibility(View.VISIBLE);
    }

    /**
     * 获取当前日期
     */
    public static String getCurrentDate() {
        // The zero-padded pattern gives one fixed string per calendar day in the device's default
        // time zone, so a plain equals against "last_lay_date" finds a day change.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }
}
