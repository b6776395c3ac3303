package com.alterel.supercleaner.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.alterel.supercleaner.dialog.DialogActionListener;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The overlay-permission dialog's buttons: the right one opens the system's overlay permission
 * screen for this app; the left one only closes the dialog.
 */
public class OverlayPermissionListener implements DialogActionListener {
    private final HomeFeatureAdapter adapter;

    public OverlayPermissionListener(HomeFeatureAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + adapter.context.getPackageName()));
        try {
            adapter.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
