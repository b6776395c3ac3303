/*
 * Base fragment that keeps the hosting activity and its resources once attached. It also builds
 * ScheduleItemView rows in three fixed setups: label plus detail, label only, and an "add new" row
 * with an icon.
 */
package com.alterel.supercleaner.base;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alterel.supercleaner.ui.ScheduleItemView;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Both stay null until onAttach runs.
     */
    protected Activity activity = null;
    protected Resources resources = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        resources = activity.getResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * INVISIBLE hides the arrow but keeps its space, so these rows line up with rows that show
     * one.
     */
    protected ScheduleItemView createItem(String lableStr, String detailStr) {
        ScheduleItemView itemView = new ScheduleItemView(getContext());
        itemView.setLable(lableStr);
        itemView.setDetail(detailStr);
        itemView.setArrowVisible(View.INVISIBLE);
        return itemView;
    }

    /**
     * GONE removes the detail view from layout, so only the label takes space.
     */
    protected ScheduleItemView createItemNoDetail(String lableStr) {
        ScheduleItemView itemView = new ScheduleItemView(getContext());
        itemView.setLable(lableStr);
        itemView.setDetailVisible(View.GONE);
        return itemView;
    }

    /**
     * Label and icon come from fixed resources; detail and arrow are both removed.
     */
    protected ScheduleItemView createAddItem() {
        ScheduleItemView itemView = new ScheduleItemView(getContext());
        itemView.setLable(getResources().getString(R.string.mode_add_new));
        itemView.setDetailVisible(View.GONE);
        itemView.setIcon(R.drawable.ic_add_mode);
        itemView.setArrowVisible(View.GONE);
        return itemView;
    }

}
