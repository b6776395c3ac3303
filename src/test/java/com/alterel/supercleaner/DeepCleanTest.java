/*
 * Robolectric tests that drive the deep-clean screens end to end: the large-file summary card, the
 * big-file list and its deletion, the exception list, rarely used apps, the storage chart and the
 * duplicate finder. Each test writes real files under the emulated external storage root, opens
 * activities through Robolectric controllers and checks the views, the files on disk and the saved
 * preferences. Deletions and scans that finish on other threads are awaited with a poll loop that
 * also idles the paused main looper, so results posted back to the UI are delivered. setUp fixes
 * the volume's free-space figures and makes AsyncTask work run inline, which lets most assertions
 * follow a click or a setup directly.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.deepclean.BigFileViewActivity;
import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.deepclean.ExceptionFileViewActivity;
import com.alterel.supercleaner.deepclean.RarelyUsedAppActivity;
import com.alterel.supercleaner.dialog.AppDetailDialog;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.storageanalyze.StorageAnalyzeActivity;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.ThankYouActivity;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Activities in one test share the application context and its preferences, so state written by
 * one screen, such as the exception list, is what the next screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepCleanTest {
    /**
     * The int product 1024 * 1024 is widened to long here, so expressions like 80 * MB are
     * computed in long arithmetic.
     */
    private static final long MB = 1024 * 1024;
    private final Context context = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() {
        // Every path passed to the file helpers is resolved under this directory, which is also
        // the volume registered with the StatFs shadow.
        root = Environment.getExternalStorageDirectory();
        // A 2 GiB volume with 100 MiB used; background scans run in the test's thread.
        ShadowStatFs.registerStats(root, 524288, 498688, 498688);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Makes a file of the requested length by setLength alone, without writing any data, and
     * creates missing parent folders first; only the length matters to the size-based scans.
     */
    private File file(String path, long size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /**
     * Writes the exact bytes of the string in the platform charset, used where file contents
     * matter, as in the duplicate test; an empty string gives a zero-length file.
     */
    private File file(String path, String content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds, idling the main looper each
     * round so callbacks posted from worker threads run. The final assert turns a timeout into a
     * test failure instead of a hang.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling first lets the RecyclerView lay out pending adapter changes; a position that has no
     * bound holder yields null and the itemView access throws.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The tests use the dialog's right-hand button as the confirming choice.
     */
    private static void clickRight(Dialog dialog) {
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
    }

    private DeepCleanActivity openDeepClean() {
        // setup() runs the create, start and resume steps, and the idle delivers the scan result
        // that was posted to the main thread.
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private BigFileViewActivity openListFrom(DeepCleanActivity deepClean, int button) {
        deepClean.findViewById(button).performClick();
        // The started intent is replayed into a new controller so the list screen receives
        // whatever extras the card button put on it.
        Intent next = shadowOf(deepClean).getNextStartedActivity();
        return Robolectric.buildActivity(BigFileViewActivity.class, next).setup().get();
    }

    @Test
    public void deepCleanCardCountsAndSizesTheLargeFiles() throws IOException {
        file("Movies/a.mp4", 60 * MB);
        file("DCIM/deep/b.mp4", 80 * MB);
        file("Movies/small.mp4", MB);
        file("DCIM/c.jpg", 55 * MB);
        file("Download/d.zip", 70 * MB);

        DeepCleanActivity activity = openDeepClean();

        // Category follows the file type, not the folder: the mp4 under DCIM/deep counts as a
        // video, the jpg in DCIM as an image and the zip as other, while the 1 MiB video is not
        // large.
        assertEquals("2 large videos", text(activity, R.id.tv_found_video));
        assertEquals("1 large images", text(activity, R.id.tv_found_image));
        assertEquals("1 other large files", text(activity, R.id.tv_found_other));
        // 60 MiB + 80 MiB = 140 MiB for the two large videos.
        assertEquals(SizeFormatter.formatSize(context, 140 * MB), text(activity, R.id.tv_videos_size));
        assertEquals(SizeFormatter.formatSize(context, 55 * MB), text(activity, R.id.tv_images_size));
        assertEquals(SizeFormatter.formatSize(context, 70 * MB), text(activity, R.id.tv_other_files_size));
        // 100 MiB used of 2048 MiB is about 4.88%, shown rounded as 5%.
        assertEquals("5%", text(activity, R.id.deep_clean_storage_progress_value));
        assertEquals(context.getString(R.string.deep_clean_storage_ok), text(activity, R.id.deep_clean_tv_storage_status));
    }

    @Test
    public void bigFileViewDeletesTheCheckedFilesLargestFirstAndKeepsTheRest() throws Exception {
        File small = file("Movies/a.mp4", 60 * MB);
        File large = file("Movies/b.mp4", 80 * MB);
        File kept = file("Movies/c.mp4", 70 * MB);
        BigFileViewActivity activity = openListFrom(openDeepClean(), R.id.deep_clean_video);
        RecyclerView list = activity.findViewById(R.id.big_file_list);
        // Rows are sorted by size, largest first: b (80) at 0, c (70) at 1, a (60) at 2.
        assertEquals("b.mp4", ((TextView) row(list, 0).findViewById(R.id.item_big_file_name)).getText());
        assertEquals("a.mp4", ((TextView) row(list, 2).findViewById(R.id.item_big_file_name)).getText());
        View clean = activity.findViewById(R.id.btn_clean_big_file);
        // With nothing checked the clean button stays disabled.
        assertFalse(clean.isEnabled());

        row(list, 0).findViewById(R.id.item_big_file_check).performClick();
        row(list, 2).findViewById(R.id.item_big_file_check).performClick();
        assertTrue(clean.isEnabled());
        clean.performClick();
        clickRight(ShadowDialog.getLatestDialog());

        // Deletion runs off the main thread, so the test waits until both files are gone and the
        // adapter has dropped their rows.
        waitFor(() -> !small.exists() && !large.exists() && list.getAdapter().getItemCount() == 1);
        assertTrue(kept.exists());
        assertEquals("c.mp4", ((TextView) row(list, 0).findViewById(R.id.item_big_file_name)).getText());
    }

    @Test
    public void aRowCheckedWhileTheCheckedFilesAreDeletedIsKeptAndSelected() throws Exception {
        File large = file("Movies/b.mp4", 80 * MB);
        File kept = file("Movies/c.mp4", 70 * MB);
        File small = file("Movies/a.mp4", 60 * MB);
        BigFileViewActivity activity = openListFrom(openDeepClean(), R.id.deep_clean_video);
        RecyclerView list = activity.findViewById(R.id.big_file_list);
        // The check view is captured before deletion because the row's position shifts once the
        // other rows are removed.
        View keptCheck = row(list, 1).findViewById(R.id.item_big_file_check);
        row(list, 0).findViewById(R.id.item_big_file_check).performClick();
        row(list, 2).findViewById(R.id.item_big_file_check).performClick();
        activity.findViewById(R.id.btn_clean_big_file).performClick();
        clickRight(ShadowDialog.getLatestDialog());

        // Returns while the completion callback is still queued on the main looper, so the list
        // still shows all three rows when the kept row is checked.
        whileDeleting(large, small);
        keptCheck.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(kept.exists());
        // The button stays enabled because the row checked during deletion is still selected.
        assertTrue(activity.findViewById(R.id.btn_clean_big_file).isEnabled());
    }

    /** Waits, without running the main looper, until the files are gone and the deletion has ended. */
    private static void whileDeleting(File... files) throws InterruptedException {
        // Each file gets up to about five seconds to disappear; the main looper is not idled, so
        // UI updates posted by the deletion remain pending.
        for (File file : files) {
            for (int i = 0; i < 500 && file.exists(); i++) {
                Thread.sleep(10);
            }
        }
        // A further pause gives the deletion time to finish its work after the last file is
        // removed.
        Thread.sleep(200);
    }

    @Test
    public void deletingFromTheRowDialogNamesTheFileInTheConfirmation() throws Exception {
        File video = file("Movies/only.mp4", 60 * MB);
        BigFileViewActivity activity = openListFrom(openDeepClean(), R.id.deep_clean_video);
        row(activity.findViewById(R.id.big_file_list), 0).performClick();
        clickRight(ShadowDialog.getLatestDialog());

        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView message = confirm.findViewById(R.id.dialog_default_new_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("only.mp4", message.getText().toString());
        clickRight(confirm);
        waitFor(() -> !video.exists());
    }

    @Test
    public void anExceptedFileLeavesTheNextScanAndIsListedAndDeletableInTheExceptions() throws Exception {
        File song = file("Music/song.mp3", 80 * MB);
        file("Download/d.zip", 70 * MB);
        ActivityController<DeepCleanActivity> deepClean = Robolectric.buildActivity(DeepCleanActivity.class).setup();
        BigFileViewActivity list = openListFrom(deepClean.get(), R.id.deep_clean_other);
        RecyclerView files = list.findViewById(R.id.big_file_list);
        // The mp3 counts as an other file here, so the list holds the 80 MiB song and the 70 MiB
        // zip, song first.
        assertEquals(2, files.getAdapter().getItemCount());
        row(files, 0).findViewById(R.id.item_big_file_check).performClick();
        row(files, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_to_exceptions).performClick();
        // Excepting the checked row removes it from the list, and with it the selection, so
        // nothing is left to clean.
        assertFalse(list.findViewById(R.id.btn_clean_big_file).isEnabled());
        assertEquals(song.getPath(), PrefUtils.getString(MasterCleanerApplication.preferences, "key_exceptions_other", ""));
        assertEquals(1, files.getAdapter().getItemCount());

        // Pausing and resuming triggers a new scan, which must now skip the excepted song.
        deepClean.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 other large files", text(deepClean.get(), R.id.tv_found_other));

        shadowOf(deepClean.get()).clickMenuItem(R.id.ignore_file);
        Intent next = shadowOf(deepClean.get()).getNextStartedActivity();
        assertEquals(ExceptionFileViewActivity.class.getName(), next.getComponent().getClassName());
        ExceptionFileViewActivity exceptions = Robolectric.buildActivity(ExceptionFileViewActivity.class, next).setup().get();
        RecyclerView excepted = exceptions.findViewById(R.id.big_exceptions_file_list);
        View songRow = row(excepted, 0);
        assertEquals("song.mp3", ((TextView) songRow.findViewById(R.id.item_big_file_name)).getText());

        // Viewing it opens the audio chooser through the app's file provider.
        songRow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_view_file).performClick();
        // The started activity is a chooser; the view intent it wraps is carried in EXTRA_INTENT.
        Intent view = shadowOf(exceptions).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", view.getType());
        // The content URI's authority is the package name plus ".provider".
        assertEquals(context.getPackageName() + ".provider", view.getData().getAuthority());

        row(excepted, 0).findViewById(R.id.item_big_file_check).performClick();
        exceptions.findViewById(R.id.btn_clean_exceptions_file).performClick();
        clickRight(ShadowDialog.getLatestDialog());
        waitFor(() -> !song.exists() && exceptions.findViewById(R.id.tv_no_exceptions_file).getVisibility() == View.VISIBLE);
        // After the last exception is deleted the key holds an empty string rather than being
        // removed, which the null default would reveal.
        assertEquals("", PrefUtils.getString(MasterCleanerApplication.preferences, "key_exceptions_other", null));
    }

    @Test
    public void resumingWhileTheScanRunsLetsThatScanFinishAlone() throws IOException {
        file("Download/d.zip", 70 * MB);
        List<Runnable> scans = new ArrayList<>();
        // Scans are queued instead of run, so the resume below happens while the first scan has
        // not yet done any work.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<DeepCleanActivity> deepClean = Robolectric.buildActivity(DeepCleanActivity.class).setup();
        deepClean.pause().resume();
        // Both queued tasks run only after the resume; the card must still report one file of 70
        // MiB, not a doubled count.
        scans.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 other large files", text(deepClean.get(), R.id.tv_found_other));
        assertEquals(SizeFormatter.formatSize(context, 70 * MB), text(deepClean.get(), R.id.tv_other_files_size));
    }

    @Test
    public void anExceptionThatCannotBeDeletedStaysAndARowUncheckedMeanwhileIsUnselected() throws Exception {
        File song = file("Music/song.mp3", 80 * MB);
        String locked = "/proc/version";
        // Exception paths are stored joined by "+++++"; the /proc entry is one the app cannot
        // delete.
        PrefUtils.putString(MasterCleanerApplication.preferences, "key_exceptions_other", song.getPath() + "+++++" + locked);
        ExceptionFileViewActivity activity = Robolectric.buildActivity(ExceptionFileViewActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.big_exceptions_file_list);
        // Captured before deletion so the same view can be unchecked while the delete is in
        // progress.
        View lockedCheck = row(list, 1).findViewById(R.id.item_big_file_check);
        row(list, 0).findViewById(R.id.item_big_file_check).performClick();
        lockedCheck.performClick();
        activity.findViewById(R.id.btn_clean_exceptions_file).performClick();
        clickRight(ShadowDialog.getLatestDialog());

        whileDeleting(song);
        // Unchecked while the delete runs; since this file survives, its row must end up
        // unselected.
        lockedCheck.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("version", ((TextView) row(list, 0).findViewById(R.id.item_big_file_name)).getText());
        assertFalse(activity.findViewById(R.id.btn_clean_exceptions_file).isEnabled());
        // Only the path that could not be deleted remains in the saved exception list.
        assertEquals(locked, PrefUtils.getString(MasterCleanerApplication.preferences, "key_exceptions_other", ""));
    }

    @Test
    public void withoutUsageAccessTheRarelyUsedButtonAsksForItAndOpensTheSettings() {
        // Marking the usage-stats app op as ignored makes the app behave as if it lacks usage
        // access.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        DeepCleanActivity activity = openDeepClean();
        // Opening deep clean without usage access already shows a dialog, dismissed here so the
        // button's own dialog can be told apart.
        Dialog onOpen = ShadowDialog.getLatestDialog();
        assertNotNull(onOpen);
        onOpen.dismiss();

        activity.findViewById(R.id.deep_clean_rarely_used_app).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(onOpen, dialog);
        clickRight(dialog);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Confirming opens the system usage-access settings screen.
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", next.getAction());
    }

    @Test
    public void rarelyUsedAppsAreTheUserAppsWithoutRecentUseFromTheUsageStats() {
        long now = System.currentTimeMillis();
        install("com.example.old", "Old app", 0);
        install("com.example.fresh", "Fresh app", 0);
        install("com.example.system", "System app", ApplicationInfo.FLAG_SYSTEM);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
        // 3600_000 ms is one hour, so the fresh app was last used an hour ago.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, usageStats("com.example.fresh", now - 3600_000L, now));
        // The app's own package is also given recent use, so it cannot appear in the list either
        // way.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, usageStats(context.getPackageName(), now - 3600_000L, now));
        // 86400_000 ms is one day: the old app was last used 20 days ago, after a window starting
        // 30 days back.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, usageStats("com.example.old", now - 30 * 86400_000L, now - 20 * 86400_000L));

        RarelyUsedAppActivity activity = Robolectric.buildActivity(RarelyUsedAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.app_manager_list_rarely_used_app);
        // Only the old app is listed: the fresh app was used within the hour and the system app
        // carries FLAG_SYSTEM, so the cutoff lies somewhere between one hour and twenty days.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppDetailDialog);
        assertEquals("Old app", ((TextView) dialog.findViewById(R.id.dialog_app_info_title)).getText().toString());
    }

    /**
     * Registers a package with the shadow PackageManager; nonLocalizedLabel is the label the list
     * and dialog display.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Last time used equals the end of the window, so the recency check sees lastUsed.
     */
    private static android.app.usage.UsageStats usageStats(String packageName, long first, long lastUsed) {
        return ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(first).setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build();
    }

    @Test
    public void storageChartSlicesAndSizesMatchTheFiles() throws Exception {
        file("Movies/v.mp4", 10 * MB);
        file("DCIM/i.jpg", 20 * MB);
        file("Music/a.mp3", 5 * MB);
        file("Documents/d.pdf", 3 * MB);
        file("Download/x.apk", 2 * MB);
        file("Download/o.bin", 10 * MB);
        StorageAnalyzeActivity activity = Robolectric.buildActivity(StorageAnalyzeActivity.class).setup().get();
        // The analysis finishes off the main thread; the total row becoming visible marks its end.
        waitFor(() -> activity.findViewById(R.id.tv_total_storage_used).getVisibility() == View.VISIBLE);
        // Advancing the paused main looper two seconds lets delayed main-thread work run before
        // the chart is measured and tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(SizeFormatter.format(context, 10 * MB), text(activity, R.id.tv_video_value));
        assertEquals(SizeFormatter.format(context, 20 * MB), text(activity, R.id.tv_image_value));
        assertEquals(SizeFormatter.format(context, 5 * MB), text(activity, R.id.tv_audio_value));
        assertEquals(SizeFormatter.format(context, 3 * MB), text(activity, R.id.tv_document_value));
        assertEquals(SizeFormatter.format(context, 2 * MB), text(activity, R.id.tv_apk_value));
        assertEquals(SizeFormatter.format(context, 10 * MB), text(activity, R.id.tv_other_value));
        // Used space is 100 MiB; 100 - (10 + 20 + 5 + 3 + 2 + 10) = 50 MiB, which is reported as
        // system and app data.
        assertEquals(SizeFormatter.format(context, 50 * MB), text(activity, R.id.tv_system_app_data_value));
        assertEquals(SizeFormatter.format(context, 100 * MB), text(activity, R.id.tv_total_storage));

        // Slices from 0 degrees, clockwise, in percent of the used space: video 10, image 20,
        // audio 5, document 3, apk 2, app data 50, other 10.
        PieChart chart = activity.findViewById(R.id.chart_storage_analyze);
        assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
        int[] values = {R.id.tv_video_value, R.id.tv_image_value, R.id.tv_audio_value, R.id.tv_document_value,
                R.id.tv_apk_value, R.id.tv_system_app_data_value, R.id.tv_other_value};
        // Each slice spans percent x 3.6 degrees; for example video covers 0 to 36 (mid 18), image
        // 36 to 108 (mid 72), app data 144 to 324 (mid 234) and other 324 to 360 (mid 342).
        float[] middles = {18, 72, 117, 131.4f, 140.4f, 234, 342};
        for (int slice = 0; slice < values.length; slice++) {
            tap(chart, middles[slice]);
            for (int row = 0; row < values.length; row++) {
                LinearLayout parent = (LinearLayout) activity.findViewById(values[row]).getParent();
                // Only the row of the tapped slice has a highlight background; every other row has
                // none.
                assertEquals("slice " + slice + " row " + row, row == slice, parent.getBackground() != null);
            }
        }
        // Tapping the already selected slice again clears its row's highlight.
        tap(chart, middles[6]);
        assertEquals(null, ((LinearLayout) activity.findViewById(R.id.tv_other_value).getParent()).getBackground());

        int[] buttons = {R.id.storage_analyze_btn_clean, R.id.storage_analyze_btn_go_to_deep_clean, R.id.storage_analyze_btn_go_to_app_details};
        Class<?>[] screens = {JunkCleanActivity.class, DeepCleanActivity.class, AppManagerActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Taps the chart's ring at the given angle (degrees clockwise from three o'clock). */
    private static void tap(PieChart chart, float degrees) {
        // 0.8 of the half-size places the tap inside the ring of slices, away from the chart's
        // edge.
        float radius = Math.min(chart.getWidth(), chart.getHeight()) / 2f * 0.8f;
        // Screen y grows downward, so increasing angles run clockwise from three o'clock.
        float x = chart.getWidth() / 2f + radius * (float) Math.cos(Math.toRadians(degrees));
        float y = chart.getHeight() / 2f + radius * (float) Math.sin(Math.toRadians(degrees));
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a single tap for the chart's gesture
        // handling.
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void duplicateGroupsHoldExactlyTheEqualFilesAndTheCheckedCopiesAreDeleted() throws Exception {
        String content = "the same bytes in three files";
        File original = file("DCIM/a.jpg", content);
        File copy = file("Backup/old/a copy.jpg", content);
        File renamed = file("Download/notes.txt", content);
        File sameSize = file("DCIM/b.jpg", content.replace('t', 'x'));
        file("empty1.txt", "");
        file("empty2.txt", "");

        FindDuplicateFileActivity activity = Robolectric.buildActivity(FindDuplicateFileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.duplicate_file_list);
        // One header row plus the three equal files.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.duplicate_group_title, 3, SizeFormatter.formatSize(context, content.length())),
                ((TextView) row(list, 0)).getText().toString());
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            paths[i] = ((TextView) row(list, i + 1).findViewById(R.id.item_big_file_detail)).getText().toString();
        }
        // Within the group, rows follow ascending path order: Backup, then DCIM, then Download.
        assertEquals(copy.getPath(), paths[0]);
        assertEquals(original.getPath(), paths[1]);
        assertEquals(renamed.getPath(), paths[2]);

        // Rows 1 and 3 are the copy and the renamed file, leaving the original unchecked.
        row(list, 1).findViewById(R.id.item_big_file_check).performClick();
        row(list, 3).findViewById(R.id.item_big_file_check).performClick();
        activity.findViewById(R.id.btn_delete_duplicate_file).performClick();
        clickRight(ShadowDialog.getLatestDialog());

        // Checked right after confirming, with no waiting, so the deletion completes within the
        // click here.
        assertFalse(copy.exists());
        assertFalse(renamed.exists());
        assertTrue(original.exists() && sameSize.exists());
        // A group left with one file is no longer a duplicate group, so the list empties and the
        // no-duplicates message shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_duplicate_file).getVisibility());
    }

    @Test
    public void duplicatesOpenedFromTheNotificationEndOnTheThankYouScreen() {
        // The extra marks a launch from a notification, which changes where back navigation leads.
        Intent intent = new Intent(context, FindDuplicateFileActivity.class).putExtra("request_feature_from_notification", true);
        FindDuplicateFileActivity activity = Robolectric.buildActivity(FindDuplicateFileActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ThankYouActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
