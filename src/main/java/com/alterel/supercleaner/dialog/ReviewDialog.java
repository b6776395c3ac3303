/*
 * Asks the user to rate the app with a star bar and routes the result. Four stars or more open the
 * app's store page; fewer open an email chooser for feedback. Submitting before any rating shakes
 * the bar instead. The quit label dismisses the dialog and, when quitMode is MODE_BACK, also
 * finishes the hosting activity.
 */
package com.alterel.supercleaner.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ReviewDialog extends Dialog {

    //review dialog quit mode
    public ReviewDialog.QuitMode quitMode;
    /**
     * Becomes true on the first rating change and is never reset; it gates the submit button.
     */
    private boolean rated;
    private Context context;
    private Button submitButton;
    private SimpleRatingBar ratingBar;
    private TextView quitLabel;
    private PreferenceStore appPrefs;

    public ReviewDialog(Context context) {
        super(context, R.style.Theme_Dialog);

        this.context = context;
        setContentView(R.layout.dialog_review);

        initViews();
    }

    private void initViews() {
        appPrefs = DeviceUtils.getPreferences(context);
        ratingBar = (SimpleRatingBar) findViewById(R.id.dialog_review_img_rate);
        // The button label follows the rating, so the user sees where submit will lead: a rating
        // of 4.5 shows the submit text, and 3 shows the feedback text.
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
                rated = true;
                if (rating >= 4.0f) {
                    submitButton.setText(R.string.dialog_review_button_right_submit);
                } else {
                    submitButton.setText(R.string.setting_feedback);
                }
            }
        });

        submitButton = (Button) findViewById(R.id.dialog_review_bt_review);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rated) {
                    shakeRatingBar();
                    return;
                } else {
                    float rating = ratingBar.getRating();

                    if (rating >= 4.0f) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the store's details page through the market scheme for this
                        // package id.
                        intent.setData(Uri.parse("market://details?id=" + "smarttool.alterel.batterysaver.phonebooster.phoneoptimizer"));
                        try {
                            context.startActivity(intent);
                            // Recorded for four stars as well, once the store has opened, so a
                            // failed launch leaves the prompt to come back.
                            PrefUtils.putBoolean(appPrefs, "is_user_review_with_five_stars", true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        dismiss();

                    } else {
                        // A chooser wraps the mailto intent, which has a preset subject. With no
                        // mail app, a short toast says so. Either way the dialog closes.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.setting_email_subject));
                        try {
                            context.startActivity(Intent.createChooser(intent,
                                    context.getResources().getString(R.string.setting_send_mail)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, context.getResources().
                                    getString(R.string.setting_no_mail_client_installed), Toast.LENGTH_SHORT).show();
                        }

                        dismiss();

                    }
                }
            }
        });
        quitLabel = (TextView) findViewById(R.id.dialog_review_bt_quit);
        quitLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // quitMode is null unless a caller sets it, so quitting only dismisses. MODE_BACK
                // casts the context to Activity, so the dialog must then be built with one.
                if (quitMode == QuitMode.MODE_BACK) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    private void shakeRatingBar() {
        // Swings the bar sideways by 25 px, then 15, then 6, and ends at 0, over 1.5 seconds, to
        // prompt for a rating.
        ObjectAnimator translate = ObjectAnimator.ofFloat(ratingBar, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).setDuration(1500);
        translate.start();
    }

    /**
     * Only MODE_BACK changes the quit behaviour; MODE_NAVIGATION_MENU gets no special handling
     * here.
     */
    public enum QuitMode {
        MODE_BACK,
        MODE_NAVIGATION_MENU
    }
}
