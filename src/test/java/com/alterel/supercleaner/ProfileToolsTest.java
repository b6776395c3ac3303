/*
 * Robolectric tests for the help screen, the app monitor and its settings, and the speed test,
 * each driven through clicks and shadowed system services. Tests set up platform state before the
 * activity is built: the overlay permission, usage access through AppOps, installed packages, and
 * usage statistics. The speed test talks to a local SpeedTestServer on a real thread. Because of
 * that it polls with waitForText, which sleeps and idles the main looper until a result text
 * appears. The static helpers at the end install fake packages, set the usage-access mode and read
 * back view text, drawables and numbers.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.appmonitor.AppMonitorActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorSettingsActivity;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.FrequentlyQuestionActivity;
import com.alterel.supercleaner.view.activity.SpeedTestActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import speedtest.server.SpeedTestServer;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileToolsTest {

    @Test
    public void faqRowsExpandAndCollapse() {
        FrequentlyQuestionActivity activity = Robolectric.setupActivity(FrequentlyQuestionActivity.class);
        ExpandableLayout answer1 = activity.findViewById(R.id.expandable_answer1);
        ExpandableLayout answer3 = activity.findViewById(R.id.expandable_answer3);
        // Expanding the first answer must leave the third one collapsed, so each answer is checked
        // as an independent toggle.
        assertFalse(answer1.isExpanded());
        activity.findViewById(R.id.question1).performClick();
        assertTrue(answer1.isExpanded());
        assertEquals(View.VISIBLE, answer1.getVisibility());
        // arrowOf gives the resource id the arrow drawable was loaded from, so the test can tell
        // the up arrow from the down arrow.
        assertEquals(R.drawable.junk_group_arrow_up, arrowOf(activity, R.id.question1_img_up_down));
        assertFalse(answer3.isExpanded());
        activity.findViewById(R.id.question1).performClick();
        assertFalse(answer1.isExpanded());
        assertEquals(View.GONE, answer1.getVisibility());
        assertEquals(R.drawable.junk_group_arrow_down, arrowOf(activity, R.id.question1_img_up_down));
    }

    @Test
    public void overlayRowShowsWhileNotAllowedAndItsRightButtonOpensTheSetting() {
        // Set before the activity is created, because the overlay row's visibility is checked only
        // at setup, which is why the last part builds a new activity.
        ShadowSettings.setCanDrawOverlays(false);
        FrequentlyQuestionActivity activity = Robolectric.setupActivity(FrequentlyQuestionActivity.class);
        View overlayRow = activity.findViewById(R.id.init_setting_grant_overlay_permission);
        assertEquals(View.VISIBLE, overlayRow.getVisibility());
        // While the overlay row is shown, the test expects the second question to be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.question2).getVisibility());
        overlayRow.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_default_new_bt_left).performClick();
        // The left button closes the dialog without starting an activity, so no intent is queued.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        overlayRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The intent's data must name this app's own package so that the settings page opens on
        // its entry.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.setupActivity(FrequentlyQuestionActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.init_setting_grant_overlay_permission).getVisibility());
    }

    @Test
    public void monitorListsTheAppsMostUsedFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // Usage access is allowed here; the next test shows that without it the monitor opens a
        // dialog and lists nothing.
        setUsageAccess(app, AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService("usagestats"));
        // Foreground times are in ms: 3600000 is 1 h, 10800000 is 3 h, 7200000 is 2 h, and the
        // fourth app has 0.
        String[][] apps = {{"com.example.mail", "Mail", "3600000"}, {"com.example.maps", "Maps", "10800000"},
                {"com.example.chat", "Chat", "7200000"}, {"com.example.idle", "Idle", "0"}};
        for (String[] a : apps) {
            install(a[0], a[1]);
            // Every record spans from two hours ago to one minute ago, so it falls within any
            // recent window the monitor queries.
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(a[0]).setFirstTimeStamp(now - 7200000).setLastTimeStamp(now - 60000)
                    .setTotalTimeInForeground(Long.parseLong(a[2])).build());
        }
        AppMonitorActivity activity = Robolectric.setupActivity(AppMonitorActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.app_monitor_list);
        // Measuring and laying out the RecyclerView by hand makes it create its row views; without
        // this getChildAt returns null, and the 2000 px height gives room for all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Three items, not four: the app with 0 ms of foreground time is left out, and the rest
        // are sorted by descending time, 3 h, 2 h, 1 h.
        assertEquals(3, list.getAdapter().getItemCount());
        String[] expected = {"Maps 3:00:00", "Chat 2:00:00", "Mail 1:00:00"};
        for (int i = 0; i < expected.length; i++) {
            View row = list.getChildAt(i);
            String shown = ((TextView) row.findViewById(R.id.app_monitor_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.app_monitor_item_time)).getText().toString().trim();
            assertEquals(expected[i], shown);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.app_monitor_empty).getVisibility());
        // With access allowed, no permission dialog is expected.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void monitorAsksForUsageAccessFirstAndItsSettingShowsTheAccess() {
        setUsageAccess(RuntimeEnvironment.getApplication(), AppOpsManager.MODE_ERRORED);
        ActivityController<AppMonitorActivity> controller = Robolectric.buildActivity(AppMonitorActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.app_monitor_list)).getAdapter().getItemCount());
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
        // The intent is read from the application's shadow rather than the activity's, as that is
        // where the dialog's start request is recorded.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", intent.getAction());

        ActivityController<AppMonitorSettingsActivity> settings = Robolectric.buildActivity(AppMonitorSettingsActivity.class).setup();
        View row = settings.get().findViewById(R.id.app_monitor_settings_usage_access);
        assertTrue(textsOf(row).contains(settings.get().getString(R.string.app_monitor_usage_access_denied)));
        row.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings.get()).getNextStartedActivity().getAction());
        setUsageAccess(settings.get(), AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming the settings screen makes it read the access mode again, so the row
        // moves from denied to granted.
        settings.pause().resume();
        assertTrue(textsOf(row).contains(settings.get().getString(R.string.app_monitor_usage_access_granted)));
    }

    @Test
    public void speedTestReportsTheSpeedOfTheBytesItMeasured() throws Exception {
        // The test's own message reads these arguments as a 200,000-byte body sent with four 100
        // ms pauses.
        SpeedTestServer server = new SpeedTestServer(200_000, 4, 100);
        int port = server.start();
        // Points the speed test at the local server on the port that start returned.
        PrefUtils.putString(MasterCleanerApplication.preferences, "speed_test_url", "http://127.0.0.1:" + port + "/test.bin");
        SpeedTestActivity activity = Robolectric.setupActivity(SpeedTestActivity.class);
        assertEquals("127.0.0.1", text(activity, R.id.speed_test_server));
        TextView detail = activity.findViewById(R.id.speed_test_detail);
        activity.findViewById(R.id.speed_test_start).performClick();
        // The start button stays disabled while a run is in progress and is enabled again once a
        // result is shown.
        assertFalse(activity.findViewById(R.id.speed_test_start).isEnabled());
        // Results arrive from a background thread, so the test waits for the detail text to become
        // non-empty instead of asserting at once.
        waitForText(detail);
        String size = Formatter.formatFileSize(activity, 200_000);
        assertTrue(detail.getText().toString(), detail.getText().toString().startsWith(size + " in "));
        // The detail reads size + " in " + time; cutting off the size and stripping the rest
        // leaves the seconds, e.g. " in 0.42 s" gives 0.42.
        double seconds = number(detail.getText().toString().substring(size.length()));
        double mbps = number(text(activity, R.id.speed_test_download));
        // 0.25 s is a lower bound below the 0.4 s of pauses.
        assertTrue("four 100 ms pauses: " + seconds, seconds >= 0.25);
        // Expected Mbps is bytes × 8 / seconds / 1e6; at 0.4 s that is 1,600,000 / 0.4 / 1e6 =
        // 4.0, allowed to differ by 3% plus 0.01, i.e. 0.13.
        assertEquals(200_000 * 8 / seconds / 1e6, mbps, mbps * 0.03 + 0.01);
        assertTrue(text(activity, R.id.speed_test_ping).matches("\\d+ ms"));
        assertTrue(activity.findViewById(R.id.speed_test_start).isEnabled());

        // With the server closed, the second run cannot connect and must report a failure.
        server.close();
        // Clearing the detail makes waitForText wait for the second result; otherwise it would
        // return at once on the old text.
        detail.setText("");
        activity.findViewById(R.id.speed_test_start).performClick();
        waitForText(detail);
        assertTrue(detail.getText().toString(), detail.getText().toString().startsWith("Test failed"));
        // The first run's figures are gone.
        assertEquals("-", text(activity, R.id.speed_test_ping));
        assertEquals("-", text(activity, R.id.speed_test_download));
    }

    private static void setUsageAccess(android.content.Context context, int mode) {
        // Sets the AppOps mode of the usage-stats operation for this process's uid and the
        // context's package, which is what the app's access check reads.
        shadowOf((AppOpsManager) context.getSystemService("appops"))
                .setMode("android:get_usage_stats", Process.myUid(), context.getPackageName(), mode);
    }

    /**
     * Registers a minimal package with the shadow PackageManager; nonLocalizedLabel supplies the
     * name shown in the monitor rows.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static int arrowOf(android.app.Activity activity, int id) {
        return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static double number(String text) {
        // Drops every character except digits, dots and commas, then turns a decimal comma into a
        // dot, so "4,12 Mbps" parses as 4.12.
        return Double.parseDouble(text.replaceAll("[^0-9.,]", "").replace(',', '.'));
    }

    /**
     * Polls at most 500 times at 20 ms each, about 10 s, and idles the main looper each time so
     * posted UI updates run. It returns quietly on timeout, and the caller's next assertion then
     * fails.
     */
    private static void waitForText(TextView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
