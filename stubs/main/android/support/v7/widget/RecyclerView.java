// Stand-in for the Android support library (not served here): v7 RecyclerView. On a new adapter, layout
// manager or data change it creates and binds one holder per item (no recycling) and lays the item views
// out in lines (LinearLayoutManager) or in rows of spans (GridLayoutManager), with the decorations' offsets.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator;
    private final ArrayList<ItemDecoration> mDecorations = new ArrayList<ItemDecoration>();
    private final ArrayList<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private final ArrayList<Rect> mInsets = new ArrayList<Rect>();
    private final State mState = new State();
    private int[] mLines = new int[0];
    private int mPendingScroll = NO_POSITION;
    private boolean mDirty;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            if (mDirty) rebuild();
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mRecyclerView = null;
        mAdapter = adapter;
        if (adapter != null) adapter.mRecyclerView = this;
        markDirty();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        if (layout != null) layout.mRecyclerView = this;
        markDirty();
    }

    public void setItemAnimator(ItemAnimator animator) {
        // The animator is only stored and no change is ever animated here, while the library runs
        // its item animator when items change.
        mItemAnimator = animator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mDecorations.add(decor);
        requestLayout();
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) return holder.mPosition;
        }
        return NO_POSITION;
    }

    public void scrollToPosition(int position) {
        mPendingScroll = position;
        requestLayout();
    }

    void markDirty() {
        mDirty = true;
        mHandler.removeCallbacks(mUpdate);
        mHandler.post(mUpdate);
        requestLayout();
    }

    /**
     * Unlike the library, which creates holders only for the views on screen and recycles them,
     * each rebuild drops every view and creates and binds one new holder per adapter item, so
     * onMeasure and onLayout then measure and place all items, visible or not.
     */
    private void rebuild() {
        mDirty = false;
        removeAllViews();
        mHolders.clear();
        if (mAdapter == null || mLayout == null) return;
        int count = mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(i));
            holder.mPosition = i;
            mAdapter.onBindViewHolder(holder, i);
            mHolders.add(holder);
            addView(holder.itemView);
        }
        requestLayout();
    }

    private boolean vertical() {
        return mLayout == null || mLayout.mOrientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mDirty) rebuild();
        boolean vertical = vertical();
        int span = mLayout == null ? 1 : mLayout.spanCount();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int cellSpec = MeasureSpec.getMode(crossSpec) == MeasureSpec.UNSPECIFIED ? crossSpec
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / span, MeasureSpec.EXACTLY);
        int mainSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int n = getChildCount();
        mLines = new int[(n + span - 1) / span];
        mInsets.clear();
        int cross = 0;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            Rect insets = new Rect();
            Rect tmp = new Rect();
            for (ItemDecoration decor : mDecorations) {
                tmp.setEmpty();
                decor.getItemOffsets(tmp, child, this, mState);
                insets.left += tmp.left;
                insets.top += tmp.top;
                insets.right += tmp.right;
                insets.bottom += tmp.bottom;
            }
            mInsets.add(insets);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int hUsed = lp.leftMargin + lp.rightMargin + insets.left + insets.right;
            int vUsed = lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
            child.measure(getChildMeasureSpec(vertical ? cellSpec : mainSpec, hUsed, lp.width),
                    getChildMeasureSpec(vertical ? mainSpec : cellSpec, vUsed, lp.height));
            int w = child.getMeasuredWidth() + hUsed;
            int h = child.getMeasuredHeight() + vUsed;
            mLines[i / span] = Math.max(mLines[i / span], vertical ? h : w);
            cross = Math.max(cross, (vertical ? w : h) * span);
        }
        int main = 0;
        for (int line : mLines) main += line;
        int w = (vertical ? cross : main) + getPaddingLeft() + getPaddingRight();
        int h = (vertical ? main : cross) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int span = mLayout == null ? 1 : mLayout.spanCount();
        int cell = ((vertical ? r - l - getPaddingLeft() - getPaddingRight() : b - t - getPaddingTop() - getPaddingBottom())) / span;
        int n = Math.min(getChildCount(), mInsets.size());
        int[] start = new int[mLines.length + 1];
        for (int i = 0; i < mLines.length; i++) start[i + 1] = start[i] + mLines[i];
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            int slot = mLayout != null && mLayout.mReverseLayout ? n - 1 - i : i;
            Rect insets = mInsets.get(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int mainPos = start[slot / span];
            int crossPos = (slot % span) * cell;
            int left = getPaddingLeft() + (vertical ? crossPos : mainPos) + lp.leftMargin + insets.left;
            int top = getPaddingTop() + (vertical ? mainPos : crossPos) + lp.topMargin + insets.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        int extent = vertical ? b - t - getPaddingTop() - getPaddingBottom() : r - l - getPaddingLeft() - getPaddingRight();
        int max = Math.max(0, start[mLines.length] - extent);
        int scroll = vertical ? getScrollY() : getScrollX();
        if (mPendingScroll != NO_POSITION && mPendingScroll < n) {
            scroll = start[mPendingScroll / span];
            mPendingScroll = NO_POSITION;
        }
        scroll = Math.min(scroll, max);
        scrollTo(vertical ? 0 : scroll, vertical ? scroll : 0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) mRecyclerView.markDirty();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        int mOrientation = LinearLayoutManager.VERTICAL;
        boolean mReverseLayout;

        int spanCount() {
            return 1;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ItemAnimator {
    }

    /**
     * State carries nothing in this stub, while the library's State reports values such as the
     * item count to decorations and layout managers.
     */
    public static class State {
    }
}
