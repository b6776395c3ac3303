/*
 * Checks the background service's app-lock and notification behaviour: a locked package becoming
 * the most recently used opens LockScreenActivity once, a PASSED broadcast holds off relocking
 * until the timeout, the settings switch stops and resumes polling, and the foreground
 * notification's five shortcuts each start an activity marked as coming from the notification.
 * setUp resets both singletons, stores pattern 1235, locks the bank package, grants overlay
 * permission and registers usage stats for both packages with notes in front; tearDown destroys
 * any service a test started.
 */
package com.alterel.supercleaner.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alterel.supercleaner.applock.model.AppLockStore;
import com.alterel.supercleaner.applock.model.LockedApp;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.service.MasterCleanerService;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.NotificationHelper;
import com.alterel.supercleaner.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimerTask;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Drives the real MasterCleanerService. Its Timer polls usage stats on its own thread, so a lock
 * screen it opens is awaited for a bounded time; where a check must not race that thread, the
 * service's own poll task is run on the test thread. The stats are added before the service starts
 * (the shadow's list may not change while a poll reads it); an app comes to the front by getting the
 * newest last-used time.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private static final String BANK = "com.example.bank";
    private static final String NOTES = "com.example.notes";
    private static final String PASSED = "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.applock.applicationpassedtest";

    private Application app;
    private PreferenceStore prefs;
    /**
     * Set by startService; tearDown destroys the service only when a test started one.
     */
    private ServiceController<MasterCleanerService> controller;
    private UsageStats bank;
    private UsageStats notes;
    /**
     * Counter behind toFront: each call hands out the next value, so the app raised last has the
     * newest time.
     */
    private long lastUsed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = DeviceUtils.getPreferences(app);
        // both singletons keep the context of the test that built them first
        for (Class<?> type : new Class<?>[]{AppLockStore.class, NotificationHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PrefUtils.putString(prefs, "key_app_lock_password", "1235");
        AppLockStore.getInstance(app).addLockedApp(new LockedApp("Bank", BANK, true, false));
        ShadowSettings.setCanDrawOverlays(true);
        bank = usage(BANK);
        notes = usage(NOTES);
        toFront(notes);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private UsageStats usage(String packageName) {
        // The range runs from 0 to half of Long.MAX_VALUE, far past the present, and the stats are
        // registered under INTERVAL_DAILY.
        UsageStats stats = UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).build();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
        return stats;
    }

    private void toFront(UsageStats stats) {
        // After setUp notes holds 1; toFront(bank) then gives bank 2, making it the newest.
        stats.mLastTimeUsed = ++lastUsed;
    }

    private MasterCleanerService startService() {
        // Creates the service and delivers one start command with flags 0 and start id 1, as a
        // startService call would.
        controller = Robolectric.buildService(MasterCleanerService.class).create().startCommand(0, 1);
        return controller.get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Runs the service's current poll on the test thread, as its Timer does.
    private void poll() throws Exception {
        // Read anew on every call, so the task held at that moment is the one run.
        Field task = MasterCleanerService.class.getDeclaredField("pollTask");
        task.setAccessible(true);
        ((TimerTask) task.get(controller.get())).run();
    }

    private String nextLockedPackage() {
        // Consumes one started-activity record; null means nothing was started since the last
        // check. Any record must be the lock screen, opened as a new task since it starts from a
        // service, with the fake message off.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(next.getBooleanExtra("is_fake_message_enable", true));
        return next.getStringExtra("package_app_to_lock");
    }

    // Waits (at most 10 s) for the service's Timer thread to open a lock screen.
    private String awaitLockedPackage() throws InterruptedException {
        // Checks every 20 ms with peek, which leaves the record in place, then consumes it through
        // nextLockedPackage; the limit is wall-clock time, not the emulated clock.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            if (shadowOf(app).peekNextStartedActivity() != null) return nextLockedPackage();
        }
        return null;
    }

    @Test
    public void lockedAppInTheForegroundOpensTheLockScreenOnce() throws Exception {
        // The first poll, with notes in front, must open nothing.
        startService();
        poll();
        assertNull(nextLockedPackage());

        toFront(bank);
        // Once bank is newest the Timer thread opens the lock screen; a further poll with bank
        // still in front must not open it again.
        assertEquals(BANK, awaitLockedPackage());
        poll();
        assertNull(nextLockedPackage());
    }

    @Test
    public void afterPassingTheAppRelocksOnlyAfterTheTimeout() throws Exception {
        // Relock policy on with a 3-minute timeout.
        PrefUtils.putBoolean(prefs, "key_app_lock_relock_policy", true);
        PrefUtils.putInt(prefs, "key_app_lock_timeout", 3);
        startService();
        toFront(bank);
        poll();
        assertEquals(BANK, nextLockedPackage());
        // The same broadcast the lock screen sends on the right pattern; idling lets the service's
        // receiver handle it on the main looper.
        app.sendBroadcast(new Intent(PASSED).setPackage(app.getPackageName()).putExtra("package_app_to_lock", BANK));
        shadowOf(Looper.getMainLooper()).idle();

        // away to another app and back, within the three minutes
        toFront(notes);
        poll();
        toFront(bank);
        poll();
        assertNull(nextLockedPackage());
        // 179 s after passing is still inside the 180 s, so nothing opens; one more second reaches
        // three minutes and the next poll locks bank again.
        idleFor(179_000);
        poll();
        assertNull(nextLockedPackage());

        idleFor(1000);
        poll();
        assertEquals(BANK, nextLockedPackage());
    }

    @Test
    public void serviceSwitchStopsAndResumesPolling() throws Exception {
        startService();
        // The real settings switch is used, so the stop and start broadcasts it sends reach the
        // running service.
        MySettingItem serviceSwitch = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get()
                .findViewById(R.id.enable_app_lock_service);

        serviceSwitch.getSwitchBtn().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toFront(bank);
        // Half a second of real time for the Timer thread: with polling stopped, bank in front
        // must open nothing.
        Thread.sleep(500);
        assertNull(shadowOf(app).peekNextStartedActivity());

        serviceSwitch.getSwitchBtn().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turned back on, polling resumes and finds bank still in front.
        assertEquals(BANK, awaitLockedPackage());
    }

    @Test
    public void startingTheServicePostsTheNotificationWithItsShortcuts() {
        // The notification the service passed to startForeground.
        Notification notification = shadowOf(startService()).getLastForegroundNotification();
        assertNotNull(notification);
        // Inflating the notification's custom view gives real views whose clicks can be performed;
        // each of the five must start an activity with request_feature_from_notification set to
        // true.
        View tools = notification.contentView.apply(app, new FrameLayout(app));
        for (int id : new int[]{R.id.tool1, R.id.tool2, R.id.tool3, R.id.tool4, R.id.tool5}) {
            tools.findViewById(id).performClick();
            Intent shortcut = shadowOf(app).getNextStartedActivity();
            assertTrue(shortcut.getBooleanExtra("request_feature_from_notification", false));
        }
    }
}
