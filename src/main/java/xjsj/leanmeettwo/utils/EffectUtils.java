/*
 * Wraps ObjectAnimator and AnimatorSet into one-call view effects: scaling, fading, vertical
 * sliding, horizontal shifts, rotation, endless alpha pulses, and a lamp effect that flies a view
 * to its parent's center. Each method starts its animators and returns; only shineAnimateFast
 * hands back the running animator. Single-value ofFloat calls start from the property's current
 * value, so repeated calls continue from wherever the view is. Show effects set VISIBLE at once,
 * while hide effects wait until the animation ends.
 */
package xjsj.leanmeettwo.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import xjsj.leanmeettwo.utils.math.MathUtils;

/*animation*/
public class EffectUtils {
    /*
    * 放大*/
    public static void buttonBigger(View view){
        // Scales from the current value to 1.2 over 300 ms; buttonSmall brings both axes back to
        // 1.0 the same way.
        ObjectAnimator animator_x= ObjectAnimator.ofFloat(view,"scaleX",1.2f);
        ObjectAnimator animator_y= ObjectAnimator.ofFloat(view,"scaleY",1.2f);
        AnimatorSet animatorSet=new AnimatorSet();

        animatorSet.playTogether(animator_x,animator_y);
        animatorSet.setDuration(300);
        animatorSet.start();
    }
    /*
        * 还原xy
        * */

    public static void buttonSmall(View view){
        ObjectAnimator animator_x= ObjectAnimator.ofFloat(view,"scaleX",1.0f);
        ObjectAnimator animator_y= ObjectAnimator.ofFloat(view,"scaleY",1.0f);
        AnimatorSet animatorSet=new AnimatorSet();

        animatorSet.playTogether(animator_x,animator_y);
        animatorSet.setDuration(300);
        animatorSet.start();
    }
    /*
        * 渐渐出现
        * */

     public static void showSlowly(final View view){
        // Returns early when already visible, so a repeated call does not restart the fade from
        // alpha 0.
        if(view.getVisibility()==View.VISIBLE)
            return;
        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",0.f,1.f);
        animator_alpha.setDuration(500);
        animator_alpha.start();
        view.setVisibility(View.VISIBLE);

    }
    /*
        * 渐渐出现
        * */

     public static void showVerySlowly(final View view){
        // Same fade as showSlowly over 1000 ms, but with no visibility check, so each call
        // restarts from alpha 0.
        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",0.f,1.f);
        animator_alpha.setDuration(1000);
        animator_alpha.start();
        view.setVisibility(View.VISIBLE);
    }
    /*
       * 消失
       * */

