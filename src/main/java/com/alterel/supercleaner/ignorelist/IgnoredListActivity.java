/*
 * Lists installed non-system apps other than this one, sorted by display label, with a check box
 * per row, and toggles each app's membership in the protected list stored through
 * ProtectedAppsLoader. initData sets the adapter on the appList that initViews looks up, so
 * initViews has to run first. Each tap flips the app's entry in the in-memory list, saves the
 * whole list and redraws the rows. A row's check box is worked out from that list on every getView
 * call rather than stored.
 */
package com.alterel.supercleaner.ignorelist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.model.ProtectedApp;
import com.alterel.supercleaner.model.ProtectedAppsLoader;
import com.alterel.supercleaner.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The ignored list: the installed user apps, each with a check box. A checked app is kept in
 * ProtectedAppsLoader, and the optimizer and the CPU cooler leave it alone.
 */
public class IgnoredListActivity extends BaseToolbarActivity {
    private ListView appList;
    private ProtectedAppsLoader protectedAppsLoader;
    /**
     * Loaded once in initData and edited by toggle, this list decides every check box while the
     * screen is open.
     */
    private ArrayList<ProtectedApp> protectedApps;
    /**
     * Rows in display order; a ListView position indexes straight into this list.
     */
    private final ArrayList<ApplicationInfo> apps = new ArrayList<>();
    private final AppAdapter adapter = new AppAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.activity_ignored_list;
    }

    @Override
    public int getTitleResId() {
        return R.string.ignored_list_title;
    }

    @Override
    public void initViews() {
        appList = findViewById(R.id.lv_ignored_apps);
        appList.setOnItemClickListener((parent, view, position, id) -> toggle(apps.get(position).packageName));
    }

    @Override
    public void initData() {
        protectedAppsLoader = new ProtectedAppsLoader(this);
        protectedApps = protectedAppsLoader.load();
        PackageManager packageManager = getPackageManager();
        // Flag 0 asks for no extra metadata; only the package name, label and icon are used.
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            // System apps and this app are never killed, so they are not listed.
            if (!DeviceUtils.isSystemApp(app) && !app.packageName.equals(getPackageName())) {
                apps.add(app);
            }
        }
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(packageManager));
        appList.setAdapter(adapter);
    }

    /**
     * Case-insensitive linear search by package name that returns -1 when the app is absent. It
     * runs for each row drawn, so its cost grows with the number of rows times the number of
     * protected apps.
     */
    private int indexOf(String packageName) {
        for (int i = 0; i < protectedApps.size(); i++) {
            if (protectedApps.get(i).getPackageName().equalsIgnoreCase(packageName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: tapping an unprotected app appends a new ProtectedApp, and tapping it again finds
     * that entry's index and removes it.
     */
    private void toggle(String packageName) {
        int index = indexOf(packageName);
        if (index >= 0) {
            protectedApps.remove(index);
        } else {
            protectedApps.add(new ProtectedApp(packageName));
        }
        // The whole list is written on every tap, so the stored set matches the screen after each
        // change.
        protectedAppsLoader.save(protectedApps);
        // Redraws the rows so each check box reads indexOf again.
        adapter.notifyDataSetChanged();
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the order only changes in initData, before the
            // adapter is set.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when the ListView offers one; the icon, label and check
            // state are all reset below, so nothing carries over from the previous app.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_ignored_app, parent, false);
            }
            ApplicationInfo app = apps.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.loadIcon(getPackageManager()));
            ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.loadLabel(getPackageManager()));
            ((CheckBox) convertView.findViewById(R.id.cb_ignored)).setChecked(indexOf(app.packageName) >= 0);
            return convertView;
        }
    }
}
