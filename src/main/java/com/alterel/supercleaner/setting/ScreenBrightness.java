/*
 * Keeps one shared view of the system screen brightness as one of three levels, each paired with
 * an icon. A content observer on the brightness setting calls updateLevel and then notifyChanged
 * on every change, so listeners of the base item see the new level and icon. setBrightness writes
 * both the system setting and the given window's brightness. getBrightness turns the cached level
 * back into its preset of 60, 180 or 255.
 */
package com.alterel.supercleaner.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ScreenBrightness extends SettingItem {
    private static ScreenBrightness instance = null;
	ContentResolver resolver;
    
    // 亮度级别
    private ArrayList<Pair<Integer, Integer>> levels = new ArrayList<Pair<Integer, Integer>>();
    // 当前级别
    private int level;
    
	/**
	 * 数据映射到等级
	 */
	private int levelOf(int val) {
		// Decrementing first puts each preset on its own level: 60 becomes 59 and gives 0, 180
		// becomes 179 and gives 1, and 255 becomes 254 and gives 2.
		val--;
		// Brightness values, 0 to 255.
		if(val >= 60) {
			if(val < 180) return 1;
			else if(val < 255) return 2;
		}
		// Values up to 60 and any value above 255 fall through to level 0.
		return 0;
	}
    
	/**
	 * 实例化
	 * @param context
	 * @return
	 */
	public static ScreenBrightness getInstance(Context context) {
		// The first call builds the instance; later calls return it and ignore their context.
		if(instance == null)
			instance = new ScreenBrightness(context);
		return instance;
	}
	
    /**
	 * 修改亮度
	 * @param Window window: 当前窗口
	 * @param int val: 屏幕亮度 (范围是 0-255)
	 */
    public void setBrightness(Window window, int val, boolean animate) {
    	// animate is stored even when the write below throws, because the exception is printed and
    	// swallowed.
    	this.animate = animate;
    	try {
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,val);    		
	    	WindowManager.LayoutParams params = window.getAttributes();
	    	// The window field takes a fraction, so 180 becomes about 0.71 and 255 becomes 1.0.
	    	params.screenBrightness = val/255f;  
	    	window.setAttributes(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 设置自动调整亮度
     * @param auto
     */
    public void setAutoMode(boolean auto) {
    	try {
			if (auto)
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			else
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
	 * 更新等级
	 */
	public void updateLevel() {
        // If the setting is missing, the default 60 is read, which maps to level 0.
        int current = Settings.System.getInt(resolver , Settings.System.SCREEN_BRIGHTNESS , 60);
        level = levelOf(current);
		iconRes = levels.get(level).second;
	}
	
	/**
	 * 获取设置值
	 * @return
	 */
	public int getBrightness() {
		switch(level) {
		case 0: return 60;
		case 1: return 180;
		case 2: return 255;
		}
		return 60;
	}
    
	private ScreenBrightness(Context context) {
		super(context);
		// The levels must be filled before any updateLevel call, since that method indexes the
		// list by level.
		initLevels();
		// The Handler binds to the constructing thread's Looper, so onChange runs on that thread.
		ContentObserver observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateLevel();
				notifyChanged();
			}
		};
	    // The constructor never calls updateLevel, so level stays 0 until it is called or the
	    // setting first changes.
	    resolver = this.context.getContentResolver();
	    // The singleton lives as long as the process, so the observer stays registered.
	    resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, observer);
	}
	
	void initLevels() {
		levels.clear();
		levels.add(new Pair<Integer, Integer>(60, R.drawable.settings_app_screen_light_10));
		levels.add(new Pair<Integer, Integer>(180, R.drawable.settings_app_screen_light_50));
		levels.add(new Pair<Integer, Integer>(255, R.drawable.settings_app_screen_light_100));		
	}
}
