/*
 * Adds horizontal spacing around RecyclerView items: each item gets mSpace on its right, and every
 * item except adapter position 0 also gets mSpace on its left, so neighbours sit 2*mSpace apart
 * and the first item starts flush.
 */
package xjsj.leanmeettwo.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int mSpace;
    public SpaceItemDecoration(int space){
        this.mSpace = space;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //判断是否处于第一个位置
        if (parent.getChildAdapterPosition(view) != 0)
            outRect.left = mSpace;
        outRect.right = mSpace;
    }
}
