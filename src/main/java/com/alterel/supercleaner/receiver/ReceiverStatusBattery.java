/*
 * Tracks battery and charger state from system broadcasts and republishes it inside the app.
 * register stores the application context, preferences and sound player, then subscribes this
 * receiver. onReceive hands every broadcast to one shared worker thread, so the fields of a
 * session are only changed there, in arrival order. Battery updates refresh batteryInfo and the
 * remaining-time estimate, then resend them. Power connect starts a charge session, and power
 * disconnect writes its statistics to preferences and resets it. Every broadcast ends by recording
 * the current level for BatteryTimeStore.
 */
package com.alterel.supercleaner.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.setting.ChargeSoundPlayer;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.batterymode.BatteryTimeCalc;
import com.alterel.supercleaner.batterymode.BatteryTimeStore;
import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.service.MasterCleanerService;
import com.alterel.supercleaner.view.activity.ChargeResultActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * 接收电池电量状态的变化
 */
public class ReceiverStatusBattery extends BroadcastReceiver {

    /**
     * Mutated in place on each battery update; the refresh action resends this same object without
     * reading new values.
     */
    private BatteryInfo batteryInfo = new BatteryInfo();
    /**
     * Null until register runs, and onReceive uses it and preferences, so register must come
     * first.
     */
    private Context appContext = null;

    private PreferenceStore preferences;
    private ChargeSoundPlayer chargeSoundPlayer;

    /*标记当前的充电方式*/
    private String chargeType = "";
    /*充电开始时间*/
    private long chargeStartTime = -1;
    /*充满电时间*/
    private long fullChargeTime = -1;
    /**
     * Copied from the last known level at power connect, so it depends on a battery update having
     * arrived before the connect.
     */
    private int chargeStartLevel = -1;

    /**
     * 提示音已播放的次数
     */
    private int soundPlayCount = 0;

    /*充满后超过该时间视为过充*/
    private final static int MIN_CHARGE_TIME = 2 * 60 * 1000;

    /**
     * Set by power connect and disconnect, unlike the per-update isCharging, which is derived from
     * the reported status.
     */
    private boolean charging = false;

    /** Handles the broadcasts one at a time, in the order they arrive. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();


    /**
     * Maps the EXTRA_PLUGGED value to a label; any other value, such as -1 or 0, gives an empty
     * string.
     */
    private String getChargeTypeName(int plugged) {
        String typeName = "";

        if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            typeName = "USB port";
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            typeName = "AC charger";
        } else if(plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS){
            typeName = "Wireless";
        }

