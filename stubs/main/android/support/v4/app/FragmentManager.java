// Stand-in for the Android support library (not served here): v4 FragmentManager. Holds the fragments
// of an activity (or the children of a fragment), runs their transactions on the main looper and
// moves each fragment through its lifecycle as the host's state changes.
package android.support.v4.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    final FragmentActivity mHost;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<Fragment>();
    int mCurState = INITIALIZING;
    Bundle mSavedStates;
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<FragmentTransaction>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) return mAdded.get(i);
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; tag != null && i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        }
        return null;
    }

    /**
     * The library throws IllegalStateException for a commit made after the host's state has been
     * saved; this stub queues the transaction at any time.
     */
    void enqueue(FragmentTransaction t) {
        mPending.add(t);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
    }

    void execPendingActions() {
        while (!mPending.isEmpty()) {
            execute(mPending.remove(0));
        }
    }

    void execute(FragmentTransaction t) {
        for (FragmentTransaction.Op op : t.mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    if (f.mFragmentManager != null && f.mFragmentManager != this) {
                        // the same instance shown again by a new host (a static cache of fragments)
                        f.mFragmentManager.mAdded.remove(f);
                        f.mFragmentManager.moveToState(f, INITIALIZING);
                    }
                    f.mTag = op.tag;
                    f.mContainerId = op.containerId;
                    f.mDetached = false;
                    if (mSavedStates != null && f.mTag != null && f.mSavedFragmentState == null) {
                        f.mSavedFragmentState = mSavedStates.getBundle(f.mTag);
                    }
                    mAdded.add(f);
                    break;
                case FragmentTransaction.OP_REMOVE:
                    mAdded.remove(f);
                    moveToState(f, INITIALIZING);
                    continue;
                default:
                    f.mDetached = op.cmd == FragmentTransaction.OP_DETACH;
                    break;
            }
            moveToState(f, mCurState);
        }
    }

    void dispatch(int state) {
        mCurState = state;
        execPendingActions();
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            if (mAdded.contains(f)) moveToState(f, state);
        }
    }

    void dispatchLowMemory() {
        for (Fragment f : mAdded) {
            f.onLowMemory();
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatchLowMemory();
        }
    }

    Bundle saveFragmentState(Fragment f) {
        Bundle state = new Bundle();
        f.onSaveInstanceState(state);
        if (f.mChildFragmentManager != null) {
            state.putBundle(FragmentActivity.KEY_FRAGMENTS, f.mChildFragmentManager.saveAllState());
        }
        return state;
    }

    Bundle saveAllState() {
        Bundle all = new Bundle();
        for (Fragment f : mAdded) {
            // Only created fragments that have a tag are kept, each under its tag; the library
            // saves every active fragment, with or without a tag.
            if (f.mTag != null && f.mState > INITIALIZING) all.putBundle(f.mTag, saveFragmentState(f));
        }
        return all;
    }

    private ViewGroup findContainer(int id) {
        if (id == 0) return null;
        // An id that is not found gives a null container here, so the view is created but never
        // attached; the library throws IllegalArgumentException for a missing container view
        // instead.
        View v = mParent != null ? mParent.getView().findViewById(id) : mHost.findViewById(id);
        return (ViewGroup) v;
    }

    void moveToState(Fragment f, int newState) {
        if (f.mDetached && newState > CREATED) newState = CREATED;
        Bundle saved = f.mSavedFragmentState;
        while (f.mState < newState) {
            switch (f.mState) {
                case INITIALIZING:
                    f.mHost = mHost;
                    f.mParentFragment = mParent;
                    f.mFragmentManager = this;
                    f.onAttach(mHost);
                    f.onCreate(saved);
                    if (saved != null && saved.getBundle(FragmentActivity.KEY_FRAGMENTS) != null) {
                        f.getChildFragmentManager().mSavedStates = saved.getBundle(FragmentActivity.KEY_FRAGMENTS);
                    }
                    break;
                case CREATED:
                    f.mContainer = findContainer(f.mContainerId);
                    f.mView = f.onCreateView(f.getLayoutInflater(saved), f.mContainer, saved);
                    if (f.mView != null && f.mContainer != null) f.mContainer.addView(f.mView);
                    f.onActivityCreated(saved);
                    f.mSavedFragmentState = null;
                    break;
                case ACTIVITY_CREATED:
                    f.onStart();
                    break;
                default:
                    f.onResume();
                    break;
            }
            f.mState++;
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatch(f.mState);
        }
        while (f.mState > newState) {
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatch(f.mState - 1);
            switch (f.mState) {
                case RESUMED:
                    f.onPause();
                    break;
                case STARTED:
                    f.onStop();
                    break;
                case ACTIVITY_CREATED:
                    f.onDestroyView();
                    if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    }
                    f.mView = null;
                    f.mContainer = null;
                    break;
                default:
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    f.mFragmentManager = null;
                    f.mChildFragmentManager = null;
                    break;
            }
            f.mState--;
        }
    }
}
