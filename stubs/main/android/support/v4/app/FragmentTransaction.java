// Stand-in for the Android support library (not served here): v4 FragmentTransaction, a list of
// operations that its FragmentManager runs on the main looper (commit) or at once (commitNow).
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REMOVE = 2;
    static final int OP_DETACH = 3;
    static final int OP_ATTACH = 4;

    static class Op {
        int cmd;
        Fragment fragment;
        int containerId;
        String tag;
    }

    final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<Op>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    FragmentTransaction op(int cmd, Fragment fragment, int containerId, String tag) {
        Op op = new Op();
        op.cmd = cmd;
        op.fragment = fragment;
        op.containerId = containerId;
        op.tag = tag;
        mOps.add(op);
        return this;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return op(OP_ADD, fragment, 0, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(OP_ADD, fragment, containerViewId, null);
    }

    public int commit() {
        mManager.enqueue(this);
        return -1;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }

    void commitNow() {
        mManager.execute(this);
    }
}
