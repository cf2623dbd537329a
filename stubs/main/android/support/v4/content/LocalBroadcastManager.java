// Stand-in for the Android support library (not served here): v4 LocalBroadcastManager. Broadcasts
// within the process, delivered on the main looper to the receivers whose filters match.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This stub has no sendBroadcastSync, unlike the support library's class; every broadcast here is
 * posted to the main looper.
 */
public final class LocalBroadcastManager {
    private static LocalBroadcastManager mInstance;
    private final Context mAppContext;
    private final Map<BroadcastReceiver, List<IntentFilter>> mReceivers = new LinkedHashMap<BroadcastReceiver, List<IntentFilter>>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (mInstance == null) mInstance = new LocalBroadcastManager(context.getApplicationContext());
        return mInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (!mReceivers.containsKey(receiver)) mReceivers.put(receiver, new ArrayList<IntentFilter>());
        mReceivers.get(receiver).add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : mReceivers.entrySet()) {
            for (IntentFilter filter : entry.getValue()) {
                if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(entry.getKey());
                    break;
                }
            }
        }
        if (targets.isEmpty()) return false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    if (mReceivers.containsKey(receiver)) receiver.onReceive(mAppContext, intent);
                }
            }
        });
        return true;
    }
}
