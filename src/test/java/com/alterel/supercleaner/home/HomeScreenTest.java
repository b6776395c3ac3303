/*
 * Robolectric checks of the home screen: each test starts from a MainActivity built by openHome
 * with fixed memory figures and a paused choreographer, clicks a control, and reads the next
 * started intent to see which screen or settings page it opened. The opened helper turns that
 * intent into a class name or an action, and the two access helpers switch app ops between tests
 * so that the same click can be tried first with a permission denied and then allowed. The last
 * test checks that a local broadcast hides the native ad.
 */
package com.alterel.supercleaner.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;

import com.alterel.supercleaner.MainActivity;
import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorActivity;
import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.deepclean.RarelyUsedAppActivity;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.optimize.NewOptimizeActivity;
import com.alterel.supercleaner.storageanalyze.StorageAnalyzeActivity;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.BatteryManagerActivity;
import com.alterel.supercleaner.view.activity.CPUCoolerActivity;
import com.alterel.supercleaner.view.activity.DeviceInfoActivity;
import com.alterel.supercleaner.view.activity.SpeedTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;
    private MainActivity main;

    /**
     * Runs before every test, so each test gets a fresh MainActivity. The memory info is set
     * before the activity is built, giving 4L << 30 = 4,294,967,296 bytes total and 1 GiB free.
     * With the choreographer paused, frame callbacks run only as the looper clock moves, and
     * idleFor(100 ms) runs whatever the first 100 ms of posted work holds.
     */
    @Before
    public void openHome() {
        app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Android 11's all-files access is asked of the primary external directory.
        ShadowEnvironment.addExternalDir("emulated");
        ShadowChoreographer.setPaused(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this click
     * started. Returns null when nothing started, the action for an intent with no component (a
     * settings page), and otherwise the target class name.
     */
    private String opened(int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /**
     * Keyed on the app's own uid and package, which is where the all-files access check in the
     * activity is expected to look.
     */
    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Each denied case must return null from opened, because the click only shows the dialog. The
     * dialog's right button then leads to the settings action. Only after the op is set to
     * MODE_ALLOWED does the same button open its screen.
     */
    @Test
    public void homeButtonsAskForPermissionsFirstThenOpenTheirScreens() {
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        assertNull(opened(R.id.btn_junk_clean));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", shadowOf(main).getNextStartedActivity().getAction());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(JunkCleanActivity.class.getName(), opened(R.id.btn_junk_clean));
        // Two different controls lead to the same JunkCleanActivity.
        assertEquals(JunkCleanActivity.class.getName(), opened(R.id.home_btn_clean));
        assertEquals(StorageAnalyzeActivity.class.getName(), opened(R.id.btn_analyze_storage));
        assertEquals(DeepCleanActivity.class.getName(), opened(R.id.btn_deep_clean));
        assertEquals(FindDuplicateFileActivity.class.getName(), opened(R.id.btn_find_duplicate_files));
        assertEquals(NewOptimizeActivity.class.getName(), opened(R.id.main_info_ram));
        assertEquals(CPUCoolerActivity.class.getName(), opened(R.id.main_info_cpu));
        assertEquals(AppManagerActivity.class.getName(), opened(R.id.btn_app_manager));
        assertEquals(DeviceInfoActivity.class.getName(), opened(R.id.btn_show_device_info));

        // The rarely-used apps button is gated on usage access, not on all-files access, so its
        // dialog leads to USAGE_ACCESS_SETTINGS.
        usageAccess(AppOpsManager.MODE_IGNORED);
        assertNull(opened(R.id.btn_show_rarely_used_app));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(RarelyUsedAppActivity.class.getName(), opened(R.id.btn_show_rarely_used_app));
    }

    /**
     * Positions 0 and 1 need no permission. Position 2 needs the overlay permission and position 3
     * needs usage access; both are denied before binding. Each holder gets a new FrameLayout
     * parent and view type 0, and its root view is kept so it can be clicked.
     */
    @Test
    public void carouselCardsOpenTheirFeaturesAfterTheirPermissions() {
        HomeFeatureAdapter adapter = new HomeFeatureAdapter(main);
        assertEquals(4, adapter.getItemCount());
        Class<?>[] targets = {SpeedTestActivity.class, BatteryManagerActivity.class, AppLockActivity.class, AppMonitorActivity.class};
        ShadowSettings.setCanDrawOverlays(false);
        usageAccess(AppOpsManager.MODE_IGNORED);
        View[] cards = new View[4];
        for (int position = 0; position < 4; position++) {
            HomeFeatureAdapter.FeatureViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
            adapter.onBindViewHolder(holder, position);
            cards[position] = holder.root;
        }
        cards[0].performClick();
        assertEquals(targets[0].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        cards[1].performClick();
        assertEquals(targets[1].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        cards[2].performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay request names this app through a package: URI, not just the generic settings
        // page.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        cards[2].performClick();
        assertEquals(targets[2].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        cards[3].performClick();
        // With usage access denied, no activity starts. Setting MODE_ALLOWED is enough for the
        // next click on the same card to open AppMonitorActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        cards[3].performClick();
        assertEquals(targets[3].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpgradeBroadcastHidesTheHomeAd() {
        View ad = main.findViewById(R.id.my_native_ads_template);
        // The ad is made visible first, so GONE can only come from the broadcast.
        // LocalBroadcastManager delivers through the main looper, hence the idleFor before the
        // check.
        ad.setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("update_toolbar_after_upgrade_vip"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, ad.getVisibility());
    }
}
