/*
 * Fills a LinearLayout with one row per mode from ModeSwitcher.getModeNames, followed by an add
 * row, and rebuilds the whole list after any change. Tapping a row applies that mode through
 * ModeSwitcher, or first sends the user to grant write-settings; on success the mode becomes
 * selectedMode and its row shows the selected icon. Adding or editing opens NewModeActivity with
 * request code 0, and the list is rebuilt when that activity returns result code 0.
 */
package com.alterel.supercleaner.mode;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alterel.supercleaner.base.BaseFragment;
import com.alterel.supercleaner.ui.ScheduleItemView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The saver modes tab: the built-in and saved modes and an add row. Tapping a mode applies it; a
 * saved mode's arrow opens NewModeActivity to edit it.
 */
public class HomeFragment extends BaseFragment {
    LinearLayout itemContainer;
    /**
     * Held only in this fragment and null until a mode is applied, so at first no row shows as
     * selected.
     */
    String selectedMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mode_layout, container, false);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.mode_scrollview_items);
        buildList();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 0 equals RESULT_CANCELED, which a back press also returns, so the list is
        // rebuilt in that case too.
        if (requestCode == 0 && resultCode == 0) {
            buildList();
        }
    }

    private void buildList() {
        // Removes every row first so a rebuild doesn't append duplicates.
        itemContainer.removeAllViews();
        for (final String name : ModeSwitcher.getModeNames()) {
            ScheduleItemView itemView = createItemNoDetail(name);
            itemView.setSelectedIconChange(name.equals(selectedMode));
            // Built-in modes can't be edited; INVISIBLE hides the arrow but keeps its space, so
            // the rows stay aligned.
            if (ModeSwitcher.isBuiltIn(name)) {
                itemView.setArrowVisible(View.INVISIBLE);
            } else {
                itemView.setArrowOnClickListen(v -> openMode(false, name));
            }
            itemView.setOnClickListener(v -> applyMode(name));
            itemContainer.addView(itemView);
        }
        LinearLayout addButton = createAddItem();
        addButton.setOnClickListener(v -> openMode(true, null));
        itemContainer.addView(addButton);
    }

    /** Brightness and timeout need the write-settings grant: without it, its screen opens instead. */
    private void applyMode(String name) {
        // canWrite exists from Android 6 (M); on earlier versions no check is made here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
            // Nothing is applied yet; the user has to tap the mode again after granting.
            return;
        }
        // On false (no such mode, or its JSON can't be read) the selection and the list stay as
        // they were.
        if (ModeSwitcher.applyMode(activity, name, activity.getWindow())) {
            selectedMode = name;
            buildList();
        }
    }

    private void openMode(boolean add, String key) {
        Intent intent = new Intent(activity, NewModeActivity.class);
        intent.putExtra("is_mode_add", add);
        // A null key together with is_mode_add true means a new mode.
        intent.putExtra("key", key);
        startActivityForResult(intent, 0);
    }
}
