/*
 * An image view that lays a translucent dark blue filter over itself at night; the check runs once
 * in the constructor, so it doesn't change afterwards.
 */
package xjsj.leanmeettwo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import xjsj.leanmeettwo.utils.TimeUtils;

/**
 * 个人页背景图：夜里蒙上一层暗色
 */
public class TimeImageView extends ImageView {

    public TimeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TimeUtils.isNight()) {
            setColorFilter(Color.argb(96, 0, 0, 40), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
