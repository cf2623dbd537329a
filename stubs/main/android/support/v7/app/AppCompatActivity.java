// Stand-in for the Android support library (not served here): v7 AppCompatActivity, a FragmentActivity
// (no action bar of its own: the platform theme draws the window).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
