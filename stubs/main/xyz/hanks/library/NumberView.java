// Stand-in for NumberView (xyz.hanks:library, not served here): a TextView that shows a whole number.
// play() shows the number set last (the upstream view rolls its digits there).
package xyz.hanks.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberView extends TextView {
    private int mNumber;

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberText(int number) {
        mNumber = number;
        setText(String.valueOf(number));
    }

    public int getNumber() {
        return mNumber;
    }

    public void play() {
        setText(String.valueOf(mNumber));
    }
}
