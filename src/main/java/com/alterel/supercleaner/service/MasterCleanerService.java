/*
 * Runs as a sticky foreground service that registers a battery receiver and a receiver for control
 * and screen-off broadcasts. On Lollipop and later, when app lock is enabled, it polls the
 * foreground app every 50 ms on a Timer thread. ForegroundAppTask finds the top package and passes
 * it to AppLockCallback. That callback starts LockScreenActivity for locked packages, skipping
 * packages still inside their relock grace period. The static instance is set in onCreate and
 * cleared in onDestroy, and isRunning reads it. Before Android O, onDestroy starts the service
 * again.
 */
package com.alterel.supercleaner.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.alterel.supercleaner.applock.LockScreenActivity;
import com.alterel.supercleaner.applock.callback.PackageCallback;
import com.alterel.supercleaner.applock.model.AppLockStore;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.model.ProtectedApp;
import com.alterel.supercleaner.model.ProtectedAppsLoader;
import com.alterel.supercleaner.receiver.ReceiverStatusBattery;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.NotificationHelper;
import com.alterel.supercleaner.util.PrefUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MasterCleanerService extends Service {
    /**
     * Only a marker: non-null from onCreate until onDestroy, which is all isRunning checks.
     */
    public static Object instance;

    ReceiverStatusBattery batteryReceiver;

    private AppLockStore appLockManager;
    private PreferenceStore preferences;
    private TimerTask pollTask;
    /** The poll's timer and the receiver of its callback, both released when polling stops. */
    private Timer pollTimer;
    private BroadcastReceiver passedTestReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        DeviceUtils.logDebug("onCreate");
        super.onCreate();

        preferences = DeviceUtils.getPreferences(getApplicationContext());

        instance = new Object();
        batteryReceiver = new ReceiverStatusBattery();
        batteryReceiver.register(this);
        appLockManager = AppLockStore.getInstance(this);

        // Polling starts only when the "key_app_lock_service" preference is on, which defaults to
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PrefUtils.getBoolean(preferences, "key_app_lock_service", true)) {
            startPolling();
        }

        registerActionReceiver();
    }

    public static boolean isRunning() {
        return instance != null;
    }

    @Override
    public void onDestroy() {
        DeviceUtils.logDebug("onDestroy");

        instance = null;
        if (batteryReceiver != null) {
            batteryReceiver.unregister(getApplicationContext());
            batteryReceiver = null;
        }

        stopPolling();
        unregisterActionReceiver();

        // Before Android O the service asks to be started again as it is destroyed; from O on,
        // starting a service from the background is restricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, MasterCleanerService.class));
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        DeviceUtils.logDebug("onStartCommand");

        // Runs on every start command, reusing notification id 8888. START_STICKY asks the system
        // to recreate the service after it is killed, with a null intent.
        startForeground(8888, NotificationHelper.getInstance(this).buildNotification());
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * run executes on the Timer thread, not the main thread, and reloads the lock list each tick
     * so list changes apply within one poll.
     */
    private class ForegroundAppTask extends TimerTask {
        private PackageCallback listener;

        public ForegroundAppTask(PackageCallback callback) {
            listener = callback;
        }

        @Override
        public void run() {
            appLockManager.load();
            String topPackage = null;

            String foregroundApp;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                UsageStatsManager manager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
                // Looks back 10 seconds, begin = end - 10000. The TreeMap orders stats by
                // last-used time, so lastKey yields the most recently used package; entries with
                // equal times overwrite each other. Without usage access the list comes back empty
                // and the tick returns early.
                final long INTERVAL = 10000;
                final long end = System.currentTimeMillis();
                final long begin = end - INTERVAL;

                List<UsageStats> usageStatsList =
                        manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, end);
                if (usageStatsList != null) {
                    SortedMap<Long, UsageStats> statsByLastUsed = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : usageStatsList) {
                        statsByLastUsed.put(usageStats.getLastTimeUsed(), usageStats);
                    }

                    if (!statsByLastUsed.isEmpty()) {
                        topPackage = statsByLastUsed.get(statsByLastUsed.lastKey()).getPackageName();
                    }
                }

                if (listener == null || topPackage == null) {
                    return;
                }

                foregroundApp = topPackage;
            } else {
                ActivityManager am = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
                PackageManager pm = getBaseContext().getPackageManager();
                String foregroundTaskPackageName = null;

                // The else branch covers APIs below 22. On API 21 the first running process is
                // used, but only if it has foreground importance. On API 20 and below the top
                // task's activity is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
                    if (procInfo != null && procInfo.size() > 0) {
                        ActivityManager.RunningAppProcessInfo processInfo = procInfo.get(0);
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            foregroundTaskPackageName = processInfo.processName;
                        }
                    }
                } else {
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    if (taskInfo.size() > 0) {
                        foregroundTaskPackageName = taskInfo.get(0).topActivity.getPackageName();
                    }
                }

                PackageInfo foregroundAppPackageInfo = null;
                if (foregroundTaskPackageName != null) {
                    try {
                        // The name is resolved through PackageManager; a process name that is not
                        // a package name throws, leaves the info null and ends the tick.
                        foregroundAppPackageInfo = pm.getPackageInfo(foregroundTaskPackageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        System.out.println("Exception in run method "+e);
                        e.printStackTrace();
                    }
                }

                if (listener == null || foregroundAppPackageInfo == null) {
                    return;
                }

                foregroundApp = foregroundAppPackageInfo.packageName;
                if (foregroundApp == null) {
                    return;
                }
            }

            // Called on the Timer thread, about every 50 ms.
            listener.onPackageSelected(foregroundApp);
        }
    }

    /**
     * lastPackage keeps the lock screen from reopening while the same app stays on top.
     * relockedPackages holds packages unlocked within the relock timeout, which onPackageSelected
     * skips.
     */
    public class AppLockCallback implements PackageCallback {
        /* last package that was checked or unlocked */
        public String lastPackage = "";

        private Context context;
        private PreferenceStore preferences;
        private Hashtable<String, String> relockedPackages;
        /**
         * Removing the package ends its grace period, so the next poll that sees it can lock it
         * again.
         */
        private class RelockTask implements Runnable {
            private String packageName;
            public RelockTask(String packageName) {
                this.packageName = packageName;
            }

            @Override
            public void run() {
                relockedPackages.remove(packageName);
            }
        }

        public AppLockCallback(Context context) {
            this.context = context;
            this.preferences = DeviceUtils.getPreferences(context);
            this.relockedPackages = new Hashtable<>();

            // Fires when an unlock succeeds, making the unlocked package lastPackage so polling
            // leaves it alone. Under the relock policy the package is also held for the timeout in
            // minutes: the default 1 gives 1 * 60 * 1000 = 60000 ms before RelockTask removes it.
            BroadcastReceiver applicationPassedTestReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    lastPackage = intent.getStringExtra("package_app_to_lock");
                    if (PrefUtils.getBoolean(preferences, "key_app_lock_relock_policy", false)) {
                        RelockTask relockTask = new RelockTask(lastPackage);
                        relockedPackages.put(lastPackage, lastPackage);
                        new Handler().postDelayed(relockTask, PrefUtils.getInt(preferences, "key_app_lock_timeout", 1) * 60 * 1000);
                    }
                }
            };

            // Kept in the field so startPolling and stopPolling can unregister it; each new
            // callback registers its own receiver.
            passedTestReceiver = applicationPassedTestReceiver;
            registerAppReceiver(context, applicationPassedTestReceiver,
                    new IntentFilter("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.applock.applicationpassedtest"));
        }

        private void startLockScreen(String packageName, boolean isFakeMessageEnable) {
            // Only lock type 1, the default, opens the lock screen; any other value starts
            // nothing.
            int lockType = PrefUtils.getInt(preferences, "key_app_lock_type", 1);

            if (lockType == 1) {
                Intent intent = new Intent(MasterCleanerService.this, LockScreenActivity.class);
                intent.putExtra("package_app_to_lock", packageName);
                intent.putExtra("is_fake_message_enable", isFakeMessageEnable);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        }

        private void showLockScreen(String detectedPackage) {
            startLockScreen(detectedPackage, appLockManager.hasFakeMessage(detectedPackage));
        }

        @Override
        public void onPackageSelected(String packageName) {
            synchronized (this) {
                // Each check ends the call with no effect. The same package as last time is
                // skipped. This app's own package is skipped, so the lock screen coming to front
                // keeps lastPackage on the locked app. Under the relock policy a package still in
                // its grace period is skipped without updating lastPackage.
                if (!packageName.equals(lastPackage)) {
                    if (!packageName.equals(context.getPackageName())) {
                        if (!PrefUtils.getBoolean(preferences, "key_app_lock_relock_policy", false) || !relockedPackages.containsKey(packageName)) {
                            boolean hasPassword = PrefUtils.getString(preferences, "key_app_lock_password", null) != null;
                            // Locks only when a password is stored, the package is marked locked
                            // and, from Android M on, overlay permission is granted; lastPackage
                            // is updated either way.
                            if (hasPassword && appLockManager.isLocked(packageName) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
                                showLockScreen(packageName);
                            }

                            lastPackage = packageName;
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarting first cancels the old task, its timer and its receiver, so only one poll and one
     * unlock receiver run at a time. The new callback starts with an empty grace table and an
     * empty lastPackage. The task starts at once and repeats every 50 ms.
     */
    public void startPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTimer.cancel();
            unregisterReceiver(passedTestReceiver);
        }

        pollTask = new ForegroundAppTask(new AppLockCallback(this));
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(pollTask, 0, 50);
    }

    public void stopPolling() {
        // pollTask, pollTimer and passedTestReceiver are set together in startPolling, so checking
        // pollTask covers all three. Clearing pollTask makes a second stop do nothing.
        if (pollTask != null) {
            pollTask.cancel();
            pollTimer.cancel();
            unregisterReceiver(passedTestReceiver);
            pollTask = null;
        }
    }

    public void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.start_app_lock_service");
        filter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.stop_app_lock_service");
        filter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.change_re_lock_policy");
        // Only a receiver registered at run time gets the screen-off broadcast.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Priority affects only ordered broadcasts.
        filter.setPriority(999);

        registerAppReceiver(this, actionReceiver, filter);
    }

    /**
     * From API 33 the receiver is registered as not exported, so other apps cannot send it these
     * actions; system broadcasts such as screen off still arrive.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * ignored here.
     */
    public void unregisterActionReceiver() {
        try {
            unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException ignored) {

        }
    }

    @SuppressLint("StaticFieldLeak")
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null || intent.getAction() == null) return;

            switch (intent.getAction()) {
                case "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.start_app_lock_service":
                    startPolling();
                    break;
                case "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.stop_app_lock_service":
                    stopPolling();
                    break;
                // On a policy change polling is rebuilt only if app lock is enabled. This discards
                // any packages still in their grace period.
                case "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.change_re_lock_policy":
                    if (PrefUtils.getBoolean(preferences, "key_app_lock_service", true)) {
                        startPolling();
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Closing apps on screen off defaults to on.
                    if (PrefUtils.getBoolean(preferences, "is_auto_close_app_when_screen_off_enable", true)) {
                        closeBackgroundApps();
                    }
                    break;
            }
        }
    };

    /**
     * "Close apps when the screen is off": stops the background processes of the installed user
     * apps, other than this app and those on the ignored list, as the boost does.
     */
    private void closeBackgroundApps() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Set<String> ignored = new HashSet<>();
        // Names are compared lower-cased with Locale.ROOT, so ignored-list entries match
        // regardless of case.
        for (ProtectedApp app : new ProtectedAppsLoader(this).load()) {
            ignored.add(app.getPackageName().toLowerCase(Locale.ROOT));
        }
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            // Apps with FLAG_SYSTEM are never stopped, nor is this app itself.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.packageName.equals(getPackageName())
                    && !ignored.contains(app.packageName.toLowerCase(Locale.ROOT))) {
                activityManager.killBackgroundProcesses(app.packageName);
            }
        }
    }
}
