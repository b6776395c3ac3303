/*
 * Builds a horizontal row in code: an icon, a column of label, detail and type texts, and a ">"
 * arrow. Each setter changes one part. The arrow has its own listener, separate from the row's, so
 * a tap on the arrow and a tap elsewhere can do different things.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row: icon, label, detail and repeat text, a selectable state shown by the icon, and an
 * arrow with its own click listener.
 */
public class ScheduleItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView detailView;
    private final TextView typeView;
    private final TextView arrowView;

    public ScheduleItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        iconView.setPadding(0, 0, pad, 0);
        addView(iconView);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        labelView = new TextView(context);
        labelView.setTextSize(16);
        detailView = new TextView(context);
        typeView = new TextView(context);
        // The type line stays hidden until setTypeText gives it text.
        typeView.setVisibility(GONE);
        texts.addView(labelView);
        texts.addView(detailView);
        texts.addView(typeView);
        // The text column is 0 wide with weight 1, so it takes the spare width and keeps the arrow
        // at the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setTextSize(20);
        arrowView.setPadding(pad, 0, 0, 0);
        addView(arrowView);
    }

    public void setLable(String label) {
        labelView.setText(label);
    }

    public void setDetail(String detail) {
        detailView.setText(detail);
    }

    public void setTypeText(String text) {
        typeView.setText(text);
        typeView.setVisibility(VISIBLE);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setArrowVisible(int visibility) {
        arrowView.setVisibility(visibility);
    }

    public void setDetailVisible(int visibility) {
        detailView.setVisibility(visibility);
    }

    /**
     * setSelectedIconChange also sets this icon, so whichever of the two runs last decides what
     * shows.
     */
    public void setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    public void setArrowOnClickListen(View.OnClickListener listener) {
        arrowView.setOnClickListener(listener);
    }

    /** Marks the row selected or not; the icon shows it switched on (checked) or off. */
    public void setSelectedIconChange(boolean selected) {
        setSelected(selected);
        // Uses the platform's check box drawables, which replace any icon set by setIcon.
        iconView.setImageResource(selected ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
    }
}
