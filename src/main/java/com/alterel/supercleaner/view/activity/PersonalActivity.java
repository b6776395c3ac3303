/*
 * Shows the personal page: how many days the app has been installed, a menu of settings, rating,
 * sharing, feedback, policy and help entries, and an upgrade entry tied to in-app purchase.
 * initViews creates the PurchaseManager with a callback. initData sets the day-count text from
 * getInstalledDays, wires every menu row to one click listener in initMenuItems, and hides the
 * upgrade row through initToolbar when the pro flag is stored. A completed purchase also hides
 * that row, shows a confirmation dialog and sends a local broadcast.
 */
package com.alterel.supercleaner.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.billing.PurchaseManager;
import com.alterel.supercleaner.dialog.DonateDialog;
import com.alterel.supercleaner.dialog.ReviewDialog;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class PersonalActivity extends BaseToolbarActivity{

    private MySettingItem upgradeVipItem, settingsItem, rateItem, shareItem, feedbackItem, policyItem, initialSettingsItem;

    private MyTextView protectedTextView;
    /**
     * Created in initViews; the upgrade dialog's button calls its launchPurchaseFlow().
     */
    public PurchaseManager purchaseManager;

    @Override
    public void initViews() {
        // The callback reports the outcome of a purchase started from the upgrade dialog: a cancel
        // only shows a toast, while a success changes the screen.
        PurchaseManager.PurchaseCallback callback = new PurchaseManager.PurchaseCallback() {

            @Override
            public void onUserCancelled() {
                Toast.makeText(PersonalActivity.this,"Purchase fail!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPremiumUnlocked() {
                findViewById(R.id.personal_upgrade_vip).setVisibility(View.GONE);
                showUpgradeDoneDialog();
                Intent intent = new Intent("update_toolbar_after_upgrade_vip");
                LocalBroadcastManager.getInstance(PersonalActivity.this).sendBroadcast(intent);
            }
        };
        purchaseManager = new PurchaseManager(this,callback);
    }

    /**
     * Counts whole days between the stored install time and now, plus one, so the install day
     * itself counts as day one. Both times go through DeviceUtils.formatDateTime and are parsed
     * back with the same pattern before subtracting. Example: an install 36 hours ago gives
     * 129,600,000 ms, which TimeUnit truncates to 1 day, so 2 is returned. Returns 0 if parsing
     * fails or yields null.
     */
    private int getInstalledDays(){
        // First initialize the Date Formatter
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        // With no stored install time the default is now, so the difference is zero and the result
        // is 1.
        long installTimestamp = PrefUtils.getLong(preferences, "app_installed_time", System.currentTimeMillis());
        long currentTime = System.currentTimeMillis();
        try {
            // Put them into Date objects
            Date today = dateFormat.parse(DeviceUtils.formatDateTime(currentTime));
            Date installDate = dateFormat.parse(DeviceUtils.formatDateTime(installTimestamp));

            if (today!=null && installDate!=null) {
                long difference = today.getTime() - installDate.getTime();

                int numOfDays = (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                return numOfDays + 1;
            }
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    @Override
    public void initData() {
        protectedTextView = (MyTextView) findViewById(R.id.tv_clean_master_protected);

        // A result of 0 or 1 uses the one-day text. Larger counts are formatted into the other
        // text with the locale from DeviceUtils; for example, an install five full days ago shows
        // 6.
        if (getInstalledDays()>1){
            protectedTextView.setText(String.format(DeviceUtils.getLocale(this),
                    getResources().getString(R.string.clean_master_protected_your_phone), getInstalledDays()));
        } else {
            protectedTextView.setText(getResources().getString(R.string.clean_master_protected_your_phone_one_day));
        }


        initMenuItems();

        initToolbar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    public int getTitleResId() {
        return R.string.personal;
    }

    private void initMenuItems() {
        upgradeVipItem = findViewById(R.id.personal_upgrade_vip);
        settingsItem = findViewById(R.id.home_item_settings);
        rateItem = findViewById(R.id.home_item_rate);
        shareItem = findViewById(R.id.home_item_share);
        feedbackItem = findViewById(R.id.home_item_feedback);
        policyItem = findViewById(R.id.home_item_policy);
        initialSettingsItem = findViewById(R.id.home_initial_settings);
        initialSettingsItem.setSubtitle(Build.MANUFACTURER);

        // One listener serves every menu row; the row's view id picks the action, and an id with
        // no branch does nothing.
        View.OnClickListener listener = view -> {
            int id = view.getId();
            if (id == R.id.home_item_settings) {
                startActivity(new Intent(this, NewSettingsActivity.class));
            } else if (id == R.id.home_item_rate) {
                ReviewDialog reviewDialog = new ReviewDialog(this);
                reviewDialog.quitMode = ReviewDialog.QuitMode.MODE_NAVIGATION_MENU;
                reviewDialog.show();
            } else if (id == R.id.home_item_share) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=smarttool.alterel.batterysaver.phonebooster.phoneoptimizer");
                startActivity(Intent.createChooser(sendIntent, this.getString(R.string.share_action)));
            } else if (id == R.id.home_item_feedback) {
                // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
                // addresses.
                Uri uri = Uri.fromParts("mailto", "feedback@support.example", null);
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_email_subject));
                try {
                    startActivity(Intent.createChooser(mailIntent, getString(R.string.setting_send_mail)));
                } catch (ActivityNotFoundException ex) {
                    // If no activity can be started, a toast says that no mail client is
                    // installed.
                    Toast.makeText(
                            PersonalActivity.this,
                            getString(R.string.setting_no_mail_client_installed),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.home_item_policy) {
                // The policy page is opened only while DeviceUtils reports a network connection;
                // otherwise a toast says none is available.
                if (DeviceUtils.isNetworkConnected(this)) {
                    Uri policyUri = Uri.parse("https://policy.example/privacy-policy.html");
                    Intent aboutIntent = new Intent(Intent.ACTION_VIEW, policyUri);
                    try {
                        aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(aboutIntent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app can open the link, the failure is only logged and nothing is
                        // shown to the user.
                        ex.printStackTrace();
                    }
                } else {
                    DeviceUtils.showToast(this,getString(R.string.no_network_available));
                }
            } else if (id == R.id.personal_upgrade_vip) {
                final DonateDialog.Builder builder = new DonateDialog.Builder(this);
                // The dialog's button starts the purchase; the result comes back through the
                // callback created in initViews.
                builder.setButton(getResources().getString(R.string.dialog_donate_upgrade),
                        (dialogInterface, i) -> purchaseManager.launchPurchaseFlow());
                builder.show();
            } else if (id == R.id.home_initial_settings) {
                startActivity(new Intent(this, FrequentlyQuestionActivity.class));
            }
        };


        upgradeVipItem.setOnClickListener(listener);
        initialSettingsItem.setOnClickListener(listener);
        settingsItem.setOnClickListener(listener);
        rateItem.setOnClickListener(listener);
        shareItem.setOnClickListener(listener);
        feedbackItem.setOnClickListener(listener);
        policyItem.setOnClickListener(listener);
    }

    private void showUpgradeDoneDialog() {
        final DonateDialog.Builder builder = new DonateDialog.Builder(this);
        // A null listener leaves the button with no action of its own.
        builder.setButton(getResources().getString(R.string.dialog_donate_upgrade_done), null);
        builder.setContent(getResources().getString(R.string.dialog_donate_upgrade_content_done));
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Hides the upgrade item once the pro version is owned
    public void initToolbar() {
        // Any exception from reading the flag or finding the view is caught and logged, and the
        // row then stays visible.
        try {
            if (PrefUtils.getBoolean(preferences, "fast_charging_2020_pro_version", false)) {
                findViewById(R.id.personal_upgrade_vip).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
