/*
 * Tests the battery screens against values written directly into
 * MasterCleanerApplication.preferences and against hand-built battery broadcasts. The screens
 * covered are the charge result, charge history with its pie chart, the battery settings
 * (including the WRITE_SETTINGS flow for brightness), the ignored-apps list, the hourly history
 * chart and the detail and time views. The inputs stand in for what ReceiverStatusBattery would
 * store or send. Two Canvas subclasses record drawArc and drawRect calls instead of drawing, so
 * the charts' geometry can be asserted directly.
 */
package com.alterel.supercleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alterel.supercleaner.batteryhistory.ui.MyHistoryChartView;
import com.alterel.supercleaner.batterymode.BatteryTimeCalc;
import com.alterel.supercleaner.batterymode.BatteryTimeStore;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.ignorelist.IgnoredListActivity;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.model.ProtectedApp;
import com.alterel.supercleaner.model.ProtectedAppsLoader;
import com.alterel.supercleaner.ui.MyBatteryInfoDetail;
import com.alterel.supercleaner.ui.MySwitchView;
import com.alterel.supercleaner.ui.MyTimeView;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.BatterySettingActivity;
import com.alterel.supercleaner.view.activity.ChargeHistoryActivity;
import com.alterel.supercleaner.view.activity.ChargeResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    private static final String CHANGED_SEND = "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the activities read, so values written here before buildActivity are what each
     * screen shows.
     */
    private final PreferenceStore prefs = MasterCleanerApplication.preferences;

    /** What ReceiverStatusBattery sends after a battery change. */
    private void sendBattery(int level, int status, int plugged) {
        BatteryInfo info = new BatteryInfo();
        info.level = level;
        info.scale = 100;
        info.status = status;
        // plugged selects the USB or AC rate. hoursLeft and minutesLeft stay 0, so the asserted
        // times must come from the screen's own estimate.
        info.plugged = plugged;
        info.temperature = 365;
        info.voltage = 4123;
        info.health = BatteryManager.BATTERY_HEALTH_GOOD;
        info.technology = "Li-ion";
        app.sendBroadcast(new Intent(CHANGED_SEND).putExtra("battery_info_key", info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chargeResultShowsTheLastChargeAndTheLiveEstimate() {
        // The figures ReceiverStatusBattery stores when the charger is unplugged.
        PrefUtils.putString(prefs, "last_charge_type", "USB port");
        PrefUtils.putInt(prefs, "last_charge_start_level", 15);
        PrefUtils.putInt(prefs, "last_charge_stop_level", 95);
        PrefUtils.putLong(prefs, "last_charge_time", 3600000L);
        ChargeResultActivity activity = Robolectric.buildActivity(ChargeResultActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("USB port", text(root, R.id.tvChargeType));
        // Start and stop levels are joined by an arrow.
        assertEquals("15% → 95%", text(root, R.id.tvQuati));
        // 3,600,000 ms is one hour, shown as " 1:00:00" with a leading space.
        assertEquals(" 1:00:00", text(root, R.id.tvChargeTime));

        // Charging over USB: the USB time to full, under the charging title.
        sendBattery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        int minutes = BatteryTimeCalc.minutesToCharge(40, BatteryTimeCalc.ChargeType.USB);
        assertEquals("40%  ", text(root, R.id.tvPercent));
        assertEquals(40, ((ProgressBar) root.findViewById(R.id.progressBattery)).getProgress());
        // Hours and minutes sit in separate zero-padded views; 125 minutes give "02" and "05".
        assertEquals(String.format("%02d", minutes / 60), text(root, R.id.tvHour));
        assertEquals(String.format("%02d", minutes % 60), text(root, R.id.tvMin));
        assertEquals(activity.getString(R.string.battery_info_value_charging_timer_left), text(root, R.id.tvTimeLeftTitle));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivCharge).getVisibility());

        // Unplugged: the discharge time under the time-left title.
        sendBattery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        minutes = BatteryTimeCalc.percentToMinutes(40);
        assertEquals(String.format("%02d", minutes / 60), text(root, R.id.tvHour));
        assertEquals(activity.getString(R.string.battery_info_value_timer_left), text(root, R.id.tvTimeLeftTitle));
        // The charge icon shows only while charging.
        assertEquals(View.GONE, root.findViewById(R.id.ivCharge).getVisibility());
    }

    @Test
    public void chargeResultCloseFinishesAndSettingsOpensBatterySettings() {
        // Close finishes without opening anything; the settings link finishes and opens
        // BatterySettingActivity.
        ChargeResultActivity close = Robolectric.buildActivity(ChargeResultActivity.class).setup().get();
        close.findViewById(R.id.fmClose).performClick();
        assertTrue(close.isFinishing());
        assertNull(shadowOf(close).getNextStartedActivity());

        ChargeResultActivity settings = Robolectric.buildActivity(ChargeResultActivity.class).setup().get();
        settings.findViewById(R.id.tvSetting).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(BatterySettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records the slices the pie chart draws. */
    private static class ArcCanvas extends Canvas {
        final List<Float> sweeps = new ArrayList<>();

        ArcCanvas() {
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
        }
    }

    private List<Float> drawnSlices(ChargeHistoryActivity activity) {
        // Advances the main looper two seconds so posted or delayed work runs before the chart is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View chart = activity.findViewById(R.id.charge_history_chart);
        // Gives the chart a 400×400 size directly, without attaching it to a window.
        chart.layout(0, 0, 400, 400);
        ArcCanvas canvas = new ArcCanvas();
        chart.draw(canvas);
        return canvas.sweeps;
    }

    @Test
    public void chargeHistoryShowsTheStoredCountsAndLastCharge() {
        // No charge yet: zero counts, placeholder slices 3/94/3 and the layout's "no record".
        ChargeHistoryActivity empty = Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get();
        assertEquals("0", text(empty.getWindow().getDecorView(), R.id.tv_charge_count));
        assertEquals(empty.getString(R.string.charge_history_no_record), text(empty.getWindow().getDecorView(), R.id.charge_type_value));
        List<Float> sweeps = drawnSlices(empty);
        assertEquals(3, sweeps.size());
        // With no record the middle placeholder slice is 94% of the circle: 360 × 94 / 100 = 338.4
        // degrees.
        assertEquals(360f * 94 / 100, sweeps.get(1), 0.1f);

        // What the receiver stores after a charge held full past the threshold.
        PrefUtils.putInt(prefs, "key_charge_normal", 1);
        PrefUtils.putInt(prefs, "key_charge_healthy", 2);
        PrefUtils.putInt(prefs, "key_charge_overcharged", 1);
        PrefUtils.putString(prefs, "last_charge_type", "AC charger");
        PrefUtils.putInt(prefs, "last_charge_start_level", 30);
        PrefUtils.putInt(prefs, "last_charge_stop_level", 100);
        PrefUtils.putLong(prefs, "last_charge_time", 5400000L);
        PrefUtils.putLong(prefs, "key_full_charge_duration", 3000000L);
        PrefUtils.putLong(prefs, "key_overcharged_charge_time", 180000L);
        ChargeHistoryActivity history = Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get();
        View root = history.getWindow().getDecorView();
        assertEquals(history.getString(R.string.charge_history), text(root, R.id.toolbar_title));
        // The total is the sum of the three counts: 1 + 2 + 1 = 4.
        assertEquals("4", text(root, R.id.tv_charge_count));
        assertEquals("1", text(root, R.id.tv_normal_value));
        assertEquals("2", text(root, R.id.tv_healthy_value));
        assertEquals("1", text(root, R.id.tv_overcharged_value));
        assertEquals("AC charger", text(root, R.id.charge_type_value));
        assertEquals("30% → 100%", text(root, R.id.charge_quantity_value));
        // 5,400,000 ms is 1:30:00, 3,000,000 ms is 0:50:00 and 180,000 ms is 0:03:00.
        assertEquals(" 1:30:00", text(root, R.id.charge_duration_value));
        assertEquals(" 0:50:00", text(root, R.id.full_charge_duration_value));
        assertEquals(" 0:03:00", text(root, R.id.overcharged_charge_time_value));
        sweeps = drawnSlices(history);
        // Each slice is its count's share of 4: 1/4, 2/4 and 1/4 of 360 give 90, 180 and 90
        // degrees.
        assertEquals(90f, sweeps.get(0), 0.1f);
        assertEquals(180f, sweeps.get(1), 0.1f);
        assertEquals(90f, sweeps.get(2), 0.1f);

        // -1 marks a charge that never reached full and had no overcharge.
        PrefUtils.putLong(prefs, "key_full_charge_duration", -1L);
        PrefUtils.putLong(prefs, "key_overcharged_charge_time", -1L);
        root = Robolectric.buildActivity(ChargeHistoryActivity.class).setup().get().getWindow().getDecorView();
        assertEquals(history.getString(R.string.charge_history_not_reach), text(root, R.id.full_charge_duration_value));
        assertEquals(history.getString(R.string.charge_history_no_overcharged), text(root, R.id.overcharged_charge_time_value));
    }

    @Test
    public void batterySettingsStoreTheSwitchesAndOpenTheIgnoredList() {
        BatterySettingActivity activity = Robolectric.buildActivity(BatterySettingActivity.class).setup().get();
        MySwitchView sound = activity.findViewById(R.id.sw_sound_setting);
        // Sound is on by default. Reading back with a default of true proves a false was actually
        // stored.
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(PrefUtils.getBoolean(prefs, "is_sound_enable", true));
        ((MySwitchView) activity.findViewById(R.id.sw_display_charge_result)).performClick();
        assertFalse(PrefUtils.getBoolean(prefs, "key_display_charge_result", true));

        activity.findViewById(R.id.item_setting_ignore_list).performClick();
        assertEquals(IgnoredListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings.System.canWrite follows the WRITE_SETTINGS app op. */
    private void setCanWrite(boolean allowed) {
        // Settings.System.canWrite is read from this app-op mode, so the permission can be granted
        // and withdrawn within one test.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void reduceBrightnessWaitsForTheWriteSettingsPermission() {
        setCanWrite(false);
        ActivityController<BatterySettingActivity> controller = Robolectric.buildActivity(BatterySettingActivity.class).setup();
        BatterySettingActivity activity = controller.get();
        MySwitchView brightness = activity.findViewById(R.id.sw_reduce_brightness);
        assertFalse(brightness.isChecked());   // off on a fresh install, as the charge boost reads it

        // Declined: the switch goes back off and nothing is stored.
        brightness.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left button declines the permission prompt.
        dialog.findViewById(R.id.dialog_default_new_bt_left).performClick();
        assertFalse(brightness.isChecked());
        assertFalse(PrefUtils.getBoolean(prefs, "reduce_brightness", false));

        // Accepted: the system screen opens, and the return with the permission stores true.
        brightness.performClick();
        // The right button accepts and opens the system WRITE_SETTINGS screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        setCanWrite(true);
        // Coming back from the system screen is simulated by pause and resume; on resume the
        // granted permission leads to true being stored.
        controller.pause().resume();
        assertTrue(PrefUtils.getBoolean(prefs, "reduce_brightness", false));

        // Turned off later, it stays off at the next return.
        brightness.performClick();
        // The permission is still granted, yet a switch the user turned off stays off at the next
        // resume.
        controller.pause().resume();
        assertFalse(brightness.isChecked());
        assertFalse(PrefUtils.getBoolean(prefs, "reduce_brightness", true));
    }

    private void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Only the system flag separates the system package from the two user apps.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void layout(View view) {
        // Measuring and laying out at a fixed size makes the ListView create its rows; without it
        // getChildAt returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    @Test
    public void ignoredListStoresTheCheckedApps() {
        install("com.example.chat", false);
        install("com.example.maps", false);
        install("com.example.system", true);
        new ProtectedAppsLoader(app).save(java.util.Collections.singletonList(new ProtectedApp("com.example.maps")));

        IgnoredListActivity activity = Robolectric.buildActivity(IgnoredListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_ignored_apps);
        layout(list);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            listed.add(((ApplicationInfo) list.getItemAtPosition(i)).packageName);
        }
        // The system app is left out, leaving the two user apps in this order.
        assertEquals("[com.example.chat, com.example.maps]", listed.toString());
        // maps, at position 1, starts checked because it was saved as protected.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_ignored)).isChecked());

        // Checking chat and unchecking maps: the loader the optimizer reads has only chat.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        List<String> stored = new ArrayList<>();
        for (ProtectedApp protectedApp : new ProtectedAppsLoader(app).load()) {
            stored.add(protectedApp.getPackageName());
        }
        assertEquals("[com.example.chat]", stored.toString());
        // Rows are laid out again so they rebind with the new checked state.
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_ignored)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_ignored)).isChecked());
    }

    /** Records the bars the history chart draws. */
    private static class RectCanvas extends Canvas {
        final List<RectF> rects = new ArrayList<>();

        RectCanvas() {
            super(Bitmap.createBitmap(240, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new RectF(left, top, right, bottom));
        }
    }

    @Test
    public void historyChartDrawsTheLastDayOfSlotsAndClearsOlderOnes() {
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.MINUTE) >= 57) {
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        // Slots hold 80 for now, 50 for five hours ago, and 10 for 29 hours ago. The last is
        // written raw under slotKey, so it is older than one day.
        BatteryTimeStore.storeSlot(prefs, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 80);
        cal.add(Calendar.HOUR_OF_DAY, -5);
        BatteryTimeStore.storeSlot(prefs, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), 50);
        cal.add(Calendar.HOUR_OF_DAY, -24);
        String stale = BatteryTimeStore.slotKey(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY));
        PrefUtils.putInt(prefs, stale, 10);

        MyHistoryChartView chart = new MyHistoryChartView(app, null);
        chart.refresh();
        // refresh deletes slots older than a day, so reading the stale key returns -1.
        assertEquals(-1, BatteryTimeStore.readSlot(prefs, stale));
        // 240 pixels over 24 hourly slots gives each slot 10 pixels.
        chart.layout(0, 0, 240, 100);
        RectCanvas canvas = new RectCanvas();
        chart.draw(canvas);
        assertEquals(2, canvas.rects.size());
        // Slot width 10: five hours ago is the 19th of 24 slots, now the last one.
        assertEquals(180f, canvas.rects.get(0).left, 2f);
        assertEquals(50f, canvas.rects.get(0).top, 0.5f);
        assertEquals(230f, canvas.rects.get(1).left, 2f);
        assertEquals(20f, canvas.rects.get(1).top, 0.5f);
    }

    @Test
    public void batteryDetailAndTimeViewsShowTheInfo() {
        // Built with null attributes, as from code rather than from a layout.
        MyBatteryInfoDetail detail = new MyBatteryInfoDetail(app, null);
        BatteryInfo info = new BatteryInfo();
        info.temperature = 365;
        info.voltage = 4123;
        info.health = BatteryManager.BATTERY_HEALTH_OVERHEAT;
        info.technology = "Li-ion";
        detail.setBatteryInfo(info);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < detail.getChildCount(); i++) {
            // In each row the second child holds the value text.
            values.add(((TextView) ((android.view.ViewGroup) detail.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        // The inputs 365 and 4123 are displayed as 36.5°C and 4.12 V.
        assertEquals("[36.5°C, 4.12 V, Overheat, Li-ion]", values.toString());

        MyTimeView time = new MyTimeView(app);
        // The array holds hours and minutes; minutes are padded to two digits, giving "10 h 05
        // min".
        time.setTime(new int[]{10, 5}, false);
        assertEquals("10 h 05 min", time.getText().toString());
    }
}
