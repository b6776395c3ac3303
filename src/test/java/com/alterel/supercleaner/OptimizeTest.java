/*
 * Robolectric tests for the optimize screens: phone boost and charge boost in NewOptimizeActivity,
 * the CPU cooler, and the app manager with its sizes, details dialog and usage-access prompt. They
 * also cover device info and where Back leads after a screen is opened from a notification. setUp
 * installs three fake packages, one of them a system app, and marks the bank app as protected. It
 * also makes AsyncTask and Lottie work run inline, so each screen's scan finishes during setup. A
 * custom ActivityManager shadow records every killBackgroundProcesses call, so tests can check
 * which packages were stopped and which were spared. The tests idle or advance the main looper
 * before checking views, settings and started intents.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieTask;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.model.ProtectedApp;
import com.alterel.supercleaner.model.ProtectedAppsLoader;
import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.CPUCoolerActivity;
import com.alterel.supercleaner.view.activity.DeviceInfoActivity;
import com.alterel.supercleaner.view.activity.ThankYouActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OptimizeTest.KillRecorder.class)
public class OptimizeTest {

    /** Records every package the screens ask the system to stop (Robolectric keeps only the last). */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * The list is static, so setUp clears it before each test. It is synchronized so that adds
         * from different threads do not race.
         */
        static final List<String> killed = Collections.synchronizedList(new ArrayList<>());

        /**
         * This override appends each package name instead of keeping only the last one.
         */
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /**
     * MB is 1048576 bytes. INSTALLED and UPDATED are epoch milliseconds used as every fake
     * package's install and update times.
     */
    private static final long MB = 1024 * 1024;
    private static final long INSTALLED = 1600000000000L;
    private static final long UPDATED = 1700000000000L;
    private Context app;
    /**
     * Holds Lottie's executor from before the test so that tearDown can put it back.
     */
    private Executor lottieExecutor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KillRecorder.killed.clear();
        // Background tasks run in place, so each screen's scan is done when its activity is set up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor in place before the test is kept here and restored in tearDown.
        lottieExecutor = LottieTask.EXECUTOR;
        LottieTask.EXECUTOR = Runnable::run;
        // notes and bank are user apps and phone is a system app. Only bank is saved in the
        // protected list.
        install("com.example.notes", "notes", false);
        install("com.example.bank", "Bank", false);
        install("com.android.phone", "Phone", true);
        new ProtectedAppsLoader(app).save(Collections.singletonList(new ProtectedApp("com.example.bank")));
    }

    @After
    public void tearDown() {
        // Undoes both executor overrides so later tests get normal scheduling.
        ShadowPausedAsyncTask.reset();
        LottieTask.EXECUTOR = lottieExecutor;
    }

    /**
     * Registers a package with version 2.1, the fixed dates and a non-localized label. FLAG_SYSTEM
     * is set only when system is true.
     */
    private void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.firstInstallTime = INSTALLED;
        info.lastUpdateTime = UPDATED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void boostStopsTheUnprotectedUserAppsAndEndsOnTheFeatureList() {
        NewOptimizeActivity activity = Robolectric.buildActivity(NewOptimizeActivity.class).setup().get();
        // Only com.example.notes is stopped, and this already holds right after setup. bank is
        // protected and phone is a system app.
        assertEquals(Collections.singletonList("com.example.notes"), KillRecorder.killed);
        // Three seconds of looper time let the delayed boost steps and the animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int icons = 0;
        for (int id : new int[]{R.id.charge_boost_container_1, R.id.charge_boost_container_2,
                R.id.charge_boost_container_3, R.id.charge_boost_container_4}) {
            icons += ((FrameLayout) activity.findViewById(id)).getChildCount();
        }
        // The four icon containers must hold at least two child views between them once the boost
        // has finished.
        assertTrue(icons >= 2);
        assertEquals(app.getString(R.string.optimize_battery_phone_boosted), text(activity, R.id.tv_boosting_boosted_battery));
        // A positive timestamp under key_time_optimized_battery shows the boost was recorded.
        assertTrue(PrefUtils.getLong(MasterCleanerApplication.preferences, "key_time_optimized_battery", 0) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_after_optimize).getVisibility());
        // Choosing an entry from the feature list starts that screen and finishes this one.
        activity.findViewById(R.id.item_app_manager).performClick();
        assertEquals(AppManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostForAChargeTurnsOffSyncAndBluetoothAndLowersBrightnessAsSet() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Sync, Bluetooth and automatic brightness at 200 are turned on first so that each change
        // the charge boost makes can be seen.
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        PrefUtils.putBoolean(MasterCleanerApplication.preferences, "reduce_brightness", true);
        Intent charging = new Intent(app, NewOptimizeActivity.class).putExtra("isCharging", true)
                .putExtra("isEnableFastChargeFromService", true);
        // Only create runs here, and the asserts below show the sync, Bluetooth and brightness
        // steps have already been applied at that point.
        ActivityController<NewOptimizeActivity> controller = Robolectric.buildActivity(NewOptimizeActivity.class, charging).create();
        NewOptimizeActivity activity = controller.get();
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Brightness drops from 200 to 60, and the brightness mode becomes manual.
        assertEquals(60, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // Back waits for the boost to finish, then leads to the thank-you screen.
        activity.onBackPressed();
        // Back is ignored while the boost is still running.
        assertFalse(activity.isFinishing());
        // The rest of the lifecycle runs, and then three seconds of looper time let the boost
        // complete.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(app.getString(R.string.optimize_battery_fast_charge_boosted), text(activity, R.id.tv_boosting_boosted_battery));
        activity.onBackPressed();
        assertEquals(ThankYouActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Each step can be switched off in the battery settings.
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        // With all three switches set to false, a second charge boost leaves sync, Bluetooth and
        // brightness as they were.
        for (String key : new String[]{"disable_auto_sync", "turn_off_bluetooth", "reduce_brightness"}) {
            PrefUtils.putBoolean(MasterCleanerApplication.preferences, key, false);
        }
        Robolectric.buildActivity(NewOptimizeActivity.class, charging).setup();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void coolerStopsTheUnprotectedAppsAndShowsThePhoneCooled() {
        CPUCoolerActivity activity = Robolectric.buildActivity(CPUCoolerActivity.class).setup().get();
        idle();
        // The cooler also stops the system app, phone. It spares the protected bank app and the
        // app's own package.
        assertTrue(KillRecorder.killed.contains("com.example.notes"));
        assertTrue(KillRecorder.killed.contains("com.android.phone"));
        assertFalse(KillRecorder.killed.contains("com.example.bank"));
        assertFalse(KillRecorder.killed.contains(app.getPackageName()));
        assertEquals(app.getString(R.string.optimize_phone_cooled), text(activity, R.id.tv_boosting_boosted_phone));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_optimize_scanning_app).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation_success).getVisibility());
    }

    @Test
    public void appManagerListsUserAndSystemAppsApartWithSizesAndDetails() throws Exception {
        // Usage access is allowed and a primary volume is added, so that the screen can read
        // per-package StorageStats.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary",
                Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory(), "Internal",
                true, false, true, false, false, 0L, Process.myUserHandle(), null, null, "mounted"));
        // notes has a 10 MB app, 4 MB of data including 1 MB of cache, and so a 14 MB total.
        addStats("com.example.notes", 10 * MB, 4 * MB, MB);
        addStats("com.example.bank", 20 * MB, 2 * MB, 0);
        addStats("com.android.phone", 30 * MB, 0, 0);

        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_tab_app_manager_mode).getVisibility());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // Page 0 lists user apps and page 1 lists system apps. Each fragment's root view is the
        // RecyclerView.
        RecyclerView users = (RecyclerView) pages.get(0).getView();
        RecyclerView systems = (RecyclerView) pages.get(1).getView();
        assertEquals(2, users.getAdapter().getItemCount());
        assertEquals(1, systems.getAdapter().getItemCount());
        // Sorted by name whatever the case; the size is app plus data bytes (data holds the cache).
        assertEquals("Bank", rowText(users, 0, R.id.app_list_name));
        assertEquals("notes", rowText(users, 1, R.id.app_list_name));
        assertEquals(Formatter.formatFileSize(app, 14 * MB), rowText(users, 1, R.id.app_list_size));
        assertEquals("Phone", rowText(systems, 0, R.id.app_list_name));

        // Tapping notes opens its details dialog: total, app and cache sizes, dates in MM/dd/yyyy,
        // version 2.1, and a visible uninstall button.
        users.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Formatter.formatFileSize(app, 14 * MB), dialogText(dialog, R.id.dialog_app_info_field_total_size));
        assertEquals(Formatter.formatFileSize(app, 10 * MB), dialogText(dialog, R.id.dialog_app_info_field_app_size));
        assertEquals(Formatter.formatFileSize(app, MB), dialogText(dialog, R.id.dialog_app_info_field_cache_size));
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        assertEquals(date.format(new Date(INSTALLED)), dialogText(dialog, R.id.dialog_app_info_install_date));
        assertEquals(date.format(new Date(UPDATED)), dialogText(dialog, R.id.dialog_app_info_update_date));
        assertEquals("2.1", dialogText(dialog, R.id.dialog_app_info_version));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_app_info_uninstall).getVisibility());
        // The icon opens the package's settings page. Uninstall sends ACTION_UNINSTALL_PACKAGE
        // with the package: URI.
        dialog.findViewById(R.id.dialog_app_info_icon).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:com.example.notes", settings.getDataString());
        dialog.findViewById(R.id.dialog_app_info_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE + " package:com.example.notes", uninstall.getAction() + " " + uninstall.getDataString());
        // From Android 9 the system ignores that intent from an app that does not request this.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains("android.permission.REQUEST_DELETE_PACKAGES"));
        dialog.dismiss();

        systems.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The dialog for a system app hides the uninstall button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_app_info_uninstall).getVisibility());
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app op for this app's own uid and package to the given mode.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    private void addStats(String packageName, long code, long data, long cache) {
        StorageStats stats = new StorageStats();
        stats.codeBytes = code;
        stats.dataBytes = data;
        stats.cacheBytes = cache;
        // Stats are registered on the default volume for the current user, and the test expects
        // them shown as code plus data bytes.
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void appManagerWithoutUsageAccessAsksForItAndListsAppsWithoutSizes() {
        // With the op ignored, a dialog asks for access, and its right button opens the
        // usage-access settings. The rows still appear, with size 0.
        usageAccess(AppOpsManager.MODE_IGNORED);
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        RecyclerView users = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(Formatter.formatFileSize(app, 0), rowText(users, 0, R.id.app_list_size));
    }

    @Test
    public void appManagerListsAnAppInstalledWhileItIsOpen() {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        idle();
        // A package installed after setup and announced with ACTION_PACKAGE_ADDED joins the user
        // list. Sorted by name, it lands at position 1, between Bank and notes.
        install("com.example.maps", "Maps", false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        idle();
        RecyclerView users = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(3, users.getAdapter().getItemCount());
        assertEquals("Maps", rowText(users, 1, R.id.app_list_name));
    }

    @Test
    public void deviceInfoShowsModelAndroidScreenMemoryStorageAndBattery() {
        // The device code o1s and the model are set before the screen reads them.
        ShadowBuild.setDevice("o1s");
        ShadowBuild.setModel("SM-G991B");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096 * MB;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Memory is 4096 MB, and external storage has 16384 blocks, which the test expects shown
        // as 16384 × 4096 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16384, 100, 100);

        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals("SM-G991B", text(activity, R.id.device_info_model));
        // Both Android version fields read Android followed by the SDK level.
        assertEquals("Android " + Build.VERSION.SDK_INT, text(activity, R.id.tv_device_android_version));
        assertEquals("Android " + Build.VERSION.SDK_INT, text(activity, R.id.device_info_android_version));
        assertEquals(Formatter.formatFileSize(app, 4096 * MB), text(activity, R.id.device_info_memory));
        assertEquals(Formatter.formatFileSize(app, 4096 * MB), text(activity, R.id.tv_memory_size));
        assertEquals(Formatter.formatFileSize(app, 16384L * 4096), text(activity, R.id.device_info_storage));
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + " x " + metrics.heightPixels, text(activity, R.id.device_info_screen_resolution));
        // The screen size ends in Inch, and its number comes from the display metrics.
        assertTrue(text(activity, R.id.device_info_screen_size).endsWith(" Inch"));
        // The device-name look-up answers on the main thread once its worker is done.
        for (int i = 0; i < 50 && text(activity, R.id.tv_device_model).isEmpty(); i++) {
            // The wait is up to 50 rounds of idle plus a 100 ms sleep, about five seconds, and it
            // stops as soon as the model text is set.
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The market name, from the device-name library's database (an asset of its AAR).
        assertEquals("Galaxy S21 5G", text(activity, R.id.tv_device_model));

        BatteryInfo battery = new BatteryInfo();
        // A battery snapshot is sent on the app's own action: level 57, health 3 (shown as
        // overheat), 4123 mV and temperature 315.
        battery.level = 57;
        battery.health = 3;
        battery.voltage = 4123;
        battery.temperature = 315;
        battery.technology = "Li-ion";
        app.sendBroadcast(new Intent("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")
                .putExtra("battery_info_key", battery));
        idle();
        assertEquals("57%", text(activity, R.id.device_battery_info_field_detail_current_level));
        assertEquals(app.getString(R.string.device_battery_info_status_overheat), text(activity, R.id.device_battery_info_field_detail_status));
        // 4123 mV is shown in volts with two decimals, 4.12 V.
        assertEquals("4.12 V", text(activity, R.id.device_battery_info_field_detail_voltage));
        assertEquals("Li-ion", text(activity, R.id.device_battery_info_field_detail_technology));
    }

    @Test
    public void screensOpenedFromTheNotificationEndOnTheThankYouScreen() {
        // Opened from a notification, the cooler's Back leads to the thank-you screen. The app
        // manager opened normally just finishes and starts nothing.
        Intent fromNotification = new Intent(app, CPUCoolerActivity.class).putExtra("request_feature_from_notification", true);
        ActivityController<CPUCoolerActivity> cooler = Robolectric.buildActivity(CPUCoolerActivity.class, fromNotification).setup();
        idle();
        cooler.get().onBackPressed();
        assertEquals(ThankYouActivity.class.getName(), shadowOf(cooler.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cooler.get().isFinishing());

        Intent plain = new Intent(app, AppManagerActivity.class);
        ActivityController<AppManagerActivity> manager = Robolectric.buildActivity(AppManagerActivity.class, plain).setup();
        idle();
        manager.get().onBackPressed();
        assertNull(shadowOf(manager.get()).getNextStartedActivity());
        assertTrue(manager.get().isFinishing());
    }
}
