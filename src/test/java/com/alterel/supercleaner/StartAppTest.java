/*
 * Runs the app under Robolectric on a 360x640 dp xhdpi screen and checks its start-up path: the
 * service the application starts, the single launcher activity handing over to MainActivity and
 * finishing, the use counter, and the dashboard's storage and RAM texts and toolbar action. Before
 * anything opens, the emulated ActivityManager and StatFs get this machine's memory and disk
 * figures, and the Choreographer is paused, so the main looper is advanced by a bounded 500 ms
 * before a screen is read. save() lays the decor view out by hand and writes it as a PNG named
 * after the activity class. When the activity property is set, only that activity is opened and
 * saved.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alterel.supercleaner.service.MasterCleanerService;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Starts the app as its users do: the launcher activity, followed to the screen it opens, drawn to
 * target/screenshots/, on a device with this machine's memory and storage figures. With
 * -Dactivity=com.alterel.supercleaner.X that activity opens instead of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launcherOpensTheHomeDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Done before any activity is built, so whatever they read from ActivityManager and StatFs
        // already has these figures.
        useThisMachinesMemoryAndStorage(app);
        // The dashboard's rings turn without end: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        String named = System.getProperty("activity");
        // A non-empty property skips every launcher check; Class.forName fails the test for an
        // unknown name, and asSubclass throws ClassCastException for a class that is not an
        // Activity.
        if (named != null && !named.isEmpty()) {
            Activity shown = Robolectric.buildActivity(Class.forName(named).asSubclass(Activity.class)).setup().get();
            // Runs main-looper work due within the next 500 ms of emulated time and then stops,
            // rather than draining a queue the endless animation keeps refilling.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            save(shown);
            return;
        }
        // The app started its service, which posts the notification with the shortcuts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MasterCleanerService.class.getName(), started.getComponent().getClassName());

        // setPackage limits the query to this app's own launcher entries; exactly one must
        // resolve, and the activity is built with the same intent a launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        Activity splash = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // The launcher activity must have asked for MainActivity and be finishing by the end of
        // its setup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // One start through the launcher counts as one use; 0 is the default when the key was
        // never written.
        assertEquals(1, PrefUtils.getInt(DeviceUtils.getPreferences(app), "total_time_use_app", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        String free = ((TextView) main.findViewById(R.id.tv_total_storage_used)).getText().toString();
        // The storage text is its own failure message; a text ending in " 0 B" would mean the
        // registered free space did not reach the screen.
        assertTrue(free, free.startsWith("Free: ") && !free.endsWith(" 0 B"));
        assertTrue(((TextView) main.findViewById(R.id.main_info_ram_value)).getText().toString().endsWith("%\n RAM"));
        save(main);
        View profile = main.findViewById(R.id.personal);   // the toolbar's action, in the picture
        // isShown needs the view and every ancestor visible, and a width above 0 shows the layout
        // pass in save() placed the menu action.
        assertTrue(profile.isShown() && profile.getWidth() > 0);

        // clickMenuItem sends the item straight to the activity's options handler, without a real
        // tap on the view.
        shadowOf(main).clickMenuItem(R.id.personal);
        assertEquals("com.alterel.supercleaner.view.activity.PersonalActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The emulated device gets the memory and the storage of the machine the run is on. */
    private static void useThisMachinesMemoryAndStorage(Application app) throws IOException {
        // Lines of /proc/meminfo read like "MemTotal:  16318044 kB": splitting on whitespace gives
        // the label and the figure in kB, times 1024 for bytes, so 16318044 kB becomes
        // 16709677056. A label that never appears leaves its field at 0.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] parts = line.split("\\s+");
            if (parts[0].equals("MemTotal:")) {
                memory.totalMem = Long.parseLong(parts[1]) * 1024;
            } else if (parts[0].equals("MemAvailable:")) {
                memory.availMem = Long.parseLong(parts[1]) * 1024;
            }
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        File storage = Environment.getExternalStorageDirectory();
        // StatFs is registered in 4096-byte blocks: total, free and available counts, each a byte
        // figure divided by 4096, so 64 GiB gives 16777216 blocks, narrowed to int.
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / 4096),
                (int) (storage.getFreeSpace() / 4096), (int) (storage.getUsableSpace() / 4096));
    }

    /**
     * Draws the whole window, decor included, into an ARGB_8888 bitmap of the decor's current size
     * and writes it as a full-quality PNG to target/screenshots/ under the working directory,
     * replacing a file of the same name.
     */
    private static void save(Activity shown) throws IOException {
        View root = shown.getWindow().getDecorView();
        // With the Choreographer paused, views changed since the last frame (the toolbar's menu)
        // wait for a layout pass: lay the window out at its size, as the next frame would.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + shown.getClass().getSimpleName() + ".png");
        // Creates the folder on the first save; when it already exists the call changes nothing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertNotNull(out);
        // The absolute path is printed so the picture can be found from the build output.
        System.out.println("Screen: " + out.getAbsolutePath());
    }
}
