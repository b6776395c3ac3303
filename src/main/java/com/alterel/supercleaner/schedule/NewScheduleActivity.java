/*
 * Loads a schedule into two 24-hour time pickers, seven day check boxes and two mode spinners,
 * then writes the edited values back as one JSON array. initViews builds the views and the shared
 * mode adapter. initData fills them from the stored or default JSON. The save button's
 * saveSchedule serializes them, and a new schedule is stored under a fresh number. initData uses
 * the views from initViews, so they must already be in place.
 */
package com.alterel.supercleaner.schedule;

import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.mode.ModeSwitcher;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Creates a schedule, or edits the one under the extra key_schedule. It is stored in
 * SharedPreferences schedule_pref under a numeric key as ScheduleFragment reads it:
 * [[startHour,startMinute],[endHour,endMinute],[7 days, Monday first],"mode to switch to",
 * "mode to restore"]. The key "index" holds the last number given out.
 */
public class NewScheduleActivity extends BaseToolbarActivity {
    /**
     * Default for a new schedule or a key with nothing stored: 22:00 to 07:00 on every day,
     * switching to Sleep and restoring General.
     */
    private static final String NEW_SCHEDULE =
            "[[22,0],[7,0],[true,true,true,true,true,true,true],\"Sleep\",\"General\"]";
    /**
     * The index order here is the stored day order, Monday first. Reordering it would shift the
     * days of every saved schedule.
     */
    private int[] dayIds = {R.id.day_mon, R.id.day_tue, R.id.day_wed, R.id.day_thu, R.id.day_fri,
            R.id.day_sat, R.id.day_sun};
    TimePicker startPicker;
    TimePicker endPicker;
    Spinner switchSpinner;
    Spinner restoreSpinner;
    List<String> modeNames;
    String key;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_schedule;
    }

    @Override
    public int getTitleResId() {
        return R.string.schedule_newshedule_title;
    }

    @Override
    public void initViews() {
        startPicker = (TimePicker) findViewById(R.id.start_time);
        endPicker = (TimePicker) findViewById(R.id.end_time);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        modeNames = ModeSwitcher.getModeNames();
        // One adapter feeds both spinners, so position n means the same mode name in each.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, modeNames);
        switchSpinner = (Spinner) findViewById(R.id.switch_mode);
        restoreSpinner = (Spinner) findViewById(R.id.restore_mode);
        switchSpinner.setAdapter(adapter);
        restoreSpinner.setAdapter(adapter);
        findViewById(R.id.save).setOnClickListener(v -> saveSchedule());
    }

    @Override
    public void initData() {
        key = getIntent().getStringExtra("key_schedule");
        // A null key means a new schedule. A key with no stored value also falls back to the
        // default.
        String data = key == null ? NEW_SCHEDULE
                : getSharedPreferences("schedule_pref", MODE_PRIVATE).getString(key, NEW_SCHEDULE);
        try {
            JSONArray arr = new JSONArray(data);
            startPicker.setCurrentHour(arr.getJSONArray(0).getInt(0));
            startPicker.setCurrentMinute(arr.getJSONArray(0).getInt(1));
            endPicker.setCurrentHour(arr.getJSONArray(1).getInt(0));
            endPicker.setCurrentMinute(arr.getJSONArray(1).getInt(1));
            for (int i = 0; i < dayIds.length; i++) {
                ((CheckBox) findViewById(dayIds[i])).setChecked(arr.getJSONArray(2).getBoolean(i));
            }
            // A mode deleted since then falls back to the first one.
            switchSpinner.setSelection(Math.max(0, modeNames.indexOf(arr.getString(3))));
            restoreSpinner.setSelection(Math.max(0, modeNames.indexOf(arr.getString(4))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveSchedule() {
        SharedPreferences prefs = getSharedPreferences("schedule_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // When editing, the key stays the same, so the save replaces the stored array. A new
        // schedule takes the next number: a stored index of 3 gives key "4".
        if (key == null) {
            // AlarmScheduler uses the key as the alarms' request code, so it must be a number.
            int index = prefs.getInt("index", 0) + 1;
            editor.putInt("index", index);
            key = String.valueOf(index);
        }
        JSONArray days = new JSONArray();
        for (int id : dayIds) {
            days.put(((CheckBox) findViewById(id)).isChecked());
        }
        JSONArray arr = new JSONArray();
        arr.put(new JSONArray().put(startPicker.getCurrentHour()).put(startPicker.getCurrentMinute()));
        arr.put(new JSONArray().put(endPicker.getCurrentHour()).put(endPicker.getCurrentMinute()));
        arr.put(days);
        // The selected mode names are stored as strings, and initData finds them again with
        // indexOf.
        arr.put(switchSpinner.getSelectedItem());
        arr.put(restoreSpinner.getSelectedItem());
        // The new index and the schedule go through one editor, so apply writes both together.
        editor.putString(key, arr.toString()).apply();
        // ScheduleFragment rebuilds its list on result code 0.
        setResult(0);
        finish();
    }
}
