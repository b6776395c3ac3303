/*
 * Robolectric tests for the profile screen and the settings screen, each driven by real clicks
 * with the results read back from shared preferences, started-activity intents, the latest dialog
 * and on-screen text. The tests share the preferences held in MasterCleanerApplication.preferences
 * and change them to set up a state, for example the first-start time or the pro flag. The two
 * helpers at the bottom turn views into strings. textsOf lets a test check a whole row without
 * naming each of its child views.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alterel.supercleaner.applock.AppLockSettingActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorSettingsActivity;
import com.alterel.supercleaner.dialog.DonateDialog;
import com.alterel.supercleaner.dialog.ReviewDialog;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanSettingsActivity;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.BatterySettingActivity;
import com.alterel.supercleaner.view.activity.FrequentlyQuestionActivity;
import com.alterel.supercleaner.view.activity.NewSettingsActivity;
import com.alterel.supercleaner.view.activity.PersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void profileCountsTheDaysSinceTheFirstStartAndOpensItsScreens() {
        MasterCleanerApplication app = MasterCleanerApplication.getInstance();
        long firstStart = PrefUtils.getLong(MasterCleanerApplication.preferences, "app_installed_time", 0);
        // The application writes the first-start time when it starts, so under the test runner
        // that time must be within one minute (60000 ms) of now.
        assertTrue(Math.abs(System.currentTimeMillis() - firstStart) < 60000);
        PersonalActivity activity = Robolectric.setupActivity(PersonalActivity.class);
        // A first start of today is expected to show the one-day wording rather than a count of
        // zero days.
        assertEquals(app.getString(R.string.clean_master_protected_your_phone_one_day), text(activity, R.id.tv_clean_master_protected));

        // 3 * 24 * 3600 is 259200 seconds, and the final 1000L factor makes the product the long
        // value 259,200,000 ms.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        PrefUtils.putLong(MasterCleanerApplication.preferences, "app_installed_time", threeDaysAgo);
        // Running onCreate again checks that startup keeps an existing first-start time; the next
        // assertion fails if the time is overwritten with now.
        app.onCreate();
        assertEquals(threeDaysAgo, PrefUtils.getLong(MasterCleanerApplication.preferences, "app_installed_time", 0));
        activity = Robolectric.setupActivity(PersonalActivity.class);
        // Three elapsed days are expected to read as 4 days, so the count includes the first day.
        assertEquals("Protecting your phone for 4 days", text(activity, R.id.tv_clean_master_protected));

        activity.findViewById(R.id.home_item_settings).performClick();
        // getNextStartedActivity removes the intent it returns, so each later click is checked
        // only against its own intent.
        assertEquals(NewSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.home_initial_settings).performClick();
        assertEquals(FrequentlyQuestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.home_item_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReviewDialog);
    }

    @Test
    public void upgradeDialogOpensAndUnpaidTheRowStays() {
        PersonalActivity activity = Robolectric.setupActivity(PersonalActivity.class);
        View upgradeRow = activity.findViewById(R.id.personal_upgrade_vip);
        upgradeRow.performClick();
        DonateDialog dialog = (DonateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_donate_upgrade_button).performClick();
        // Idling the main looper runs work the button posted, such as the dismissal, before the
        // dialog state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, upgradeRow.getVisibility());
        // Clicking upgrade does not set the pro flag here, which is why the row above stays
        // visible.
        assertFalse(PrefUtils.getBoolean(MasterCleanerApplication.preferences, "fast_charging_2020_pro_version", false));

        PrefUtils.putBoolean(MasterCleanerApplication.preferences, "fast_charging_2020_pro_version", true);
        // A fresh activity is needed because the row's visibility is read from the flag when the
        // screen is set up.
        activity = Robolectric.setupActivity(PersonalActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.personal_upgrade_vip).getVisibility());
    }

    @Test
    public void settingsToggleTheTemperatureUnitAndOpenEachFeatureSetting() {
        NewSettingsActivity activity = Robolectric.setupActivity(NewSettingsActivity.class);
        View unitRow = activity.findViewById(R.id.all_settings_temperature_unit);
        // textsOf ends every TextView's text with "|", so this matches a label whose text ends in
        // °C and not a longer text that merely contains it.
        assertTrue(textsOf(unitRow).contains("°C|"));
        unitRow.performClick();
        // The preference defaults to 1; one click is expected to switch it to 0, which pairs with
        // °F as the next lines check.
        assertEquals(0, PrefUtils.getInt(MasterCleanerApplication.preferences, "temperature_unit", 1));
        assertTrue(textsOf(unitRow).contains("°F|"));
        // Element 1 of the array that formatTemperature returns is the unit label for the stored
        // unit.
        assertEquals("°F", DeviceUtils.formatTemperature(350, PrefUtils.getInt(MasterCleanerApplication.preferences, "temperature_unit", 1))[1]);
        unitRow.performClick();
        assertEquals(1, PrefUtils.getInt(MasterCleanerApplication.preferences, "temperature_unit", 1));
        assertTrue(textsOf(unitRow).contains("°C|"));

        // rows and screens are parallel arrays, so index i pairs a settings row with the activity
        // it should open, and both arrays must keep the same order and length.
        int[] rows = {R.id.item_settings_junk_clean, R.id.item_settings_battery, R.id.item_settings_app_lock, R.id.item_settings_app_monitor};
        Class<?>[] screens = {JunkCleanSettingsActivity.class, BatterySettingActivity.class, AppLockSettingActivity.class, AppMonitorSettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void choosingALanguageStoresItAndReloadsTheScreenInIt() {
        final List<String> broadcasts = new ArrayList<>();
        // The receiver is registered before the activity is built so that it records the reload
        // broadcast sent by the language change.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("reload_view_after_change_language"));
        // The controller is kept, not just the activity, because the screen is recreated after the
        // language change and controller.get() then returns the new instance.
        ActivityController<NewSettingsActivity> controller = Robolectric.buildActivity(NewSettingsActivity.class).setup();
        NewSettingsActivity activity = controller.get();
        assertEquals("Settings", text(activity, R.id.toolbar_title));
        assertTrue(textsOf(activity.findViewById(R.id.all_settings_language)).contains("Default : English|"));

        AlertDialog dialog = openLanguageDialog(activity);
        ListView list = dialog.getListView();
        assertEquals(0, list.getCheckedItemPosition());
        // Position 2 of the language list is expected to be Spanish ("es"), while position 0 is
        // the default English.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, PrefUtils.getInt(MasterCleanerApplication.preferences, "language_local_position", 0));
        assertEquals("es", PrefUtils.getString(MasterCleanerApplication.preferences, "my_battery_saver_language", null));
        assertEquals(1, broadcasts.size());
        NewSettingsActivity reloaded = controller.get();
        assertTrue(reloaded != activity);
        assertEquals("Ajustes", text(reloaded, R.id.toolbar_title));
        String languageRow = textsOf(reloaded.findViewById(R.id.all_settings_language));
        assertTrue(languageRow, languageRow.startsWith("Idioma|Español|"));
        assertEquals(2, openLanguageDialog(reloaded).getListView().getCheckedItemPosition());
    }

    /**
     * Clicks the language row and idles the looper so the dialog is shown, then returns the newest
     * dialog; the cast throws ClassCastException if that dialog is not an AlertDialog.
     */
    private static AlertDialog openLanguageDialog(NewSettingsActivity activity) {
        activity.findViewById(R.id.all_settings_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth-first and concatenates the text of each TextView, Buttons
     * included, with a "|" after each; a row holding "Idioma" and "Español" gives
     * "Idioma|Español|", and any other leaf view adds nothing.
     */
    private static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
