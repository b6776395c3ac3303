/*
 * Shows two pages from FeaturePagerAdapter in a ViewPager, with a two-segment tab bar kept in step
 * with the pager. All setup happens in initViews: it sets the titles, gives the pager its adapter,
 * finds the tab bar and then links the tabs and the pager. Because setupTabs runs once per
 * activity, each listener is added only once.
 */
package com.alterel.supercleaner.view.activity;

import androidx.viewpager.widget.ViewPager;

import com.alterel.supercleaner.home.FeaturePagerAdapter;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class BatterySaverModeActivity extends BaseToolbarActivity {

    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;

    @Override
    public int getLayoutId() {
        return R.layout.activity_battery_saver_mode;
    }

    @Override
    public int getTitleResId() {
        return R.string.setting_general_battery_text;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {

        // setupTabs reads these titles, and the base runs initViews before initData.
        tabTitles = new String[]{getString(R.string.tab_saver_mode), getString(R.string.tab_saver_smart)};

        viewPager = (ViewPager) findViewById(R.id.my_viewpager_saver_mode);
        // The pager gets its adapter before setupTabs selects page 0.
        setupPager(viewPager);

        tabLayout = (SegmentTabLayout) findViewById(R.id.my_tab_layout);

        setupTabs();

    }

    /**
     * A tab tap moves the pager, and a page change highlights the matching tab. Both the titles
     * and the adapter must already be set.
     */
    private void setupTabs() {

        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on the page under the first title.
        viewPager.setCurrentItem(0);

    }

    private void setupPager(ViewPager viewPager) {

        // The adapter is built on the activity's support fragment manager, so its pages belong to
        // this activity.
        FeaturePagerAdapter adapter = new FeaturePagerAdapter(getSupportFragmentManager());
        adapter.attachContext(this);
        viewPager.setAdapter(adapter);

    }
}
