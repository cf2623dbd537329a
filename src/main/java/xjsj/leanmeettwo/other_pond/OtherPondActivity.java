/*
 * Shows another user's pond. It reads an owner id from the launching intent, loads that user
 * through the LeanCloud SDK, fills an id card with avatar, name and level, then finds or creates
 * their UserPond record and adds an OtherPondView built from it. Loading is a chain of background
 * callbacks: user, then an optional pond save, then the pond fetch, then the view. Any failed step
 * reports the error and leaves through onBackPressed. A progress dialog stays up until the
 * handler, which is handed to UIUtils, receives MSG_LOADING_DISMISS.
 */
package xjsj.leanmeettwo.other_pond;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.dialog.FishProgressDialog;
import xjsj.leanmeettwo.dialog.OtherPlantBookDialog;
import xjsj.leanmeettwo.utils.DataUtils;
import xjsj.leanmeettwo.utils.ErrorUtils;
import xjsj.leanmeettwo.utils.ImageUtils;
import xjsj.leanmeettwo.utils.UIUtils;

public class OtherPondActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout rl_layout;
    LinearLayout ll_id_card;
    CircleImageView civ_image;
    TextView tv_name;
    LinearLayout ll_function;
    RelativeLayout rl_book, rl_return;
    ImageView iv_level;
    TextView tv_level_name;
    LinearLayout ll_plant_info;
    TextView tv_plant_name;
    TextView tv_plant_grow_percent;

    /**
     * Shown in initData with cancel disabled, and dismissed only by the MSG_LOADING_DISMISS branch
     * of the handler.
     */
    FishProgressDialog fpd ;

    /**
     * Built once in initUiAnimation during onCreate and reused for every MSG_SHOW_PLANT_INFO
     * message.
     */
    ObjectAnimator alphaAnimator = null;

    public static final int MSG_LOADING_DISMISS = 1;
    public static final int MSG_SHOW_PLANT_INFO = 4;

    /**
     * Bundle keys that the MSG_SHOW_PLANT_INFO branch reads; a message that lacks the percent key
     * shows 0.
     */
    public static final String INTENT_KEY_PLANT_NAME = "intent_key_plant_name";
    public static final String INTENT_KEY_PLANT_GROW_PERCENT = "intent_key_plant_grow_percent";

    /**
     * Stays null until fetchPondData succeeds; both the pond view and the plant book dialog are
     * built from it.
     */
    AVObject pond ;

    private OtherPondView otherPondView;

    /**
     * Created during activity construction, so it runs on the main thread and may touch views
     * directly; returning false after handling changes nothing for the caller.
     */
    public Handler otherPondActivityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LOADING_DISMISS:
                    // Slides the id card back to translationX 0 over 500 ms, from whatever offset
                    // it has when loading ends.
                    ObjectAnimator object = ObjectAnimator.ofFloat(ll_id_card, "translationX", 0);
                    object.setDuration(500);
                    object.start();
                    fpd.dismiss();
                    // Raising the panels is posted 100 ms later, so they end up above the pond
                    // view that initPondView added to rl_layout.
                    otherPondActivityHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // hand the id_card showing up over pond layout
                            ll_id_card.bringToFront();
                            ll_function.bringToFront();
                        }
                    },100);
                    break;
                case MSG_SHOW_PLANT_INFO:
                    // A new message can arrive while the previous fade is running. end() jumps
                    // that fade to alpha 0 and fires onAnimationEnd, which hides the panel, so the
                    // panel is made visible again below.
                    if (alphaAnimator != null && alphaAnimator.isRunning()){
                        alphaAnimator.end();
                    }
                    ll_plant_info.clearAnimation();

                    Bundle bundle = msg.getData();
                    String plantName = bundle.getString(INTENT_KEY_PLANT_NAME);
                    tv_plant_name.setText(plantName);
                    int plantGrowPercent = bundle.getInt(INTENT_KEY_PLANT_GROW_PERCENT);
                    // For example, a percent of 45 displays as "成长度: 45%".
                    tv_plant_grow_percent.setText("成长度: "+plantGrowPercent+"%");
                    // Restarting always runs the full 1500 ms cycle, so each new plant gets a
                    // fresh opaque period.
                    alphaAnimator.start();
                    ll_plant_info.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_pond);

        initView();
        initData();
    }

    private void initView() {

        rl_layout = (RelativeLayout) findViewById(R.id.activity_other_pond_rl_layout);
        ll_id_card = (LinearLayout) findViewById(R.id.activity_other_pond_ll_id_card);
        civ_image = (CircleImageView) findViewById(R.id.activity_other_pond_civ_image);
        tv_name = (TextView) findViewById(R.id.activity_other_pond_tv_name);
        ll_function = (LinearLayout) findViewById(R.id.activity_other_pond_ll_function);
        rl_book = (RelativeLayout) findViewById(R.id.activity_other_pond_rl_book);
        rl_return =(RelativeLayout) findViewById(R.id.activity_other_pond_rl_return);
        iv_level = (ImageView) findViewById(R.id.activity_other_pond_iv_level);
        tv_level_name =(TextView)  findViewById(R.id.activity_other_pond_tv_level_name);
        ll_plant_info = (LinearLayout) findViewById(R.id.activity_other_pond_ll_plant_info);
        tv_plant_name = (TextView) findViewById(R.id.activity_other_pond_tv_plant_name);
        tv_plant_grow_percent = (TextView) findViewById(R.id.activity_other_pond_tv_plant_grow_percent);
    }

    private void initData() {
        // Not cancelable, so the user can't reach the half-built screen before the pond has
        // loaded.
        fpd = new FishProgressDialog(this,getResources().getColor(R.color.oldPaperDeepColor));
        fpd.setCancelable(false);
        fpd.show();
        // Registered before loading starts, so messages posted during or after loading reach this
        // activity's handler.
        UIUtils.setOtherPondActivityHandler(otherPondActivityHandler);

        initPersonData();
        initUiAnimation();
        rl_book.setOnClickListener(this);
        rl_return.setOnClickListener(this);
    }


    private void initPersonData() {
        // The caller supplies the owner id under this extra; it is the objectId of a _User record.
        String id = getIntent().getStringExtra("intent_key_owner_id");
        Log.d("other_owner_pond","id is "+id);
        final AVQuery<AVUser> userAVQuery = new AVQuery<>("_User");
        userAVQuery.getInBackground(id, new GetCallback<AVUser>() {
            @Override
            public void done(final AVUser user, AVException e) {
                if (e == null){
                    Log.d("other_owner_pond","getted user");
                    // get image
                    AVFile avFile = user.getAVFile("image");
                    if (avFile != null){
                        avFile.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] bytes, AVException e) {
                                if (e == null){
                                    Log.d("other_owner_pond","getted user image data");
                                    civ_image.setImageBitmap(ImageUtils.decodeBytesToBitmap(bytes));
                                }else {
                                    ErrorUtils.responseLcError(e);
                                }
                            }
                        });
                    }

                    tv_name.setText(user.getUsername());
                    // The same "level" integer selects both the level icon and the level name
                    // through DataUtils.
                    iv_level.setImageDrawable(getResources().getDrawable(DataUtils.getLevelIconResId(user.getInt("level"))));
                    tv_level_name.setText(DataUtils.getLevelName(user.getInt("level")));
                    String pondId = user.getString("pondId");
                    // A user without a pondId gets a new, empty UserPond record. Its generated
                    // objectId is put on the in-memory user and used for the fetch, so the screen
                    // still opens.
                    if (pondId == null || pondId.isEmpty()){
                        final AVObject newPond = new AVObject("UserPond");
                        newPond.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null){
                                    user.put("pondId",newPond.getObjectId());
                                    fetchPondData(newPond.getObjectId());
                                }else {
                                    ErrorUtils.responseLcError(e);
                                    onBackPressed();
                                }
                            }
                        });
                    }else {
                        fetchPondData(pondId);
                    }

                }else {
                    ErrorUtils.responseLcError(e);
                    onBackPressed();
                }
            }
        });
    }


    /**
     * Loads the full UserPond record by id. Only success leads on to building the view; failure
     * closes the screen.
     */
    private void fetchPondData(String pondId){
        Log.d("other_owner_pond","fetchPondData");
        AVQuery<AVObject> avPondQuery = new AVQuery<AVObject>("UserPond");
        avPondQuery.getInBackground(pondId, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject pondObject, AVException e) {
                if (e == null){
                    Log.d("other_owner_pond","getted avPond ,initPondView");
                    pond = pondObject;
                    initPondView();
                }else {
                    ErrorUtils.responseLcError(e);
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Must run after pond is set. The id card is raised again because addView puts the new pond
     * view on top of the existing children.
     */
    private void initPondView() {
        otherPondView = new OtherPondView(this,pond);
        rl_layout.addView(otherPondView);
        ll_id_card.bringToFront();
    }

    /**
     * Fades the plant info panel through the values 1, 1, 0 over 1500 ms. It stays opaque for
     * roughly the first half, then fades to transparent.
     */
    private void initUiAnimation() {
        alphaAnimator = ObjectAnimator.ofFloat(ll_plant_info, "alpha", 1, 1, 0);
        alphaAnimator.setDuration(1500);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when end() is called early in the handler, which is why that branch
                // sets VISIBLE again afterwards.
                ll_plant_info.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
    }

    @Override
    protected void onResume() {
        // The pond view exists only after the asynchronous fetch, so an early onResume skips
        // forwarding.
        if (otherPondView != null){
            otherPondView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Forwards the pause to the pond view when it exists, matching the forwarding in onResume.
        if (otherPondView != null){
            otherPondView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_other_pond_rl_book:
                // Opens the plant book for the pond that fetchPondData stored in the field.
                new OtherPlantBookDialog(this,pond).show();
                break;
            case R.id.activity_other_pond_rl_return:
                onBackPressed();
                break;
        }
    }
}
