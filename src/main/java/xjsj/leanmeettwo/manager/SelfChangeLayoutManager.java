/*
 * A LinearLayoutManager that has only the three-argument constructor and adds no behaviour of its
 * own.
 */
package xjsj.leanmeettwo.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 随内容多少改变自身高度的列表布局(RecyclerView为wrap_content时按条目测量)
 */
public class SelfChangeLayoutManager extends LinearLayoutManager {
    public SelfChangeLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
