// Stand-in for the Android support library (not served here): v4 FragmentStatePagerAdapter. Each page is a
// fragment added to the FragmentManager with the pager as container; pages that leave are removed and
// their saved state is handed back when they return.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private final SparseArray<Bundle> mSavedState = new SparseArray<Bundle>();
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment != null) return fragment;
        if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();
        fragment = getItem(position);
        if (mSavedState.get(position) != null) fragment.mSavedFragmentState = mSavedState.get(position);
        mFragments.put(position, fragment);
        // The library adds each page without a tag and keeps page states through the adapter's
        // saveState. Here the tag lets FragmentManager save a page's state under it and hand that
        // state back when the same tag is added again.
        mCurTransaction.op(FragmentTransaction.OP_ADD, fragment, container.getId(), "android:switcher:" + container.getId() + ":" + position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) mCurTransaction = mFragmentManager.beginTransaction();
        if (fragment.mState > FragmentManager.INITIALIZING) mSavedState.put(position, mFragmentManager.saveFragmentState(fragment));
        mFragments.remove(position);
        mCurTransaction.op(FragmentTransaction.OP_REMOVE, fragment, 0, null);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNow();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
