/*
 * Screen for creating or editing a named mode. The mode is a list of eight settings, each a pair
 * of label string resource and value, and it is stored as a JSON array of pairs under the mode
 * name in ModePreferences. initViews reads the add or edit flag and the key from the Intent and
 * binds the name field and the buttons. initData then fills modeItems, either with defaults or
 * from the stored JSON, and wires one row per item. Rows 0 and 1 open a choice dialog, and the
 * other rows are checkboxes. Every change updates modeItems, which saveMode serializes.
 */
package com.alterel.supercleaner.mode;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.supercleaner.dialog.DefaultDialog;
import com.alterel.supercleaner.dialog.NotifyDialog;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.util.SettingLabels;
import com.alterel.supercleaner.batterymode.ModePreferences;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class NewModeActivity extends BaseToolbarActivity {
    /**
     * Set by initViews from the Intent. A missing extra counts as add mode.
     */
    boolean isAddMode = false;
    /**
     * The stored key of the mode being edited. It stays null in add mode, and initData uses that
     * null to take the defaults path.
     */
    String originalName = null;
    /**
     * Item i is drawn in the row at settingIds[i], so the order of items must match the order of
     * settingIds.
     */
    ArrayList<Pair<Integer, Integer>> modeItems = new ArrayList<Pair<Integer, Integer>>();//Setting 对应的格式为-  <功能名字,状态值>
    EditText nameEdit;
    Button saveButton;
    Button cancelButton;
    /**
     * Eight row layouts, one for each default item, in modeItems order: brightness and screen
     * timeout first, then the six switches.
     */
    private int[] settingIds = {R.id.brightness_layout, R.id.screentimeout_layout, R.id.vibrate_layout, R.id.wlan_layout,
            R.id.bluetooth_layout, R.id.mobile_layout, R.id.airplane_layout, R.id.gps_layout};

    /**
     * In add mode, a name that is already a stored key, or one of the listed names, shows a dialog
     * and saves nothing. In edit mode, a new name that is already a stored key shows the same
     * dialog; otherwise the old key is dropped when the name changed, and the list is then written
     * under the current name. A mode that could not be read is not written over.
     */
    private void saveMode() {
        // Returns without a dialog and leaves the screen open.
        if (modeItems.isEmpty()) {
            return;
        }
        if (isAddMode) {
            Map<String, ?> items = ModePreferences.getAll();
            String modeName = nameEdit.getText().toString();
            for (Map.Entry<String, ?> item : items.entrySet()) {
                if (item.getKey().equals(modeName)) {
                    DefaultDialog dialog = new DefaultDialog(this);
                    dialog.setMessage(getResources().getString(R.string.dialog_message_mode_exits));
                    dialog.show();
                    return;
                }
            }
            // The comparison is exact and case-sensitive, so for example "sleep" passes this
            // check.
            if (modeName.equals("Addnew") || modeName.equals("General") || modeName.equals("Long") || modeName.equals("Sleep") || modeName.equals("Mycustom")) {
                DefaultDialog dialog = new DefaultDialog(this);
                dialog.setMessage(getResources().getString(R.string.dialog_message_mode_Invalid));
                dialog.show();
                return;
            }
        } else {
            // Saving under an unchanged name skips the clash check and overwrites the stored value
            // in place.
            if (!originalName.equals(nameEdit.getText().toString())) {
                if (ModePreferences.getAll().containsKey(nameEdit.getText().toString())) {
                    DefaultDialog dialog = new DefaultDialog(this);
                    dialog.setMessage(getResources().getString(R.string.dialog_message_mode_exits));
                    dialog.show();
                    return;
                }
                // Removing the old key before the write below makes a rename move the entry rather
                // than copy it.
                ModePreferences.remove(originalName);
            }
        }
        // 保存模式
        JSONArray content = new JSONArray();
        for (int i = 0; i < modeItems.size(); i++) {
            JSONArray setting = new JSONArray();
            setting.put(modeItems.get(i).first);
            setting.put(modeItems.get(i).second);
            content.put(setting);

        }
        ModePreferences.putString(nameEdit.getText().toString(), content.toString());
        //返回Home 页
        setResult(0, new Intent(this, HomeFragment.class));
        this.finish();
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // A missing extra defaults to add mode, so an edit caller must pass false explicitly.
        isAddMode = intent.getBooleanExtra("is_mode_add", true);
        if (!isAddMode) {
            originalName = intent.getStringExtra("key");
        }
        // initData writes to nameEdit, so the views must be bound before it runs.
        bindEditorViews();

    }

    @Override
    public void initData() {
        // A null originalName covers add mode, and also an edit Intent that carried no "key"
        // extra.
        if (originalName == null) {
            nameEdit.setText(getResources().getString(R.string.mode_newmode_name));
            //初始化Item Constant
            modeItems.clear();
            // The defaults are brightness 60 and screen timeout 15000. The six switches start at
            // -9, which the row code below shows as unchecked.
            modeItems.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, 60));
            modeItems.add(new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, 15000));
            modeItems.add(new Pair<Integer, Integer>(R.string.mode_newmode_volume_switch, -9));
            modeItems.add(new Pair<Integer, Integer>(R.string.mode_newmode_wifinet_switch, -9));
            modeItems.add(new Pair<Integer, Integer>(R.string.mode_newmode_bluetooth_switch, -9));
            modeItems.add(new Pair<Integer, Integer>(R.string.mode_newmode_mobiledata_switch, -9));
            modeItems.add(new Pair<Integer, Integer>(R.string.mode_newmode_ariplane_switch, -9));
            modeItems.add(new Pair<Integer, Integer>(R.string.mode_newmode_gps_switch, -9));

        } else {
            nameEdit.setText(originalName);
            try {
                modeItems.clear();
                String storedJson = ModePreferences.getString(originalName);
                // A missing key yields "", which the JSONArray constructor rejects with
                // JSONException. That leads to the error dialog with modeItems left empty.
                JSONArray items = new JSONArray(storedJson);
                for (int j = 0; j < items.length(); j++) {
                    JSONArray setting = items.getJSONArray(j);
                    // Both elements must be JSON integers, as saveMode writes them, because the
                    // casts rely on that.
                    modeItems.add(new Pair<Integer, Integer>((Integer) (setting.get(0)), (Integer) (setting.get(1))));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                NotifyDialog notifyDialog = new NotifyDialog(this);
                notifyDialog.setTitle(R.string.error_title);
                notifyDialog.setMessageRes(R.string.error_json_excepton);
                notifyDialog.show();
            }
        }
        // After a failed parse, the list is empty and no row gets a label, value or listener.
        if (modeItems.size() == 0) {
            return;
        }
        for (int i = 0; i < modeItems.size(); i++) {
            // Item i binds to settingIds[i], so the stored order decides which row shows which
            // setting.
            View view = findViewById(settingIds[i]);
            // Rows 0 and 1 show their value as text and open the matching picker. Every later row
            // is an on/off checkbox.
            if (i == 0) {
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setText(modeItems.get(i).first);
                TextView value = (TextView) view.findViewById(R.id.settingvalue);
                value.setText(SettingLabels.getModeLabelRes(modeItems.get(i).second));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showOptionPicker(0, null);
                    }
                });
            } else if (i == 1) {
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setText(modeItems.get(i).first);
                TextView value = (TextView) view.findViewById(R.id.settingvalue);
                value.setText(SettingLabels.getModeLabelRes(modeItems.get(i).second));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showOptionPicker(1, null);
                    }
                });
            } else {
                TextView label = (TextView) view.findViewById(R.id.label);
                label.setText(modeItems.get(i).first);
                // -10 means on and -9 means off. Any other value leaves the checkbox in its layout
                // state.
                if (modeItems.get(i).second == -10) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.switchicon);
                    checkBox.setChecked(true);
                } else if (modeItems.get(i).second == -9) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.switchicon);
                    checkBox.setChecked(false);
                }
                // Copied to a final local so that the listeners below capture this row's position.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.switchicon);
                        // When the state changes, setChecked also fires the change listener below,
                        // which writes the same value. So modeItems is set twice for each row tap.
                        checkBox.setChecked(!checkBox.isChecked());
                        Pair<Integer, Integer> pair = modeItems.get(index);
                        if (checkBox.isChecked()) {
                            modeItems.set(index, new Pair<Integer, Integer>(pair.first, -10));
                        } else {
                            modeItems.set(index, new Pair<Integer, Integer>(pair.first, -9));
                        }
                    }
                });
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.switchicon);
                // Keeps modeItems in step with the checkbox, whether the change comes from a
                // direct tap or from the row listener's setChecked.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Pair<Integer, Integer> pair = modeItems.get(index);
                        if (isChecked) {
                            modeItems.set(index, new Pair<Integer, Integer>(pair.first, -10));
                        } else {
                            modeItems.set(index, new Pair<Integer, Integer>(pair.first, -9));
                        }
                    }
                });
            }
        }
    }

    /**
     * Save runs saveMode's checks and may leave the screen open. Cancel finishes without writing
     * anything.
     */
    void bindEditorViews() {
        nameEdit = (EditText) findViewById(R.id.nameedit);
        saveButton = (Button) findViewById(R.id.save);
        cancelButton = (Button) findViewById(R.id.cancel);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveMode();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewModeActivity.this.finish();
            }
        });
    }

    /**
     * Builds one row per option and marks the row whose value equals defaultvalue. For example,
     * options [60,180,255] with default 180 marks the second row. Only a tap sets a row's selected
     * flag, so an untouched list has no selected row.
     */
    LinearLayout buildOptionList(ArrayList<Integer> options, int defaultvalue) {
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < options.size(); i++) {
            View optionitem = getLayoutInflater().inflate(R.layout.mode_setting_list_item, null);
            TextView textview = (TextView) optionitem.findViewById(R.id.summary);
            textview.setText(SettingLabels.getModeLabelRes(options.get(i)));

            ImageView imageview = (ImageView) optionitem.findViewById(R.id.check);
            // options.get(i) is an Integer compared with an int, so it is unboxed and compared by
            // value.
            imageview.setImageResource(options.get(i) == defaultvalue ? R.drawable.mode_on : R.drawable.mode_off);
            optionitem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Every row is cleared first, so after a tap exactly one row is both marked
                    // and selected.
                    int count = container.getChildCount();
                    for (int j = 0; j < count; j++) {
                        View row = container.getChildAt(j);
                        ImageView rowCheck = (ImageView) row.findViewById(R.id.check);
                        rowCheck.setImageResource(R.drawable.mode_off);
                        row.setSelected(false);
                    }
                    ImageView tappedCheck = (ImageView) v.findViewById(R.id.check);
                    tappedCheck.setImageResource(R.drawable.mode_on);
                    v.setSelected(true);
                }
            });
            container.addView(optionitem);
        }
        return container;
    }

    /**
     * settingIndex 0 edits brightness (item 0) and settingIndex 1 edits screen timeout (item 1).
     * For any other value, the dialog is shown with no body and no listener.
     */
    protected void showOptionPicker(final int settingIndex, Object object) {
        final ArrayList<Integer> options;
        LinearLayout optionList;
        DefaultDialog dialog = new DefaultDialog(this);
        switch (settingIndex) {
            case 0:
                options = new ArrayList<Integer>();
                options.add(60);
                options.add(180);
                options.add(255);
                // The current value of item 0 decides which row starts marked.
                optionList = buildOptionList(options, modeItems.get(0).second);
                dialog.setTitle(getResources().getString(R.string.mode_newmode_screen_setting));
                final LinearLayout optionLayout0 = optionList;
                dialog.setButtonListener(new DefaultDialog.ButtonCallback() {
                    @Override
                    public void onLeftClick() {
                        // If no row was tapped, none is selected and the loop changes nothing, so
                        // confirming keeps the old value.
                        int count = optionLayout0.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View row = optionLayout0.getChildAt(i);
                            // Rows were added in options order, so row index i is also the index
                            // into the options list.
                            if (row.isSelected()) {
                                TextView valueView = (TextView) findViewById(settingIds[0]).findViewById(R.id.settingvalue);
                                valueView.setText(SettingLabels.getModeLabelRes(options.get(i)));
                                // The label resource is set anew rather than copied from the old
                                // pair.
                                modeItems.set(0, new Pair<Integer, Integer>(R.string.mode_newmode_screen_setting, options.get(i)));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onRightClick() {
                    }
                });
                dialog.setCustomBody(optionList);
                break;
            case 1:
                options = new ArrayList<Integer>();
                // These are the timeout choices. The chosen one replaces item 1's value the same
                // way the brightness case replaces item 0.
                options.add(15000);
                options.add(30000);
                options.add(60000);
                options.add(120000);
                options.add(600000);
                options.add(1800000);
                optionList = buildOptionList(options, modeItems.get(1).second);
                dialog.setTitle(getResources().getString(R.string.mode_newmode_screen_timeout_setting));
                final LinearLayout optionLayout1 = optionList;
                dialog.setButtonListener(new DefaultDialog.ButtonCallback() {
                    @Override
                    public void onLeftClick() {
                        int count = optionLayout1.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View row = optionLayout1.getChildAt(i);
                            if (row.isSelected()) {
                                TextView valueView = (TextView) findViewById(settingIds[1]).findViewById(R.id.settingvalue);
                                valueView.setText(SettingLabels.getModeLabelRes(options.get(i)));
                                // Updates both the visible value text and modeItems, so a save
                                // afterwards stores the chosen timeout.
                                modeItems.set(1, new Pair<Integer, Integer>(R.string.mode_newmode_screen_timeout_setting, options.get(i)));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onRightClick() {
                    }
                });
                dialog.setCustomBody(optionList);
                break;

            default:
                break;

        }
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so pressing back leaves without saving, just like cancel.
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_mode_activity;
    }
}
