/*
 * A settings screen where each switch reads its starting state from a preference and writes its
 * new state back whenever it changes. Every switch except reduce_brightness defaults to on. On M
 * and later, reduce_brightness is stored as on only once the app may write system settings.
 * Turning it on without that permission shows a dialog whose right button sets
 * needsBrightnessCheck and opens the write-settings screen; onResume then either stores true or
 * unchecks the switch. One row opens the ignored list.
 */
package com.alterel.supercleaner.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.ignorelist.IgnoredListActivity;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.ui.MySwitchView;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class BatterySettingActivity extends BaseToolbarActivity {
    private MySwitchView soundSwitch;
    private MySwitchView noPromptSwitch;
    private MySwitchView fastChargeSwitch;
    private MySwitchView autoCloseSwitch;
    private MySwitchView autoSyncSwitch;
    private MySwitchView bluetoothSwitch;
    MySwitchView brightnessSwitch;
    private MySwitchView chargeResultSwitch;
    private LinearLayout ignoreListItem;
    /**
     * Set when the user is sent to the write-settings screen; onResume reads it and clears it.
     */
    boolean needsBrightnessCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language stored under my_battery_saver_language, or default when none is saved, is
        // applied before super.onCreate so it is in effect for everything the base onCreate sets
        // up.
        DeviceUtils.setAppLanguage(this, PrefUtils.getString(preferences, "my_battery_saver_language", "default"));
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery_settings;
    }

    @Override
    public int getTitleResId() {
        return R.string.battery;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        soundSwitch = findViewById(R.id.sw_sound_setting);
        noPromptSwitch = findViewById(R.id.sw_no_prompt);
        fastChargeSwitch = findViewById(R.id.sw_enable_fast_charge_when_connected);
        autoCloseSwitch = findViewById(R.id.sw_auto_close_app_when_screen_off);
        autoSyncSwitch = findViewById(R.id.sw_disable_auto_sync);
        bluetoothSwitch = findViewById(R.id.sw_turn_off_bluetooth);
        brightnessSwitch = findViewById(R.id.sw_reduce_brightness);

        // Each switch shows its saved value, or the default given here when the key was never
        // written.
        soundSwitch.setChecked(PrefUtils.getBoolean(preferences, "is_sound_enable", true));
        soundSwitch.setOnCheckedChangeListener((MySwitchView view, boolean isChecked) -> PrefUtils.putBoolean(preferences,
                "is_sound_enable", isChecked));

        noPromptSwitch.setChecked(PrefUtils.getBoolean(preferences, "key_setting_no_prompt_evening", true));
        noPromptSwitch.setOnCheckedChangeListener(((MySwitchView view, boolean isChecked) -> PrefUtils.putBoolean(preferences,
                "key_setting_no_prompt_evening", isChecked)));

        fastChargeSwitch.setChecked(PrefUtils.getBoolean(preferences, "is_auto_fast_charge_enable", true));
        fastChargeSwitch.setOnCheckedChangeListener(((MySwitchView view, boolean isChecked) -> PrefUtils.putBoolean(preferences,
                "is_auto_fast_charge_enable", isChecked)));

        autoCloseSwitch.setChecked(PrefUtils.getBoolean(preferences, "is_auto_close_app_when_screen_off_enable", true));
        autoCloseSwitch.setOnCheckedChangeListener(((MySwitchView view, boolean isChecked) -> PrefUtils.putBoolean(preferences,
                "is_auto_close_app_when_screen_off_enable", isChecked)));

        autoSyncSwitch.setChecked(PrefUtils.getBoolean(preferences, "disable_auto_sync", true));
        autoSyncSwitch.setOnCheckedChangeListener(((MySwitchView view, boolean isChecked) -> PrefUtils.putBoolean(preferences,
                "disable_auto_sync", isChecked)));

        bluetoothSwitch.setChecked(PrefUtils.getBoolean(preferences, "turn_off_bluetooth", true));
        bluetoothSwitch.setOnCheckedChangeListener(((MySwitchView view, boolean isChecked) -> PrefUtils.putBoolean(preferences,
                "turn_off_bluetooth", isChecked)));

        brightnessSwitch.setChecked(PrefUtils.getBoolean(preferences, "reduce_brightness", false));
        // Turning the switch off, turning it on below M, or turning it on with the permission
        // stores the state at once. Turning it on without the permission leaves the preference as
        // it was and lets the dialog decide.
        brightnessSwitch.setOnCheckedChangeListener(((MySwitchView view, boolean isChecked) -> {
            // If the permission is not granted
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    ActionDialog alertDialog = new ActionDialog(this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitleRes(R.string.app_name);
                    String message = getString(R.string.dialog_write_settings_permission_message);
                    alertDialog.setMessage(message);
                    alertDialog.setButtonListener(new DialogActionListener() {
                        @Override
                        public void onRightClick() {
                            // Set before leaving so that onResume checks the permission when the
                            // user comes back.
                            needsBrightnessCheck = true;
                            // Open settings/permission window.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The package: URI opens this app's own write-settings page instead of
                            // a list of apps.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }

                        @Override
                        public void onLeftClick() {
                            // Cancelling turns the switch back off on screen.
                            brightnessSwitch.setChecked(false);
                        }
                    });
                    alertDialog.show();
                    // Returning skips the write below, so the switch looks checked while the
                    // preference is unchanged until the user comes back from settings or cancels.
                    return;
                }
            }
            PrefUtils.putBoolean(preferences, "reduce_brightness", isChecked);
        }));

        ignoreListItem = findViewById(R.id.item_setting_ignore_list);
        // Opens the screen that lists ignored apps.
        ignoreListItem.setOnClickListener(view -> {
            Intent intent = new Intent(this, IgnoredListActivity.class);
            startActivity(intent);
        });

        chargeResultSwitch = findViewById(R.id.sw_display_charge_result);
        // Defaults to on, like most switches here.
        chargeResultSwitch.setChecked(PrefUtils.getBoolean(preferences, "key_display_charge_result", true));
        chargeResultSwitch.setOnCheckedChangeListener(((MySwitchView view, boolean isChecked) -> PrefUtils.putBoolean(preferences,
                "key_display_charge_result", isChecked)));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores true only if the permission was granted in the meantime; otherwise it unchecks
        // the switch. The check runs once, on the return from the settings screen.
        if (needsBrightnessCheck) {
            needsBrightnessCheck = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(this)) {
                PrefUtils.putBoolean(preferences, "reduce_brightness", true);
            } else if (brightnessSwitch != null) {
                brightnessSwitch.setChecked(false);
            }
        }
    }
}
