/*
 * Builds a help screen with permission shortcuts and three collapsible questions. initData looks
 * up every view and decides which shortcut rows and question rows to show, from the device checks
 * in DeviceUtils and the overlay permission. It then routes all row taps to onClick. onClick
 * either opens a settings screen through DeviceUtils, starts one of the two guide dialogs, or
 * flips one answer panel between expanded and collapsed. The display-popup guide can also be
 * reached from a separate button, so the row and the button share one method.
 */
package com.alterel.supercleaner.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alterel.supercleaner.base.BaseToolbarActivity;
import com.alterel.supercleaner.dialog.ActionDialog;
import com.alterel.supercleaner.dialog.DialogActionListener;
import com.alterel.supercleaner.ui.MySettingItem;
import com.alterel.supercleaner.util.DeviceUtils;

import net.cachapa.expandablelayout.ExpandableLayout;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class FrequentlyQuestionActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Shortcut rows whose visibility depends on the device; each is a click source handled in
     * onClick.
     */
    private MySettingItem autoStartItem, displayPopupItem, overlayPermissionItem;
    /**
     * Tappable question headers; each header toggles the answer panel with the same number.
     */
    private LinearLayout questionLayout1, questionLayout2, questionLayout3;
    /**
     * Answer panels, expanded or collapsed only from onClick.
     */
    private  ExpandableLayout answerLayout1, answerLayout2, answerLayout3;

    @Override
    public void initViews() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_frequently_question;
    }

    @Override
    public int getTitleResId() {
        return R.string.frequently_question;
    }

    @Override
    public void initData() {
        autoStartItem = (MySettingItem) findViewById(R.id.init_setting_grant_auto_start);
        // The subtitle shows the device maker name as reported by the platform.
        autoStartItem.setSubtitle(Build.MANUFACTURER);

        displayPopupItem = (MySettingItem) findViewById(R.id.init_setting_grant_display_popup_in_background);

        overlayPermissionItem = (MySettingItem) findViewById(R.id.init_setting_grant_overlay_permission);

        questionLayout1 = findViewById(R.id.question1);
        questionLayout2 = findViewById(R.id.question2);
        questionLayout3 = findViewById(R.id.question3);

        answerLayout1 = findViewById(R.id.expandable_answer1);
        answerLayout2 = findViewById(R.id.expandable_answer2);
        answerLayout3 = findViewById(R.id.expandable_answer3);

        // Shown only when DeviceUtils.isSpecialVendor() is true; a tap is handed to
        // DeviceUtils.openAutoStartSettings.
        if (DeviceUtils.isSpecialVendor()) {
            autoStartItem.setVisibility(View.VISIBLE);
        } else {
            autoStartItem.setVisibility(View.GONE);
        }

        // The popup row and the second question use the same check as showDisplayPopupGuide, which
        // does nothing when DeviceUtils.isMiui() is false, so hiding both leaves no row whose tap
        // would have no effect.
        if (DeviceUtils.isMiui()) {
            displayPopupItem.setVisibility(View.VISIBLE);
            questionLayout2.setVisibility(View.VISIBLE);
        } else {
            displayPopupItem.setVisibility(View.GONE);
            questionLayout2.setVisibility(View.GONE);
        }

        // Overlays need a runtime grant only from API 23, so this row appears only there, and only
        // while the grant is missing.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(this))) {
            overlayPermissionItem.setVisibility(View.VISIBLE);
        } else {
            overlayPermissionItem.setVisibility(View.GONE);
        }


        autoStartItem.setOnClickListener(this);
        displayPopupItem.setOnClickListener(this);
        overlayPermissionItem.setOnClickListener(this);

        questionLayout1.setOnClickListener(this);
        questionLayout2.setOnClickListener(this);
        questionLayout3.setOnClickListener(this);



        // This button opens the same guide as the display-popup row, without going through
        // onClick.
        findViewById(R.id.btn_display_popup_from_background).setOnClickListener(v -> {
            showDisplayPopupGuide();
        });

        initNativeAds();
    }

    /**
     * Does nothing unless DeviceUtils.isMiui() is true. Shows a cancelable dialog explaining the
     * setting. Its right button opens the permission editor for this package, first putting up a
     * second guide when overlays are allowed.
     */
    private void showDisplayPopupGuide() {
        if (DeviceUtils.isMiui()) {
            {
                ActionDialog dialog = new ActionDialog(this);
                dialog.setCancelable(true);
                dialog.setTitleRes(R.string.str_grant_permission);
                dialog.setMessage(getString(R.string.str_enable_display_popup_from_background));
                dialog.addContentView(getLayoutInflater().inflate(R.layout.view_display_popup_in_background_guide, null));
                DialogActionListener listener = new DialogActionListener() {
                    @Override
                    public void onRightClick() {
                        // The follow-up guide uses the window type from
                        // DeviceUtils.getOverlayWindowType(), so it is only built when overlays
                        // are allowed: always below API 23, otherwise only after the user has
                        // granted them.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(FrequentlyQuestionActivity.this)) {
                            final ActionDialog guideDialog = new ActionDialog(FrequentlyQuestionActivity.this);
                            guideDialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
                            // Not cancelable, so the back key or an outside touch does not close
                            // it, and its single button has an empty listener.
                            guideDialog.setCancelable(false);
                            guideDialog.setTitleRes(R.string.str_grant_permission);
                            guideDialog.setMessage(getString(R.string.str_enable_display_popup_from_background_guide));
                            guideDialog.addContentView(getLayoutInflater().inflate(R.layout.view_display_popup_in_background_guide, null));
                            guideDialog.setButtonMode(ActionDialog.ButtonMode.ONE_BUTTON);
                            DialogActionListener guideListener = new DialogActionListener() {
                                @Override
                                public void onRightClick() {
                                }

                                @Override
                                public void onLeftClick() {
                                }
                            };
                            guideDialog.setButtonListener(guideListener);
                            guideDialog.show();
                        }
                        // Opens the MIUI per-app permission editor for this package
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        // The editor is started whether or not the follow-up guide was shown.
                        startActivity(intent);
                    }

                    @Override
                    public void onLeftClick() {
                    }
                };
                dialog.setButtonListener(listener);
                dialog.show();
            }
        }
    }

    /**
     * Only acts on API 23 and above while overlay permission is missing; otherwise nothing is
     * shown. The dialog's right button sends the user to the system overlay settings for this app,
     * and the left button does nothing.
     */
    private void showOverlayPermissionGuide() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(FrequentlyQuestionActivity.this)) {
                ActionDialog dialog = new ActionDialog(this);
                dialog.setCancelable(true);
                dialog.setTitleVisible(true);
                dialog.setTitleRes(R.string.app_lock_title);
                dialog.setMessage(getString(R.string.dialog_overlay_message));
                DialogActionListener listener = new DialogActionListener() {
                    @Override
                    public void onRightClick() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            // The package: URI narrows the settings screen to this app's entry
                            // instead of the full list.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // When no activity handles this action, the user gets a toast instead
                            // of a crash.
                            Toast.makeText(FrequentlyQuestionActivity.this, getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLeftClick() {
                    }
                };
                dialog.setButtonListener(listener);
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every shortcut row and question header set up in initData reports here; the id picks the
        // action, and ids not listed are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.init_setting_grant_auto_start:
                DeviceUtils.openAutoStartSettings(this);
                break;
            case R.id.init_setting_grant_display_popup_in_background:
                showDisplayPopupGuide();
                break;
            case R.id.init_setting_grant_overlay_permission:
                showOverlayPermissionGuide();
                break;
            case R.id.question1: {
                // isExpanded() decides the direction. An open answer is collapsed and its arrow
                // turned down; a closed one is expanded with the arrow up, so the icon and the
                // panel change together on each tap.
                if (answerLayout1.isExpanded()){
                    ((ImageView)findViewById(R.id.question1_img_up_down)).setImageResource(R.drawable.junk_group_arrow_down);
                    answerLayout1.collapse();
                } else {
                    ((ImageView)findViewById(R.id.question1_img_up_down)).setImageResource(R.drawable.junk_group_arrow_up);
                    answerLayout1.expand();
                }

            }
            break;
            case R.id.question2: {
                // Same toggle as question 1, for the second panel and arrow.
                if (answerLayout2.isExpanded()){
                    ((ImageView)findViewById(R.id.question2_img_up_down)).setImageResource(R.drawable.junk_group_arrow_down);
                    answerLayout2.collapse();
                } else {
                    ((ImageView)findViewById(R.id.question2_img_up_down)).setImageResource(R.drawable.junk_group_arrow_up);
                    answerLayout2.expand();
                }
            }
            break;
            case R.id.question3: {
                // Same toggle as question 1, for the third panel and arrow.
                if (answerLayout3.isExpanded()){
                    ((ImageView)findViewById(R.id.question3_img_up_down)).setImageResource(R.drawable.junk_group_arrow_down);
                    answerLayout3.collapse();
                } else {
                    ((ImageView)findViewById(R.id.question3_img_up_down)).setImageResource(R.drawable.junk_group_arrow_up);
                    answerLayout3.expand();
                }
            }
            break;
        }
    }

}
