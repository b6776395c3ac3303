/*
 * Hosts the home dashboard, applies the saved language and reacts to two local broadcasts.
 * onCreate sets the locale before inflating, attaches or finds MainFragment, then registers
 * localReceiver, which onDestroy unregisters. A premium upgrade broadcast hides the fragment's
 * native ad; the language broadcast rebuilds the activity so onCreate runs again with the new
 * locale. A granted result for request code 9999 also rebuilds the screen.
 */
package com.alterel.supercleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.alterel.supercleaner.appmanager.MainFragment;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.alterel.supercleaner.view.activity.PersonalActivity;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The main screen: hosts the home dashboard (MainFragment) above the native ad template, opens the
 * profile screen from its menu, and follows the premium upgrade and language change broadcasts.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate before the receiver is registered, so the receiver always finds it assigned.
     */
    private MainFragment mainFragment;

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are registered in onCreate, so every other intent reaching the else
            // branch is the language change.
            if ("update_toolbar_after_upgrade_vip".equals(intent.getAction())) {
                mainFragment.hideNativeAd();
            } else {
                recreate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout and its strings use the chosen
        // locale; "default" is the value when no choice has been stored.
        DeviceUtils.setAppLanguage(this, PrefUtils.getString(DeviceUtils.getPreferences(this), "my_battery_saver_language", "default"));
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // After a recreate the fragment manager has already restored the fragment into
        // main_container, so it is looked up rather than created again; commitNow attaches a new
        // one at once, before the receiver can call it.
        if (savedInstanceState == null) {
            mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mainFragment).commitNow();
        } else {
            mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        }
        IntentFilter filter = new IntentFilter("update_toolbar_after_upgrade_vip");
        filter.addAction("reload_view_after_change_language");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.personal) {
            startActivity(new Intent(this, PersonalActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The storage permission that MainFragment asks for: once granted, the dashboard reloads. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers an interrupted request, which Android reports with empty result
        // arrays.
        if (requestCode == 9999 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();
    }
}
