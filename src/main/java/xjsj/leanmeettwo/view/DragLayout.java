/*
 * A frame layout driven by one percent value from 0 to 1, which slides its last child right and
 * shrinks it to reveal the first child as a menu. open and close animate that value, and each step
 * goes through setPercent, which moves both views and reports to the listener. onOpen and onClose
 * fire only when an animation actually reaches its target. While the menu is open, touches on the
 * shifted main view are taken over, and lifting the finger closes the menu.
 */
package xjsj.leanmeettwo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：第一个子View是左侧菜单，最后一个子View是主界面。
 * open()时主界面向右滑开并缩小，露出菜单；菜单打开时点主界面即收回。
 */
public class DragLayout extends FrameLayout {
    private static final float RANGE_PERCENT = 0.6f;
    private static final int DURATION = 300;

    private DragListener dragListener;
    private ValueAnimator animator;
    private float percent = 0;//0 关闭，1 打开

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void open() {
        animateTo(1);
    }

    public void close() {
        animateTo(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setPercent(0);
    }

    /**
     * With width 1000, the open main view starts at x 600, so a touch at 700 is intercepted while
     * one at 400 still reaches the menu.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //菜单打开时，主界面上的触摸只用来收回菜单
        return percent > 0 && ev.getX() > getWidth() * RANGE_PERCENT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While open, every event is consumed so the main view's children get nothing, and only
        // ACTION_UP triggers close.
        if (percent > 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                close();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            // Cancelling stops two animators from writing percent at once, and the new one starts
            // from the current value, so reversing mid-slide continues from where it is.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(percent, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercent((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel also ends an animator, so a run that was cut short hasn't reached its
                // target and must not report open or close.
                if (percent != target || dragListener == null) {
                    return;
                }
                if (target == 1) {
                    dragListener.onOpen();
                } else {
                    dragListener.onClose();
                }
            }
        });
        animator.start();
    }

    private void setPercent(float percent) {
        this.percent = percent;
        // With fewer than two children, only the value is stored.
        if (getChildCount() < 2) {
            return;
        }
        // For example, with width 1000 and percent 0.5, main shifts 300 and scales to 0.9, and the
        // menu sits at -150 with alpha 0.5.
        float range = getWidth() * RANGE_PERCENT;
        View menu = getChildAt(0);
        View main = getChildAt(getChildCount() - 1);
        menu.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
        menu.setAlpha(percent);
        menu.setTranslationX(-range / 2 * (1 - percent));
        main.setTranslationX(range * percent);
        main.setScaleX(1 - 0.2f * percent);
        main.setScaleY(1 - 0.2f * percent);
        if (dragListener != null) {
            dragListener.onDrag(percent);
        }
    }
}
