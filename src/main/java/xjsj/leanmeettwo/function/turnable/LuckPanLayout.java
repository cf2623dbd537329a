/*
 * Draws an 8-sector wheel in alternating colours, with a label per sector, rotated by panAngle.
 * rotate animates panAngle so the chosen sector comes to rest under the top pointer, then reports
 * that index to the listener. isRotating ignores rotate calls while a spin runs. Child views are
 * drawn after onDraw, so they sit unrotated on top of the wheel.
 */
package xjsj.leanmeettwo.function.turnable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.Random;

import xjsj.leanmeettwo.R;

/**
 * 幸运转盘：8个扇区（文字取自 R.array.names），0号扇区起始在正上方指针处，顺时针依次排列。
 * 子View（如中间的开始按钮）画在转盘之上。
 */
public class LuckPanLayout extends RelativeLayout {
    private static final int SECTOR_NUM = 8;
    private static final float SECTOR_ANGLE = 360f / SECTOR_NUM;
    private static final int[] SECTOR_COLORS = {Color.parseColor("#FFE082"), Color.parseColor("#FFB74D")};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF panRect = new RectF();
    private String[] names;
    private float panAngle = 0;
    private boolean isRotating = false;
    private AnimationEndListener animationEndListener;
    private Random random = new Random();

    public interface AnimationEndListener {
        void endAnimation(int position);
    }

    public LuckPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the wheel would not be drawn.
        setWillNotDraw(false);
        // If the array has fewer than 8 entries, the remaining sectors get an empty label in
        // onDraw.
        names = getResources().getStringArray(R.array.names);
    }

    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    /**
     * 转动转盘，停在pos号扇区
     * @param pos 扇区 0-7，-1为随机
     * @param delayTime 开始转动前的延时（毫秒）
     */
    public void rotate(int pos, int delayTime) {
        if (isRotating) {
            return;
        }
        isRotating = true;
        // Any index outside 0..7, e.g. -1 or 9, is replaced by a random sector.
        final int position = pos < 0 || pos >= SECTOR_NUM ? random.nextInt(SECTOR_NUM) : pos;
        // Starting from the angle modulo 360 keeps the same orientation on screen but stops the
        // value growing over repeated spins.
        float start = panAngle % 360;
        // Six full turns plus the offset that brings the sector to the top. For position 2: (360 -
        // 2*45) % 360 = 270, so end = 2160 + 270 = 2430. Sector 2 is drawn centred 90° clockwise
        // from the top, and 90 + 270 = 360 puts it back at the top. Position 0 gives end = 2160.
        float end = 360 * 6 + (360 - position * SECTOR_ANGLE) % 360;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setStartDelay(delayTime);
        animator.setDuration(4000);
        // A decelerating interpolator makes the 4000 ms spin slow to a stop.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                panAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before the listener runs, so the listener can start another
                // spin.
                isRotating = false;
                if (animationEndListener != null) {
                    animationEndListener.endAnimation(position);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Using the smaller half-size keeps the whole disc inside a non-square view.
        float radius = Math.min(cx, cy);
        panRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextSize(radius / 8);
        paint.setTextAlign(Paint.Align.CENTER);
        // The outer save and restore undo the wheel's rotation, so the children drawn afterwards
        // are not rotated.
        canvas.save();
        canvas.rotate(panAngle, cx, cy);
        for (int i = 0; i < SECTOR_NUM; i++) {
            paint.setColor(SECTOR_COLORS[i % 2]);
            // drawArc measures 0° at 3 o'clock, so starting at -90 - 22.5 centres sector 0 at the
            // top; for example, i = 0 spans -112.5° to -67.5° and i = 1 spans -67.5° to -22.5°.
            canvas.drawArc(panRect, -90 - SECTOR_ANGLE / 2 + i * SECTOR_ANGLE, SECTOR_ANGLE, true, paint);
            canvas.save();
            // Rotating by i*45 and then drawing at the top, 0.7 radius above the centre, puts each
            // label in the middle of its sector.
            canvas.rotate(i * SECTOR_ANGLE, cx, cy);
            paint.setColor(Color.parseColor("#8D4B1F"));
            canvas.drawText(i < names.length ? names[i] : "", cx, cy - radius * 0.7f, paint);
            canvas.restore();
        }
        canvas.restore();
    }
}
