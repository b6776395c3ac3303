/*
 * Fills a RecyclerView of home feature cards; each position sets a fixed icon, banner, title,
 * description and click target. Most cards start their feature's activity directly. Two cards
 * check a permission first: app lock checks the overlay permission on Android M and later, and app
 * monitor checks usage-stats access on Lollipop and later. When the permission is missing, a
 * dialog leads to the matching settings instead. The number of cards depends on the platform
 * version, so older devices list fewer features.
 */
package com.alterel.supercleaner.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorActivity;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.view.activity.BatteryManagerActivity;
import com.alterel.supercleaner.view.activity.SpeedTestActivity;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class HomeFeatureAdapter extends RecyclerView.Adapter<HomeFeatureAdapter.FeatureViewHolder> {

    /**
     * Used for string lookups, the permission checks, and every activity launch and dialog these
     * cards open.
     */
    Context context;

    public HomeFeatureAdapter(Context context) {
        this.context = context;
    }

    /**
     * Asks for usage access before the app monitor opens. The dialog cannot be cancelled by back
     * or by touching outside. Only the right button acts, opening the usage-access settings; the
     * left handler is empty.
     */
    private void showUsageAccessDialog() {

        final ActionDialog dialog = new ActionDialog(this.context);

        dialog.setCancelable(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(context.getResources().getString(R.string.dialog_usage_access_permission_message));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The guide view is inflated without a parent and then added to the dialog's content.
        View rootView = inflater.inflate(R.layout.view_battery_master_guide, null);

        dialog.addContentView(rootView);
        dialog.setRightButtonText(R.string.grant_permission);
        dialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onRightClick() {
                DeviceUtils.openUsageAccessSettings(context);
            }

            @Override
            public void onLeftClick() {

            }
        });

        dialog.show();

    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        // Positions are shifted by one so that case 1 is the first card; for example, position 2
        // lands on case 3, the app lock card.
        switch (position + 1) {
            case 1:
                holder.icon.setImageResource(R.drawable.ic_speed);
                holder.banner.setImageResource(R.drawable.banner_speed_test);
                holder.title.setText(context.getResources().getString(R.string.home_feature_speed_test));
                holder.content.setText(context.getResources().getString(R.string.feature_speed_test_content));
                // Click handlers are set again at each bind, so a recycled holder always launches
                // the feature of its current position.
                holder.root.setOnClickListener(view -> {
                    Intent intent = new Intent(context, SpeedTestActivity.class);
                    context.startActivity(intent);
                });
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_battery_saver);
                holder.banner.setImageResource(R.drawable.banner_battery);
                holder.title.setText(context.getResources().getString(R.string.battery));
                holder.content.setText(context.getResources().getString(R.string.setting_general_battery_text));
                holder.root.setOnClickListener(view -> {
                    Intent intent = new Intent(context, BatteryManagerActivity.class);
                    context.startActivity(intent);
                });
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.ic_lock);
                holder.banner.setImageResource(R.drawable.banner_app_lock);
                holder.title.setText(context.getResources().getString(R.string.app_lock_title));
                holder.content.setText(context.getResources().getString(R.string.feature_app_lock_content));
                holder.root.setOnClickListener(view -> {
                    // Settings.canDrawOverlays exists only from M on, so older versions open the
                    // lock straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(context)) {
                            // A new dialog is built on each click. It is not cancellable, so back
                            // and outside taps do not close it.
                            ActionDialog dialog = new ActionDialog(context);
                            dialog.setCancelable(false);
                            dialog.setTitleVisible(true);
                            dialog.setTitleRes(R.string.app_lock_title);
                            dialog.setMessage(context.getResources().getString(R.string.dialog_overlay_message));
                            // Inside the lambda, this is the adapter, not the click listener.
                            dialog.setButtonListener(new OverlayPermissionListener(this));
                            dialog.show();
                        } else {
                            Intent intent = new Intent(context, AppLockActivity.class);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, AppLockActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.ic_bar_chart);
                holder.banner.setImageResource(R.drawable.banner_app_monitor);
                holder.title.setText(context.getResources().getString(R.string.app_monitor));
                holder.content.setText(context.getResources().getString(R.string.feature_monitor_app_content));
                holder.root.setOnClickListener(view -> {
                    // Usage-stats access is checked only from Lollipop on. Without it, the access
                    // dialog shows and the monitor stays closed until a later tap finds access
                    // granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!DeviceUtils.hasUsageStatsPermission(context)) {
                            showUsageAccessDialog();
                        } else {
                            Intent intent = new Intent(context, AppMonitorActivity.class);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, AppMonitorActivity.class);
                        context.startActivity(intent);
                    }
                });
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.ic_broom);
                holder.banner.setImageResource(R.drawable.banner_speed_test);
                holder.title.setText(context.getResources().getString(R.string.home_feature_duplicate_remover));
                holder.content.setText(context.getResources().getString(R.string.junk_clean_free_storage));
                holder.root.setOnClickListener(view -> {
                    Intent intent = new Intent(context, FindDuplicateFileActivity.class);
                    context.startActivity(intent);
                });
                break;
        }
    }

    @Override
    public int getItemCount() {

        // Below Lollipop only two cards show, speed test and battery. From Lollipop on there are
        // four, adding app lock and app monitor.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return 2;
        } else {
            return 4;
        }
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, since RecyclerView adds
        // the view itself.
        FeatureViewHolder holder = new FeatureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_feature, parent, false));

        return holder;
    }

    /**
     * Caches a card's views once per inflated item, so binding does not search the view tree
     * again.
     */
    static class FeatureViewHolder extends RecyclerView.ViewHolder {

        public View root;
        public MyTextView title;
        public MyTextView content;
        public ImageView icon;
        public ImageView banner;

        /**
         * Title and content are cast to MyTextView, so the layout must use that class for those
         * ids.
         */
        public FeatureViewHolder(View root) {
            super(root);
            this.root = root;
            this.icon = (ImageView) root.findViewById(R.id.feature_icon);
            this.title = (MyTextView) root.findViewById(R.id.feature_title);
            this.content = (MyTextView) root.findViewById(R.id.feature_content);
            this.banner = (ImageView) root.findViewById(R.id.feature_img);
        }
    }
}
