/*
 * Builds one Fragment per tab position and keeps it in a static map, so repeated calls for a
 * position return the same instance.
 */
package xjsj.leanmeettwo.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
    private static final String TAG = "FactoryFactory";
    private static Map<Integer, Fragment> mCaches = new HashMap<Integer, Fragment>();

    public static Fragment getFragment(int position) {

        Fragment fragment = mCaches.get(position);
        if (fragment != null) {
            Log.d(TAG, "读取缓存 : " + position);
            return fragment;
        }
        switch (position) {
            case 0:
                fragment = new LampFriendFragment();
                break;
            case 1:
                fragment = new MeetLampFragment();
                break;
            case 2:
                fragment = new LayLampFragment();
                break;

            default:
                break;
        }

        // An unknown position caches null, and a null lookup counts as a miss, so the switch runs
        // again on the next call.
        mCaches.put(position, fragment);
        return fragment;
    }
}
