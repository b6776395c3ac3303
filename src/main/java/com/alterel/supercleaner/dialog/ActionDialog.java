/*
 * Shows a themed dialog with a title, message, optional image, custom content area, check box and
 * two buttons, all bound once from one layout at construction. Both buttons dismiss the dialog by
 * default. setButtonListener replaces those handlers so that the dialog is dismissed and then the
 * listener's method runs. Several setters make their view visible as they fill it.
 */
package com.alterel.supercleaner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import smarttool.alterel.batterysaver.phonebooster.phoneoptimizer.R;

public class ActionDialog extends Dialog {
    private Button leftButton;
    private Button rightButton;
    private TextView messageView;
    private TextView titleView;
    private ToggleButton checkBox;
    private ImageView imageView;
    private LinearLayout contentLayout;
    private DismissListener dismissListener;

    public ActionDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        initViews();
    }

    /**
     * The default click handlers only dismiss, so a dialog with no listener still closes from
     * either button.
     */
    private void initViews() {
        setContentView(R.layout.dialog_default_new_layout);
        titleView = findViewById(R.id.dialog_default_new_title);
        messageView = findViewById(R.id.dialog_default_new_message);
        imageView = findViewById(R.id.dialog_default_new_img);
        contentLayout = findViewById(R.id.dialog_default_new_content_view);
        checkBox = findViewById(R.id.tg_check);
        leftButton = findViewById(R.id.dialog_default_new_bt_left);
        rightButton = findViewById(R.id.dialog_default_new_bt_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.this.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.this.dismiss();
            }
        });
    }

    public void setImage(int resId) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
    }

    /**
     * Appends to the content area on each call, so calling it twice shows both views.
     */
    public void addContentView(View view) {
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.addView(view);
    }

    /**
     * Only ONE_BUTTON changes anything: it hides the left button. TWO_BUTTON leaves the buttons as
     * they are, so a later call does not bring a hidden button back.
     */
    public void setButtonMode(ButtonMode buttonMode) {
        if (buttonMode == ButtonMode.ONE_BUTTON) {
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the default handlers set in initViews. Each handler requests dismissal first and
     * then calls the listener.
     */
    public void setButtonListener(final DialogActionListener listener) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.this.dismiss();
                listener.onLeftClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.this.dismiss();
                listener.onRightClick();
            }
        });
    }

    /**
     * A null message hides the message view instead of showing empty text.
     */
    public void setMessage(String message) {
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Unlike setMessage, this leaves visibility unchanged, so a message hidden by setMessage(null)
     * stays hidden.
     */
    public void setMessageRes(int id) {
        messageView.setText(id);
    }

    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Shows or hides the check box's whole parent row. The check box's parent must be a
     * LinearLayout, or the cast throws.
     */
    public void setCheckBoxVisible(boolean visible) {
        ((LinearLayout)checkBox.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int res) {
        titleView.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(res);
        }
    }

    public void setLeftButtonText(int res) {
        leftButton.setText(res);
    }

    public void setRightButtonText(int res) {
        rightButton.setText(res);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public static enum ButtonMode {
        ONE_BUTTON,
        TWO_BUTTON,
    }
}
