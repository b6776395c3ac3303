package com.alterel.supercleaner.view.activity;

import android.content.DialogInterface;

import com.alterel.supercleaner.util.PrefUtils;

/**
 * The language dialog's pick: stores the chosen position (read back by the settings screen and the
 * dialog), shows its entry and applies the language, which reloads the screen.
 */
public class LanguageItemClickListener implements DialogInterface.OnClickListener {
    private final NewSettingsActivity activity;
    private final String[] localeItems;

    public LanguageItemClickListener(NewSettingsActivity activity, String[] localeItems) {
        this.activity = activity;
        this.localeItems = localeItems;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrefUtils.putInt(activity.preferences, "language_local_position", which);
        activity.languageItem.setSubtitle(localeItems[which]);
        activity.applyLanguage(which);
    }
}
