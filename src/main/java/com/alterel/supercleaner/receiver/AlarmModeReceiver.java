/*
 * Relays the two scheduled mode alarms as one in-app broadcast. A restore or switch alarm is
 * re-sent as action notify_user_change_mode, with its key in the modeChange extra. An alarm whose
 * key extra is missing sends nothing.
 */
package com.alterel.supercleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // restore mode
        if (action != null && action.equals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ALARM_RESTORE")) {
            String restoreKey = intent.getStringExtra("restore_key");
            if (restoreKey != null) {
                Intent i = new Intent();
                i.setAction("notify_user_change_mode");
                i.putExtra("modeChange", restoreKey);
                context.sendBroadcast(i);
            }
        }
        // The two checks are independent, but an action matches at most one of them, so each alarm
        // sends at most one broadcast.
        if (action != null && action.equals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ALARM_SWITCH")) {
            String switchKey = intent.getStringExtra("switch_key");
            if (switchKey != null) {
                Intent i = new Intent();
                i.setAction("notify_user_change_mode");
                i.putExtra("modeChange", switchKey);
                context.sendBroadcast(i);
            }
        }

    }
}
