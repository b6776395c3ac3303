/*
 * Tracks the system screen-off timeout as one of six preset levels, from 15 seconds to 30 minutes,
 * each paired with an icon. A content observer on the timeout setting calls updateLevel and
 * notifyChanged on every change. updateLevel maps the stored milliseconds to a level and picks its
 * icon. setTimeout writes a new value and reports failure instead of throwing, and getTimeout
 * returns the preset for the cached level.
 */
package com.alterel.supercleaner.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ScreenTimeout extends SettingItem {
    private static ScreenTimeout instance = null;
	ContentResolver resolver;
    
    // 超时级别
    private ArrayList<Pair<Integer, Integer>> levels = new ArrayList<Pair<Integer, Integer>>();
    // 当前级别
    private int level;
    
	/**
	 * 数据映射到等级
	 */
	private int levelOf(int val) {
		// The decrement puts each preset exactly on its level: 15000 gives 0, 30000 gives 1, and
		// 1800000 becomes 1799999 and gives 5. Values up to 15000 and anything above 1800000 give
		// 0.
		val--;
		if(val >= 15000) {
			if(val < 30000) return 1;
			else if(val < 60000) return 2;
			else if(val < 120000) return 3;
			else if(val < 600000) return 4;
			else if(val < 1800000) return 5;
		}
		return 0;
	}
    
	/**
	 * 实例化
	 * @param c
	 * @return
	 */
	public static ScreenTimeout getInstance(Context c) {
		if(instance == null)
			instance = new ScreenTimeout(c);
		return instance;
	}
	
    /**
	 * 修改屏幕超时
	 * @param val: 超时时间 (毫秒)
     * @return 是否成功
	 */
    public boolean setTimeout(int val, boolean animate) {
    	try {
			// animate is set before the write, so it keeps the new value even when the write fails
			// and false is returned.
			this.animate = animate;
			Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, val);
		} catch (Exception ee) {
			return false;
		}
		return true;
    }
    
	/**
	 * 更新等级
	 */
	public void updateLevel() {
        // A missing setting reads as 30000, which is level 1.
        int current = Settings.System.getInt(resolver , Settings.System.SCREEN_OFF_TIMEOUT, 
        		30000);
        level = levelOf(current);
		iconRes = levels.get(level).second;
	}
	
	/**
	 * 获取设置值
	 * @return
	 */
	public int getTimeout() {
		switch(level) {
		case 0: return 15000;
		case 1: return 30000;
		case 2: return 60000;
		case 3: return 120000;
		case 4: return 600000;
		case 5: return 1800000;
		}
		// This line is not reached while level comes from levelOf, which only returns 0 to 5.
		return 15000;
	}
    
	private ScreenTimeout(Context context) {
		super(context);
		// The levels are filled first because updateLevel indexes them, and the observer may call
		// it.
		initLevels();
		ContentObserver observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateLevel();
				notifyChanged();
			}
		};
	    resolver = this.context.getContentResolver();
	    // The singleton lives as long as the process, so the observer stays registered.
	    resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), false, observer);
	}
	
	void initLevels() {
		levels.clear();
		levels.add(new Pair<Integer, Integer>(15000, R.drawable.settings_app_screen_timeout_15s));
		levels.add(new Pair<Integer, Integer>(30000, R.drawable.settings_app_screen_timeout_30s));
		levels.add(new Pair<Integer, Integer>(60000, R.drawable.settings_app_screen_timeout_1m));		
		levels.add(new Pair<Integer, Integer>(120000, R.drawable.settings_app_screen_timeout_2m));		
		levels.add(new Pair<Integer, Integer>(600000, R.drawable.settings_app_screen_timeout_10m));		
		levels.add(new Pair<Integer, Integer>(1800000, R.drawable.settings_app_screen_timeout_30m));		
	}
}
