/*
 * A progress dialog in which an animated fish swims in a circle over a FrameLayout filled with the
 * given colour. The constructor inflates the view and queues the fish setup 100 ms later on
 * mHandler. It also starts a Timer that posts MSG_ON_FISH_MOVE every 50 ms. mHandler adds the
 * elapsed time to record_time, and dealWithRoundFish animates the fish to its point on the circle
 * for that time. Back is forwarded to the activity. dismiss fades the view out and closes after
 * 500 ms, and onStop cancels the timer.
 */
package xjsj.leanmeettwo.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.EffectUtils;
import xjsj.leanmeettwo.utils.TimeUtils;

public class FishProgressDialog extends Dialog {

    private static final int MSG_ON_FISH_MOVE = 1;
    private AnimationDrawable ad_fish;
    private ImageView iv_round_fish;
    private View customView;
    private FrameLayout fl;
    /**
     * last_time is the wall time of the previous tick. record_time is the animation clock that
     * drives the angle; it advances only by gaps of 500 ms or less.
     */
    private long last_time = 0l;
    private long record_time = 0l;
    private Timer timer;
    Activity activity;

    public FishProgressDialog(Activity accessActivity, int backgroundColor) {
        super(accessActivity, R.style.style_dialog_fish);
        this.activity = accessActivity;
        initView();
        initData();
        fl.setBackgroundColor(backgroundColor);
        setContentView(customView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the activity instead of closing the dialog itself.
        activity.onBackPressed();
    }

    private void initView() {
        customView = View.inflate(getContext(), R.layout.dialog_progress_fish, null);
        fl = (FrameLayout) customView.findViewById(R.id.dialog_iv_progress_fl_layout);
    }

    private void initData() {
        makeRoundFish();
        timer = new Timer();
        // A delay of 0 and a period of 50 ms. The TimerTask runs on the Timer's own thread, so it
        // only posts a message, and the view work happens on mHandler's looper thread.
        timer.schedule(new MyFishTask(), 0, 50);
    }

    /**
     * Places the fish on a circle of radius 300 px around the centre of fl, one revolution per
     * 5000 ms of record_time. Example: record_time 1250 gives an angle of π/2, cos 0 and sin 1, so
     * offsetX = width/2 and offsetY = 300 + height/2. Rotation is 180 + 1250·360/5000 = 270°, and
     * it keeps growing instead of wrapping.
     */
    private void dealWithRoundFish() {
        int radius = 300;
        int width = fl.getWidth();
        int height = fl.getHeight();
        int period = 5000;
        double end_angle = 2 * Math.PI;
        double x = Math.cos((double) (record_time % period) / period * end_angle);
        int offsetX = (int) (x * radius) + width / 2;
        double y = Math.sin((double) (record_time % period) / period * end_angle);
        int offsetY = (int) (y * radius) + height / 2;

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(iv_round_fish, "translationX", offsetX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(iv_round_fish, "translationY", offsetY);
        ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(iv_round_fish, "rotation", 180 + record_time * 360.f / 5000l);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX).with(animatorY).with(animatorRotation);
        long currentTime = TimeUtils.getCurrentTime();

        // The duration equals the time since the previous tick, so each move roughly fills the gap
        // until the next one. A zero or negative span is skipped because AnimatorSet rejects a
        // negative duration. last_time is still the previous tick's time at this point.
        if (currentTime - last_time > 0) {
            set.setDuration(currentTime - last_time);
            set.start();
        }
    }

    /**
     * The sprite sheet holds 11 frames side by side. The loop plays frames 0 to 10 and then 10
     * back down to 1, which makes 21 frames of 80 ms each, or 1680 ms per cycle. Frame 10 shows
     * twice in a row, and the loop returns smoothly from frame 1 to frame 0.
     */
    private void makeRoundFish() {
        ad_fish = new AnimationDrawable();
        // mHandler already exists here because field initializers run before the rest of the
        // constructor body.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.fish_list);
                int frameWidth = bitmap.getWidth() / 11;
                int frameHeight = bitmap.getHeight();
                List<Bitmap> bitmapList = new ArrayList<>();
                for (int i = 0; i < 21; i++) {
                    if (i < 11) {
                        bitmapList.add(Bitmap.createBitmap(bitmap, i * frameWidth, 0, frameWidth, frameHeight));
                    } else {
                        bitmapList.add(Bitmap.createBitmap(bitmap, (21 - i) * frameWidth, 0, frameWidth, frameHeight));
                    }
                }
                for (int i = 0; i < bitmapList.size(); i++) {
                    ad_fish.addFrame(new BitmapDrawable(bitmapList.get(i)), 80);
                }
                ad_fish.setOneShot(false);
                iv_round_fish = new ImageView(getContext().getApplicationContext());
                iv_round_fish.setBackground(ad_fish);
                ad_fish.start();
                fl.addView(iv_round_fish);
                // getLayoutParams is read only after addView, since fl supplies
                // FrameLayout.LayoutParams when the view is added.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_round_fish.getLayoutParams();
                layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.dp15);
                layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.dp80);
                iv_round_fish.setLayoutParams(layoutParams);
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is created only in the constructor, so after this the fish stops moving for
        // the rest of this dialog's life.
        timer.cancel();
    }

    @Override
    public void dismiss() {
        EffectUtils.hideSlowly(customView);
        // The real dismissal waits 500 ms so the fade started by hideSlowly can show first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                carryDismiss();
            }
        }, 500);
    }

    private void carryDismiss() {
        // When the owner activity is null this check passes and the dialog dismisses. It is
        // skipped only when the owner activity is finishing.
        if (getOwnerActivity() != null && getOwnerActivity().isFinishing()) {
            return;
        }
        super.dismiss();
    }

    class MyFishTask extends TimerTask {

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = MSG_ON_FISH_MOVE;
            mHandler.sendMessage(message);
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_ON_FISH_MOVE:
                    long currentTime = TimeUtils.getCurrentTime();
                    long gap = currentTime - last_time;
                    // The first tick, where last_time is 0, and any stall longer than 500 ms only
                    // reset the baseline. This keeps a pause from making the fish jump around the
                    // circle.
                    if (gap > 500) {
                        last_time = currentTime;
                        return;
                    }
                    record_time += gap;
                    dealWithRoundFish();
                    last_time = currentTime;
                    break;
            }
        }
    };
}
