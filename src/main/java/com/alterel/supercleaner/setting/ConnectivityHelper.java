package com.alterel.supercleaner.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Switches Bluetooth, in the manner of WifiToggle.
 */
public class ConnectivityHelper extends SettingItem {
    private static ConnectivityHelper instance = null;

    public static ConnectivityHelper getInstance(Context c) {
        if (instance == null)
            instance = new ConnectivityHelper(c);
        return instance;
    }

    /**
     * Turns Bluetooth on or off. A device without Bluetooth has no adapter and is left as it is.
     */
    public void setBluetooth(boolean enable, boolean animate) {
        this.animate = animate;
        enabled = enable;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        if (enable) adapter.enable();
        else adapter.disable();
    }

    private ConnectivityHelper(Context context) {
        super(context);
    }
}
