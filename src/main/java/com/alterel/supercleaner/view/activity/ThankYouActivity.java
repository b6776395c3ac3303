package com.alterel.supercleaner.view.activity;

import com.alterel.supercleaner.base.BaseToolbarActivity;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

/**
 * The screen a feature opened from the notification ends on: a thanks message under the app's
 * name in the toolbar. Back closes it.
 */
public class ThankYouActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_thank_you;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }
}
