/*
 * Robolectric tests that walk the battery-mode screens end to end. They cover adding and editing a
 * mode in NewModeActivity, applying modes from the home list, following system setting changes,
 * and creating and editing schedules whose alarms switch and restore modes. They also cover
 * deleting by long press and the mode editor's refusals. Each test starts BatterySaverModeActivity
 * or an editor and finds rows in a fragment's mode_scrollview_items container by their visible
 * text. Editor results are fed back with receiveResult so the list reloads. Singletons kept in
 * static fields are cleared by reflection where a test needs them rebuilt.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.alterel.supercleaner.batterymode.ModePreferences;
import com.alterel.supercleaner.mode.HomeFragment;
import com.alterel.supercleaner.mode.NewModeActivity;
import com.alterel.supercleaner.schedule.NewScheduleActivity;
import com.alterel.supercleaner.schedule.ScheduleFragment;
import com.alterel.supercleaner.schedule.ScheduleItem;
import com.alterel.supercleaner.setting.ScreenBrightness;
import com.alterel.supercleaner.setting.ScreenTimeout;
import com.alterel.supercleaner.setting.WifiToggle;
import com.alterel.supercleaner.view.activity.BatterySaverModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    @Test
    public void aModeIsCreatedListedEditedAndApplied() throws Exception {
        BatterySaverModeActivity screen = Robolectric.buildActivity(BatterySaverModeActivity.class).setup().get();
        // The last child of the list is the add entry. Clicking it starts NewModeActivity with
        // is_mode_add set to true.
        ViewGroup list = listOf(screen, HomeFragment.class);
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewModeActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("is_mode_add", false));

        NewModeActivity editor = Robolectric.buildActivity(NewModeActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.nameedit)).setText("Work");
        // This picks option 1 of the brightness picker. The edit check below reads it back as
        // Brightness 50%, and applying Work writes 180.
        pickOption(editor, R.id.brightness_layout, 1);
        // Each click toggles one row's switch, turning vibrate, Wi-Fi and Bluetooth on for this
        // mode.
        editor.findViewById(R.id.vibrate_layout).performClick();
        editor.findViewById(R.id.wlan_layout).performClick();
        editor.findViewById(R.id.bluetooth_layout).performClick();
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is delivered by hand so the home list reloads and shows the new Work
        // row.
        shadowOf(screen).receiveResult(add, 0, null);
        View row = row(list, "Work");
        assertNotNull(row);

        ((ViewGroup) row).getChildAt(2).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertFalse(edit.getBooleanExtra("is_mode_add", true));
        assertEquals("Work", edit.getStringExtra("key"));
        editor = Robolectric.buildActivity(NewModeActivity.class, edit).setup().get();
        assertEquals("Brightness 50%", text(editor, R.id.brightness_layout, R.id.settingvalue));
        assertTrue(((CheckBox) editor.findViewById(R.id.wlan_layout).findViewById(R.id.switchicon)).isChecked());
        // This picks option 5 of the screen-timeout picker, which applying Work below reads back
        // as 1800000 ms.
        pickOption(editor, R.id.screentimeout_layout, 5);
        editor.findViewById(R.id.save).performClick();
        shadowOf(screen).receiveResult(edit, 0, null);

        // The ringer and Bluetooth are set first so that applying Sleep and then Work shows each
        // setting actually changing.
        AudioManager audio = screen.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Applying Sleep turns Wi-Fi and Bluetooth off and sets the ringer to normal.
        row(list, "Sleep").performClick();
        assertFalse(WifiToggle.getInstance(screen).isEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Applying Work selects its row and writes brightness 180 and timeout 1800000. It also
        // turns Wi-Fi and Bluetooth back on and restores vibrate.
        row(list, "Work").performClick();
        assertTrue(row(list, "Work").isSelected());
        assertEquals(180, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1800000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(WifiToggle.getInstance(screen).isEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void theSettingsFollowChangesMadeOutsideTheApp() throws Exception {
        // Each wrapper caches itself in a static field named instance. Nulling it makes each
        // getInstance below build a new object in this test's application.
        for (Class<?> type : new Class<?>[]{ScreenBrightness.class, ScreenTimeout.class, WifiToggle.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Wi-Fi is turned on before the wrappers exist, so the first check shows they pick up the
        // state already in place.
        wifiTurned(app, true);
        WifiToggle wifi = WifiToggle.getInstance(app);
        ScreenBrightness brightness = ScreenBrightness.getInstance(app);
        ScreenTimeout timeout = ScreenTimeout.getInstance(app);
        // Idling delivers the sticky Wi-Fi broadcast and any callbacks already queued on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isEnabled());

        // The system's slider, another app or the system settings change them.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        wifiTurned(app, false);
        // Callbacks for the setting writes and the Wi-Fi broadcast run only when the looper is
        // idled, so the getters are checked after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(255, brightness.getBrightness());
        assertEquals(600000, timeout.getTimeout());
        assertFalse(wifi.isEnabled());
    }

    /** Wi-Fi switched as the system does it, with its sticky state broadcast. */
    private static void wifiTurned(Application app, boolean on) {
        // setWifiEnabled changes only the shadow manager's state. The sticky broadcast is what
        // receivers for WIFI_STATE_CHANGED_ACTION see, including receivers registered after it was
        // sent.
        app.getSystemService(WifiManager.class).setWifiEnabled(on);
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    @Test
    public void aScheduleIsListedAndItsAlarmsSwitchTheModeThenRestoreIt() {
        BatterySaverModeActivity screen = Robolectric.buildActivity(BatterySaverModeActivity.class).setup().get();
        ViewGroup list = listOf(screen, ScheduleFragment.class);
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewScheduleActivity.class.getName(), add.getComponent().getClassName());

        NewScheduleActivity editor = Robolectric.buildActivity(NewScheduleActivity.class, add).setup().get();
        // The schedule runs 09:00 to 17:30 on weekdays only. The switch spinner picks entry 2 and
        // the restore spinner picks entry 0.
        setTime(editor, R.id.start_time, 9, 0);
        setTime(editor, R.id.end_time, 17, 30);
        ((CheckBox) editor.findViewById(R.id.day_sat)).setChecked(false);
        ((CheckBox) editor.findViewById(R.id.day_sun)).setChecked(false);
        ((Spinner) editor.findViewById(R.id.switch_mode)).setSelection(2);
        ((Spinner) editor.findViewById(R.id.restore_mode)).setSelection(0);
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        // Save finishes with result code 0, which is the same code fed back to the list below.
        assertEquals(0, shadowOf(editor).getResultCode());
        shadowOf(screen).receiveResult(add, 0, null);
        View row = row(list, "09:00 - 17:30");
        // The row shows the time range, Workdays for the five weekday flags, and the switch mode's
        // name, Sleep.
        assertTrue(hasText(row, "Workdays") && hasText(row, "Sleep"));

        // Clicking the row turns the schedule on, which leaves exactly two alarms scheduled: one
        // whose action ends in ALARM_SWITCH and one ending in ALARM_RESTORE.
        row.performClick();
        ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The switch alarm applies Sleep: brightness 60 and timeout 15000 ms. The restore alarm
        // brings back 180 and 60000 from restore entry 0.
        fire(alarms, "ALARM_SWITCH");
        assertEquals(60, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        fire(alarms, "ALARM_RESTORE");
        assertEquals(180, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void aLongPressAsksBeforeDeletingAndDeleteDropsTheScheduleAndItsAlarms() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("schedule_pref", Context.MODE_PRIVATE);
        // The schedule is written straight to schedule_pref: index is 4, and entry 4 is a JSON
        // array of start [23,0], end [6,45], seven day flags, and the switch and restore mode
        // names.
        prefs.edit().putInt("index", 4)
                .putString("4", "[[23,0],[6,45],[true,true,true,true,true,true,true],\"Long\",\"General\"]").commit();
        BatterySaverModeActivity screen = Robolectric.buildActivity(BatterySaverModeActivity.class).setup().get();
        ViewGroup list = listOf(screen, ScheduleFragment.class);
        // This is an overnight window, 23:00 to 06:45, with all seven days set, so the row reads
        // Every day.
        View row = row(list, "23:00 - 06:45");
        assertTrue(hasText(row, "Every day"));

        ((ViewGroup) row).getChildAt(2).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        // The edit intent carries the stored key, 4, under key_schedule.
        assertEquals("4", edit.getStringExtra("key_schedule"));
        NewScheduleActivity editor = Robolectric.buildActivity(NewScheduleActivity.class, edit).setup().get();
        assertEquals(23, (int) ((TimePicker) editor.findViewById(R.id.start_time)).getCurrentHour());
        assertEquals("Long", ((Spinner) editor.findViewById(R.id.switch_mode)).getSelectedItem());
        setTime(editor, R.id.end_time, 7, 0);
        editor.findViewById(R.id.save).performClick();
        shadowOf(screen).receiveResult(edit, 0, null);
        // The edit rewrites entry 4 in place, so the prefs still hold only index and 4.
        assertEquals(2, prefs.getAll().size());
        row = row(list, "23:00 - 07:00");

        row.performClick();
        ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The press is held across one second of looper time, which makes it a long press. The row
        // becomes selected and a confirmation dialog opens.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(row.isSelected());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming with the left button removes the row, the stored entry and both alarms.
        dialog.findViewById(R.id.left_btn).performClick();
        assertNull(row(list, "23:00 - 07:00"));
        assertFalse(prefs.contains("4"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void repeatTextNamesEveryDayWorkdaysOrTheDays() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ScheduleItem item = new ScheduleItem();
        // The flags run Monday to Sunday. All seven give Every day and only the first five give
        // Workdays. Any other set lists the short day names, each followed by a space.
        item.enabledDays = new boolean[]{true, true, true, true, true, true, true};
        assertEquals("Every day", item.describeDays(res));
        item.enabledDays = new boolean[]{true, true, true, true, true, false, false};
        assertEquals("Workdays", item.describeDays(res));
        item.enabledDays = new boolean[]{true, true, true, true, true, false, true};
        assertEquals("Mon Tue Wed Thu Fri Sun ", item.describeDays(res));
        item.enabledDays = new boolean[]{false, true, false, false, false, true, false};
        assertEquals("Tue Sat ", item.describeDays(res));
        // Hours and minutes are padded to two digits, so 7:05 to 22:30 gives 07:05 - 22:30.
        item.startHour = 7;
        item.startMinute = 5;
        item.endHour = 22;
        item.endMinute = 30;
        assertEquals("07:05 - 22:30", item.formatTimeRange());
    }

    @Test
    public void theAppOpensTheModeStoreAndTheEditorRefusesTakenNamesAndShowsUnreadableModes() throws Exception {
        // ModePreferences keeps its store in two static fields. Nulling both lets app.onCreate
        // show that the application opens the store itself.
        for (String name : new String[]{"prefs", "mModePreferences"}) {
            Field field = ModePreferences.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        // A value that is not JSON is still stored as given, under PREF_NAME.
        ModePreferences.putString("Broken", "not json");
        assertEquals("not json", app.getSharedPreferences(ModePreferences.PREF_NAME, Context.MODE_PRIVATE).getString("Broken", null));

        NewModeActivity editor = Robolectric.buildActivity(NewModeActivity.class).setup().get();
        // Neither save finishes the editor. Broken, an existing entry, shows the already-exists
        // message first, and Sleep then shows the invalid message, which is the latest dialog.
        for (String name : new String[]{"Broken", "Sleep"}) {
            ((EditText) editor.findViewById(R.id.nameedit)).setText(name);
            editor.findViewById(R.id.save).performClick();
            assertFalse(editor.isFinishing());
        }
        assertEquals(app.getString(R.string.dialog_message_mode_Invalid), message(ShadowDialog.getLatestDialog()));
        assertEquals(app.getString(R.string.dialog_message_mode_exits), message(ShadowDialog.getShownDialogs().get(0)));

        // An edited mode renamed to another mode's name is refused; neither mode is lost.
        ((EditText) editor.findViewById(R.id.nameedit)).setText("Quiet");
        // Quiet is saved as a new mode so that there is a second mode to rename.
        editor.findViewById(R.id.save).performClick();
        NewModeActivity rename = Robolectric.buildActivity(NewModeActivity.class, new Intent(app, NewModeActivity.class)
                .putExtra("is_mode_add", false).putExtra("key", "Quiet")).setup().get();
        ((EditText) rename.findViewById(R.id.nameedit)).setText("Broken");
        // Renaming Quiet to Broken is refused with the exists message. Broken keeps its text and
        // Quiet is still present.
        rename.findViewById(R.id.save).performClick();
        assertFalse(rename.isFinishing());
        assertEquals(app.getString(R.string.dialog_message_mode_exits), message(ShadowDialog.getLatestDialog()));
        assertEquals("not json", ModePreferences.getString("Broken"));
        assertTrue(ModePreferences.getAll().containsKey("Quiet"));

        Intent edit = new Intent(app, NewModeActivity.class).putExtra("is_mode_add", false).putExtra("key", "Broken");
        // Opening the unreadable Broken entry for editing shows the JSON error notice instead of
        // the editor failing.
        Robolectric.buildActivity(NewModeActivity.class, edit).setup();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.error_json_excepton), message(notice));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static void setTime(NewScheduleActivity editor, int pickerId, int hour, int minute) {
        TimePicker picker = (TimePicker) editor.findViewById(pickerId);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    /** Fires the alarm with this action as AlarmManager would, and lets the broadcasts run. */
    private static void fire(ShadowAlarmManager alarms, String action) {
        // The alarm is matched by the end of its pending intent's action, and only the first match
        // fires. Idling afterwards lets the receiver and any broadcasts it sends run. If nothing
        // matches, the helper throws an AssertionError.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(action)) {
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    private static int setting(String name) {
        // -1 marks a setting that was never written.
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), name, -1);
    }

    private static ViewGroup listOf(BatterySaverModeActivity screen, Class<? extends Fragment> page) {
        // Idling first lets the fragments attach. The helper then returns the scroll container of
        // the first fragment of the given type.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.mode_scrollview_items);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Opens the row's picker dialog, taps the option and confirms. */
    private static void pickOption(NewModeActivity editor, int rowId, int option) {
        editor.findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The options group is the second child of dialog_body, and the left button confirms the
        // choice.
        ViewGroup options = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialog_body)).getChildAt(1);
        options.getChildAt(option).performClick();
        dialog.findViewById(R.id.left_btn).performClick();
    }

    private static String text(NewModeActivity editor, int rowId, int id) {
        return ((TextView) editor.findViewById(rowId).findViewById(id)).getText().toString();
    }

    private static View row(ViewGroup list, String text) {
        // Returns the first child whose subtree has a TextView with exactly this text, or null if
        // none does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares against any CharSequence, so styled or non-String text is
            // matched too.
            return text.contentEquals(((TextView) view).getText());
        }
        // The search goes depth first through nested groups and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
