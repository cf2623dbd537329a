/*
 * A rounded image view that falls back to an 8dp corner radius when the layout sets none, which is
 * 24 px at density 3.
 */
package xjsj.leanmeettwo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 圆角矩形图片
 */
public class RoundRectImageView extends RoundedImageView {

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getCornerRadius() == 0) {
            setCornerRadius(getResources().getDisplayMetrics().density * 8);
        }
    }
}
