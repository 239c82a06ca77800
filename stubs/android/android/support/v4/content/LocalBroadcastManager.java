// Stand-in for the Android support library's LocalBroadcastManager (not served as a jar): delivers broadcasts
// in-process to the receivers registered here whose IntentFilter matches, on the main looper.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A manager with no registrations replaces the old one whenever the application context
        // differs; the support library creates one instance per process and keeps it.
        if (instance == null || instance.appContext != appContext)
            instance = new LocalBroadcastManager(appContext);
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Registration(receiver, filter));
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = registrations.size() - 1; i >= 0; i--)
            if (registrations.get(i).receiver == receiver)
                registrations.remove(i);
    }

    public synchronized boolean sendBroadcast(Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        boolean matched = false;
        for (final Registration r : registrations) {
            if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                    intent.getCategories(), "LocalBroadcastManager") < 0)
                continue;
            matched = true;
            // Each receiver gets a copy of the intent, whereas the support library hands every
            // receiver the sent Intent object itself.
            final Intent delivered = new Intent(intent);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(r))
                        r.receiver.onReceive(appContext, delivered);
                }
            });
        }
        return matched;
    }

    private synchronized boolean isRegistered(Registration r) {
        return registrations.contains(r);
    }
}
