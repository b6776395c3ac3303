/*
 * Shows the saved schedules from the "schedule_pref" preferences as rows of ScheduleItemView, with
 * an add row always placed last. buildList rebuilds everything. loadSchedules first clears the
 * item list, the view table and the container. It then parses each stored JSON entry into a
 * ScheduleItem and adds a row with its listeners, and buildList appends the add row afterwards.
 * The add row and each row's arrow open NewScheduleActivity with request code 0. A matching result
 * triggers a rebuild. Tapping a row schedules or cancels its alarms through AlarmScheduler. A long
 * press offers deletion, which removes the row, cancels the alarms and deletes the preference key.
 */
package com.alterel.supercleaner.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alterel.supercleaner.dialog.DefaultDialog;
import com.alterel.supercleaner.dialog.DeleteConfirmDialog;
import com.alterel.supercleaner.base.BaseFragment;
import com.alterel.supercleaner.ui.ScheduleItemView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ScheduleFragment extends BaseFragment {
	private View rootView;
	LinearLayout itemContainer;
	/**
	 * Keyed by the preference key of each schedule, plus the "add new" entry for the add row;
	 * deletion looks rows up here.
	 */
	Hashtable<String, ScheduleItemView> itemViews = new Hashtable<>();
	ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mode_layout, container, false);
		itemContainer = (LinearLayout) rootView.findViewById(R.id.mode_scrollview_items);

		buildList();

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Result code 0 equals Activity.RESULT_CANCELED, so the list is rebuilt when the editor
		// finishes without setting RESULT_OK, for example after Back.
		if (requestCode == 0 && resultCode == 0) {
			buildList();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * If parsing throws, the exception is only printed. Rows are added only after every entry has
	 * parsed, and the container is already cleared, so one bad entry leaves just the add row on
	 * screen.
	 */
	private void buildList() {
		try {
			loadSchedules();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Appended after loadSchedules has added the schedule rows, so it always ends up at the
		// bottom of the container.
		ScheduleItemView addButton = createAddItem();
		addButton.setOnClickListener((v) -> {
			if (getActivity() == null)
				return;

			Intent intent = new Intent(getActivity(), NewScheduleActivity.class);
			startActivityForResult(intent, 0);
		});

		// the add button is kept in the same table as the schedule item views
		itemViews.put("add new", addButton);

		itemContainer.addView(addButton);
	}

	/**
	 * Needs itemContainer from onCreateView and the activity field. Each value is a JSON array
	 * string shaped like [[8,0],[17,30],[day flags...],switchMode,restoreMode]. A value of any
	 * other type fails the String cast with ClassCastException.
	 */
	void loadSchedules() throws JSONException {
		// All three are cleared together so the list, the table and the visible rows stay in step;
		// otherwise each rebuild would stack duplicate rows.
		scheduleItems.clear();
		itemViews.clear();
		itemContainer.removeAllViews();

		SharedPreferences prefs = activity.getSharedPreferences("schedule_pref", Context.MODE_PRIVATE);
		Map<String, ?> spMap = prefs.getAll();

		for (Map.Entry<String, ?> entry : spMap.entrySet()) {
			String key = entry.getKey();
			// The "index" key shares this preference file but is not a schedule entry, so it is
			// skipped.
			if (key.equals("index"))
				continue;

			String data = (String) entry.getValue();
			JSONArray arr = new JSONArray(data);


			ScheduleItem item = new ScheduleItem();
			JSONArray startTime = arr.getJSONArray(0);
			JSONArray endTime = arr.getJSONArray(1);
			JSONArray days = arr.getJSONArray(2);

			item.startHour = startTime.getInt(0);
			item.startMinute = startTime.getInt(1);


			item.endHour = endTime.getInt(0);
			item.endMinute = endTime.getInt(1);

			// The flag array takes the stored length; describeDays maps position 0 to Monday
			// through position 6 to Sunday.
			boolean[] daysList = new boolean[days.length()];

			for (int i = 0; i < days.length(); i++) {
				daysList[i] = days.getBoolean(i);
			}

			item.enabledDays = daysList;

			item.switchMode = arr.getString(3);
			item.restoreMode = arr.getString(4);
			// The key ties the item to its preference entry, its view in itemViews and the editor
			// extra, and is what deletion removes.
			item.key = key;

			scheduleItems.add(item);
		}

		// Rows follow the iteration order of the map from getAll, which is not sorted by time.
		for (ScheduleItem item : scheduleItems) {
			ScheduleItemView itemView = createItem(item.formatTimeRange(), item.describeDays(resources));
			itemViews.put(item.key, itemView);

			itemView.setTypeText(item.switchMode);
			itemContainer.addView(itemView);
			itemView.setArrowVisible(View.VISIBLE);
			itemView.setArrowOnClickListen(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() == null)
						return;

					Intent intent = new Intent(getActivity(), NewScheduleActivity.class);
					// The "key_schedule" extra names the entry to edit; the add row sends no
					// extra, which opens the editor for a new schedule.
					intent.putExtra("key_schedule", item.key);
					startActivityForResult(intent, 0);
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isSelected is read after setSelectedIconChange, so the branch follows the
					// state that call leaves: selected schedules alarms, unselected cancels them.
					itemView.setSelectedIconChange(!itemView.isSelected());

					if (itemView.isSelected()) {
						AlarmScheduler.scheduleAlarms(activity, item);
					} else {
						AlarmScheduler.cancelAlarms(activity, item);
					}
				}
			});

			itemView.setOnLongClickListener(new ItemLongClickListener(this, item));
		}
	}

	/**
	 * Returning true from onLongClick consumes the long press, so the row's click listener does
	 * not also toggle the alarms.
	 */
	class ItemLongClickListener implements View.OnLongClickListener {
		final ScheduleFragment fragment;
		final ScheduleItem item;

		ItemLongClickListener(ScheduleFragment fragment, ScheduleItem item) {
			this.fragment = fragment;
			this.item = item;
		}

		@Override
		public boolean onLongClick(View v) {
			DeleteConfirmDialog dialog = new DeleteConfirmDialog(fragment.activity);
			dialog.setButtonListener(new DeleteConfirmListener(ItemLongClickListener.this));
			dialog.show();

			return true;
		}

		class DeleteConfirmListener implements DefaultDialog.ButtonCallback {
			final ItemLongClickListener listener;

			DeleteConfirmListener(ItemLongClickListener itemLongClickListener) {
				listener = itemLongClickListener;
			}

			@Override
			public void onLeftClick() {
				// Removing from the table first makes a second confirmation for the same item find
				// null and stop, so alarms and preferences are touched once.
				ScheduleItemView itemView = listener.fragment.itemViews.remove(listener.item.key);
				if (itemView == null)
					return;

				listener.fragment.itemContainer.removeView(itemView);
				AlarmScheduler.cancelAlarms(listener.fragment.activity, listener.item);
				SharedPreferences prefs = listener.fragment.activity.getSharedPreferences("schedule_pref", Context.MODE_PRIVATE);
				// apply updates the in-memory preferences at once and writes to disk later, so a
				// following loadSchedules no longer sees the entry.
				prefs.edit().remove(listener.item.key).apply();
			}

			@Override
			public void onRightClick() {
			}
		}
	}
}
