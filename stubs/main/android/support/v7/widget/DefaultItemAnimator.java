// Stand-in for the Android support library (not served here): v7 DefaultItemAnimator. The stand-in
// RecyclerView rebuilds its items at once, so there is nothing to animate.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
