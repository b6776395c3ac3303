/*
 * Robolectric tests for the app's small building blocks: preference helpers and the shared store,
 * hourly battery slots, charge-time arithmetic, temperature text, file writes, setting labels, the
 * mode store and two dialogs. Most tests use the static MasterCleanerApplication.preferences, and
 * the first test checks that DeviceUtils.getPreferences returns that same object. Values are
 * written through it and read back through a second PreferenceStore opened on the same name. The
 * dialog tests build a bare Activity, show the dialog and click its views, then check the
 * listener, a view's visibility or the next started intent.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alterel.supercleaner.batterymode.BatteryTimeCalc;
import com.alterel.supercleaner.batterymode.BatteryTimeStore;
import com.alterel.supercleaner.batterymode.ModePreferences;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.dialog.ReviewDialog;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.util.SettingLabels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void prefUtilsRoundTripsThroughTheAppStoreAndToleratesNoStore() {
        PreferenceStore store = DeviceUtils.getPreferences(RuntimeEnvironment.getApplication());
        // The helper has to return the application-wide store itself, which lets the later tests
        // read the static field directly.
        assertTrue(store == MasterCleanerApplication.preferences);
        PrefUtils.putInt(store, "i", 7);
        // 1L << 40 is 1099511627776, which is outside int range, so any truncation to int on the
        // way would make the read below fail.
        PrefUtils.putLong(store, "l", 1L << 40);
        PrefUtils.putString(store, "s", "x");
        PrefUtils.putBoolean(store, "b", true);
        // A second store opened on the same name only sees values that reached shared storage, not
        // values held in the first object alone.
        PreferenceStore reopened = new PreferenceStore(RuntimeEnvironment.getApplication(),
                "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.pref");
        assertEquals(7, PrefUtils.getInt(reopened, "i", 0));
        assertEquals(1L << 40, PrefUtils.getLong(reopened, "l", 0));
        assertEquals("x", PrefUtils.getString(reopened, "s", null));
        assertTrue(PrefUtils.getBoolean(reopened, "b", false));
        // With a null store the getter returns the given default, 3, and the putter has to return
        // without throwing.
        assertEquals(3, PrefUtils.getInt(null, "i", 3));
        PrefUtils.putInt(null, "i", 9);
    }

    @Test
    public void batterySlotsKeepTheFirstReadingUntilCleared() {
        PreferenceStore store = MasterCleanerApplication.preferences;
        // Day 5 and hour 14 give the key bat_time_5_14, as the next assertion checks.
        BatteryTimeStore.storeSlot(store, 5, 14, 80);
        assertEquals("bat_time_5_14", BatteryTimeStore.slotKey(5, 14));
        assertEquals(80, BatteryTimeStore.readSlot(store, "bat_time_5_14"));
        BatteryTimeStore.clearSlot(store, "bat_time_5_14");
        // readSlot gives -1 for a slot that was cleared or never written.
        assertEquals(-1, BatteryTimeStore.readSlot(store, "bat_time_5_14"));

        // Two readings in the same slot: the first, 60, is kept and the later 50 is not stored.
        BatteryTimeStore.recordCurrentSlot(store, 60);
        BatteryTimeStore.recordCurrentSlot(store, 50);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // From minute 57 on, the expected key comes from the next hour. For example, 14:58 on day
        // 5 gives bat_time_5_15, and Calendar.add also carries a day rollover.
        if (cal.get(java.util.Calendar.MINUTE) >= 57) {
            cal.add(java.util.Calendar.HOUR_OF_DAY, 1);
        }
        String key = BatteryTimeStore.slotKey(cal.get(java.util.Calendar.DAY_OF_MONTH), cal.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(60, BatteryTimeStore.readSlot(store, key));
    }

    @Test
    public void chargeTimeDependsOnTheCharger() {
        // 50% takes 60 minutes on AC and twice that, 120, on USB. percentToMinutes gives 600 for
        // 50, which is 12 minutes per percent.
        assertEquals(60, BatteryTimeCalc.minutesToCharge(50, BatteryTimeCalc.ChargeType.AC));
        assertEquals(120, BatteryTimeCalc.minutesToCharge(50, BatteryTimeCalc.ChargeType.USB));
        assertEquals(600, BatteryTimeCalc.percentToMinutes(50));
    }

    @Test
    public void batteryTemperatureShowsItsTenth() {
        // 371 tenths of a degree reads as 37.1. Element 0 of the returned array holds the number
        // text.
        assertEquals("37.1", DeviceUtils.formatTemperature(371, 1)[0]);
    }

    @Test
    public void aFileThatCannotBeWrittenIsReported() {
        // The parent folder does not exist, so writeTextFile has to throw IOException. A normal
        // return reaches fail.
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "no_such_folder/apps.json");
        try {
            DeviceUtils.writeTextFile(missing.getPath(), "{}");
            fail("the write was reported as done");
        } catch (IOException expected) {
        }
    }

    @Test
    public void settingLabelsNameEachLevel() {
        // -9 maps to off, 120000 ms to the two-minute timeout label, 60 to the
        // brightness_percent_0 label, and an unmatched value such as 12345 to on.
        assertEquals(R.string.mode_off, SettingLabels.getModeLabelRes(-9));
        assertEquals(R.string.mode_sreen_timeout_2min, SettingLabels.getModeLabelRes(120000));
        assertEquals(R.string.mode_brightness_percent_0, SettingLabels.getModeLabelRes(60));
        assertEquals(R.string.mode_on, SettingLabels.getModeLabelRes(12345));
    }

    @Test
    public void modePreferencesStoreAndRemoveModes() {
        // getInstance is called before the static accessors, so the store behind them exists when
        // they run.
        ModePreferences.getInstance(RuntimeEnvironment.getApplication());
        ModePreferences.putString("m1", "{\"name\":\"Saver\"}");
        assertEquals("{\"name\":\"Saver\"}", ModePreferences.getString("m1"));
        assertTrue(ModePreferences.getAll().containsKey("m1"));
        ModePreferences.remove("m1");
        // A removed key reads back as the empty string, not null.
        assertEquals("", ModePreferences.getString("m1"));
    }

    @Test
    public void actionDialogButtonsReachTheListenerAndDismiss() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ActionDialog dialog = new ActionDialog(activity);
        final StringBuilder clicks = new StringBuilder();
        dialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onLeftClick() {
                clicks.append("L");
            }

            @Override
            public void onRightClick() {
                clicks.append("R");
            }
        });
        // In one-button mode the left button is GONE. The right button still reaches onRightClick,
        // and the dialog then dismisses itself.
        dialog.setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_default_new_bt_left).getVisibility());
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertEquals("R", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reviewWithFourStarsOpensTheStoreAndFewerOpensMail() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ReviewDialog dialog = new ReviewDialog(activity);
        dialog.show();
        View submit = dialog.findViewById(R.id.dialog_review_bt_review);
        // A submit with no star chosen leaves the dialog open.
        submit.performClick();
        assertTrue(dialog.isShowing());
        // Four stars takes the store path: the next started intent has the store details URI, and
        // the five-star flag is saved as true.
        tapStar(dialog.findViewById(R.id.dialog_review_img_rate), 4);
        submit.performClick();
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=smarttool.alterel.batterysaver.phonebooster.phoneoptimizer", store.getDataString());
        assertTrue(PrefUtils.getBoolean(MasterCleanerApplication.preferences, "is_user_review_with_five_stars", false));

        ReviewDialog low = new ReviewDialog(activity);
        low.show();
        // Two stars takes the mail path: a chooser whose wrapped intent is addressed to the
        // feedback mailbox.
        tapStar(low.findViewById(R.id.dialog_review_img_rate), 2);
        low.findViewById(R.id.dialog_review_bt_review).performClick();
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app.example", inner.getData().getSchemeSpecificPart());
    }

    /**
     * The bar is laid out 500 px wide, and the tap goes to the middle of a 100-px band per star.
     * Star 4 is tapped at x = 350, and y = 50 is the vertical middle.
     */
    private static void tapStar(View bar, int star) {
        bar.layout(0, 0, 500, 100);
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, star * 100 - 50, 50, 0));
    }
}
