/*
 * Runs the startup work as a chain driven by one Handler: each step receives the handler and the
 * id of the next message, and when that message arrives, the following step starts. The order is
 * the plant, lamp, sky lamp, paper, person background, story and goods updates, then the file,
 * story and goods fixes, then the newest water lamps and sky lamps. The lamp lists are stored in
 * ShareUtils before MainActivity opens and the splash finishes. Because each step starts only on
 * its predecessor's message, a step that never reports stops the chain there.
 */
package xjsj.leanmeettwo.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.main.MainActivity;
import xjsj.leanmeettwo.system.FileFixSystem;
import xjsj.leanmeettwo.system.goods_system.GoodsFixSystem;
import xjsj.leanmeettwo.system.goods_system.GoodsUpdateSystem;
import xjsj.leanmeettwo.system.lamp_system.LampUpdateSystem;
import xjsj.leanmeettwo.system.paper_system.PaperUpdateSystem;
import xjsj.leanmeettwo.system.person_bg_system.PersonBgUpdateSystem;
import xjsj.leanmeettwo.system.plant_system.PlantUpdateSystem;
import xjsj.leanmeettwo.system.sky_lamp_system.SkyLampUpdateSystem;
import xjsj.leanmeettwo.system.story_system.StoryFixSystem;
import xjsj.leanmeettwo.system.story_system.StoryUpdateSystem;
import xjsj.leanmeettwo.utils.ShareUtils;

// 启动页: 依次更新内容, 修复文件, 载入湖上的灯, 然后进入主界面
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "splash_activity";
    /**
     * Caps each lamp query at the 30 most recent rows.
     */
    private static final int MAX_LAMP_NUM = 30;

    /**
     * Each id means "the step before finished" and selects the next step in handleMessage, so the
     * values must stay distinct.
     */
    private static final int MSG_PLANT_UPDATED = 1;
    private static final int MSG_LAMP_UPDATED = 2;
    private static final int MSG_SKY_LAMP_UPDATED = 3;
    private static final int MSG_PAPER_UPDATED = 4;
    private static final int MSG_PERSON_BG_UPDATED = 5;
    private static final int MSG_STORY_UPDATED = 6;
    private static final int MSG_GOODS_UPDATED = 7;
    private static final int MSG_FILES_FIXED = 8;
    private static final int MSG_STORY_FIXED = 9;
    private static final int MSG_GOODS_FIXED = 10;
    private static final int MSG_WATER_LAMPS_LOADED = 11;
    private static final int MSG_SKY_LAMPS_LOADED = 12;

    /**
     * Created in a field initializer on the main thread, so all the steps are started from the
     * main looper.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i(TAG, "step " + msg.what);
            switch (msg.what) {
                case MSG_PLANT_UPDATED:
                    LampUpdateSystem.getInstance().checkAndUpdate(SplashActivity.this, MSG_LAMP_UPDATED, mHandler);
                    break;
                case MSG_LAMP_UPDATED:
                    SkyLampUpdateSystem.getInstance().checkAndUpdate(SplashActivity.this, MSG_SKY_LAMP_UPDATED, mHandler);
                    break;
                case MSG_SKY_LAMP_UPDATED:
                    PaperUpdateSystem.getInstance().checkAndUpdate(SplashActivity.this, MSG_PAPER_UPDATED, mHandler);
                    break;
                case MSG_PAPER_UPDATED:
                    PersonBgUpdateSystem.getInstance().checkAndUpdate(SplashActivity.this, MSG_PERSON_BG_UPDATED, mHandler);
                    break;
                case MSG_PERSON_BG_UPDATED:
                    StoryUpdateSystem.getInstance().checkAndUpdate(SplashActivity.this, MSG_STORY_UPDATED, mHandler);
                    break;
                case MSG_STORY_UPDATED:
                    GoodsUpdateSystem.getInstance().checkAndUpdate(SplashActivity.this, MSG_GOODS_UPDATED, mHandler);
                    break;
                case MSG_GOODS_UPDATED:
                    FileFixSystem.getInstance().startFixFiles(SplashActivity.this, MSG_FILES_FIXED, mHandler);
                    break;
                case MSG_FILES_FIXED:
                    // The finish message and handler are registered before findOutErrorFile runs,
                    // so the fix can report back to this chain.
                    StoryFixSystem.getInstance().setFinishMsgAndHandler(mHandler, MSG_STORY_FIXED);
                    StoryFixSystem.getInstance().findOutErrorFile(SplashActivity.this);
                    break;
                case MSG_STORY_FIXED:
                    GoodsFixSystem.getInstance().setFinishMsgAndHandler(mHandler, MSG_GOODS_FIXED);
                    GoodsFixSystem.getInstance().findOutErrorFile(SplashActivity.this);
                    break;
                case MSG_GOODS_FIXED:
                    // Water lamps come from the Lamp class and sky lamps from the SkyLamp class,
                    // each through loadLamps.
                    loadLamps("Lamp", MSG_WATER_LAMPS_LOADED);
                    break;
                case MSG_WATER_LAMPS_LOADED:
                    // msg.obj is whatever the query callback returned, passed on even when the
                    // query reported an error.
                    ShareUtils.getInstance().setWaterLampAVObjList((List<AVObject>) msg.obj);
                    loadLamps("SkyLamp", MSG_SKY_LAMPS_LOADED);
                    break;
                case MSG_SKY_LAMPS_LOADED:
                    ShareUtils.getInstance().setSkyLampAVObjList((List<AVObject>) msg.obj);
                    // finish() removes the splash, so going back from the main screen does not
                    // return here.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The first step; every later step is started from mHandler.
        PlantUpdateSystem.getInstance().checkAndUpdate(this, MSG_PLANT_UPDATED, mHandler);
    }

    // 湖上最多画30盏灯: 取最近放的灯
    private void loadLamps(String className, final int finishMsg) {
        AVQuery<AVObject> query = new AVQuery<>(className);
        query.orderByDescending("createdAt");
        query.limit(MAX_LAMP_NUM);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed query is only logged. The message is still sent so that startup
                // continues.
                if (e != null) {
                    Log.e(TAG, "load " + finishMsg + " failed: " + e.getMessage());
                }
                // The list travels in msg.obj back to mHandler, where the next case reads it.
                mHandler.obtainMessage(finishMsg, list).sendToTarget();
            }
        });
    }
}
