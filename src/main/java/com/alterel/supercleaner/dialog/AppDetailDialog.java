/*
 * Shows one app's label, icon, sizes (total, app, data and cache), version, package name and
 * install and update dates from an AppInfo. The constructor sets the layout, wires the views and
 * click handlers, and then fills them in, so the dialog is ready once it is built. Depending on
 * the AppType, the uninstall button sends the system uninstall request or is hidden for system
 * apps. The info icon opens the system details screen for the package, or the app list when that
 * screen cannot be opened.
 */
package com.alterel.supercleaner.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.supercleaner.MasterCleanerApplication;
import com.alterel.supercleaner.appmanager.AppManagerFragment.AppType;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.model.AppInfo;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppDetailDialog extends Dialog {

    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private TextView totalSizeView;
    private TextView appSizeView;
    private TextView dataSizeView;
    private TextView cacheSizeView;
    private TextView installDateView;
    private TextView versionView;
    private TextView packageNameView;
    private TextView updateDateView;
    private Button quitButton;
    private Button uninstallButton;
    private AppInfo info;
    private AppType appType;
    private ImageView infoIcon;

    /**
     * Order matters here. info and appType are stored before initViews, because its handlers and
     * its visibility check read them. setContentView must run before any findViewById, which would
     * otherwise return null.
     */
    public AppDetailDialog(Context context, AppInfo info, AppType appType) {
        super(context, R.style.Theme_Dialog);
        this.info = info;
        this.context = context;
        this.appType = appType;
        setContentView(R.layout.dialog_app_detail);
        initViews();
        bindAppInfo(info);
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.dialog_app_icon);
        infoIcon = (ImageView) findViewById(R.id.dialog_app_info_icon);
        titleView = (TextView) findViewById(R.id.dialog_app_info_title);
        totalSizeView = (TextView) findViewById(R.id.dialog_app_info_field_total_size);
        appSizeView = (TextView) findViewById(R.id.dialog_app_info_field_app_size);
        dataSizeView = (TextView) findViewById(R.id.dialog_app_info_field_data_size);
        cacheSizeView = (TextView) findViewById(R.id.dialog_app_info_field_cache_size);
        packageNameView = (TextView) findViewById(R.id.dialog_app_info_package_name);
        versionView = (TextView) findViewById(R.id.dialog_app_info_version);
        installDateView = (TextView) findViewById(R.id.dialog_app_info_install_date);
        updateDateView = (TextView) findViewById(R.id.dialog_app_info_update_date);
        // Reads the package name from the stored info when the icon is clicked, so the click
        // targets the app this dialog was built for.
        infoIcon.setOnClickListener(v -> {
            String packageName = info.getPackageName();
            openAppSettings(packageName);
        });

        quitButton = (Button) findViewById(R.id.dialog_app_info_quit);
        uninstallButton = (Button) findViewById(R.id.dialog_app_info_uninstall);
        // System apps get no uninstall button, and the quit button then shows the platform OK
        // label instead of its layout text.
        if (appType == AppType.SYSTEM) {
            uninstallButton.setVisibility(View.GONE);
            quitButton.setText(android.R.string.ok);
        }

        quitButton.setOnClickListener(v -> {
            dismiss();
        });
        uninstallButton.setOnClickListener(v -> {
            Uri uri = Uri.parse("package:" + info.getPackageName());
            Intent uninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
            // The request is started from the application object rather than an activity, so the
            // new-task flag is needed for the launch. The dialog stays open after the request is
            // sent.
            uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MasterCleanerApplication.getInstance().startActivity(uninstall);
        });

    }

    /**
     * Sizes go through SizeFormatter with this dialog's context; the version and dates are shown
     * as the strings AppInfo already holds.
     */
    private void bindAppInfo(AppInfo info) {
        titleView.setText(info.getLabel());
        totalSizeView.setText(SizeFormatter.formatSize(context, info.getTotalSize()));
        appSizeView.setText(SizeFormatter.formatSize(context, info.getAppSize()));
        dataSizeView.setText(SizeFormatter.formatSize(context, info.getDataSize()));
        cacheSizeView.setText(SizeFormatter.formatSize(context, info.getCacheSize()));
        versionView.setText(info.getVersion());
        installDateView.setText(info.getInstallDate());
        packageNameView.setText(info.getPackageName());
        updateDateView.setText(info.getUpdateDate());

        // The icon is looked up from the package manager. If the package is not installed, the
        // exception is logged and the icon view keeps what the layout gives it.
        PackageManager pm = MasterCleanerApplication.getInstance().getPackageManager();
        try {
            Drawable drawable = pm.getApplicationIcon(pm.getApplicationInfo(info.getPackageName(), 0));
            iconView.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tries the per-app details screen first. If no activity handles it, the general application
     * list opens instead, without a package.
     */
    private void openAppSettings(String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            context.startActivity(intent);
        }
    }
}
