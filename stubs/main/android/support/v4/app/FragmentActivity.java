// Stand-in for the Android support library (not served here): v4 FragmentActivity,
// an Activity whose lifecycle drives the support fragments of its FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    static final String KEY_FRAGMENTS = "android:support:fragments";

    final FragmentManager mFragments = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The library recreates the saved fragments itself, but this stub only keeps their
            // bundles. A fragment gets its bundle back only when a fragment with the same tag is
            // added again.
            mFragments.mSavedStates = savedInstanceState.getBundle(KEY_FRAGMENTS);
        }
        mFragments.dispatch(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatch(FragmentManager.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatch(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatch(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatch(FragmentManager.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatch(FragmentManager.INITIALIZING);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_FRAGMENTS, mFragments.saveAllState());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mFragments.dispatchLowMemory();
    }
}
