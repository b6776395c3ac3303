/*
 * Listens for the system broadcast sent when system dialogs close, and reports whether the home
 * key or the recent-apps key caused it. setListener builds the receiver, and register and
 * unregister attach and detach it on the given context. The receiver calls whichever listener is
 * current when a broadcast arrives.
 */
package com.alterel.supercleaner.applock.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {

    private Context context;
    private IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    private DialogListener listener;
    private DialogReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    /**
     * Registers nothing while no listener has been set.
     */
    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Undoes register(); the owner calls it when it goes away.
     */
    public void unregister() {
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow a matching register().
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * The first call builds the receiver, so call this before register(). Later calls only
     * replace the listener the registered receiver reports to.
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
        if (receiver == null) {
            this.receiver = new DialogReceiver();
        }
    }

    class DialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The reason extra tells which key closed the dialogs; any other reason, or none,
                // is ignored.
                String reason = intent.getStringExtra("reason");
                if (reason != null && listener != null) {
                    if (reason.equals("homekey")) {
                        listener.onHomeKey();
                    } else if (reason.equals("recentapps")) {
                        listener.onRecentApps();
                    }
                }
            }
        }
    }

    public interface DialogListener {
        void onHomeKey();

        void onRecentApps();
    }
}