        return typeName;
    }

    /**
     * 是否不在夜间免打扰时段23:00-8:00
     */
    private boolean isOutsideQuietHours() {
        boolean quietHoursEnabled = PrefUtils.getBoolean(preferences, "key_setting_no_prompt_evening", true);
        if (!quietHoursEnabled) {
            return true;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 23 || hour < 8) {
            return false;
        }
        return true;
    }

    /**
     * A null context does nothing.
     */
    public final void unregister(Context context) {
        if (null != context) {
            context.unregisterReceiver(this);
        }
    }

    /**
     * 播放充电完毕提示音
     */
    public void playSound(Context context, int res) {
        try {

            MediaPlayer mp = MediaPlayer.create(context, res);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            if (null != mp)
                mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Subscribes to power connect and disconnect, battery changes and the app's refresh request,
     * all on the application context.
     */
    public final void register(Context context) {

        appContext = context.getApplicationContext();
        preferences = DeviceUtils.getPreferences(appContext);
        chargeSoundPlayer = ChargeSoundPlayer.getInstance(appContext);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        mFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mFilter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        appContext.registerReceiver(this, mFilter);

    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Each broadcast is handled on the worker thread, after the ones that came before it.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // An unmatched action keeps -1, runs no case, and still reaches the slot recording
                // at the end.
                int command = -1;
                switch (action) {
                    case Intent.ACTION_BATTERY_CHANGED:
                        command = 0;
                        break;
                    case "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE":
                        command = 1;
                        break;
                    case Intent.ACTION_POWER_CONNECTED:
                        command = 2;
                        break;
                    case Intent.ACTION_POWER_DISCONNECTED:
                        command = 3;
                        break;
                    case Intent.ACTION_BOOT_COMPLETED:
                        command = 4;
                        break;
                }
                switch (command) {
                    case 0:
                        Log.d("ReceiverStatusBattery--", "onReceive: Intent.ACTION_BATTERY_CHANGED");

                        // A missing level reads as 0; the other numeric fields fall back to -1,
                        // except health, which falls back to good.
                        batteryInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        batteryInfo.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        batteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                        batteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                        batteryInfo.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                        batteryInfo.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);

                        batteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                        // 依据本次的状态判断是否在充电
                        boolean isCharging = (BatteryManager.BATTERY_STATUS_CHARGING == batteryInfo.status
                                || BatteryManager.BATTERY_STATUS_FULL == batteryInfo.status);

                        // fullChargeTime is stamped at the first charging update at 100% and kept
                        // until disconnect.
                        if (isCharging && batteryInfo.level == 100) {
                            if (-1 == fullChargeTime) {
                                fullChargeTime = System.currentTimeMillis();
                            }
                            // The sound needs the setting on, the time outside quiet hours, no
                            // earlier play this session, and a connect having been seen, so being
                            // at 100% without a connect broadcast stays silent.
                            if (PrefUtils.getBoolean(preferences, "is_sound_enable", true)
                                    && (isOutsideQuietHours() && 0 == soundPlayCount)
                                    && charging) { // 只能播放一次，并且是刚充上电的时候
                                if (null != chargeSoundPlayer)
                                    chargeSoundPlayer.play();
                                playSound(appContext, R.raw.charge_over);
                                soundPlayCount++;
                            }
                        }

                        int minutesLeft;
                        // 插电入口,
                        if (isCharging) {
                            batteryInfo.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                            // 当前充电方式
                            if (!getChargeTypeName(batteryInfo.plugged).equals("")) {
                                chargeType = getChargeTypeName(batteryInfo.plugged);
                            }
                            Log.d("ReceiverStatusBattery--", "onReceive: Intent.ACTION_BATTERY_CHANGED : " + chargeType);
                            // Any non-USB charger, wireless included, is estimated with the AC
                            // rate.
                            boolean isUsbPlugged = (batteryInfo.plugged == BatteryManager.BATTERY_PLUGGED_USB);
                            minutesLeft = BatteryTimeCalc.minutesToCharge(batteryInfo.level,
                                    isUsbPlugged ? BatteryTimeCalc.ChargeType.USB : BatteryTimeCalc.ChargeType.AC);
                            // Only the hours are capped. For 1530 minutes the hours become 20 and
                            // batteryInfo.minutesLeft becomes 30, so the display reads 20h 30m.
                            batteryInfo.hoursLeft = minutesLeft / 60;
                            if (batteryInfo.hoursLeft > 20) {
                                batteryInfo.hoursLeft = 20;
                            }

                        } else {

                            // Discharging
                            minutesLeft = BatteryTimeCalc.percentToMinutes(batteryInfo.level);
                            batteryInfo.hoursLeft = minutesLeft / 60;
                            if (batteryInfo.hoursLeft > 20) {
                                batteryInfo.hoursLeft = 20;
                            }
                        }
                        // Taken from the uncapped total, e.g. 95 minutes gives hoursLeft 1 and
                        // minutesLeft 35.
                        batteryInfo.minutesLeft = minutesLeft % 60;

                        // The incoming intent is reused, so its original battery extras travel
                        // along with batteryInfo under the new action.
                        intent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
                        intent.putExtra("battery_info_key", batteryInfo);
                        try {
                            appContext.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // No new values are read; listeners get whatever the last battery update
                    // stored.
                    case 1:
                        // 重新发送当前电池信息
                        intent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
                        intent.putExtra("battery_info_key", batteryInfo);
                        try {
                            appContext.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Power connected starts a session; the level recorded here is the one from
                    // before charging began.
                    case 2:

                        // 标识充电中
                        charging = true;

                        chargeStartLevel = batteryInfo.level;


                        // 充电开始时间
                        chargeStartTime = System.currentTimeMillis();

                        if (PrefUtils.getBoolean(preferences, "is_auto_fast_charge_enable", true)) {
                            // 开启了自动加速 并且不是充满电状态

                            if(batteryInfo.level != 100){

                                Intent optimizeIntent = new Intent(appContext, NewOptimizeActivity.class);
                                optimizeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                optimizeIntent.putExtra("isCharging", true);
                                optimizeIntent.putExtra("isEnableFastChargeFromService", true); // 记录是自动启动的加速
                                try {
                                    appContext.startActivity(optimizeIntent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        break;

                    case 3:
                        // 标识未充电
                        charging = false;
                        // Computed before the check, but stored only when a session start is
                        // known.
                        long chargeDuration = System.currentTimeMillis() - chargeStartTime;

                        // Without a connect since the last disconnect, statistics are skipped, but
                        // the reset and the result page below still run.
                        if(-1 != chargeStartTime){
                            Log.d("ReceiverStatusBattery--", "onReceive: Intent.ACTION_POWER_DISCONNECTED : " + chargeType);
                            if (null != chargeType && !chargeType.equals(""))
                                PrefUtils.putString(preferences, "last_charge_type", chargeType);
                            PrefUtils.putInt(preferences, "last_charge_start_level", chargeStartLevel);
                            PrefUtils.putInt(preferences, "last_charge_stop_level", batteryInfo.level);

                            PrefUtils.putLong(preferences, "last_charge_time", chargeDuration);

                            // Example: full at T and disconnected at T+5 min gives one more
                            // overcharge and an overcharged time of 300000 - 120000 = 180000 ms.
                            if (fullChargeTime > 0 && ((System.currentTimeMillis() - fullChargeTime) > MIN_CHARGE_TIME)) {
                                PrefUtils.putInt(preferences, "key_charge_overcharged", PrefUtils.getInt(preferences, "key_charge_overcharged", 0) + 1);
                                PrefUtils.putLong(preferences, "key_overcharged_charge_time", System.currentTimeMillis() - fullChargeTime - MIN_CHARGE_TIME);
                            } else {
                                // normal
                                if (chargeStartLevel < 20 && batteryInfo.level >= 90) {
                                    PrefUtils.putInt(preferences, "key_charge_healthy", PrefUtils.getInt(preferences, "key_charge_healthy", 0) + 1);
                                } else {
                                    PrefUtils.putInt(preferences, "key_charge_normal", PrefUtils.getInt(preferences, "key_charge_normal", 0) + 1);
                                }
                                PrefUtils.putLong(preferences, "key_overcharged_charge_time", -1L);
                            }

                            // The duration is from connect to the first 100% update, stored only
                            // when the session began below 100 and ended at 100; otherwise it is
                            // -1.
                            if (chargeStartLevel < 100 &&
                                    batteryInfo.level == 100) {
                                PrefUtils.putLong(preferences, "key_full_charge_duration", (fullChargeTime - chargeStartTime));
                            } else {
                                PrefUtils.putLong(preferences, "key_full_charge_duration", -1L);
                            }
                        }


                        // Resets the session fields so the next connect starts fresh; chargeType
                        // is kept for the next session's label.
                        soundPlayCount = 0;
                        fullChargeTime = -1;
                        chargeStartTime = -1;

                        // 启动充电结果页面
                        boolean isDisplayChargeResult = PrefUtils.getBoolean(preferences, "key_display_charge_result", true);
                        if (isDisplayChargeResult) {
                            Intent myIntent = new Intent(appContext, ChargeResultActivity.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(myIntent);
                        }
                        break;

                    // Starts the cleaner service, as a foreground service from Android O onward.
                    case 4:

                        Intent mIntent = new Intent(context, MasterCleanerService.class);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            context.startService(mIntent);
                        } else {
                            context.startForegroundService(mIntent);
                        }

                        break;
                }

                // Runs after every command, so each broadcast records the current level into the
                // current time slot.
                BatteryTimeStore.recordCurrentSlot(preferences, batteryInfo.level);
            }
        });

    }

}
