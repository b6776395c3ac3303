package com.alterel.supercleaner.deepclean.model;

import com.alterel.supercleaner.model.AppInfo;

/**
 * An installed app that has not been used lately, as the app detail dialog shows it.
 */
public class RarelyUsedAppItem extends AppInfo {
    public RarelyUsedAppItem(String packageName) {
        super(packageName);
    }
}
