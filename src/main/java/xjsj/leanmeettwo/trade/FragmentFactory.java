/*
 * Hands out the trade tab fragments by position, creating each one once and returning the same
 * instance on later calls through a static map. Position 0 gives the coin offers, 1 the drip
 * offers and 2 the user's own orders.
 */
package xjsj.leanmeettwo.trade;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
    private static final String TAG = "FactoryFactory";
    private static Map<Integer, Fragment> mCaches = new HashMap<Integer, Fragment>();

    public static Fragment getFragment(int pos) {
        Fragment f = mCaches.get(pos);
        if (f != null) {
            Log.d(TAG, "读取缓存 : " + pos);
            return f;
        }
        switch (pos) {
            case 2:
                f = new MyOrderFragment();
                break;
            case 1:
                f = new BuyDripFragment();
                break;
            case 0:
                f = new BuyCoinFragment();
                break;
        }
        mCaches.put(pos, f);
        return f;
    }
}
