/*
 * Settings screen for app lock. In initData each MySettingItem is bound to a preference key:
 * switches show the stored value (or a default) and write it back on change, and clickable items
 * open editors or dialogs. Toggling the service switch also broadcasts a start or stop action
 * limited to this package. The relock-timeout dialog maps its radio buttons to minute values.
 */
package com.alterel.supercleaner.applock;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.ui.MySwitchView;
import com.alterel.supercleaner.util.PrefUtils;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppLockSettingActivity extends BaseToolbarActivity {


    MySettingItem relockPolicyItem;
    MySettingItem relockTimeoutItem;
    MySettingItem vibrateItem;
    MySettingItem antiPeepingItem;
    MySettingItem fakeMessageItem;
    MySettingItem enableServiceItem;
    MySettingItem editBackgroundItem;
    MySettingItem editPasswordItem;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock_settings;
    }

    @Override
    public int getTitleResId() {
        return R.string.app_lock_title;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

        // Every item is looked up before any listener is attached.
        enableServiceItem = (MySettingItem)findViewById(R.id.enable_app_lock_service);
        relockPolicyItem = (MySettingItem) findViewById(R.id.item_re_lock_policy);
        relockTimeoutItem = (MySettingItem) findViewById(R.id.item_re_lock_timeout);
        vibrateItem = (MySettingItem) findViewById(R.id.item_vibrate);
        editPasswordItem = (MySettingItem)findViewById(R.id.item_edit_password);
        antiPeepingItem = (MySettingItem) findViewById(R.id.item_anti_peeping);
        fakeMessageItem = (MySettingItem) findViewById(R.id.item_guide_fake_message);
        editBackgroundItem = (MySettingItem) findViewById(R.id.item_edit_background);


        // The service switch defaults to on when the preference has never been written.
        enableServiceItem.setSwitchEnable(PrefUtils.getBoolean(preferences, "key_app_lock_service", true));
        enableServiceItem.getSwitchBtn().setOnCheckedChangeListener(new MySwitchView.OnSwitchCheckedListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                PrefUtils.putBoolean(preferences, "key_app_lock_service", isOn);
                Intent intent = new Intent();
                // The action string chosen here tells the receiver whether to start or stop the
                // service.
                intent.setAction(isOn ? "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.start_app_lock_service" :
                        "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.stop_app_lock_service");
                // setPackage limits delivery to receivers inside this app.
                sendBroadcast(intent.setPackage(getPackageName()));
            }
        });

        editPasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only when the lock type is 1, which is also the default when
                // unset. Any other value makes the click do nothing.
                if(PrefUtils.getInt(preferences, "key_app_lock_type", 1) == 1)
                    startActivity(new Intent(AppLockSettingActivity.this, AppLockEditPasswordActivity.class));

            }
        });

        editBackgroundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppLockSettingActivity.this, AppLockChooseBackgroundActivity.class));
            }
        });

        // The relock policy defaults to off.
        relockPolicyItem.setSwitchEnable(PrefUtils.getBoolean(preferences, "key_app_lock_relock_policy", false));
        relockPolicyItem.getSwitchBtn().setOnCheckedChangeListener(new MySwitchView.OnSwitchCheckedListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                PrefUtils.putBoolean(preferences, "key_app_lock_relock_policy", isOn);
            }
        });

        relockTimeoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click, so the radio state is re-read from
                // preferences each time.
                final Dialog dialog = new Dialog(AppLockSettingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_single_choice_items);

                // The width is set to MATCH_PARENT after setContentView so the dialog spans the
                // screen width.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(params);

                RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
                // Timeout is stored in minutes
                switch (PrefUtils.getInt(preferences, "key_app_lock_timeout", 1)) {
                    // A stored value other than 1, 3, 5, 15 or 30 leaves no radio button checked.
                    case 1:
                        radioGroup.check(R.id.rd_1);
                        break;
                    case 3:
                        radioGroup.check(R.id.rd_3);
                        break;
                    case 5:
                        radioGroup.check(R.id.rd_5);
                        break;
                    case 15:
                        radioGroup.check(R.id.rd_15);
                        break;
                    case 30:
                        radioGroup.check(R.id.rd_30);
                        break;
                }

                // The listener is attached after the initial check call, so preselecting the
                // stored value does not write it back.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int timeout;
                        // Each button id maps to its minute count, for example rd_15 gives 15. Any
                        // unknown id falls back to 1.
                        switch (checkedId) {
                            case R.id.rd_1:
                                timeout = 1;
                                break;
                            case R.id.rd_3:
                                timeout = 3;
                                break;
                            case R.id.rd_5:
                                timeout = 5;
                                break;
                            case R.id.rd_15:
                                timeout = 15;
                                break;
                            case R.id.rd_30:
                                timeout = 30;
                                break;
                            default:
                                timeout = 1;
                        }
                        // The choice is saved at once on each change, and the dialog stays open
                        // until the user dismisses it.
                        PrefUtils.putInt(preferences, "key_app_lock_timeout", timeout);
                    }
                });

                dialog.show();
            }
        });

        // Vibrate defaults to off.
        vibrateItem.setSwitchEnable(PrefUtils.getBoolean(preferences, "key_app_lock_vibrate", false));
        vibrateItem.getSwitchBtn().setOnCheckedChangeListener(new MySwitchView.OnSwitchCheckedListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                PrefUtils.putBoolean(preferences, "key_app_lock_vibrate", isOn);
            }
        });


        // Anti-peeping defaults to off.
        antiPeepingItem.setSwitchEnable(PrefUtils.getBoolean(preferences, "key_app_lock_anti_peeping", false));
        antiPeepingItem.getSwitchBtn().setOnCheckedChangeListener(new MySwitchView.OnSwitchCheckedListener() {
            @Override
            public void onCheckedChanged(MySwitchView view, boolean isOn) {
                PrefUtils.putBoolean(preferences, "key_app_lock_anti_peeping", isOn);
            }
        });

        fakeMessageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog dialog = new ActionDialog(AppLockSettingActivity.this);
                // The dialog shows a single button. Both callbacks are empty, so it only displays
                // the tip.
                dialog.setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);
                dialog.setTitleRes(R.string.fake_message_tips_title);
                dialog.setMessageRes(R.string.fake_message_tips_content);
                dialog.setButtonListener(new DialogActionListener() {
                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
