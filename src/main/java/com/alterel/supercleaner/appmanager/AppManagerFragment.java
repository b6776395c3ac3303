/*
 * Shows one category of installed apps, user or system, as a fast-scroll list built from the list
 * passed to the constructor, and opens a detail dialog when a row is tapped. The base class
 * inflates the layout and then calls setupReceiver before setupList. A broadcast receiver,
 * registered there and unregistered in onDestroy, redraws the list when the stats-completed action
 * arrives.
 */
package com.alterel.supercleaner.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alterel.supercleaner.dialog.AppDetailDialog;
import com.alterel.supercleaner.home.AppListAdapter;
import com.alterel.supercleaner.model.AppInfo;
import com.alterel.supercleaner.base.LayoutFragment;
import com.alterel.supercleaner.util.DeviceUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppManagerFragment extends LayoutFragment implements AppListAdapter.AppClickListener {

    private AppType appType;
    private FastScrollRecyclerView appList;
    private ArrayList<AppInfo> apps;
    private AppListAdapter adapter;

    /**
     * Ignores intents with no action; for the single matching action it redraws all rows, using
     * the adapter built in setupList.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("smarttool.alterel.batterysaver.phonebooster.phoneoptimizeronGetStatsCompleted")) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The stored list is what onAppClick indexes, so its order must match the order handed to the
     * adapter.
     */
    public AppManagerFragment(AppType appType, ArrayList<AppInfo> apps) {
        this.appType = appType;
        this.apps = apps;
    }

    public enum AppType {
        USER, SYSTEM
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the same context that setupReceiver registered with.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onAppClick(int position) {
        // The click position is read as an index into apps; the dialog also gets appType.
        AppInfo app = apps.get(position);
        AppDetailDialog appDetailDialog = new AppDetailDialog(context, app,appType);
        appDetailDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_manager;
    }

    @Override
    public void setupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one checked in onReceive, or updates are filtered out.
        intentFilter.addAction("smarttool.alterel.batterysaver.phonebooster.phoneoptimizeronGetStatsCompleted");
        context.registerReceiver(receiver,intentFilter);
    }

    @Override
    public void setupList() {
        // view is the root that LayoutFragment.onCreateView inflated, so it is already set when
        // this runs.
        appList = (FastScrollRecyclerView) view.findViewById(R.id.app_manager_list_app);
        adapter = new AppListAdapter(context,apps, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        appList.setLayoutManager(layoutManager);
        appList.setItemAnimator(new DefaultItemAnimator());
        appList.setAdapter(adapter);
        DeviceUtils.playLayoutAnimation(appList);
    }
}
