/*
 * Shows a plant's name and icon with a countdown until it is grown. When the starting seconds are
 * nonzero, a Timer fires every 1000 ms on its own thread and posts MSG_UPDATE_TIME to mHandler.
 * The handler's callback runs updateTime, which counts down and redraws the text. At zero or
 * below, updateTime cancels the timer and shows the grown label; onStop also cancels the timer
 * when the dialog stops.
 */
package xjsj.leanmeettwo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.MessageUtils;
import xjsj.leanmeettwo.utils.TimeUtils;
import xjsj.leanmeettwo.utils.constants.Constants;

public class PlantTimeDialog extends Dialog implements View.OnClickListener{
    //显示时间的msg
    public static final int MSG_UPDATE_TIME = 1;
    String plantName;
    String iconName;
    long restSeconds;
    CircleImageView civ_icon;
    TextView tv_title;
    TextView tv_rest_time;
    Button btn_ok;
    Timer timer = new Timer();


    Context myContext;
    //显示剩余时间的hanlder
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //update time
            if(msg.what==MSG_UPDATE_TIME){
                 updateTime();
            }
            return false;
        }
    });

    /**
     * @param context  上下文
     */
    public PlantTimeDialog(Context context,String name,String icon,long seconds) {
        super(context);
        myContext = context;
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_plant_time);
        plantName = name;
        iconName = icon;
        restSeconds = seconds;
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView)findViewById(R.id.dialog_plant_time_tv_title);
        civ_icon = (CircleImageView)findViewById(R.id.dialog_plant_time_civ_image);
        tv_rest_time = (TextView)findViewById(R.id.dialog_plant_time_tv_rest_time);
        btn_ok = (Button)findViewById(R.id.dialog_plant_time_btn_ok);
    }

    private void initData() {
        //基本初始化操作
        tv_title.setText(plantName);
        civ_icon.setImageBitmap(BitmapFactory.decodeFile(Constants.storagePath + iconName));
        btn_ok.setOnClickListener(this);
        //特殊处理
        if(restSeconds!=0) {
            //还有剩余时间时每秒刷新
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's thread, so it only sends a message and
                    // leaves the view update to mHandler.
                    MessageUtils.sendNormalMessage(MSG_UPDATE_TIME, mHandler);
                }
            }, 0, 1000);
        }else{
            tv_rest_time.setText("(已长成)");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_plant_time_btn_ok:
                dismiss();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Timer.cancel may be called again after updateTime has already cancelled it; later calls
        // have no effect.
        timer.cancel();
    }

    /**
     * Each tick removes one second; for example, 1 becomes 0 and shows the grown label. A negative
     * starting value also ends on the first tick.
     */
    private void updateTime(){
        restSeconds = restSeconds-1;
        if(restSeconds<=0){
            //已长成，停止刷新
            timer.cancel();
            tv_rest_time.setText("(已长成)");
            return;
        }
        tv_rest_time.setText(TimeUtils.secondsToTimeStamp(restSeconds));
    }
}