    public static void hideSlowly(final View view){

        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",1.f,0.f);
        animator_alpha.setDuration(500);
        animator_alpha.start();
        /*
        * 动画结束后隐藏
        * */
        animator_alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's layout space. Alpha is left at 0, so showing it again
                // needs a fade such as showSlowly.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
    /*
    * 回到原位
    * */
    public static void bottomResetSlowly(View view){
        // Target 0 clears any vertical offset set by the other bottom methods and returns the view
        // to its layout position.
        ObjectAnimator animator_y=ObjectAnimator.ofFloat(view,"translationY",0);
        animator_y.setDuration(500);
        animator_y.start();

        view.setVisibility(View.VISIBLE);
    }
    /*
       * 向下移动
       * */
    public static void bottomDownSlowly(final View view,int height){
        // A positive height moves the view down by that many pixels; visibility is left unchanged.
        ObjectAnimator animator_y=ObjectAnimator.ofFloat(view,"translationY",height);
        animator_y.setDuration(500);
        animator_y.start();


    }

    /*
       * 向上移动
       * */
    public static void bottomUpSlowly(View view,int height){
        // Height is negated, so a positive argument moves the view up.
        ObjectAnimator animator_y=ObjectAnimator.ofFloat(view,"translationY",-height);
        animator_y.setDuration(500);
        animator_y.start();

        view.setVisibility(View.VISIBLE);
    }
    /*
    *向下移动自身高度的一半
    * */
    public static void bottomHalfDownSlowly(final View view){
        // Integer division halves the current height, for example 101 gives 50; before layout
        // getHeight() is 0 and nothing moves.
        ObjectAnimator animator_y=ObjectAnimator.ofFloat(view,"translationY",view.getHeight()/2);
        animator_y.setDuration(500);
        animator_y.start();

    }

    /*
    *向上移动自身高度的一半
    * */
    public static void bottomHalfUpSlowly(View view){
        ObjectAnimator animator_y=ObjectAnimator.ofFloat(view,"translationY",-view.getHeight()/2);
        animator_y.setDuration(500);
        animator_y.start();

        view.setVisibility(View.VISIBLE);
    }
    /*
        * 开始添加灯笼
        * */
    public static void getLampAnimation(final View view, final FrameLayout frameLayout){
        /*
        * 当前放大5倍*/
        ObjectAnimator animator_x=ObjectAnimator.ofFloat(view,"scaleX",5f);
        ObjectAnimator animator_y=ObjectAnimator.ofFloat(view,"scaleY",5f);
        // Offset from the view's center to the parent's center: a parent width of 1000 with left
        // 100 and width 200 gives 500 - 200 = 300 px. getLeft and getTop are parent-relative, so
        // the view must be a direct child of frameLayout.
        ObjectAnimator animator_trans_x=ObjectAnimator.ofFloat(view,"translationX",
                frameLayout.getWidth()/2-(view.getLeft()+view.getWidth()/2));
        ObjectAnimator animator_trans_y=ObjectAnimator.ofFloat(view,"translationY",
                frameLayout.getHeight()/2-(view.getTop()+view.getHeight()/2));
        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",1f,0f);
        //视图中心到父控件中心的距离
        float distance=(float)MathUtils.getDistance(
                frameLayout.getWidth()/2,frameLayout.getHeight()/2,
                view.getLeft()+view.getWidth()/2,view.getTop()+view.getHeight()/2);

        Toast.makeText(UIUtils.getContext(),"distance is "+distance,Toast.LENGTH_SHORT).show();
        // Rotation depends on distance. At 500 px it is -(180 - 90) = -90 degrees, at 0 it is
        // -180, and past 1000 px the turn becomes positive.
        ObjectAnimator animator_rotate=ObjectAnimator.ofFloat(view,"rotation",-(180-180*(distance)/1000));

        AnimatorSet animatorSet=new AnimatorSet();

        animatorSet.playTogether(animator_x,animator_y,animator_trans_x,
                animator_trans_y,animator_alpha,animator_rotate);
        //执行
        animatorSet.setDuration(1000);
        animatorSet.start();
        // Hides the view after 1000 ms, matching the set's duration; scale, translation and
        // rotation keep their final values.
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        },1000);
    }
    /*
       * 松开绘制灯笼
       * */
    public static void releaseLampAnimation(final View view, FrameLayout frameLayout){
        // Made visible and pre-scaled to 5, so it shrinks back to normal size from the enlarged
        // state.
        view.setVisibility(View.VISIBLE);
        view.setScaleX(5);
        view.setScaleY(5);
        ObjectAnimator animator_x=ObjectAnimator.ofFloat(view,"scaleX",1f);
        ObjectAnimator animator_y=ObjectAnimator.ofFloat(view,"scaleY",1f);
        // Starts at alpha 0.3 and fades to 0 while shrinking and turning to -180 degrees, then is
        // hidden after 1000 ms.
        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",0.3f,0.f);
        ObjectAnimator animator_rotate=ObjectAnimator.ofFloat(view,"rotation",
                -180);

        AnimatorSet animatorSet=new AnimatorSet();

        animatorSet.playTogether(animator_x,animator_y,
                animator_alpha,animator_rotate);

        //执行
        animatorSet.setDuration(1000);
        animatorSet.start();

        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        },1000);
    }


    /*
    * 元素的透明度反复变化
    * */
    public static void shineAnimate(View view){

        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",1f,0.6f);
        animator_alpha.setDuration(1000);

        // REVERSE with INFINITE repeats alternates alpha between 1 and 0.6, a full cycle every
        // 2000 ms, without ending.
        animator_alpha.setRepeatMode(ValueAnimator.REVERSE);
        animator_alpha.setRepeatCount(ValueAnimator.INFINITE);
        animator_alpha.start();

    }
    /*
   * 元素的透明度反复变化
   * */
    public static ObjectAnimator shineAnimateFast(View view){

        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",1f,0.4f);
        animator_alpha.setDuration(600);

        animator_alpha.setRepeatMode(ValueAnimator.REVERSE);
        animator_alpha.setRepeatCount(ValueAnimator.INFINITE);
        animator_alpha.start();

        // Returned so the caller can cancel the endless pulse, which swings between 1 and 0.4
        // every 1200 ms.
        return animator_alpha;
    }
    /*
    * 元素的透明度
    * */
    public static void fadeAnimate(View view){
        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",1f,0.1f);
        animator_alpha.setDuration(2000);
        // INFINITE is -1, so INFINITE - INFINITE is 0: the fade plays once and the view stays at
        // alpha 0.1.
        animator_alpha.setRepeatCount(ValueAnimator.INFINITE-ValueAnimator.INFINITE);
        animator_alpha.start();
    }
    /*
    * 元素的透明度
    * */
    public static void appearAnimate(View view){
        // Reverse of fadeAnimate: alpha goes from 0.1 to 1 once over 2000 ms.
        ObjectAnimator animator_alpha=ObjectAnimator.ofFloat(view,"alpha",0.1f,1.f);
        animator_alpha.setDuration(2000);
        animator_alpha.setRepeatCount(ValueAnimator.INFINITE-ValueAnimator.INFINITE);
        animator_alpha.start();
    }

    public static void transXAnimator(View view,int end){
        // end is an absolute translationX in pixels reached from the current offset; the overload
        // below takes the duration as well.
        ObjectAnimator animator_translationX=ObjectAnimator.ofFloat(view,"translationX",end);
        animator_translationX.setDuration(1000);
        animator_translationX.setRepeatCount(ValueAnimator.INFINITE-ValueAnimator.INFINITE);
        animator_translationX.start();
    }


    public static void transXAnimator(View view,int end,int duration){
        ObjectAnimator animator_translationX=ObjectAnimator.ofFloat(view,"translationX",end);
        animator_translationX.setDuration(duration);
        animator_translationX.setRepeatCount(ValueAnimator.INFINITE-ValueAnimator.INFINITE);
        animator_translationX.start();
    }

    public static void rotateAnimator(View view,int end){
        // Rotates to the absolute angle end, not by end degrees, so a second call with the same
        // value does not turn further.
        ObjectAnimator animator_rotation=ObjectAnimator.ofFloat(view,"rotation",end);
        animator_rotation.setDuration(1000);
        animator_rotation.setRepeatCount(ValueAnimator.INFINITE-ValueAnimator.INFINITE);
        animator_rotation.start();
    }
    public static void rotateAnimator(View view,int end,int duration){
        ObjectAnimator animator_rotation=ObjectAnimator.ofFloat(view,"rotation",end);
        animator_rotation.setDuration(duration);
        animator_rotation.setRepeatCount(ValueAnimator.INFINITE-ValueAnimator.INFINITE);
        animator_rotation.start();
    }
}
