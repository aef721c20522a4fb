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
import java.util.WeakHashMap;

/**
 * Stand-in for the support library's LocalBroadcastManager, which the beacon library calls and
 * the registry doesn't serve: it broadcasts within the app's process, delivering each intent on
 * the main thread to the receivers whose filter matches it.
 */
public final class LocalBroadcastManager {

    private static final Map<Context, LocalBroadcastManager> instances = new WeakHashMap<Context, LocalBroadcastManager>();

    private final Context context;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<BroadcastReceiver, List<IntentFilter>>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (!instances.containsKey(application))
            instances.put(application, new LocalBroadcastManager(application));
        return instances.get(application);
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (!receivers.containsKey(receiver))
            receivers.put(receiver, new ArrayList<IntentFilter>());
        receivers.get(receiver).add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean sent = false;
        String type = intent.resolveTypeIfNeeded(context.getContentResolver());
        for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
            for (IntentFilter filter : entry.getValue()) {
                if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    final BroadcastReceiver receiver = entry.getKey();
                    mainThread.post(() -> receiver.onReceive(context, intent));
                    sent = true;
                    // Stops at the receiver's first matching filter, so the receiver gets the
                    // intent once per broadcast even when several of its filters match; the
                    // support library's manager keeps each registration apart and delivers once
                    // per matching filter.
                    break;
                }
            }
        }
        return sent;
    }
}
