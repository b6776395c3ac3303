/*
 * Schedules and cancels the two one-shot alarms of a ScheduleItem. At the start time the alarm
 * broadcasts ALARM_SWITCH with the switch mode, and at the end time ALARM_RESTORE with the restore
 * mode, both to AlarmModeReceiver. Both use the item key as request code and differ only by
 * action. The system therefore keeps them as separate PendingIntents, and cancelAlarms can rebuild
 * both to remove them.
 */
package com.alterel.supercleaner.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alterel.supercleaner.receiver.AlarmModeReceiver;

import java.util.Calendar;

public class AlarmScheduler {

    /**
     * The switch alarm is set first, then the restore alarm.
     */
    public static void scheduleAlarms(
            Context context, ScheduleItem scheduleItem) {
        scheduleSwitchAlarm(context, scheduleItem);
        scheduleRestoreAlarm(context, scheduleItem);
    }

    private static void scheduleRestoreAlarm(Context context, ScheduleItem scheduleItem) {
        Intent alarmIntent = new Intent(context, AlarmModeReceiver.class);
        alarmIntent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ALARM_RESTORE");
        alarmIntent.putExtra("restore_key", scheduleItem.restoreMode);

        // FLAG_UPDATE_CURRENT replaces the extra of a PendingIntent that already exists for this
        // action and key.
        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.valueOf(scheduleItem.key), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        long nowMillis = calendar.getTimeInMillis();
        // Example: at 22:00 with an end of 07:30, today's 07:30 has passed, so the alarm moves to
        // 07:30 tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, scheduleItem.endHour);
        calendar.set(Calendar.MINUTE, scheduleItem.endMinute);
        calendar.set(Calendar.SECOND, 0);

        long alarmMillis = calendar.getTimeInMillis();

        // 时间已过则推迟到明天
        if (nowMillis > alarmMillis) {
            calendar.add(Calendar.HOUR, 24);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A one-shot RTC alarm; it fires at the next scheduled time only, without waking the
        // device, and does not repeat.
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
    }


    private static void scheduleSwitchAlarm(Context context, ScheduleItem scheduleItem) {
        Intent alarmIntent = new Intent(context, AlarmModeReceiver.class);
        alarmIntent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ALARM_SWITCH");
        alarmIntent.putExtra("switch_key", scheduleItem.switchMode);

        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.valueOf(scheduleItem.key), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        long nowMillis = calendar.getTimeInMillis();
        // Same scheduling as the restore alarm, but at the start time and with the switch action
        // and extra.
        calendar.set(Calendar.HOUR_OF_DAY, scheduleItem.startHour);
        calendar.set(Calendar.MINUTE, scheduleItem.startMinute);
        calendar.set(Calendar.SECOND, 0);

        long alarmMillis = calendar.getTimeInMillis();

        // 时间已过则推迟到明天
        if (nowMillis > alarmMillis) {
            calendar.add(Calendar.HOUR, 24);
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
    }

    /**
     * Extras are ignored when PendingIntents are matched, so rebuilding only component, action and
     * request code finds both alarms of the item. Each is then cancelled along with its alarm.
     */
    public static void cancelAlarms(Context context, ScheduleItem scheduleItem) {
        Intent switchIntent = new Intent(context, AlarmModeReceiver.class);
        switchIntent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ALARM_SWITCH");
        Intent restoreIntent = new Intent(context, AlarmModeReceiver.class);
        restoreIntent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ALARM_RESTORE");
        PendingIntent switchSender = PendingIntent.getBroadcast(context, Integer.valueOf(scheduleItem.key), switchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent restoreSender = PendingIntent.getBroadcast(context, Integer.valueOf(scheduleItem.key), restoreIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        am.cancel(switchSender);
        am.cancel(restoreSender);


    }
}
