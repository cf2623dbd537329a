// Stand-in for the Android support library (not served here): v7 GridLayoutManager, RecyclerView items
// in rows of spanCount equal cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        mSpanCount = Math.max(1, spanCount);
    }

    @Override
    int spanCount() {
        return mSpanCount;
    }
}
