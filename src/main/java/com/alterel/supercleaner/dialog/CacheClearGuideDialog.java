/*
 * Shows a dialog for one cache JunkItem: its name, cache size, package name and app icon. It has a
 * quit button and a button that opens the system details screen for that package. Views and
 * handlers are wired first. The item is bound only when it is present and has a package name;
 * otherwise the views keep their layout contents. Opening settings tries the app details screen
 * and falls back to the app list.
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
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.supercleaner.MasterCleanerApplication;
import com.alterel.supercleaner.junk.util.SizeFormatter;
import com.alterel.supercleaner.junk.model.JunkItem;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class CacheClearGuideDialog extends Dialog {

    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private TextView cacheSizeView;
    private TextView packageNameView;
    private Button quitButton;
    private Button openSettingsButton;
    private JunkItem info;

    public CacheClearGuideDialog(Context context, JunkItem info) {
        super(context, R.style.Theme_Dialog);
        this.info = info;
        this.context = context;
        setContentView(R.layout.dialog_clear_cache_guide);
        initViews();
        // A null item or an empty package name skips binding, which leaves the title, size,
        // package and icon as the layout defines them.
        if (info != null && !TextUtils.isEmpty(info.getPackageName())) {
            bindCacheInfo(info);
        }
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.dialog_app_icon);
        titleView = (TextView) findViewById(R.id.dialog_app_info_title);
        cacheSizeView = (TextView) findViewById(R.id.dialog_app_info_field_cache_size);
        packageNameView = (TextView) findViewById(R.id.dialog_app_info_package_name);

        quitButton = (Button) findViewById(R.id.dialog_app_info_quit);
        // The open-settings action is attached to the view that carries the layout's uninstall id.
        openSettingsButton = (Button) findViewById(R.id.dialog_app_info_uninstall);
        quitButton.setOnClickListener(v -> {
            dismiss();
        });
        // Opens the app's settings page. Without cache info there is no app to open.
        openSettingsButton.setOnClickListener(v -> {
            if (info == null) return;
            String packageName = info.getPackageName();
            openAppSettings(packageName);
        });

    }

    private void bindCacheInfo(JunkItem info) {
        titleView.setText(info.getName());
        cacheSizeView.setText(SizeFormatter.formatSize(context, info.getSize()));
        packageNameView.setText(info.getPackageName());
        PackageManager pm = MasterCleanerApplication.getInstance().getPackageManager();
        try {
            // Reads the field rather than the parameter; both are the same item when called from
            // the constructor. A package that is not installed only logs the exception.
            Drawable drawable = pm.getApplicationIcon(pm.getApplicationInfo(this.info.getPackageName(), 0));
            iconView.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Falls back to the general application list when no activity handles the per-app details
     * screen.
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
