/*
 * Shows the result of a charge: details of the last recorded charge from preferences, plus the
 * live battery level and time estimate taken from the app's own battery broadcasts. onCreate reads
 * preferences, applies the saved language, sets the layout, binds views, may show a review dialog,
 * fills the last-charge texts, and registers the receiver. Each resume broadcasts an update
 * request. Each matching battery broadcast then sets the charging state and an hours and minutes
 * estimate from BatteryTimeCalc. Close finishes the screen, and the other button opens
 * BatterySettingActivity first.
 */
package com.alterel.supercleaner.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alterel.supercleaner.dialog.ReviewDialog;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.batterymode.BatteryTimeCalc;
import com.google.android.ads.nativetemplates.TemplateView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ChargeResultActivity extends Activity implements View.OnClickListener {
    /**
     * Levels default to -1; the last-charge texts are filled only when the start level is above 0.
     */
    private int lastStartLevel;
    private int lastStopLevel;
    private String lastChargeType;
    private String lastChargeTime;
    TextView quantityText;
    TextView chargeTypeText;
    TextView chargeTimeText;
    TextView percentText;
    ProgressBar batteryProgress;
    ImageView chargeIcon;
    TextView hourText;
    TextView minuteText;
    TextView timeLeftTitle;
    private TemplateView adTemplate;
    /**
     * Set first thing in onCreate, because language, review and last-charge reads all depend on
     * it.
     */
    private PreferenceStore preferences;
    /**
     * Handles only the app's battery-changed action and reads the BatteryInfo parcelled under
     * "battery_info_key".
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")) {
                boolean charging = false;
                BatteryInfo batteryInfo = intent.getParcelableExtra("battery_info_key");
                int status = batteryInfo.status;
                // True when the status is either CHARGING or FULL.
                boolean isCharging = !(status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL);
                // At level 100 the screen shows the not-charging state and a discharge estimate,
                // even while plugged in.
                if (isCharging && batteryInfo.level != 100) {
                    charging = true;
                }
                ChargeResultActivity.this.updateChargingState(charging);
                int minutes;
                if (charging) {
                    // The plug type comes from the parcelled BatteryInfo.
                    boolean isUsb = batteryInfo.plugged == BatteryManager.BATTERY_PLUGGED_USB;
                    // Any plug type other than USB, including wireless, is estimated as AC.
                    minutes = BatteryTimeCalc.minutesToCharge(batteryInfo.level, (isUsb ? BatteryTimeCalc.ChargeType.USB : BatteryTimeCalc.ChargeType.AC));
                } else {
                    // When not charging, the estimate is the time the current level lasts.
                    minutes = BatteryTimeCalc.percentToMinutes(batteryInfo.level);
                }
                // Example: 135 minutes becomes 2 hours and 15 minutes.
                batteryInfo.hours = minutes / 60;
                batteryInfo.minutes = minutes % 60;
                ChargeResultActivity.this.updateBatteryInfo(batteryInfo);
            }
        }
    };
    private void initViews() {
        this.adTemplate = findViewById(R.id.my_native_ads_template);
        // The native ad loads into the template found just above.
        AdManager.getInstance(this).loadNativeAd(this.adTemplate, true);
    }
    private void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
        // Registered in onCreate and unregistered in onDestroy, so broadcasts arrive for the whole
        // life of the activity.
        this.registerReceiver(this.batteryReceiver, intentFilter);
    }
    /**
     * The text views must be bound first, so onCreate calls this after initViewsAndState.
     */
    public void loadLastCharge() {
        this.lastStartLevel = PrefUtils.getInt(this.preferences, "last_charge_start_level", -1);
        this.lastStopLevel = PrefUtils.getInt(this.preferences, "last_charge_stop_level", -1);
        String noRecordText = this.getResources().getString(R.string.charge_history_no_record);
        this.lastChargeType = PrefUtils.getString(this.preferences, "last_charge_type", noRecordText);
        long lastChargeTime = PrefUtils.getLong(this.preferences, "last_charge_time", -1L);
        this.lastChargeTime = DeviceUtils.formatDuration(lastChargeTime);
        if (this.lastStartLevel > 0) {
            this.chargeTypeText.setText(this.lastChargeType);
            String quantityFormat = this.getResources().getString(R.string.charge_history_charge_quantity_detail);
            String quantityStr = String.format(quantityFormat, this.lastStartLevel, this.lastStopLevel);
            this.quantityText.setText(quantityStr);
            this.chargeTimeText.setText(this.lastChargeTime);
        }
    }
    public void updateBatteryInfo(BatteryInfo batteryInfo) {
        int level = batteryInfo.level;
        // Example: level 57 shows "57%" followed by two spaces.
        String percentStr = level + "%  ";
        this.percentText.setText(percentStr);
        this.batteryProgress.setProgress(batteryInfo.level);
        // Example: 2 hours and 5 minutes show as "02" and "05".
        String hourStr = String.format(DeviceUtils.getLocale(this), "%02d", batteryInfo.hours);
        this.hourText.setText(hourStr);
        String minuteStr = String.format(DeviceUtils.getLocale(this), "%02d", batteryInfo.minutes);
        this.minuteText.setText(minuteStr);
    }
    /**
     * Called on every matching broadcast; while charging, the breathing animation restarts on the
     * label and icon each time, and it is cleared otherwise.
     */
    public void updateChargingState(boolean charging) {

        if (charging) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_breathe);
            this.percentText.startAnimation(animation);
            this.chargeIcon.startAnimation(animation);
            String textStr = this.getString(R.string.battery_info_value_charging_timer_left);
            this.timeLeftTitle.setText(textStr);
            this.chargeIcon.setVisibility(View.VISIBLE);
        } else {
            this.percentText.clearAnimation();
            this.chargeIcon.clearAnimation();
            String textStr = this.getString(R.string.battery_info_value_timer_left);
            this.timeLeftTitle.setText(textStr);
            this.chargeIcon.setVisibility(View.GONE);
        }
    }
    /**
     * Binds the ad template and the views, wires both buttons to onClick, and sets up the review
     * prompt.
     */
    public void initViewsAndState() {
        this.initViews();
        LinearLayout container = this.findViewById(R.id.view_time_left);
        this.timeLeftTitle = this.findViewById(R.id.tvTimeLeftTitle);
        this.hourText = this.findViewById(R.id.tvHour);
        this.minuteText = this.findViewById(R.id.tvMin);
        this.quantityText = this.findViewById(R.id.tvQuati);
        this.chargeTimeText = this.findViewById(R.id.tvChargeTime);
        this.chargeTypeText = this.findViewById(R.id.tvChargeType);
        this.percentText = this.findViewById(R.id.tvPercent);
        this.batteryProgress = this.findViewById(R.id.progressBattery);
        this.chargeIcon = this.findViewById(R.id.ivCharge);
        this.findViewById(R.id.fmClose).setOnClickListener(this);
        this.findViewById(R.id.tvSetting).setOnClickListener(this);

        boolean isUserReview = PrefUtils.getBoolean(this.preferences, "is_user_review_with_five_stars", false);
        // The review dialog opens on every launch until the five-star flag is saved as true.
        if (!isUserReview) {
            ReviewDialog reviewDialog = new ReviewDialog(this);
            reviewDialog.quitMode = ReviewDialog.QuitMode.MODE_NAVIGATION_MENU;
            reviewDialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
    }
    @Override
    public void onClick(View view) {
        // Any click other than close is treated as the settings button; both paths finish this
        // screen.
        if (view.getId() != R.id.fmClose) {
            Intent intent = new Intent(this, BatterySettingActivity.class);
            this.startActivity(intent);
        }
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferences = DeviceUtils.getPreferences(this);
        String languageCode = PrefUtils.getString(this.preferences, "my_battery_saver_language", "default");
        DeviceUtils.setAppLanguage(this, languageCode);
        // The fade transition is applied both on opening and in onBackPressed.
        this.overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
        this.setContentView(R.layout.activity_charge_dialog);
        this.initViewsAndState();
        this.loadLastCharge();
        this.registerBatteryReceiver();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.batteryReceiver);
        if (this.adTemplate != null) {
            this.adTemplate.destroyNativeAd();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sends the update-request action on each resume; a reply on the battery-changed action
        // fills the live fields.
        Intent intent = new Intent();
        intent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        this.sendBroadcast(intent);
    }

}
