/*
 * Exercises the app-lock screens under Robolectric: creating a pattern with a security question,
 * unlocking the app list, locking rows, the lock screen shown for another app, the settings
 * switches and relock timeout, the background chooser, editing and resetting the pattern, and the
 * file of locked apps. Patterns are entered as synthetic touch drags across a Lock9View, and
 * outcomes are read back through PrefUtils by key. setUp clears the AppLockStore singleton and the
 * static unlock flag and makes AsyncTasks run inline, so each test rebuilds the store from its
 * file and sees background work done before its checks.
 */
package com.alterel.supercleaner.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.applock.lockscreen.AppLockHomeFragment;
import com.alterel.supercleaner.applock.lockscreen.AppLockScreenFragment;
import com.alterel.supercleaner.applock.model.AppLockStore;
import com.alterel.supercleaner.applock.model.LockedApp;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.ui.Lock9View;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Action of the broadcast the lock screen sends after the right pattern; checked together with
     * its target package and the package extra.
     */
    private static final String PASSED = "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.applock.applicationpassedtest";

    private Application app;
    /**
     * Preference store the screens read and write; tests seed keys here before building an
     * activity.
     */
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = DeviceUtils.getPreferences(app);
        // the store is a singleton holding the files dir of the test that built it first
        Field instance = AppLockStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static, so a value left by an earlier test in the same JVM would otherwise carry over.
        DeviceUtils.appLockUnlocked = false;
        // AsyncTask background work now runs on the calling thread; results posted to the main
        // looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs every main-looper task already due, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Drags a finger over the nodes 1-9 (row by row) of a laid-out pattern view, then lifts it.
    private static void draw(View parent, int id, String pattern) {
        // Idles first so the view has been laid out and has a size to aim at; the width check
        // fails the test otherwise.
        idle();
        Lock9View view = parent.findViewById(id);
        assertTrue(view.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            // Nodes sit at the centres of a 3x3 grid: column node % 3 and row node / 3 map to 1/6,
            // 3/6 or 5/6 of the size. For a 300 px view, '5' is index 4, column 1, row 1, so x =
            // 300 * 3 / 6 = 150 and y = 150.
            int node = pattern.charAt(i) - '1';
            x = view.getWidth() * (node % 3 * 2 + 1) / 6f;
            y = view.getHeight() * (node / 3 * 2 + 1) / 6f;
            // The first point presses down and every later one moves, all with the same timestamp,
            // delivered through dispatchTouchEvent as a real touch would be.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last point ends the gesture; an empty pattern sends only this ACTION_UP
        // at 0,0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Checks only the view's own visibility, not its parents'; an id absent from the tree throws
     * NullPointerException.
     */
    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Registers a package twice over: as an installed package labelled by its non-localized label,
     * and as a launcher activity named <package>.Main returned for MAIN/LAUNCHER queries, so both
     * kinds of lookup find it.
     */
    private void installLauncherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    /**
     * Searches only the children the RecyclerView has laid out, so a row off screen fails with "no
     * row"; header rows lacking the name view are passed over by the null check.
     */
    private static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_application_name);
            if (name != null && label.contentEquals(name.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * The fragment now in the content container, or null when none was added.
     */
    private static Fragment shownFragment(AppLockActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    /**
     * Builds the intent the lock screen opens with: the package it guards and whether the fake
     * message cover is shown first.
     */
    private static Intent lockIntent(String packageName, boolean fakeMessage) {
        return new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class)
                .putExtra("package_app_to_lock", packageName)
                .putExtra("is_fake_message_enable", fakeMessage);
    }

    @Test
    public void firstRunStoresPatternDrawnTwiceWithQuestionAndAnswer() {
        // With no stored pattern the activity opens on the pattern-creation steps.
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        idle();
        View root = shownFragment(activity).getView();

        draw(root, R.id.lock_view, "1235");
        assertTrue(shown(root, R.id.la_password_again));
        // 1236 does not match the first drawing 1235, so the confirmation step stays; only the
        // repeated 1235 moves on to the question.
        draw(root, R.id.lock_view_again, "1236");
        assertTrue(shown(root, R.id.la_password_again));
        draw(root, R.id.lock_view_again, "1235");
        assertTrue(shown(root, R.id.la_question));

        // Done with an empty answer stores nothing, not even the pattern already confirmed.
        root.findViewById(R.id.done).performClick();
        assertNull(PrefUtils.getString(prefs, "key_app_lock_password", null));

        ((EditText) root.findViewById(R.id.edt_answer)).setText("Rex");
        // With an answer typed, done stores the pattern, index 0 of question_arrays since no other
        // question was picked, and the answer, then shows the home fragment.
        root.findViewById(R.id.done).performClick();
        idle();
        assertEquals("1235", PrefUtils.getString(prefs, "key_app_lock_password", null));
        assertEquals(app.getResources().getStringArray(R.array.question_arrays)[0],
                PrefUtils.getString(prefs, "key_app_lock_question", null));
        assertEquals("Rex", PrefUtils.getString(prefs, "key_app_lock_answer", null));
        assertTrue(shownFragment(activity) instanceof AppLockHomeFragment);
    }

    @Test
    public void savedPatternOpensTheAppListAndTheSettingsMenu() {
        // A stored pattern makes the activity open on the unlock fragment.
        PrefUtils.putString(prefs, "key_app_lock_password", "1478");
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        idle();
        assertTrue(shownFragment(activity) instanceof AppLockScreenFragment);

        // While still locked, the settings action only shows the mismatch toast and starts
        // nothing.
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(activity.getString(R.string.patterns_do_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A wrong drawing leaves the unlock fragment in place; only the stored 1478 reaches the
        // home fragment, where settings then opens AppLockSettingActivity.
        draw(shownFragment(activity).getView(), R.id.lock_view, "1236");
        assertTrue(shownFragment(activity) instanceof AppLockScreenFragment);

        draw(shownFragment(activity).getView(), R.id.lock_view, "1478");
        assertTrue(shownFragment(activity) instanceof AppLockHomeFragment);
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(AppLockSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockingTwoAppsLeavesTheThirdUnlocked() {
        installLauncherApp("com.whatsapp", "Chat");
        installLauncherApp("com.example.notes", "Notes");
        installLauncherApp("com.example.game", "Game");
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        // Goes straight to the home fragment with commitNow, skipping the pattern steps; no
        // pattern is stored in this test.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content_fragment, new AppLockHomeFragment()).commitNow();
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_app_lock);
        // the popular app heads the list under its own header
        assertEquals(activity.getString(R.string.recommend_to_lock),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_header)).getText().toString());

        // Two ways to lock: Chat by a tap on its row, Notes by a tap on its toggle.
        row(list, "Chat").performClick();
        row(list, "Notes").findViewById(R.id.toggle_lock).performClick();
        idle();

        // getInstance returns the singleton the screen built after setUp cleared it, so it holds
        // what the clicks wrote.
        AppLockStore store = AppLockStore.getInstance(app);
        assertTrue(store.isLocked("com.whatsapp"));
        assertTrue(store.isLocked("com.example.notes"));
        assertFalse(store.isLocked("com.example.game"));
        // The fake message switch appears only on a locked row.
        assertTrue(shown(row(list, "Notes"), R.id.toggle_fake_message));
        assertFalse(shown(row(list, "Game"), R.id.toggle_fake_message));

        // A second tap on a locked row's toggle unlocks just that app; Notes stays locked.
        row(list, "Chat").findViewById(R.id.toggle_lock).performClick();
        idle();
        assertFalse(store.isLocked("com.whatsapp"));
        assertTrue(store.isLocked("com.example.notes"));
    }

    @Test
    public void lockScreenKeepsAWrongPatternOutAndLetsTheRightOneThrough() {
        // Installed so the lock screen can look up the label "Bank" for the guarded package.
        installLauncherApp("com.example.bank", "Bank");
        PrefUtils.putString(prefs, "key_app_lock_password", "2589");
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class,
                lockIntent("com.example.bank", false)).setup().get();
        View root = activity.findViewById(R.id.layout);
        assertEquals("Bank", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        // With the fake message extra false the cover stays hidden.
        assertFalse(shown(root, R.id.view_fake_force_close_app_id));

        // A wrong pattern neither finishes the screen nor sends any broadcast.
        draw(root, R.id.lock_view, "1234");
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // The right pattern finishes the screen and sends PASSED, limited to this app's package
        // and naming the package that was unlocked.
        draw(root, R.id.lock_view, "2589");
        assertTrue(activity.isFinishing());
        Intent passed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(PASSED, passed.getAction());
        assertEquals(app.getPackageName(), passed.getPackage());
        assertEquals("com.example.bank", passed.getStringExtra("package_app_to_lock"));
    }

    @Test
    public void lockScreenClosesOnHomeAndLetsGoOfItsReceiverWhenDestroyed() {
        installLauncherApp("com.example.bank", "Bank");
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" is the broadcast Android sends on a
        // home press; the screen must finish on it.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class,
                lockIntent("com.example.bank", false)).setup();
        app.sendBroadcast(home);
        idle();
        assertTrue(controller.get().isFinishing());
        // After the full pause, stop and destroy, no registered receiver may still match the home
        // broadcast.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(home));
    }

    @Test
    public void fakeMessageCoversThePatternUntilOkIsLongPressed() {
        installLauncherApp("com.example.bank", "Bank");
        // With the fake message on, the cover is visible over the pattern and its text names the
        // app.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class,
                lockIntent("com.example.bank", true)).setup().get();
        View cover = activity.findViewById(R.id.view_fake_force_close_app_id);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tv_app_force_close)).getText().toString().contains("Bank"));

        // A long press on OK removes the cover and leaves the screen open for the pattern.
        activity.findViewById(R.id.bt_ok).performLongClick();
        assertEquals(View.GONE, cover.getVisibility());
        assertFalse(activity.isFinishing());

        // A plain tap on OK instead finishes the screen and starts the home screen.
        activity.findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void settingsSwitchesAndRelockTimeAreStored() {
        // The service switch starts checked with nothing stored.
        AppLockSettingActivity activity = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        MySettingItem service = activity.findViewById(R.id.enable_app_lock_service);
        assertTrue(service.getSwitchBtn().isChecked());
        // Off stores false and broadcasts the stop action to this app's package; on again sends
        // the start action as the second broadcast.
        service.getSwitchBtn().performClick();
        assertFalse(PrefUtils.getBoolean(prefs, "key_app_lock_service", true));
        Intent stop = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.stop_app_lock_service", stop.getAction());
        assertEquals(app.getPackageName(), stop.getPackage());
        service.getSwitchBtn().performClick();
        assertEquals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.start_app_lock_service",
                shadowOf(app).getBroadcastIntents().get(1).getAction());

        // The other three switches start off, so one click each stores true.
        for (int id : new int[]{R.id.item_re_lock_policy, R.id.item_vibrate, R.id.item_anti_peeping}) {
            ((MySettingItem) activity.findViewById(id)).getSwitchBtn().performClick();
        }
        assertTrue(PrefUtils.getBoolean(prefs, "key_app_lock_relock_policy", false));
        assertTrue(PrefUtils.getBoolean(prefs, "key_app_lock_vibrate", false));
        assertTrue(PrefUtils.getBoolean(prefs, "key_app_lock_anti_peeping", false));

        // The timeout dialog preselects rd_1; checking rd_15 stores 15 at once, without a confirm
        // button.
        activity.findViewById(R.id.item_re_lock_timeout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup choices = dialog.findViewById(R.id.radio_group);
        assertEquals(R.id.rd_1, choices.getCheckedRadioButtonId());
        choices.check(R.id.rd_15);
        assertEquals(15, PrefUtils.getInt(prefs, "key_app_lock_timeout", 1));

        // Editing the pattern opens its own activity.
        activity.findViewById(R.id.item_edit_password).performClick();
        assertEquals(AppLockEditPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenBackgroundIsStoredAndEveryThemeHasItsPicture() {
        AppLockChooseBackgroundActivity activity = Robolectric.buildActivity(AppLockChooseBackgroundActivity.class).setup().get();
        // Each theme name must resolve to a non-zero drawable id through
        // DeviceUtils.getDrawableId.
        for (String name : new String[]{"default_background", "ic_bg_main", "bg_lock_screen_1", "bg_lock_screen_10"}) {
            assertTrue(name, DeviceUtils.getDrawableId(app, name) != 0);
        }
        idle();
        RecyclerView grid = activity.findViewById(R.id.list_image_theme);
        // Twelve themes; the fourth, index 3, must store bg_lock_screen_2 after its trial preview
        // opens and done is clicked.
        assertEquals(12, grid.getAdapter().getItemCount());
        grid.getChildAt(3).performClick();
        assertTrue(shown(activity.getWindow().getDecorView(), R.id.app_lock_theme_trial));
        activity.findViewById(R.id.bt_done_trial).performClick();
        assertEquals("bg_lock_screen_2", PrefUtils.getString(prefs, "key_app_lock_theme", null));
    }

    @Test
    public void editingThePatternNeedsTheOldOne() {
        PrefUtils.putString(prefs, "key_app_lock_password", "1235");
        AppLockEditPasswordActivity activity = Robolectric.buildActivity(AppLockEditPasswordActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        // A wrong old pattern keeps the old-pattern step on screen.
        draw(root, R.id.lock_view_old, "7895");
        assertTrue(shown(root, R.id.la_old_password));

        draw(root, R.id.lock_view_old, "1235");
        assertTrue(shown(root, R.id.la_password));
        // The new pattern is kept only when drawn twice alike: the mismatched 7896 leaves 1235
        // stored, the matching 7895 replaces it and closes the screen.
        draw(root, R.id.lock_view, "7895");
        draw(root, R.id.lock_view_again, "7896");
        assertEquals("1235", PrefUtils.getString(prefs, "key_app_lock_password", null));
        draw(root, R.id.lock_view_again, "7895");
        assertEquals("7895", PrefUtils.getString(prefs, "key_app_lock_password", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityAnswerLetsThePatternBeReset() {
        String[] questions = app.getResources().getStringArray(R.array.question_arrays);
        PrefUtils.putString(prefs, "key_app_lock_password", "1235");
        PrefUtils.putString(prefs, "key_app_lock_question", questions[1]);
        PrefUtils.putString(prefs, "key_app_lock_answer", "Paris");
        AppLockForgotPasswordActivity activity = Robolectric.buildActivity(AppLockForgotPasswordActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        EditText answer = activity.findViewById(R.id.edt_answer);
        TextView question = activity.findViewById(R.id.spinner_question);

        // right answer under the wrong question, then the wrong answer: both keep the question
        answer.setText("Paris");
        activity.findViewById(R.id.done).performClick();
        assertTrue(shown(root, R.id.la_question));
        // Opening the picker shows a list popup; idle lets it show and fill its list before it is
        // read from the application shadow.
        question.performClick();
        idle();
        android.widget.ListView choices = (android.widget.ListView) shadowOf(app).getLatestListPopupWindow().getListView();
        // Clicking the second item, position 1, selects questions[1], the stored question.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertEquals(questions[1], question.getText().toString());
        answer.setText("Rome");
        activity.findViewById(R.id.done).performClick();
        assertTrue(shown(root, R.id.la_question));

        // Right question and right answer open the new-pattern step; 9632 drawn twice alike is
        // stored and the screen finishes.
        answer.setText("Paris");
        activity.findViewById(R.id.done).performClick();
        assertTrue(shown(root, R.id.la_password));
        draw(root, R.id.lock_view, "9632");
        draw(root, R.id.lock_view_again, "9632");
        assertEquals("9632", PrefUtils.getString(prefs, "key_app_lock_password", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeKeepsLockedAppsAndTheirFakeMessageInItsFile() throws Exception {
        // Building the store creates apps_locked_new.json in the files dir even with nothing
        // locked.
        AppLockStore store = AppLockStore.getInstance(app);
        File file = new File(app.getFilesDir(), "apps_locked_new.json");
        assertTrue(file.isFile());
        assertFalse(store.isLocked("com.example.a"));

        store.addLockedApp(new LockedApp("A", "com.example.a", true, false));
        store.addLockedApp(new LockedApp("B", "com.example.b", true, false));
        store.setFakeMessage("com.example.b", true);
        // The removed entry's flags differ from the added one, yet A is gone after reload, so
        // removal does not depend on them; A's fake message goes with it.
        store.removeLockedApp(new LockedApp("A", "com.example.a", false, false));
        assertFalse(store.hasFakeMessage("com.example.a"));

        // Clearing the singleton forces a fresh read of the file, so the checks below see what was
        // written, not what was held in memory.
        Field instance = AppLockStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppLockStore reloaded = AppLockStore.getInstance(app);
        assertFalse(reloaded.isLocked("com.example.a"));
        assertTrue(reloaded.isLocked("com.example.b"));
        assertTrue(reloaded.hasFakeMessage("com.example.b"));
    }
}
