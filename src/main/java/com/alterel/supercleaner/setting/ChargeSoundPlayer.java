/*
 * Plays the device's default notification sound through one lazily created instance that keeps the
 * application context.
 */
package com.alterel.supercleaner.setting;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * The phone's own notification sound, played with the charge-complete tune when the battery is
 * full.
 */
public class ChargeSoundPlayer {
    private static ChargeSoundPlayer instance = null;
    private final Context context;

    public static ChargeSoundPlayer getInstance(Context context) {
        // Only the first call creates the instance; later calls ignore their context argument.
        if (instance == null)
            instance = new ChargeSoundPlayer(context.getApplicationContext());
        return instance;
    }

    private ChargeSoundPlayer(Context context) {
        this.context = context;
    }

    public void play() {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone may return null when no ringtone can be made for the default URI; then
        // nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
