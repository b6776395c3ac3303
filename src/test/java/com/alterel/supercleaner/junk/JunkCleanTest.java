/*
 * Robolectric checks of the junk cleaner. Files are made at given sizes under the emulated
 * external storage root, and apps are installed with cache sizes on a registered volume. The full
 * JunkCleanActivity flow is then driven: scan, group sizes, toggling checks, confirm, delete.
 * Other tests cover the settings that shape FileScanTask's groups, the ordering of JunkItem, and
 * FileHashUtils' type and hash helpers. AsyncTask work is forced onto the calling thread for every
 * test and restored afterwards.
 */
package com.alterel.supercleaner.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alterel.supercleaner.MasterCleanerApplication;
import com.alterel.supercleaner.dialog.CacheClearGuideDialog;
import com.alterel.supercleaner.duplicate.util.FileHashUtils;
import com.alterel.supercleaner.junk.adapter.JunkExpandableAdapter;
import com.alterel.supercleaner.junk.callback.ScanCallback;
import com.alterel.supercleaner.junk.model.JunkGroup;
import com.alterel.supercleaner.junk.model.JunkItem;
import com.alterel.supercleaner.junk.task.FileScanTask;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanSettingsActivity;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.ThankYouActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    /**
     * int product 1,048,576, widened to long when used; 12 * MB is long arithmetic.
     */
    private static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    private UUID volumeUuid;

    @Before
    public void runScansInline() {
        // Makes every AsyncTask background step run at once on the thread that calls execute. Only
        // results posted to the main looper still need an idle. reset in restoreExecutor keeps
        // this from leaking into other tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Creates missing parent folders and sets the length without writing content. The file's
     * length is exactly size bytes, which the group-size assertions rely on.
     */
    private File file(String path, long size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private void installAppWithCache(String pkg, String label, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = cacheBytes;
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(volumeUuid, pkg, Process.myUserHandle(), stats);
    }

    /**
     * Builds a fresh child view with no convert view. Clicking a widget inside it acts on that
     * child's item through the adapter's own listener.
     */
    private View childRow(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /**
     * Usage access is allowed, so app caches are read. Expected groups in order: caches 3 + 5 + 2
     * = 10 MB; the apk 2000; the log and tmp 300 + 200 = 500; the 12 MB movie; the 700-byte
     * download.
     */
    @Test
    public void scanFindsJunkAndAppCachesAndCleanDeletesOnlyTheCheckedFiles() throws Exception {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        StorageVolume volume = new StorageVolumeBuilder("emulated", root, "Internal",
                Process.myUserHandle(), "mounted").build();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        // An SD card's volume id is no UUID: it holds no app storage and is not queried.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sd",
                new File(root.getParentFile(), "sd"), "SD card", Process.myUserHandle(), "mounted")
                .setFsUuid("1234-ABCD").setIsRemovable(true).build());
        // Only the emulated volume's UUID is used for the cache stats.
        volumeUuid = UUID.fromString(volume.getUuid());
        installAppWithCache("com.example.maps", "Maps", 3 * MB);
        installAppWithCache("com.example.chat", "Chat", 5 * MB);
        installAppWithCache("com.example.games", "Games", 2 * MB);
        PrefUtils.putInt(MasterCleanerApplication.preferences, "key_big_file_threshold", 0); // 10MB
        File apk = file("old/game.apk", 2000);
        File log = file("logs/app.log", 300);
        File tmp = file("a/b/c/d.tmp", 200);
        File movie = file("Movies/trip.mp4", 12 * MB);
        File download = file(Environment.DIRECTORY_DOWNLOADS + "/song.mp3", 700);

        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.junk_list);
        JunkExpandableAdapter adapter = (JunkExpandableAdapter) list.getExpandableListAdapter();
        long[] sizes = {10 * MB, 2000, 500, 12 * MB, 700};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], ((JunkGroup) adapter.getGroup(i)).getSize());
        }
        // Rows after the system cache row follow cache size downward: Chat 5 MB, then Maps 3 MB,
        // then Games.
        List<JunkItem> cache = ((JunkGroup) adapter.getGroup(0)).getItems();
        assertEquals(app.getString(R.string.system_cache), cache.get(0).getName());
        assertEquals("Chat", cache.get(1).getName());
        assertEquals("com.example.maps", cache.get(2).getPackageName());
        assertEquals(4, cache.size());   // the group and each app once
        assertEquals(2, adapter.getChildrenCount(2));
        assertEquals(movie.getPath(), ((JunkItem) adapter.getChild(3, 0)).getPath());
        TextView headerSize = activity.findViewById(R.id.junk_header_size);
        // Before any check is changed, the header shows the sum of all found groups, 10 MB + 2000
        // + 500 + 12 MB + 700.
        assertEquals(SizeFormatter.formatSize(activity, 10 * MB + 2000 + 500 + 12 * MB + 700),
                headerSize.getText().toString());
        assertEquals("Junk found: " + headerSize.getText(),
                ((TextView) activity.findViewById(R.id.junk_header_title)).getText().toString());
        View cleanButton = activity.findViewById(R.id.do_junk_clean);
        assertTrue(cleanButton.isEnabled());

        // Tapping the system cache row shows its apps; tapping an app opens its cache guide.
        list.expandGroup(0);
        list.performItemClick(null, 2, 0);
        assertTrue(cache.get(1).isShown());
        list.performItemClick(null, 3, 0);
        assertEquals("Chat", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_app_info_title)).getText().toString());

        // Unchecking the log lowers the selected size; checking the movie raises it.
        childRow(list, 2, 0).findViewById(R.id.tg_check).performClick();
        // Unchecking leaves the log in place in the group; only the selected total changes.
        assertEquals(log.getPath(), ((JunkItem) adapter.getChild(2, 0)).getPath());
        // After a toggle, the header shows only checked bytes: 10 MB of caches + 2000 apk + 200
        // tmp. The 12 MB movie and the 700-byte download were never checked.
        assertEquals(SizeFormatter.formatSize(activity, 10 * MB + 2000 + 200), headerSize.getText().toString());
        childRow(list, 3, 0).findViewById(R.id.tg_check).performClick();
        // 10 MB + 12 MB + 2000 + 200 once the movie is checked.
        assertEquals(SizeFormatter.formatSize(activity, 22 * MB + 2200), headerSize.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(JunkCleanSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A large file is checked, so cleaning asks first.
        cleanButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_default_new_bt_right).performClick();
        // At most 100 rounds. Each one sleeps 20 ms of real time and then advances the main looper
        // 500 ms, stopping as soon as the cleaning hides the list.
        for (int i = 0; i < 100 && list.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        View finishText = activity.findViewById(R.id.tv_finish_clean);
        // Only checked items are deleted: apk, tmp and movie. The unchecked log and the download,
        // never checked, remain.
        assertFalse(apk.exists());
        assertFalse(tmp.exists());
        assertFalse(movie.exists());
        assertTrue(log.exists());
        assertTrue(download.exists());
        assertTrue(PrefUtils.getLong(MasterCleanerApplication.preferences, "last_time_clean", 0) > 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, finishText.getVisibility());
    }

    /**
     * With usage access ignored, the permission dialog appears and the cache group has no
     * children. The file groups are still filled: x.log is the single child of group 2. Cleaning
     * stays enabled. The notification extra makes back lead to ThankYouActivity and finish this
     * activity.
     */
    @Test
    public void withoutUsageAccessOnlyFilesAreScannedAndBackFromTheNotificationEndsOnThankYou() throws IOException {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        file("x.log", 100);
        Intent intent = new Intent(app, JunkCleanActivity.class)
                .putExtra("request_feature_from_notification", true);
        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.grant_permission),
                ((TextView) dialog.findViewById(R.id.dialog_default_new_bt_right)).getText().toString());
        ExpandableListView list = activity.findViewById(R.id.junk_list);
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(2));
        assertTrue(activity.findViewById(R.id.do_junk_clean).isEnabled());

        activity.onBackPressed();
        assertEquals(ThankYouActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Choosing index 2 is checked against a default of 1, so the assertion can only pass on a
     * stored value. Video and document skipping are switched on; image skipping stays off.
     */
    @Test
    public void settingsSetTheThresholdAndSkippedTypesThatShapeTheFileScanGroups() throws IOException {
        JunkCleanSettingsActivity settings = Robolectric.buildActivity(JunkCleanSettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_big_file_threshold).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 0);
        assertEquals(2, PrefUtils.getInt(MasterCleanerApplication.preferences, "key_big_file_threshold", 1));
        ((MySettingItem) settings.findViewById(R.id.item_big_file_ignore_video)).getSwitchBtn().performClick();
        ((MySettingItem) settings.findViewById(R.id.item_big_file_ignore_document)).getSwitchBtn().performClick();
        assertTrue(PrefUtils.getBoolean(MasterCleanerApplication.preferences, "key_big_file_ignore_video", false));
        assertFalse(PrefUtils.getBoolean(MasterCleanerApplication.preferences, "key_big_file_ignore_image", false));

        file("a.apk", 40);
        file("b/c.xapk", 30);
        file("d.log", 20);
        file("e/f.tmp", 10);
        file("1/2/3/4/g.temp", 5);
        // Five folders deep, one more than g.temp, and expected to be left out of the logs and
        // temp group.
        file("1/2/3/4/5/too_deep.tmp", 5);
        file("h.mp4", 5000);
        file("i.zip", 4000);
        file("note.txt", 10);
        file(Environment.DIRECTORY_DOWNLOADS + "/j.epub", 60);
        file(Environment.DIRECTORY_DOWNLOADS + "/k.pdf", 70);
        final List<JunkItem> groups = new ArrayList<>();
        new FileScanTask(settings, new ScanCallback() {
            @Override public void onScanStarted() { }

            @Override public void onItemFound(JunkItem item) { }

            @Override public void onScanFinished(ArrayList<JunkItem> found) {
                groups.addAll(found);
            }
        }, 1000).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The 5000-byte mp4 and k.pdf are missing, matching the skipped video and document types.
        // j.epub stays, and getFileType types epub apart from pdf. note.txt is in no group.
        String[][] names = {{"a.apk", "c.xapk"}, {"d.log", "f.tmp", "g.temp"}, {"i.zip"}, {"j.epub"}};
        // 40 + 30 = 70; 20 + 10 + 5 = 35; i.zip alone is 4000; j.epub alone is 60.
        long[] sizes = {70, 35, 4000, 60};
        assertEquals(names.length, groups.size());
        for (int g = 0; g < names.length; g++) {
            List<JunkItem> children = groups.get(g).getChildren();
            assertEquals(names[g].length, children.size());
            for (int c = 0; c < children.size(); c++) {
                assertEquals(names[g][c], children.get(c).getName());
                // Apks, logs and temp files start checked; large and downloaded files don't.
                assertEquals(g < 2, children.get(c).isChecked());
            }
            assertEquals(sizes[g], groups.get(g).getSize());
        }
    }

    @Test
    public void theCacheGuideWithoutAnAppOpensNoSettingsPage() {
        // Built with a null app, the dialog's button starts no activity.
        new CacheClearGuideDialog(app, null).findViewById(R.id.dialog_app_info_uninstall).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * After sort plus reverse, the system cache row comes first even with no size set. The rest go
     * largest first: b 20, c 10, a 5.
     */
    @Test
    public void systemCacheRanksFirstThenLargerItems() {
        JunkItem system = new JunkItem();
        system.setName(app.getString(R.string.system_cache));
        List<JunkItem> items = new ArrayList<>(Arrays.asList(new JunkItem("a", 5, null, false, true),
                system, new JunkItem("b", 20, null, false, true), new JunkItem("c", 10, null, false, true)));
        Collections.sort(items);
        Collections.reverse(items);
        assertEquals(Arrays.asList(system.getName(), "b", "c", "a"),
                Arrays.asList(items.get(0).getName(), items.get(1).getName(), items.get(2).getName(),
                        items.get(3).getName()));
    }

    @Test
    public void fileTypesFollowTheExtensionAndTheHashTheContent() throws IOException {
        // Matching ignores case (p.JPG gives 0). Type 5 is not exercised here.
        String[] paths = {"/a/p.JPG", "/a/s.mp3", "/a/v.mkv", "/a/d.pdf", "/a/x.apk", "/a/z.rar", "/a/b.epub"};
        int[] types = {0, 1, 2, 3, 4, 6, 7};
        for (int i = 0; i < paths.length; i++) {
            assertEquals(paths[i], types[i], FileHashUtils.getFileType(paths[i]));
        }
        // -1 for an unknown extension and for a name with no extension.
        assertEquals(-1, FileHashUtils.getFileType("/a/data.bin"));
        assertEquals(-1, FileHashUtils.getFileType("/a/README"));
        File abc = new File(root, "abc");
        try (FileOutputStream out = new FileOutputStream(abc)) {
            out.write("abc".getBytes("US-ASCII"));
        }
        // The expected hex digest of the three bytes written above; a file that does not exist
        // yields null rather than a digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileHashUtils.calculateHash(abc));
        assertNull(FileHashUtils.calculateHash(new File(root, "missing")));
    }
}
