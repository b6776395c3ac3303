/*
 * Lists each app's foreground time over the last 24 hours, most used first. initViews binds the
 * RecyclerView to UsageAdapter, which reads the shared usages list. initData asks for usage access
 * through a dialog when it is missing. onResume calls loadUsage, which refills usages from the
 * aggregated usage stats, drops unused apps, sorts them and refreshes the list and the empty text.
 */
package com.alterel.supercleaner.appmonitor;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * App monitor: each app's time in the foreground over the last 24 hours, from the usage stats, most
 * used first. Usage access is asked for first, as the screens that open the monitor do.
 */
public class AppMonitorActivity extends BaseToolbarActivity {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffix makes the product a long.
     */
    private static final long PERIOD = 24 * 60 * 60 * 1000L;

    /**
     * Shared by loadUsage, which owns its contents, and UsageAdapter, which only reads it by
     * position.
     */
    private final List<UsageStats> usages = new ArrayList<>();
    private RecyclerView appList;
    private TextView emptyView;

    @Override
    public void initViews() {
        appList = findViewById(R.id.app_monitor_list);
        emptyView = findViewById(R.id.app_monitor_empty);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(new UsageAdapter());
    }

    @Override
    public void initData() {
        if (!DeviceUtils.hasUsageStatsPermission(this)) {
            showUsageAccessDialog();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_monitor;
    }

    @Override
    public int getTitleResId() {
        return R.string.app_monitor_title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so the list fills once access is granted in the settings.
        loadUsage();
    }

    private void loadUsage() {
        // Cleared first, so without access the list shows no rows rather than stale ones.
        usages.clear();
        boolean granted = DeviceUtils.hasUsageStatsPermission(this);
        if (granted) {
            UsageStatsManager manager = (UsageStatsManager) getSystemService("usagestats");
            long now = System.currentTimeMillis();
            // The aggregated query merges each package's stats over the window into one entry, so
            // each package appears at most once.
            for (UsageStats stats : manager.queryAndAggregateUsageStats(now - PERIOD, now).values()) {
                // Packages with zero foreground time in the window get no row.
                if (stats.getTotalTimeInForeground() > 0) {
                    usages.add(stats);
                }
            }
            // b is compared to a, giving descending order: 3,000,000 ms sorts above 60,000 ms.
            Collections.sort(usages, (a, b) -> Long.compare(b.getTotalTimeInForeground(), a.getTotalTimeInForeground()));
        }
        appList.getAdapter().notifyDataSetChanged();
        // The empty text shows only when access is granted and nothing was used; without access
        // both the list and the text stay empty.
        emptyView.setVisibility(granted && usages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showUsageAccessDialog() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setCancelable(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(getString(R.string.app_monitor_usage_access_message));
        dialog.setRightButtonText(R.string.app_monitor_grant);
        dialog.setButtonListener(new DialogActionListener() {
            @Override
            public void onRightClick() {
                DeviceUtils.openUsageAccessSettings(AppMonitorActivity.this);
            }

            @Override
            public void onLeftClick() {
            }
        });
        dialog.show();
    }

    private class UsageAdapter extends RecyclerView.Adapter<UsageHolder> {
        @Override
        public UsageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UsageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_monitor, parent, false));
        }

        @Override
        public void onBindViewHolder(UsageHolder holder, int position) {
            // Rows map one-to-one to usages by index.
            String packageName = usages.get(position).getPackageName();
            holder.icon.setImageDrawable(DeviceUtils.getAppIcon(packageName, AppMonitorActivity.this));
            holder.name.setText(DeviceUtils.getAppLabel(AppMonitorActivity.this, packageName));
            holder.time.setText(DeviceUtils.formatDuration(usages.get(position).getTotalTimeInForeground()));
        }

        @Override
        public int getItemCount() {
            return usages.size();
        }
    }

    /**
     * Static, so it holds no reference to the activity; the three views are looked up once per
     * holder.
     */
    private static class UsageHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView time;

        UsageHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_monitor_item_icon);
            name = itemView.findViewById(R.id.app_monitor_item_name);
            time = itemView.findViewById(R.id.app_monitor_item_time);
        }
    }
}
