/*
 * Supplies the two pages of a ViewPager: position 0 is a HomeFragment and position 1 a
 * ScheduleFragment, each created when the pager asks for that page.
 */
package com.alterel.supercleaner.home;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alterel.supercleaner.mode.HomeFragment;
import com.alterel.supercleaner.schedule.ScheduleFragment;

public class FeaturePagerAdapter extends FragmentPagerAdapter {
    public FeaturePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must agree with the cases in getItem: two pages.
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new ScheduleFragment();
                break;
        }
        return fragment;
    }

    public void attachContext(Context context) {

    }
}
