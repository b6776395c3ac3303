/*
 * Feeds a sticky-header list of apps in two sections: section 0 holds packages that
 * DeviceUtils.isPopularApp flags, and section 1 holds the rest, each sorted by LockedApp's natural
 * order. The section lists hold the same LockedApp objects as allApps. splitApps rebuilds them
 * from allApps in the constructor and on each notifyAllSectionsDataSetChanged. Row, lock-toggle
 * and fake-message taps go to the ToggleListener with the app's allApps index, section and row,
 * and notifySectionItemChanged flips an entry's locked flag before redrawing that row.
 */
package com.alterel.supercleaner.applock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alterel.supercleaner.applock.model.LockedApp;
import com.alterel.supercleaner.util.DeviceUtils;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppLockAdapter extends SectioningAdapter {

    /**
     * Section views of allApps. They share its element objects, so flag changes made through a row
     * are seen in allApps too.
     */
    List<LockedApp> otherApps = new ArrayList<>(),
            recommendedApps = new ArrayList<>();
    List<LockedApp> allApps;
    private Context context;
    private ToggleListener listener;

    public AppLockAdapter(Context context, List<LockedApp> allApps) {
        this.context = context;
        this.allApps = allApps;
        splitApps();
    }
    /**
     * INVISIBLE rather than GONE keeps the toggle's space in the row whether or not the app is
     * locked.
     */
    private void setToggleVisible(boolean isLocked, View fakeMessageToggle) {
        fakeMessageToggle.setVisibility(isLocked ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * Clearing first means repeated calls don't accumulate entries. Collections.sort needs
     * LockedApp to be Comparable.
     */
    private void splitApps() {
        recommendedApps.clear();
        otherApps.clear();
        for (LockedApp app : allApps) {
            (DeviceUtils.isPopularApp(app.getPackageName()) ? recommendedApps : otherApps).add(app);
        }
        Collections.sort(recommendedApps);
        Collections.sort(otherApps);
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup viewGroup) {
        // An empty full-width, wrap-content view that fills the header slot.
        View ghostHeaderView = new View(viewGroup.getContext());
        ghostHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(ghostHeaderView);
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        // Every section gets a header, even when it has no items.
        return true;
    }

    @Override
    public int getNumberOfSections() {
        return 2;
    }

    @Override
    public void notifyAllSectionsDataSetChanged() {
        // Re-splits before notifying, so section counts and rows reflect apps added to, removed
        // from or changed in allApps.
        splitApps();
        super.notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfItemsInSection(int section) {
        // Any section index beyond 1 reports zero items.
        switch (section) {
            case 0:
                return recommendedApps.size();
            case 1:
                return otherApps.size();
        }
        return 0;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        // Section 0 is titled as recommended to lock and section 1 as other apps.
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        switch (sectionIndex) {
            case 0:
                headerViewHolder.titleText.setText(context.getResources()
                        .getString(R.string.recommend_to_lock));
                break;
            case 1:
                headerViewHolder.titleText.setText(context.getResources()
                        .getString(R.string.app_lock_other));
                break;
        }
    }

    @Override
    public AppViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_locked, parent, false);
        return new AppViewHolder(row);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int section, int itemPosition, int itemUserType) {
        // Both cases bind the same way from their own list. The listeners capture the bound
        // LockedApp, section and itemPosition, and each rebind replaces them on the reused holder.
        AppViewHolder vh = (AppViewHolder) viewHolder;
        switch (section) {
            case 0:
                LockedApp recommendedApp = recommendedApps.get(itemPosition);
                vh.nameText.setText(recommendedApp.getLabel());
                vh.iconView.setImageDrawable(DeviceUtils.getAppIcon(recommendedApp.getPackageName(),
                        context));
                // Both toggles are set from the model on every bind, because a holder is reused
                // across rows.
                vh.lockToggle.setChecked(recommendedApp.isLocked());
                setToggleVisible(recommendedApp.isLocked(), vh.fakeMessageToggle);
                vh.fakeMessageToggle.setChecked(recommendedApp.isFakeMessage());
                // A row tap hands the toggle to the listener unchanged. The fake-message toggle's
                // visibility is then refreshed from isLocked, so it reflects any change the
                // listener made to the model.
                vh.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLockToggled(vh.lockToggle,
                                    allApps.indexOf(recommendedApp), section, itemPosition);
                        }
                        setToggleVisible(recommendedApp.isLocked(),vh.fakeMessageToggle);
                    }
                });
                vh.lockToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ToggleButton has already flipped itself before this listener runs, so
                        // this restores the prior state. A toggle tap then reaches the listener in
                        // the same state as a row tap.
                        if(vh.lockToggle.isChecked()){
                            vh.lockToggle.setChecked(false);
                        }
                        else {
                            vh.lockToggle.setChecked(true);
                        }
                        if (listener != null) {
                            listener.onLockToggled(vh.lockToggle,
                                    allApps.indexOf(recommendedApp), section, itemPosition);
                        }
                        setToggleVisible(recommendedApp.isLocked(),vh.fakeMessageToggle);
                    }
                });
                vh.fakeMessageToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the toggle's new state on the shared LockedApp and reports it
                        // with the package name.
                        recommendedApp.setFakeMessage(vh.fakeMessageToggle.isChecked());
                        listener.onFakeMessageToggled(recommendedApp.getPackageName(),
                                recommendedApp.isFakeMessage());
                    }
                });
                break;
            case 1:
                // Same binding as section 0, but taken from otherApps.
                LockedApp otherApp = otherApps.get(itemPosition);
                vh.nameText.setText(otherApp.getLabel());
                vh.iconView.setImageDrawable(DeviceUtils.getAppIcon(otherApp.getPackageName(),
                        context));
                vh.lockToggle.setChecked(otherApp.isLocked());
                setToggleVisible(otherApp.isLocked(), vh.fakeMessageToggle);
                vh.fakeMessageToggle.setChecked(otherApp.isFakeMessage());
                vh.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLockToggled(vh.lockToggle,
                                    allApps.indexOf(otherApp), section, itemPosition);
                        }
                        setToggleVisible(otherApp.isLocked(), vh.fakeMessageToggle);
                    }
                });
                vh.lockToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(vh.lockToggle.isChecked()){
                            vh.lockToggle.setChecked(false);
                        }
                        else {
                            vh.lockToggle.setChecked(true);
                        }
                        if (listener != null) {
                            listener.onLockToggled(vh.lockToggle,
                                    allApps.indexOf(otherApp), section, itemPosition);
                        }
                        setToggleVisible(otherApp.isLocked(), vh.fakeMessageToggle);
                    }
                });
                vh.fakeMessageToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otherApp.setFakeMessage(vh.fakeMessageToggle.isChecked());
                        listener.onFakeMessageToggled(otherApp.getPackageName(),
                                otherApp.isFakeMessage());
                    }
                });
                break;
        }
    }

    @Override
    public void notifySectionItemChanged(int section, int itemPosition) {
        switch (section){
            case 0:
                LockedApp recommendedApp = recommendedApps.get(itemPosition);
                recommendedApp.setLocked(!recommendedApp.isLocked());
                LockedApp recommendedAppInAll = allApps.get(allApps.indexOf(recommendedApp));
                recommendedAppInAll.setLocked(!recommendedAppInAll.isLocked());
                break;
            case 1:
                LockedApp otherApp = otherApps.get(itemPosition);
                otherApp.setLocked(!otherApp.isLocked());
                LockedApp otherAppInAll = allApps.get(allApps.indexOf(otherApp));
                otherAppInAll.setLocked(!otherAppInAll.isLocked());
                break;
            default:
                super.notifySectionItemChanged(section, itemPosition);
                return;
        }
        super.notifySectionItemChanged(section, itemPosition);
    }

    /**
     * Holds the title view of the inflated section header.
     */
    public static class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_header);
        }
    }

    /**
     * Caches the row's views. rowView is the tappable container, and the fake-message toggle sits
     * beside the lock toggle.
     */
    public static class AppViewHolder extends SectioningAdapter.ItemViewHolder {
        public TextView nameText;
        public ImageView iconView;
        public ToggleButton lockToggle, fakeMessageToggle;
        private View rowView;

        public AppViewHolder(View itemView) {
            super(itemView);
            rowView = itemView.findViewById(R.id.la_item);
            nameText = (TextView) itemView.findViewById(R.id.tv_application_name);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon_app);
            lockToggle = (ToggleButton) itemView.findViewById(R.id.toggle_lock);
            fakeMessageToggle = (ToggleButton) itemView.findViewById(R.id.toggle_fake_message);
        }
    }

    /**
     * Callbacks to the hosting screen. onLockToggled receives the allApps index as itemPosition
     * and the in-section row as rowPosition, which are the arguments notifySectionItemChanged
     * takes.
     */
    public interface ToggleListener {
        void onLockToggled(ToggleButton toggleButton, int itemPosition, int section, int rowPosition);
        void onFakeMessageToggled(String packageName, boolean enable);
    }
}
