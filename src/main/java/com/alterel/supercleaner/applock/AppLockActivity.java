/*
 * Runs the app-lock entry screen. On setup it shows the pattern lock screen or the password-setup
 * fragment, depending on whether a pattern is stored. On Lollipop and later it asks for
 * usage-access permission when that is missing. It then counts a feature use and requests an
 * interstitial ad. The settings menu item opens AppLockSettingActivity only while the static
 * DeviceUtils.appLockUnlocked flag is true, and onDestroy clears that flag.
 */
package com.alterel.supercleaner.applock;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alterel.supercleaner.applock.lockscreen.AppLockScreenFragment;
import com.alterel.supercleaner.applock.lockscreen.PasswordSetupFragment;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.base.LayoutFragment;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.util.AdManager;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppLockActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock;
    }

    @Override
    public int getTitleResId() { return R.string.app_lock_title; }

    @Override
    public void initViews() {
        // The start fragment is committed first, so the lock or setup screen is in place whether
        // or not the permission dialog follows.
        showStartFragment();
        // The usage-stats check runs only on API 21 and later; older devices never see the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !DeviceUtils.hasUsageStatsPermission(this)) {
            ActionDialog dialog = new ActionDialog(this);
            // The dialog cannot be dismissed with back or an outside tap, so the user has to act
            // through the buttons.
            dialog.setCancelable(false);
            dialog.setTitleVisible(true);
            dialog.setTitleRes(R.string.app_lock_title);
            dialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
            LayoutInflater inflater = getLayoutInflater();
            // The view is inflated with no parent because it is handed to the dialog's own
            // container.
            View view = inflater.inflate(R.layout.view_battery_master_guide, null);
            dialog.addContentView(view);
            dialog.setRightButtonText(R.string.grant_permission);
            dialog.setButtonListener(new DialogActionListener() {
                @Override
                public void onRightClick() {
                    DeviceUtils.openUsageAccessSettings(AppLockActivity.this);
                }

                // The left button has no action here.
                @Override
                public void onLeftClick() {

                }
            });
            dialog.show();
        }
        // This use count and the ad request run on every initViews call, whether or not the dialog
        // was shown.
        DeviceUtils.incrementFeatureUseCount(this);
        AdManager.getInstance(this).showInterstitial(null);
    }

    @Override
    public void initData() {
    }

    // Shows the lock screen when a password exists, otherwise the password setup screen
    void showStartFragment() {
        LayoutFragment fragment;
        // A null stored password means no pattern has been set. Any non-null string, even an empty
        // one, leads to the lock screen.
        if (PrefUtils.getString(preferences, "key_app_lock_password", null) != null)
            fragment = new AppLockScreenFragment();
        else
            fragment = new PasswordSetupFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replace, not add, so calling this again leaves a single fragment in the container.
        fragmentTransaction.replace(R.id.main_content_fragment, fragment);
        fragmentTransaction.commit();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.app_monitor_main, menu);
        return true;


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static flag here keeps settings blocked on the next visit until the flag is
        // set true again.
        DeviceUtils.appLockUnlocked = false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.settings) {
            // When access is blocked, the patterns-do-not-match message is shown instead of
            // opening settings.
            if (DeviceUtils.appLockUnlocked)
                startActivity(new Intent(this, AppLockSettingActivity.class));
            else
                Toast.makeText(this, this.getString(R.string.patterns_do_not_match), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
