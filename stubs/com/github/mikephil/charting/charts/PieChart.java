// Small working replacement for MPAndroidChart's PieChart (the library is not served): draws the
// slices of its PieData in their colours from the rotation angle, with the hole, the transparent
// circle round it and the centre text; writes the values (in percent if asked) and labels on the
// slices when they are enabled; animateY sweeps the slices in; a tap moves the tapped slice out by
// the data set's selection shift and tells the OnChartValueSelectedListener, a tap outside the pie
// or on the selected slice clears the selection. Dragging to rotate is not rebuilt (every caller
// turns rotation off), nor the legend and the description (every caller turns them off).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final float[] extraOffsets = new float[4];
    private PieData data;
    private String noDataText = "No chart data available.";
    private CharSequence centerText = "";
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private OnChartValueSelectedListener listener;
    private int highlighted = -1;
    private float phaseY = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** Space (dp) kept free on the left, top, right and bottom, beside the padding. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** Only slows the rotation that dragging starts, which is not rebuilt here. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Highlights the slice of the first Highlight's x index; null or empty clears it. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? -1 : (int) highs[0].getX();
        invalidate();
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float shift() {
        return dp(data.getDataSet().getSelectionShift());
    }

    private float centerX() {
        float left = getPaddingLeft() + dp(extraOffsets[0]);
        float right = getWidth() - getPaddingRight() - dp(extraOffsets[2]);
        return (left + right) / 2;
    }

    private float centerY() {
        float top = getPaddingTop() + dp(extraOffsets[1]);
        float bottom = getHeight() - getPaddingBottom() - dp(extraOffsets[3]);
        return (top + bottom) / 2;
    }

    /** The radius of an unselected slice, leaving room for the selected one to move out. */
    private float radius() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - dp(extraOffsets[0] + extraOffsets[2]);
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - dp(extraOffsets[1] + extraOffsets[3]);
        return Math.max(0f, Math.min(width, height) / 2 - shift());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            textPaint.setColor(Color.DKGRAY);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        float cx = centerX();
        float cy = centerY();
        float r = radius();
        float sum = data.getYValueSum();
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount() && sum > 0; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = entry.getY() / sum * 360f * phaseY;
            float sliceRadius = i == highlighted ? r + shift() : r;
            paint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(cx - sliceRadius, cy - sliceRadius, cx + sliceRadius, cy + sliceRadius),
                    angle, sweep, true, paint);
            String text = set.isDrawValuesEnabled() ? (usePercentValues
                    ? String.format(Locale.getDefault(), "%.1f %%", entry.getY() / sum * 100f)
                    : String.format(Locale.getDefault(), "%.1f", entry.getY())) : "";
            if (drawEntryLabels && entry.getLabel() != null) {
                text = (text + " " + entry.getLabel()).trim();
            }
            if (!text.isEmpty()) {
                double middle = Math.toRadians(angle + sweep / 2);
                float textRadius = drawHole ? r * (1 + holeRadius / 100f) / 2 : r * 0.7f;
                textPaint.setColor(Color.WHITE);
                canvas.drawText(text, cx + textRadius * (float) Math.cos(middle),
                        cy + textRadius * (float) Math.sin(middle), textPaint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }
        if (drawCenterText && centerText.length() > 0) {
            textPaint.setColor(Color.BLACK);
            canvas.drawText(centerText.toString(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (highlightPerTap && data != null) {
                select(indexAt(event.getX(), event.getY()));
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The index of the slice under a point, or -1 outside the pie. */
    private int indexAt(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        float sum = data.getYValueSum();
        if (Math.hypot(dx, dy) > radius() || sum <= 0) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        PieDataSet set = data.getDataSet();
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += set.getEntryForIndex(i).getY() / sum * 360f;
            if (angle < end) {
                return i;
            }
        }
        return set.getEntryCount() - 1;
    }

    private void select(int index) {
        highlighted = index == highlighted ? -1 : index;
        invalidate();
        if (listener == null) {
            return;
        }
        if (highlighted < 0) {
            listener.onNothingSelected();
        } else {
            PieEntry entry = data.getDataSet().getEntryForIndex(highlighted);
            listener.onValueSelected(entry, new Highlight(highlighted, entry.getY()));
        }
    }
}
