// Stand-in for the android.support library (v4): the local broadcast manager. Broadcasts go only
// to receivers registered here and are delivered later on the main looper.
package android.support.v4.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class e {

    private static e instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private e(Context context) {
        this.context = context;
    }

    /** One instance an application, as a device's process holds one application. */
    public static synchronized e a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new e(context.getApplicationContext());
        }
        return instance;
    }

    /** Registers the receiver for intents its filter matches. */
    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.put(receiver, filter);
        }
    }

    public void a(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    /**
     * Picks the receivers whose filter matches now and hands them the intent on the main looper;
     * one unregistered in between gets nothing.
     */
    public void a(Intent intent) {
        final ArrayList<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (BroadcastReceiver receiver : receivers.keySet()) {
                if (receivers.get(receiver).match(context.getContentResolver(), intent, false, "e") >= 0) {
                    targets.add(receiver);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        handler.post(() -> {
            for (BroadcastReceiver receiver : targets) {
                boolean registered;
                synchronized (receivers) {
                    registered = receivers.containsKey(receiver);
                }
                if (registered) {
                    receiver.onReceive(context, intent);
                }
            }
        });
    }
}
