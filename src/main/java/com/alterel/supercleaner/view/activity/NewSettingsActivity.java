/*
 * Shows the settings list: the current temperature unit and language as values, plus entries that
 * open the junk-clean, battery, app-lock and app-monitor settings screens. Both shown values are
 * read from the activity's preferences in initData. The unit row toggles its stored value in
 * place. The language row opens a LanguageDialogFragment whose listener is given this activity,
 * and applyLanguage stores the chosen language, recreates the screen and broadcasts the change.
 */
package com.alterel.supercleaner.view.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alterel.supercleaner.applock.AppLockSettingActivity;
import com.alterel.supercleaner.appmonitor.AppMonitorSettingsActivity;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.dialog.LanguageDialogFragment;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanSettingsActivity;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import java.util.Locale;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class NewSettingsActivity extends BaseToolbarActivity{

	MySettingItem languageItem;
	private MySettingItem temperatureItem, junkCleanItem, batteryItem, appLockItem, appMonitorItem;

	@Override
	public void initViews() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_all_settings_new;
	}

	@Override
	public int getTitleResId() {
		return R.string.settings;
	}

	@Override
	public void initData() {

		languageItem = findViewById(R.id.all_settings_language);
		temperatureItem = findViewById(R.id.all_settings_temperature_unit);
		junkCleanItem = findViewById(R.id.item_settings_junk_clean);
		batteryItem = findViewById(R.id.item_settings_battery);
		appLockItem = findViewById(R.id.item_settings_app_lock);
		appMonitorItem = findViewById(R.id.item_settings_app_monitor);

		// A stored unit of 1, which is also the default, means Celsius; any other value shows
		// Fahrenheit.
		int temperatureUnit = PrefUtils.getInt(preferences, "temperature_unit", 1);
		temperatureItem.setValue(getString(1 == temperatureUnit ? R.string.celsius : R.string.fahrenheit));

		// The stored position indexes language_entries, so it must lie inside that array; 0 is the
		// default entry.
		int localePosition = PrefUtils.getInt(preferences, "language_local_position", 0);
		final String[] localeItems = getResources().getStringArray(R.array.language_entries);
		languageItem.setSubtitle(localeItems[localePosition]);
		// For entry 0 the subtitle also names the device language, or English when DeviceUtils
		// does not support it. For example, a device set to an unsupported language shows entry 0
		// followed by " : English".
		if (localePosition == 0) {
			String languageCode = Locale.getDefault().getLanguage();
			String languageName = Locale.getDefault().getDisplayLanguage();
			if (!DeviceUtils.isLanguageSupported(NewSettingsActivity.this, languageCode)) {
				languageName = "English";
			}
			languageItem.setSubtitle(localeItems[localePosition] + " : " + languageName);
		}

		languageItem.setOnClickListener(view -> {
			FragmentManager fm = getFragmentManager();
			final LanguageDialogFragment mLanguageFragment = new LanguageDialogFragment();
			mLanguageFragment.setItemListener(new LanguageItemClickListener(this, localeItems));
			mLanguageFragment.show(fm, "Local_dialog");
		});
		// A language dialog kept across a rotation comes back without its listener.
		LanguageDialogFragment shownLanguageFragment = (LanguageDialogFragment) getFragmentManager().findFragmentByTag("Local_dialog");
		if (shownLanguageFragment != null) {
			shownLanguageFragment.setItemListener(new LanguageItemClickListener(this, localeItems));
		}

		temperatureItem.setOnClickListener(view -> {
			// Flips the unit: 1 becomes 0, and 0 or any other value becomes 1. The row is then
			// relabelled from the value just written.
			int storedUnit = PrefUtils.getInt(preferences, "temperature_unit", 1);
			PrefUtils.putInt(preferences, "temperature_unit", 1 == storedUnit ? 0 : 1);
			temperatureItem
					.setValue(getString(1 == PrefUtils.getInt(preferences, "temperature_unit", 1) ? R.string.celsius
							: R.string.fahrenheit));
		});

		junkCleanItem.setOnClickListener(view -> {
			startActivity(new Intent(this, JunkCleanSettingsActivity.class));
		});

		batteryItem.setOnClickListener(view -> {
			startActivity(new Intent(this, BatterySettingActivity.class));
		});

		appLockItem.setOnClickListener(view -> {
			startActivity(new Intent(this, AppLockSettingActivity.class));
		});

		appMonitorItem.setOnClickListener(view -> {
			startActivity(new Intent(this, AppMonitorSettingsActivity.class));
		});
	}

	/**
	 * which indexes language_values and must be valid for it. The value is saved before the
	 * language is applied, recreate() rebuilds this screen in the new language, and the local
	 * broadcast tells receivers registered in this app to reload their views.
	 */
	public void applyLanguage(int which) {
		final String[] localeValues = getResources().getStringArray(R.array.language_values);
		PrefUtils.putString(preferences, "my_battery_saver_language", localeValues[which]);
		DeviceUtils.setAppLanguage(NewSettingsActivity.this, localeValues[which]);
		recreate();
		Intent intent = new Intent("reload_view_after_change_language");
		LocalBroadcastManager.getInstance(NewSettingsActivity.this).sendBroadcast(intent);

	}
}
