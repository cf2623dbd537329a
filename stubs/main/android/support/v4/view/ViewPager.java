// Stand-in for the Android support library (not served here): v4 ViewPager. Keeps the current page and
// up to the offscreen limit on each side instantiated in itself; only the current page is shown.
// Pages are built at the first layout (or right after setAdapter on the main looper), as the real one does.
package android.support.v4.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private boolean mPopulated;
    private final SparseArray<Object> mItems = new SparseArray<Object>();
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
    private OnPageChangeListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPopulateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mPopulated) populate();
        }
    };

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.startUpdate(this);
            for (int i = 0; i < mItems.size(); i++) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        mPopulated = false;
        mHandler.post(mPopulateRunnable);
        requestLayout();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * The smoothScroll flag is ignored here, so the page changes at once, while the support
     * library's ViewPager animates the move when it is true; onPageScrollStateChanged is never
     * called by this stub, though the real one reports dragging, settling and idle through it.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        if (mPopulated) populate();
        for (OnPageChangeListener l : listeners()) {
            if (changed) l.onPageSelected(item);
            l.onPageScrolled(item, 0f, 0);
        }
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        if (mPopulated) populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    private ArrayList<OnPageChangeListener> listeners() {
        ArrayList<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>(mListeners);
        if (mListener != null) all.add(mListener);
        return all;
    }

    void populate() {
        mPopulated = true;
        if (mAdapter == null) return;
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(mAdapter.getCount() - 1, mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.keyAt(i) < start || mItems.keyAt(i) > end) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (mItems.get(pos) == null) mItems.put(pos, mAdapter.instantiateItem(this, pos));
        }
        mAdapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            onViewAdded(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        Object cur = mItems.get(mCurItem);
        child.setVisibility(cur != null && mAdapter.isViewFromObject(child, cur) ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mPopulated) populate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
