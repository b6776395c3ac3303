/*
 * Mirrors the Wi-Fi radio state as a shared on/off item with a matching icon. A receiver on the
 * application context listens for Wi-Fi state, network state and supplicant broadcasts. It rereads
 * the state from WifiManager and then calls notifyChanged. setEnabled updates the cached flag
 * before asking WifiManager to switch, so isEnabled shows the request until the next broadcast
 * overwrites it.
 */
package com.alterel.supercleaner.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class WifiToggle extends SettingItem {
    private static WifiToggle instance = null;
    
    WifiManager wifiManager;
    
	/**
	 * 实例化
	 * @param c
	 * @return
	 */
	public static WifiToggle getInstance(Context c) {
		if(instance == null)
			instance = new WifiToggle(c);
		return instance;
	}
	
	/**
	 * 启用或关闭 Wifi
	 */
	public void setEnabled(boolean enable, boolean animate) {
		this.animate = animate;
		enabled = enable;
		wifiManager.setWifiEnabled(enabled);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
    
	private WifiToggle(Context context) {
		super(context);
		
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override 
			public void onReceive(Context context, Intent intent) {
				// Any other action returns early, without changing state or notifying.
				if(!intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				  && !intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
				  && !intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) return;
				
				int wifiState = wifiManager.getWifiState();
				
				// ENABLING counts as on, so the icon flips as soon as a switch-on starts.
				// DISABLING, DISABLED and UNKNOWN all count as off.
				if(wifiState != WifiManager.WIFI_STATE_ENABLED && wifiState != WifiManager.WIFI_STATE_ENABLING) {
					enabled = false;
					iconRes = R.drawable.settings_app_wifi_off;
				} else {
					enabled = true;
					iconRes = R.drawable.settings_app_wifi_on;
				}
				
				notifyChanged();
			}
		};
		
		// wifiManager is assigned before the receiver is registered, so the first broadcast can
		// already read it.
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		// Registered on the application for the life of the singleton; the sticky Wi-Fi state
		// broadcast gives the state at startup.
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		this.context.getApplicationContext().registerReceiver(receiver, filter);
	}
}
