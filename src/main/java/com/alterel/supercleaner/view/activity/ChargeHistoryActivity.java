/*
 * Shows saved charging statistics: a donut chart of the normal, healthy and overcharged charge
 * counts, plus text details of the last charge. initViews binds the native ads and the text views.
 * initData reads counts, levels and durations from preferences and turns each duration into a
 * formatted time or a status string, then builds the chart and fills the texts. The chart receives
 * its data 300 ms after setup and animates it in over 800 ms.
 */
package com.alterel.supercleaner.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ChargeHistoryActivity extends BaseToolbarActivity implements OnChartValueSelectedListener {
    /**
     * The three counts default to 0 and serve as both the shown numbers and the slice values.
     */
    private int normalCount;
    private int healthyCount;
    private int overchargedCount;
    /**
     * -1 when no charge has been stored; the last-charge details are written only when this is
     * above 0.
     */
    private int lastStartLevel;
    private int lastStopLevel;
    private String lastChargeType;
    private String lastChargeTime;
    private String fullChargeDuration;
    private String overchargedChargeTime;
    private TextView chargeCountText;
    private TextView normalValueText;
    private TextView healthyValueText;
    private TextView overchargedValueText;
    private TextView chargeTypeText;
    private TextView chargeQuantityText;
    private TextView chargeDurationText;
    private TextView overchargedTimeText;
    private TextView fullChargeDurationText;
    private PieChart chart;
    PieDataSet dataSet;
    ArrayList<PieEntry> entries;
    PieData pieData;
    /**
     * Entries are added in the fixed order normal, healthy, overcharged, which must match the
     * color order in setupChart; each index is stored as the entry's data object.
     */
    private void buildEntries() {
        this.entries = new ArrayList<>();
        PieEntry entry;
        Integer normalIndex = 0;
        Integer healthyIndex = 1;
        Integer overchargedIndex = 2;
        if (this.normalCount == 0 && this.healthyCount == 0 && this.overchargedCount == 0) {
            // No charge recorded yet: show placeholder proportions
            entry = new PieEntry(3.0F, normalIndex);
            this.entries.add(entry);
            entry = new PieEntry(94.0F, healthyIndex);
            this.entries.add(entry);
            entry = new PieEntry(3.0F, overchargedIndex);
        } else {
            // Example: counts 2, 5 and 1 give slices of 25%, 62.5% and 12.5%.
            entry = new PieEntry(this.normalCount, normalIndex);
            this.entries.add(entry);
            entry = new PieEntry(this.healthyCount, healthyIndex);
            this.entries.add(entry);
            entry = new PieEntry(this.overchargedCount, overchargedIndex);
        }
        // Adds the overcharged entry built in either branch.
        this.entries.add(entry);
    }
    private void updateViews() {
        // Example: counts 2, 5 and 1 show a total of 8.
        int countTotal = this.normalCount + this.healthyCount + this.overchargedCount;
        String countTotalStr = Integer.toString(countTotal);
        this.chargeCountText.setText(countTotalStr);
        String normalStr = Integer.toString(this.normalCount);
        this.normalValueText.setText(normalStr);
        String healthyStr = Integer.toString(this.healthyCount);
        this.healthyValueText.setText(healthyStr);
        String overchargedStr = Integer.toString(this.overchargedCount);
        this.overchargedValueText.setText(overchargedStr);
        // With no stored start level, the last-charge fields keep whatever the layout sets.
        if (this.lastStartLevel > 0) {
            this.chargeTypeText.setText(this.lastChargeType);
            String quantityFormat = this.getResources().getString(R.string.charge_history_charge_quantity_detail);
            // The format receives the start level first and the stop level second.
            String quantityText = String.format(quantityFormat, this.lastStartLevel, this.lastStopLevel);
            this.chargeQuantityText.setText(quantityText);
            this.chargeDurationText.setText(this.lastChargeTime);
            this.fullChargeDurationText.setText(this.fullChargeDuration);
            this.overchargedTimeText.setText(this.overchargedChargeTime);
        }
    }
    private void setupChart() {
        this.chart = this.findViewById(R.id.charge_history_chart);

        this.buildEntries();
        // The label is empty; the legend is turned off further down.
        this.dataSet = new PieDataSet(this.entries, "");
        this.dataSet.setDrawValues(false);
        this.dataSet.setSelectionShift(2.0F);
        this.pieData = new PieData(this.dataSet);
        int normalColor = this.getResources().getColor(R.color.chargeNormal);
        int healthyColor = this.getResources().getColor(R.color.chargeHealthy);
        int overchargedColor = this.getResources().getColor(R.color.chargeOvercharged);
        // Colors are applied in entry order: normal, healthy, overcharged.
        this.dataSet.setColors(normalColor, healthyColor, overchargedColor);
        this.chart.highlightValues(null);
        // Slices are sized as percentages of the total, although drawn values are turned off on
        // the data set.
        this.chart.setUsePercentValues(true);
        this.chart.getDescription().setEnabled(false);
        this.chart.setExtraOffsets(0.0F, 0.0F, 0.0F, 0.0F);
        this.chart.setDragDecelerationFrictionCoef(0.95F);
        this.chart.setDrawHoleEnabled(true);
        int holeColor = this.getResources().getColor(R.color.localWhite);
        this.chart.setHoleColor(holeColor);
        this.chart.setHoleRadius(70.0F);
        // With the translucent circle the same size as the 70% hole, no translucent ring shows
        // around the hole.
        this.chart.setTransparentCircleRadius(70.0F);
        this.chart.setDrawCenterText(false);
        this.chart.setDrawEntryLabels(false);
        this.chart.setRotationAngle(0.0F);
        this.chart.setRotationEnabled(false);
        this.chart.setHighlightPerTapEnabled(true);
        this.chart.setOnChartValueSelectedListener(this);
        Legend legend = this.chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
        // The data is set 300 ms later on the main looper and then animated over 800 ms, so the
        // chart stays empty until then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            this.chart.setData(this.pieData);
            this.chart.animateY(800);
        }, 300L);
    }
    @Override
    public void initData() {
        this.normalCount = PrefUtils.getInt(this.preferences, "key_charge_normal", 0);
        this.healthyCount = PrefUtils.getInt(this.preferences, "key_charge_healthy", 0);
        this.overchargedCount = PrefUtils.getInt(this.preferences, "key_charge_overcharged", 0);
        // Both levels default to -1 when no charge has been recorded.
        this.lastStartLevel = PrefUtils.getInt(this.preferences, "last_charge_start_level", -1);
        this.lastStopLevel = PrefUtils.getInt(this.preferences, "last_charge_stop_level", -1);
        String noRecordStr = this.getResources().getString(R.string.charge_history_no_record);
        this.lastChargeType = PrefUtils.getString(this.preferences, "last_charge_type", noRecordStr);
        long lastChargeTime = PrefUtils.getLong(this.preferences, "last_charge_time", -1L);
        // formatDuration receives -1 when no last charge time is stored.
        this.lastChargeTime = DeviceUtils.formatDuration(lastChargeTime);
        // -2L: nothing recorded, -1L: recorded but the state was not reached
        long fullChargeDuration = PrefUtils.getLong(this.preferences, "key_full_charge_duration", -2L);
        // Example: a stored 5400000 goes to formatDuration, a stored -1 gives the not-reached
        // string, and a missing key gives the no-record string.
        String str = fullChargeDuration != -2L ? (fullChargeDuration != -1L ? DeviceUtils.formatDuration(fullChargeDuration) : this.getString(R.string.charge_history_not_reach)) : this.getString(R.string.charge_history_no_record);
        this.fullChargeDuration = str;
        long overchargedTime = PrefUtils.getLong(this.preferences, "key_overcharged_charge_time", -2L);
        if (overchargedTime == -2L) {
            str = this.getString(R.string.charge_history_no_record);
        } else {
            // The same three-way mapping as the full-charge duration, but a -1 shows the
            // no-overcharge string.
            if (overchargedTime != -1L) {
                str = DeviceUtils.formatDuration(overchargedTime);
            } else {
                str = this.getResources().getString(R.string.charge_history_no_overcharged);
            }
        }
        this.overchargedChargeTime = str;
        // The base runs initViews before initData, so the chart and texts are filled here, once
        // the views are looked up and the counts are loaded.
        this.setupChart();
        this.updateViews();
    }
    @Override
    public void initViews() {
        initNativeAds();
        this.chargeCountText = this.findViewById(R.id.tv_charge_count);
        this.normalValueText = this.findViewById(R.id.tv_normal_value);
        this.healthyValueText = this.findViewById(R.id.tv_healthy_value);
        this.overchargedValueText = this.findViewById(R.id.tv_overcharged_value);
        this.chargeTypeText = this.findViewById(R.id.charge_type_value);
        this.chargeQuantityText = this.findViewById(R.id.charge_quantity_value);
        this.chargeDurationText = this.findViewById(R.id.charge_duration_value);
        this.overchargedTimeText = this.findViewById(R.id.overcharged_charge_time_value);
        this.fullChargeDurationText = this.findViewById(R.id.full_charge_duration_value);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_charge_history;
    }
    @Override
    public int getTitleResId() {
        return R.string.charge_history;
    }
    /**
     * Tapping highlights a slice, but a selection triggers nothing else.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
    }
    @Override
    public void onNothingSelected() {
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String defaultStr = "default";
        // "default" is used when no language code has been saved.
        String languageCode = PrefUtils.getString(this.preferences, "my_battery_saver_language", defaultStr);
        DeviceUtils.setAppLanguage(this, languageCode);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad template may be null, so it is checked before its native ad is destroyed.
        if (this.adTemplate != null) {
            this.adTemplate.destroyNativeAd();
        }
    }
}
