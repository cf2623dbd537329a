/*
 * Runs five file-repair subsystems one after another (plant, lamp, paper, person background, sky
 * lamp) and reports when all of them are done. startFixFiles stores the caller's activity, final
 * message code and handler, then starts the plant subsystem with mHandler and a private message
 * code. Each subsystem's completion message arrives in mHandler's callback, which starts the next
 * subsystem the same way, and the sky-lamp message finally sends finishMsg to the caller's
 * handler. countFixedFile is a static helper that updates a progress dialog and sends a finish
 * message once every broken file has a result.
 */
package xjsj.leanmeettwo.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import xjsj.leanmeettwo.system.lamp_system.LampFixSystem;
import xjsj.leanmeettwo.system.paper_system.PaperFixSystem;
import xjsj.leanmeettwo.system.person_bg_system.PersonBgFixSystem;
import xjsj.leanmeettwo.system.plant_system.PlantFixSystem;
import xjsj.leanmeettwo.system.sky_lamp_system.SkyLampFixSystem;
import xjsj.leanmeettwo.utils.MessageUtils;

public class FileFixSystem {
    private static FileFixSystem instance;
    private Activity activity;
    private Handler resHandler;


    /**
     * Public code for callers to pass as finishMsg; codes 1 to 5 are only ever posted to mHandler,
     * so they cannot clash with the caller's handler.
     */
    public final static int MSG_FINISH_FIX_FILE = 0;
    private final static int MSG_FINISH_FIX_PLANT = 1;
    private final static int MSG_FINISH_FIX_LAMP = 2;
    private final static int MSG_FINISH_FIX_PAPER = 3;
    private final static int MSG_FINISH_FIX_PERSON_BG = 4;
    private final static int MSG_FINISH_FIX_SKY_LAMP = 5;
    /**
     * Kept between calls because the final step in mHandler sends it long after startFixFiles has
     * returned.
     */
    private int finishMsg;

    public static FileFixSystem getInstance() {
        if (instance == null) {
            instance = new FileFixSystem();
        }
        return instance;
    }

    /**
     * Built with the no-argument Looper form of Handler, so it is tied to the looper of the thread
     * that first calls getInstance, and each step of the chain runs on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Each case arms the next subsystem with this handler and its own completion code
                // before calling findOutErrorFile, so that subsystem's finish message leads back
                // here to the step after it.
                case MSG_FINISH_FIX_PLANT:
                    LampFixSystem.getInstance().setFinishMsgAndHandler(mHandler, MSG_FINISH_FIX_LAMP);
                    LampFixSystem.getInstance().findOutErrorFile(activity);
                    break;
                case MSG_FINISH_FIX_LAMP:
                    PaperFixSystem.getInstance().setFinishMsgAndHandler(mHandler, MSG_FINISH_FIX_PAPER);
                    PaperFixSystem.getInstance().findOutErrorFile(activity);
                    break;
                case MSG_FINISH_FIX_PAPER:
                    PersonBgFixSystem.getInstance().setFinishMsgAndHandler(mHandler, MSG_FINISH_FIX_PERSON_BG);
                    PersonBgFixSystem.getInstance().findOutErrorFile(activity);
                    break;
                case MSG_FINISH_FIX_PERSON_BG:
                    SkyLampFixSystem.getInstance().setFinishMsgAndHandler(mHandler, MSG_FINISH_FIX_SKY_LAMP);
                    SkyLampFixSystem.getInstance().findOutErrorFile(activity);
                    break;
                case MSG_FINISH_FIX_SKY_LAMP:
                    // Last link in the chain: passes the caller's own code on to the caller's
                    // handler.
                    MessageUtils.sendNormalMessage(finishMsg, resHandler);
                    break;
            }
            return false;
        }
    });

    public void startFixFiles(Activity activity, int finishMsg, Handler resHandler) {
        // These fields must be set before the plant subsystem starts, because its completion and
        // every later step read activity, finishMsg and resHandler.
        this.activity = activity;
        this.finishMsg = finishMsg;
        this.resHandler = resHandler;
        PlantFixSystem.getInstance().setFinishMsgAndHandler(mHandler, MSG_FINISH_FIX_PLANT);
        PlantFixSystem.getInstance().findOutErrorFile(activity);
    }

    //各修复系统又有一个损坏文件有了结果(修好,下载失败,或云端已没有它的记录):显示进度,全部都有结果时关进度框,发完成消息
    public static void countFixedFile(ProgressDialog pdFix, int finishFixFileCount, int errorFileCount, int finishMsg, Handler finishHandler) {
        // Example: with errorFileCount 3, calls with counts 1 and 2 only move the bar; the call
        // with 3 closes the dialog and sends finishMsg, and only an exact match triggers this.
        pdFix.setProgress(finishFixFileCount);
        if (finishFixFileCount == errorFileCount) {
            pdFix.dismiss();
            MessageUtils.sendNormalMessage(finishMsg, finishHandler);
        }
    }
}
