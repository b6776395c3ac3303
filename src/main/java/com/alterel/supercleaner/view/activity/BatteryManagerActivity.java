/*
 * Shows the battery level, a time-left estimate, battery details and a history chart, all redrawn
 * from BatteryInfo objects that arrive in a custom broadcast. batteryReceiver passes each
 * BatteryInfo to updateBatteryInfo, which picks the charging, discharging or full text and works
 * out the hours and minutes left. onResume sends a custom broadcast and refreshes the chart. Two
 * buttons open the charge history and saver mode screens.
 */
package com.alterel.supercleaner.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.supercleaner.batteryhistory.ui.MyHistoryChartView;
import com.alterel.supercleaner.model.BatteryInfo;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.ui.MyBatteryInfoDetail;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.ui.MyTimeView;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.batterymode.BatteryTimeCalc;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class BatteryManagerActivity extends BaseToolbarActivity {


    private TextView percentText;
    private ProgressBar batteryProgress;

    private MyTextView timeLeftTitle;
    private MyTimeView timeView;

    private MyBatteryInfoDetail batteryInfoDetail;
    private MyHistoryChartView historyChart;

    private RelativeLayout chargeHistoryButton;
    private RelativeLayout batterySaverButton;
    /**
     * Only the action that carries a BatteryInfo extra redraws the screen; any other action in the
     * filter passes through with no effect.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")) {
                // Any failure while reading or drawing, such as a missing extra that reaches
                // updateBatteryInfo as null, is printed and that update is dropped.
                try {
                    BatteryInfo batteryInfo = intent.getParcelableExtra("battery_info_key");
                    updateBatteryInfo(batteryInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery;
    }

    @Override
    public void initData() {

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryFilter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.action_optimized_battery");
        // Registered here and unregistered in onDestroy, so updates reach the screen for the whole
        // life of the activity, including while it is in the background.
        registerReceiver(batteryReceiver, batteryFilter);

        DeviceUtils.incrementFeatureUseCount(this);

    }

    @Override
    public void initViews() {

        initNativeAds();
        timeLeftTitle = (MyTextView) findViewById(R.id.tv_time_left_title);
        timeView = (MyTimeView) findViewById(R.id.home_tv_estimate_time_value);
        percentText = (TextView) findViewById(R.id.tvPercent);
        batteryProgress = (ProgressBar) findViewById(R.id.progressBattery);
        batteryInfoDetail = (MyBatteryInfoDetail) findViewById(R.id.home_my_battery_info);
        historyChart = (MyHistoryChartView) findViewById(R.id.my_history_chart);

        chargeHistoryButton = (RelativeLayout) findViewById(R.id.btn_charge_history);
        batterySaverButton = (RelativeLayout) findViewById(R.id.btn_battery_saver);

        chargeHistoryButton.setOnClickListener((View v) -> startActivity(new Intent(BatteryManagerActivity.this, ChargeHistoryActivity.class)));
        batterySaverButton.setOnClickListener((View v) -> startActivity(new Intent(BatteryManagerActivity.this, BatterySaverModeActivity.class)));
    }

    /**
     * A full battery counts as charging. While discharging, the minutes left for the level come
     * from BatteryTimeCalc and are split into hours, capped at 20, and the remaining minutes. For
     * example, 125 minutes gives 2 h 5 min, and 1270 minutes gives 20 h 10 min. While charging,
     * hoursLeft and minutesLeft are shown as they arrived.
     */
    private void updateBatteryInfo(BatteryInfo batteryInfo) {

        boolean isCharging = batteryInfo.status == BatteryManager.BATTERY_STATUS_CHARGING
                || batteryInfo.status == BatteryManager.BATTERY_STATUS_FULL;

        if (batteryInfoDetail != null) {
            batteryInfoDetail.setBatteryInfo(batteryInfo);
        }

        if (isCharging) {
            if (timeLeftTitle != null) {
                timeLeftTitle.setText(getResources().getString(R.string.battery_info_value_charging_timer_left));
            }

        } else {
            int minutesLeft = BatteryTimeCalc.percentToMinutes(batteryInfo.level);
            batteryInfo.hoursLeft = minutesLeft / 60;
            if (batteryInfo.hoursLeft > 20) {
                batteryInfo.hoursLeft = 20;
            }
            batteryInfo.minutesLeft = minutesLeft % 60;

            if (timeLeftTitle != null) {
                timeLeftTitle.setText(getResources().getString(R.string.battery_info_value_timer_left));
            }
        }
        timeView.setVisibility(View.VISIBLE);
        // Charging at a level equal to the scale shows the full-battery title and hides the time,
        // though the hidden view still gets the time below.
        if (isCharging && batteryInfo.level == batteryInfo.scale) {
            if (timeLeftTitle != null) {
                timeLeftTitle.setText(getResources().getString(R.string.home_status_battery_full));
            }
            timeView.setVisibility(View.GONE);
        }

        if (timeView != null) {
            timeView.setTime(new int[]{batteryInfo.hoursLeft, batteryInfo.minutesLeft}, false);
        }

        // Two spaces follow the percent sign; a level of 80 gives 80% and two spaces.
        String percentStr = batteryInfo.level + "%" + "  ";

        percentText.setText(percentStr);

        batteryProgress.setProgress(batteryInfo.level);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        if(adTemplate != null) {
            adTemplate.destroyNativeAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent updateIntent = new Intent();
        updateIntent.setAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        sendBroadcast(updateIntent);

        // The chart is refreshed on every resume, including the return from the charge history or
        // saver mode screens.
        if(historyChart != null) {
            historyChart.refresh();
        }
    }


}
