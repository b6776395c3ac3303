package com.alterel.supercleaner.batteryhistory.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.supercleaner.batterymode.BatteryTimeStore;
import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.DeviceUtils;

import java.util.Arrays;
import java.util.Calendar;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The battery level of the last 24 hours, one bar per hourly slot of BatteryTimeStore, oldest on
 * the left. An hour without a reading has no bar.
 */
public class MyHistoryChartView extends View {
    private static final int HOURS = 24;
    private final int[] levels = new int[HOURS];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();

    public MyHistoryChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(getResources().getColor(R.color.batteryHistoryBar));
        axisPaint.setColor(getResources().getColor(R.color.batteryHistoryAxis));
        Arrays.fill(levels, -1);
    }

    /**
     * Reads the last 24 slots and clears every older one: a slot keeps its first reading, so a
     * day-of-month/hour slot left from an earlier month would block that hour's new reading.
     */
    public void refresh() {
        PreferenceStore store = DeviceUtils.getPreferences(getContext());
        Calendar cal = Calendar.getInstance();
        // Same rounding as BatteryTimeStore.recordCurrentSlot: from minute 57 on, the next hour.
        if (cal.get(Calendar.MINUTE) >= 57) {
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        cal.add(Calendar.HOUR_OF_DAY, 1 - HOURS);
        boolean[][] shown = new boolean[32][HOURS];
        for (int i = 0; i < HOURS; i++) {
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            shown[day][hour] = true;
            levels[i] = BatteryTimeStore.readSlot(store, BatteryTimeStore.slotKey(day, hour));
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        for (int day = 1; day <= 31; day++) {
            for (int hour = 0; hour < HOURS; hour++) {
                String key = BatteryTimeStore.slotKey(day, hour);
                if (!shown[day][hour] && store.contains(key, 3)) {
                    BatteryTimeStore.clearSlot(store, key);
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        float slot = width / HOURS;
        canvas.drawLine(getPaddingLeft(), bottom, getPaddingLeft() + width, bottom, axisPaint);
        for (int i = 0; i < HOURS; i++) {
            if (levels[i] < 0) {
                continue;
            }
            float left = getPaddingLeft() + i * slot;
            canvas.drawRect(left + slot * 0.15f, bottom - height * levels[i] / 100f, left + slot * 0.85f, bottom, barPaint);
        }
    }
}
