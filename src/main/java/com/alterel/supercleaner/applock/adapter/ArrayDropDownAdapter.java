/*
 * Supplies spinner rows from a fixed string array. The closed spinner shows the chosen string at
 * 16sp with a down arrow on its right, and the open list shows each string at 18sp with 32px
 * padding, both in black.
 */
package com.alterel.supercleaner.applock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ArrayDropDownAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private String[] items;

    public ArrayDropDownAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // A new TextView is built on every call and the passed-in view is not reused.
        TextView textView = new TextView(context);
        final int PADDING = 32;
        // Padding is in pixels, while setTextSize with a bare float is in sp.
        textView.setPadding(PADDING, PADDING, PADDING, PADDING);
        final float TEXT_SIZE = 18;
        textView.setTextSize(TEXT_SIZE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(items[i]);
        textView.setTextColor(Color.parseColor("#000000"));
        return textView;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // The array position also serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        final float TEXT_SIZE = 16;
        textView.setTextSize(TEXT_SIZE);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.junk_group_arrow_down, 0);
        textView.setText(items[i]);
        textView.setTextColor(Color.parseColor("#000000"));
        return textView;
    }

}
