/*
 * Maps a stored mode value to the string resource that labels it.
 */
package com.alterel.supercleaner.util;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class SettingLabels {
    public static int getModeLabelRes(int modeValue) {
        switch (modeValue) {
            case -9:
                return R.string.mode_off;
            case -10:
                return R.string.mode_on;
            // Timeout cases are written in units of 60000, so 2 * 60000 = 120000 matches the 2min
            // label.
            case 15000:
                return R.string.mode_sreen_timeout_15sec;
            case 30000:
                return R.string.mode_sreen_timeout_30sec;
            case 60000:
                return R.string.mode_sreen_timeout_1min;
            case 2 * 60000:
                return R.string.mode_sreen_timeout_2min;
            case 10 * 60000:
                return R.string.mode_sreen_timeout_10min;
            case 30 * 60000:
                return R.string.mode_sreen_timeout_30min;
            case 255:
                return R.string.mode_brightness_percent_100;
            case 180:
                return R.string.mode_brightness_percent_50;
            case 60:
                return R.string.mode_brightness_percent_0;
        }

        // Any value not listed gets the same label as -10.
        return R.string.mode_on;
    }
}
