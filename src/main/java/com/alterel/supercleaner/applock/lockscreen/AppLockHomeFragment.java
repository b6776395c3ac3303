/*
 * Shows the app-lock screen: two permission rows that appear only while a permission is missing,
 * and a list of launchable apps, each with a lock toggle and a fake-message toggle. setupList
 * wires up the rows and the list, then starts LoadAppsTask, which fills the shared appList in the
 * background and asks the adapter to redraw. Toggling a row writes the change straight into the
 * AppLockStore singleton, which saves it to disk. onResume re-checks the permission rows so they
 * hide once the user has granted a permission in settings.
 */
package com.alterel.supercleaner.applock.lockscreen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.applock.adapter.AppLockAdapter;
import com.alterel.supercleaner.applock.model.AppLockStore;
import com.alterel.supercleaner.applock.model.LockedApp;
import com.alterel.supercleaner.base.LayoutFragment;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppLockHomeFragment extends LayoutFragment {

    private RecyclerView appListView;
    private AppLockAdapter adapter;
    private AppLockStore lockStore;
    /**
     * Handed to the adapter by reference and filled in place, never replaced, so the adapter shows
     * the loaded apps after a notify.
     */
    private List<LockedApp> appList;

    private MySettingItem usageAccessItem;
    private MySettingItem popupPermissionItem;

    /**
     * Runs loadInstalledApps on a worker thread and redraws on the main thread; it must start
     * after appList and adapter exist, as setupList ensures.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        ProgressBar progressBar;

        LoadAppsTask() {
            // The progress bar may be absent from the layout, hence the null checks below.
            progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The first getInstance reads and parses the saved file, so doing it here keeps that
            // work off the main thread. The toggle handlers use lockStore and so depend on this
            // having run.
            lockStore = AppLockStore.getInstance(context);
            appList.addAll(loadInstalledApps());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressBar != null) progressBar.setVisibility(View.GONE);

            // Redraws every section once appList holds the loaded apps.
            adapter.notifyAllSectionsDataSetChanged();
        }
    }

    /**
     * Builds one LockedApp per launcher activity, so a package with several launcher activities
     * appears several times. Each app starts unlocked and takes its lock and fake-message flags
     * from the store. For example, a package saved with fake_message true comes back locked with
     * its fake-message flag set.
     */
    private List<LockedApp> loadInstalledApps() {

        List<LockedApp> apps = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();

        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> apkList = packageManager.queryIntentActivities(launchIntent, 0);

        for (ResolveInfo info : apkList) {
            LockedApp app = new LockedApp(
                    DeviceUtils.getAppLabel(context, info.activityInfo.packageName),
                    info.activityInfo.packageName,
                    false,
                    false);

            if (lockStore.isLocked(app.getPackageName())) {
                app.setLocked(true);
                if (lockStore.hasFakeMessage(app.getPackageName())) {
                    app.setFakeMessage(true);
                }
            }

            apps.add(app);
        }

        return apps;
    }

    /**
     * Shows a permission row by making its parent ShimmerLayout visible, so the layout must keep
     * each item directly inside a ShimmerLayout or the cast fails. The popup row shows only on
     * MIUI while the stored popup flag is false. The usage-access row shows on Lollipop and later
     * while usage-stats access is not granted.
     */
    private void updateItemVisibility() {

        if (DeviceUtils.isMiui() &&
                !PrefUtils.getBoolean(preferences, "key_is_display_popup_in_background_enable", false)) {
            ((ShimmerLayout) popupPermissionItem.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ShimmerLayout) popupPermissionItem.getParent()).setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !DeviceUtils.hasUsageStatsPermission(context)) {
            ((ShimmerLayout) usageAccessItem.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ShimmerLayout) usageAccessItem.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The items are assigned in setupList, so this skips the refresh until that has run. After
        // that, it re-checks the permissions each time the user comes back, for example from a
        // settings screen.
        if (popupPermissionItem != null && usageAccessItem != null)
            updateItemVisibility();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_app_lock_home;
    }

    @Override
    public void setupReceiver() {}

    @Override
    public void setupList() {

        // Both items must be found before updateItemVisibility runs, since it reads them.
        usageAccessItem = view.findViewById(R.id.item_permission_usage_access);
        popupPermissionItem = view.findViewById(R.id.item_permission_display_popup_in_background);

        updateItemVisibility();

        usageAccessItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDialog usageDialog = new ActionDialog(context);
                usageDialog.setCancelable(false);
                usageDialog.setTitleVisible(true);
                usageDialog.setTitleRes(R.string.app_lock_title);
                usageDialog.setMessage(getString(R.string.dialog_usage_access_permission_message));

                View v = getLayoutInflater().inflate(R.layout.view_battery_master_guide, null);

                usageDialog.addContentView(v);
                usageDialog.setRightButtonText(R.string.grant_permission);
                usageDialog.setButtonListener(new DialogActionListener() {
                    @Override
                    public void onRightClick() {
                        // On versions before Lollipop this button does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            DeviceUtils.openUsageAccessSettings(context);
                    }

                    @Override
                    public void onLeftClick() {

                    }
                });
                usageDialog.show();
            }
        });

        popupPermissionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionDialog popupDialog = new ActionDialog(context);
                popupDialog.setCancelable(false);
                popupDialog.setTitleRes(R.string.str_grant_permission);
                popupDialog.setMessage(
                        getString(R.string.str_enable_display_popup_from_background));

                View v = getLayoutInflater().inflate(R.layout.view_display_popup_in_background_guide, null);

                popupDialog.addContentView(v);

                popupDialog.setButtonListener(new DialogActionListener() {
                    @Override
                    public void onRightClick() {
                        // The guide is shown as an overlay window, which needs the overlay permission.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
                            ActionDialog guideDialog = new ActionDialog(context);
                            guideDialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
                            guideDialog.setCancelable(false);
                            guideDialog.setTitleRes(R.string.str_grant_permission);
                            guideDialog.setMessage(
                                    getString(R.string.str_enable_display_popup_from_background_guide));

                            View contentView = getLayoutInflater()
                                    .inflate(R.layout.view_display_popup_in_background_guide, null);

                            guideDialog.addContentView(contentView);
                            guideDialog.setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);
                            guideDialog.setButtonListener(new DialogActionListener() {
                                @Override
                                public void onRightClick() {}

                                @Override
                                public void onLeftClick() {}
                            });
                            guideDialog.show();
                        }
                        // Launched whether or not the guide overlay was shown. It asks the MIUI
                        // security center to open its permission editor for this app, named by the
                        // extra_pkgname extra.
                        Intent intent = new Intent(
                                "miui.intent.action.APP_PERM_EDITOR"
                        );

                        intent.setClassName(
                                "com.miui.securitycenter",
                                "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        );

                        intent.putExtra("extra_pkgname", context.getPackageName());

                        startActivity(intent);
                    }

                    @Override
                    public void onLeftClick() {}
                });

                popupDialog.show();
            }
        });

        appListView = view.findViewById(R.id.rv_app_lock);
        appListView.setLayoutManager(new LinearLayoutManager(context));
        appListView.setHasFixedSize(true);

        appList = new ArrayList<>();

        adapter = new AppLockAdapter(context, appList);
        appListView.setAdapter(adapter);

        // position indexes appList, while section and rowPosition locate the same row in the
        // sectioned adapter, which is redrawn after the change.
        adapter.setListener(new AppLockAdapter.ToggleListener() {

            @Override
            public void onLockToggled(ToggleButton toggle, int position, int section, int rowPosition) {

                // A checked toggle unlocks the app and drops it from the store. An unchecked one
                // locks it and stores the same LockedApp object, so the list and the store share
                // it.
                if (toggle.isChecked()) {
                    appList.get(position).setLocked(false);
                    lockStore.removeLockedApp(appList.get(position));
                } else {
                    appList.get(position).setLocked(true);
                    lockStore.addLockedApp(appList.get(position));
                }
                adapter.notifySectionItemChanged(section, rowPosition);
            }

            @Override
            public void onFakeMessageToggled(String packageName, boolean flag) {

                // The store looks the package up among locked apps, so the app needs to be locked
                // first.
                lockStore.setFakeMessage(packageName, flag);
                // The tip shows whenever a fake message is turned on, until the user dismisses it
                // with its check box ticked.
                if (flag && PrefUtils.getBoolean(preferences, "key_is_should_show_fake_message_tip", true)) {
                    final ActionDialog tipDialog = new ActionDialog(context);
                    tipDialog.setCheckBoxVisible(true);
                    tipDialog.setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);
                    tipDialog.setTitleRes(R.string.fake_message_tips_title);
                    tipDialog.setMessageRes(R.string.fake_message_tips_content);
                    tipDialog.setButtonListener(new DialogActionListener() {
                        @Override
                        public void onRightClick() {
                            // Ticking the box stores false, which stops the tip from showing
                            // again; leaving it clear keeps true.
                            PrefUtils.putBoolean(preferences,
                                    "key_is_should_show_fake_message_tip",
                                    !tipDialog.isChecked());
                        }

                        @Override
                        public void onLeftClick() {}
                    });
                    tipDialog.show();
                }

            }
        });

        // Started last, once appList, adapter and listener are in place.
        new LoadAppsTask().execute();
    }
}
