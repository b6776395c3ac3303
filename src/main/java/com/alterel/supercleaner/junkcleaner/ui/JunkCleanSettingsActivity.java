/*
 * Binds settings rows to preferences. A single-choice threshold stores the chosen index under
 * key_big_file_threshold, and six switches each store their on/off state under the matching key in
 * IGNORE_KEYS. Every change is written as soon as it is made, with no separate save step, and all
 * stored state is read in initViews.
 */
package com.alterel.supercleaner.junkcleaner.ui;

import androidx.appcompat.app.AlertDialog;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.ui.MySwitchView;
import com.alterel.supercleaner.util.PrefUtils;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Settings the junk and deep clean scans read: the large-file threshold (an index into
 * R.array.junk_clean_big_file_threshold, default 1) and the file types large and downloaded files
 * are skipped by.
 */
public class JunkCleanSettingsActivity extends BaseToolbarActivity {

    /**
     * Parallel to IGNORE_ITEMS: index i pairs a preference key with a row's view id, so both
     * arrays must keep the same length and order.
     */
    private static final String[] IGNORE_KEYS = {"key_big_file_ignore_image",
            "key_big_file_ignore_video", "key_big_file_ignore_music",
            "key_big_file_ignore_document", "key_big_file_ignore_ebook",
            "key_big_file_ignore_archive"};
    private static final int[] IGNORE_ITEMS = {R.id.item_big_file_ignore_image,
            R.id.item_big_file_ignore_video, R.id.item_big_file_ignore_music,
            R.id.item_big_file_ignore_document, R.id.item_big_file_ignore_ebook,
            R.id.item_big_file_ignore_archive};

    private MySettingItem thresholdItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_junk_clean_settings;
    }

    @Override
    public int getTitleResId() {
        return R.string.junk_clean_settings;
    }

    @Override
    public void initViews() {
        thresholdItem = findViewById(R.id.item_big_file_threshold);
        showThreshold();
        // The dialog opens with the stored index preselected. Picking an entry stores its index,
        // refreshes the row's value text and closes the dialog; dismissing it without picking
        // leaves the setting unchanged.
        thresholdItem.setOnClickListener(v -> new AlertDialog.Builder(this,
                R.style.DefaultAlertDialogTheme)
                .setTitle(R.string.junk_clean_big_file_threshold)
                .setSingleChoiceItems(R.array.junk_clean_big_file_threshold,
                        PrefUtils.getInt(preferences, "key_big_file_threshold", 1), (dialog, which) -> {
                            PrefUtils.putInt(preferences, "key_big_file_threshold", which);
                            showThreshold();
                            dialog.dismiss();
                        })
                .show());
        for (int i = 0; i < IGNORE_KEYS.length; i++) {
            // Held in a final local so each switch's lambda captures its own key.
            final String key = IGNORE_KEYS[i];
            MySettingItem item = findViewById(IGNORE_ITEMS[i]);
            // The switch is set from storage before the listener is attached, so loading the saved
            // state doesn't trigger this listener to write it back.
            item.setSwitchEnable(PrefUtils.getBoolean(preferences, key, false));
            item.getSwitchBtn().setOnCheckedChangeListener((MySwitchView view, boolean isOn) ->
                    PrefUtils.putBoolean(preferences, key, isOn));
        }
    }

    @Override
    public void initData() {
    }

    private void showThreshold() {
        // Example: with index 1 stored, the row shows the array's second entry. The stored index
        // is used unchecked, so it must lie within the array.
        String[] thresholds = getResources().getStringArray(R.array.junk_clean_big_file_threshold);
        thresholdItem.setValue(thresholds[PrefUtils.getInt(preferences, "key_big_file_threshold", 1)]);
    }
}
