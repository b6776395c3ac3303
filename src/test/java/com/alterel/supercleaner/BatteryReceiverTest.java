/*
 * Each test starts from a created MasterCleanerService, which registers the receiver. The tests
 * then send the same broadcasts the system would: sticky battery changes, power connect and
 * disconnect, screen off and boot. The receiver does its work on a worker thread, so its answers
 * are caught by polling. Answers are checked three ways: replies collected by a local receiver,
 * activities and services the app started, and values stored in the preference store.
 * Robolectric's clock is moved forward to produce the charge durations that are asserted.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.alterel.supercleaner.batterymode.BatteryTimeCalc;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.model.ProtectedApp;
import com.alterel.supercleaner.model.ProtectedAppsLoader;
import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.service.MasterCleanerService;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.ChargeResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * ReceiverStatusBattery as the app joins it: registered by MasterCleanerService, fed with the
 * system's battery broadcasts, answering through ACTION_BATTERY_CHANGED_SEND. The receiver's
 * package is instrumented so that its System.currentTimeMillis() follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alterel.supercleaner.receiver", shadows = OptimizeTest.KillRecorder.class)
public class BatteryReceiverTest {
    /**
     * Prefix of the app's own broadcast actions, for both the reply action and the update request.
     */
    private static final String PREFIX = "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in startService from DeviceUtils.getPreferences, the store whose values the assertions
     * read.
     */
    private PreferenceStore prefs;
    /** level, status, hoursLeft, minutesLeft of each BatteryInfo the receiver sent. */
    private final List<int[]> replies = new ArrayList<>();

    @Before
    public void startService() {
        prefs = DeviceUtils.getPreferences(app);
        // Written before buildService, so these values are already stored when the service is
        // created.
        PrefUtils.putBoolean(prefs, "key_app_lock_service", false);
        PrefUtils.putBoolean(prefs, "key_setting_no_prompt_evening", false);
        // Collects every BatteryInfo the receiver broadcasts; the filter takes only the SEND
        // action.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BatteryInfo info = intent.getParcelableExtra("battery_info_key");
                replies.add(new int[]{info.level, info.status, info.hoursLeft, info.minutesLeft});
            }
        }, new IntentFilter(PREFIX + "ACTION_BATTERY_CHANGED_SEND"));
        // create() runs only onCreate. clearStartedServices then drops services started during
        // creation, so bootCompletedStartsTheService sees only the one the boot broadcast starts.
        Robolectric.buildService(MasterCleanerService.class).create();
        shadowOf(app).clearStartedServices();
    }

    /** Waits (bounded) until the receiver's worker thread has made {@code done} come true. */
    private static <T> T await(Supplier<T> done) {
        // Up to 300 rounds of about 10 ms each, so a missing answer fails after roughly three
        // seconds instead of hanging.
        T result = null;
        for (int i = 0; i < 300 && (result = done.get()) == null; i++) {
            // Broadcasts sent from the worker thread are delivered on the main looper, so it must
            // be idled each round before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("the receiver did not answer", result);
        return result;
    }

    /** A battery change as the system sends it; returns the receiver's reply. */
    private int[] battery(int level, int status, int plugged) {
        // Only a reply that arrives after this broadcast counts; get(before) takes the first new
        // one, not a stale one.
        int before = replies.size();
        // Sent sticky, as the system sends battery changes. A scale of 100 makes the level a
        // percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        return await(() -> replies.size() > before ? replies.get(before) : null);
    }

    /** Sends a power broadcast; returns the activity the receiver opened. */
    private Intent power(String action) {
        app.sendBroadcast(new Intent(action));
        // getNextStartedActivity returns null until the receiver has started an activity, so await
        // keeps polling until then.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateRequestIsAnsweredWithTheLevelAndTheEstimate() {
        int[] reply = battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // The expected estimate is split into hours and minutes; 125 minutes would give 2 and 5.
        int minutes = BatteryTimeCalc.percentToMinutes(50);
        assertEquals(50, reply[0]);
        assertEquals(minutes / 60, reply[2]);
        assertEquals(minutes % 60, reply[3]);

        // The first charging update already gives the time to full (USB rate).
        reply = battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        // The USB rate applies because the update reports BATTERY_PLUGGED_USB.
        minutes = BatteryTimeCalc.minutesToCharge(40, BatteryTimeCalc.ChargeType.USB);
        assertEquals(minutes / 60, reply[2]);
        assertEquals(minutes % 60, reply[3]);

        // A screen's request gets the last figures again.
        int before = replies.size();
        // This request carries no battery data, so the reply must repeat the level, status and
        // estimate of the previous update.
        app.sendBroadcast(new Intent(PREFIX + "ACTION_BATTERY_NEED_UPDATE"));
        reply = await(() -> replies.size() > before ? replies.get(before) : null);
        assertEquals(40, reply[0]);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, reply[1]);
        assertEquals(minutes / 60, reply[2]);
        assertEquals(minutes % 60, reply[3]);
    }

    @Test
    public void plugInOpensTheOptimizerAndUnplugOpensTheChargeResult() {
        // Level 30 before plugging in becomes last_charge_start_level.
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        Intent opened = power(Intent.ACTION_POWER_CONNECTED);
        assertEquals(NewOptimizeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isCharging", false));
        assertTrue(opened.getBooleanExtra("isEnableFastChargeFromService", false));
        // Kept so the optimizer can later be built with the exact intent the receiver sent.
        Intent optimizer = opened;

        battery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        // The instrumented receiver reads this clock, so the 45 minutes become last_charge_time:
        // 45 × 60000 = 2,700,000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(45));
        opened = power(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(ChargeResultActivity.class.getName(), opened.getComponent().getClassName());
        // The type comes from the USB plug in the update before unplugging.
        assertEquals("USB port", PrefUtils.getString(prefs, "last_charge_type", ""));
        assertEquals(30, PrefUtils.getInt(prefs, "last_charge_start_level", -1));
        assertEquals(60, PrefUtils.getInt(prefs, "last_charge_stop_level", -1));
        assertEquals(45 * 60000L, PrefUtils.getLong(prefs, "last_charge_time", 0L));
        // The charge stopped at 60% and never reached full. It counts as normal, and both
        // full-charge fields are stored as -1. The -2 defaults tell an unset value apart from a
        // stored -1.
        assertEquals(1, PrefUtils.getInt(prefs, "key_charge_normal", 0));
        assertEquals(-1L, PrefUtils.getLong(prefs, "key_full_charge_duration", -2L));
        assertEquals(-1L, PrefUtils.getLong(prefs, "key_overcharged_charge_time", -2L));

        // On a fresh install "Reduce brightness" shows off, and the charge boost leaves it alone.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        // The brightness is still 200 after onCreate, so the optimizer does not write it while
        // reduce_brightness is unset.
        Robolectric.buildActivity(NewOptimizeActivity.class, optimizer).create();
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void fullChargeHeldPastTheThresholdCountsAsOvercharged() {
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        power(Intent.ACTION_POWER_CONNECTED);
        // Plug-in to full takes 90 minutes, which becomes key_full_charge_duration.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(90));
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        // Later updates at 100% keep the time the battery became full.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        power(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(1, PrefUtils.getInt(prefs, "key_charge_overcharged", 0));
        // The charge started at 10%, yet being held full too long makes it overcharged rather than
        // healthy.
        assertEquals(0, PrefUtils.getInt(prefs, "key_charge_healthy", 0));
        assertEquals(3 * 60000L, PrefUtils.getLong(prefs, "key_overcharged_charge_time", 0L));
        assertEquals(90 * 60000L, PrefUtils.getLong(prefs, "key_full_charge_duration", 0L));
        assertEquals("AC charger", PrefUtils.getString(prefs, "last_charge_type", ""));

        // Full within the threshold after starting below 20%: a healthy charge.
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        power(Intent.ACTION_POWER_CONNECTED);
        // Full with no time passing, then held for 1 minute. That is within the limit, so the
        // overcharged count stays 1 and the overcharge time is -1.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Intent opened = power(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(ChargeResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, PrefUtils.getInt(prefs, "key_charge_healthy", 0));
        assertEquals(1, PrefUtils.getInt(prefs, "key_charge_overcharged", 0));
        assertEquals(-1L, PrefUtils.getLong(prefs, "key_overcharged_charge_time", 0L));
    }

    @Test
    public void screenOffStopsTheUserAppsThatAreNotIgnoredWhileTheSettingIsOn() {
        // Both are user apps (no system flag); only bank is saved as protected below.
        for (String name : new String[]{"com.example.notes", "com.example.bank"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        new ProtectedAppsLoader(app).save(Collections.singletonList(new ProtectedApp("com.example.bank")));
        // The shadow's list is static and shared with OptimizeTest, so it is cleared before
        // counting.
        OptimizeTest.KillRecorder.killed.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // No await here: the stopped-app list is complete once the main looper is idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Only notes is stopped even though is_auto_close_app_when_screen_off_enable was never
        // written, so an unset setting counts as on.
        assertEquals(Collections.singletonList("com.example.notes"), OptimizeTest.KillRecorder.killed);

        PrefUtils.putBoolean(prefs, "is_auto_close_app_when_screen_off_enable", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // With the setting off, the second screen-off stops nothing and the list keeps its single
        // entry.
        assertEquals(1, OptimizeTest.KillRecorder.killed.size());
    }

    @Test
    public void bootCompletedStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Because startService cleared earlier service starts, this one must come from the boot
        // broadcast.
        Intent started = await(() -> shadowOf(app).getNextStartedService());
        assertEquals(MasterCleanerService.class.getName(), started.getComponent().getClassName());
    }
}
