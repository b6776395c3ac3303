/*
 * Lets the user preview a lock-screen background from a fixed list of drawable names and save one
 * under "key_app_lock_theme". initViews builds the AppInfo list and marks the stored theme as
 * selected. initData passes that list to the adapter, so it relies on initViews having run first.
 * Tapping a grid item hides the grid and fades in a full preview. Done saves the choice, re-marks
 * the selection and fades the preview out. Back or the close icon fades it out without saving, and
 * the grid returns when the fade-out ends.
 */
package com.alterel.supercleaner.applock;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.applock.adapter.ThemeAdapter;
import com.alterel.supercleaner.applock.model.AppInfo;
import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

import java.util.ArrayList;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class AppLockChooseBackgroundActivity extends BaseToolbarActivity {


    /**
     * Each entry's name is a drawable resource name, and its selected flag marks the theme
     * currently saved.
     */
    private ArrayList<AppInfo> themes;
    /**
     * Name of the theme being previewed. It stays null until a grid item is tapped and is kept
     * after a preview is closed.
     */
    private String selectedTheme;
    private LinearLayout trialLayout;
    private RecyclerView themeList;
    private ThemeAdapter themeAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_lock_choose_background;
    }

    @Override
    public int getTitleResId() {
        return R.string.edit_app_lock_background;
    }

    @Override
    public void initViews() {

        themes = new ArrayList<>();

        // Names are turned into drawables through DeviceUtils.getDrawableId, so each must match a
        // drawable resource name.
        themes.add(new AppInfo("default_background"));
        themes.add(new AppInfo("ic_bg_main"));
        themes.add(new AppInfo("bg_lock_screen_1"));
        themes.add(new AppInfo("bg_lock_screen_2"));
        themes.add(new AppInfo("bg_lock_screen_3"));
        themes.add(new AppInfo("bg_lock_screen_4"));
        themes.add(new AppInfo("bg_lock_screen_5"));
        themes.add(new AppInfo("bg_lock_screen_6"));
        themes.add(new AppInfo("bg_lock_screen_7"));
        themes.add(new AppInfo("bg_lock_screen_8"));
        themes.add(new AppInfo("bg_lock_screen_9"));
        themes.add(new AppInfo("bg_lock_screen_10"));

        for(AppInfo theme : themes) {
            // The default "default_background" marks the first entry when nothing is saved. A
            // stored name that is not in the list leaves every entry unmarked.
            if (theme.getName().equals(PrefUtils.getString(preferences, "key_app_lock_theme", "default_background")))
                theme.setSelected(true);
        }
    }

    @Override
    public void initData() {
        trialLayout = (LinearLayout) findViewById(R.id.app_lock_theme_trial);
        trialLayout.findViewById(R.id.bt_done_trial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing Done without a previewed theme leaves the saved preference unchanged.
                if(!TextUtils.isEmpty(selectedTheme))
                    PrefUtils.putString(preferences, "key_app_lock_theme", selectedTheme);

                // Every flag is recomputed, so only the previewed theme stays marked. For example,
                // previewing bg_lock_screen_3 marks that entry and unmarks the previously saved
                // one. If selectedTheme is null, all entries end up unmarked.
                for(AppInfo theme : themes)
                    theme.setSelected(theme.getName().equals(selectedTheme));

                themeAdapter.notifyDataSetChanged();
                fadeOut(trialLayout);
            }
        });

        trialLayout.findViewById(R.id.img_close).setOnClickListener((View v)->onBackPressed());

        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        themeList = (RecyclerView) findViewById(R.id.list_image_theme);
        themeList.setHasFixedSize(true);
        themeList.setLayoutManager(gridLayoutManager);
        themeAdapter = new ThemeAdapter(themes, this);
        // The adapter reports the tapped theme's name. The grid is hidden while the preview
        // overlay shows that drawable as its background.
        themeAdapter.setListener((String theme)->{
            themeList.setVisibility(View.GONE);
            selectedTheme = theme;
            trialLayout.setVisibility(View.VISIBLE);
            trialLayout.setBackgroundResource(DeviceUtils.getDrawableId(AppLockChooseBackgroundActivity.this, theme));
            fadeIn(trialLayout);
        });
        themeList.setAdapter(themeAdapter);
    }


    public void fadeIn(View view) {

        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_image_fade_in);
        // Fill-after keeps the animation's final state instead of snapping back when it ends.
        fadeInAnimation.setFillAfter(true);
        view.startAnimation(fadeInAnimation);
    }


    public void fadeOut(final View view) {

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_image_fade_out);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay becomes INVISIBLE and the grid reappears only once the fade-out
                // finishes. onBackPressed checks for VISIBLE, so a later back press finishes the
                // activity.
                view.setVisibility(View.INVISIBLE);
                themeList.setVisibility(View.VISIBLE);
            }
        });

        view.startAnimation(fadeOutAnimation);
    }

    @Override
    public void onBackPressed() {
        // While the preview is showing, back only closes the preview; otherwise the activity
        // finishes as usual.
        if(trialLayout.getVisibility() == View.VISIBLE)
            fadeOut(trialLayout);
        else
            super.onBackPressed();
    }
}
