/*
 * Builds a vertical header by inflating junk_header_view into itself. It exposes the title and
 * size text views so callers can set their text.
 */
package com.alterel.supercleaner.junkcleaner.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * Header of the junk list: the scan status or result line and the size in large type.
 */
public class JunkHeaderView extends LinearLayout {

    public TextView headerTitle;
    public TextView sizeView;

    public JunkHeaderView(Context context, ExpandableListView listView) {
        super(context);
        setOrientation(VERTICAL);
        // Uses AbsListView.LayoutParams, the type list rows are laid out with: full width, with
        // height taken from the content.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // attachToRoot true makes this LinearLayout the parent, so the inflated views become its
        // children and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.junk_header_view, this, true);
        headerTitle = (TextView) findViewById(R.id.junk_header_title);
        sizeView = (TextView) findViewById(R.id.junk_header_size);
    }
}
