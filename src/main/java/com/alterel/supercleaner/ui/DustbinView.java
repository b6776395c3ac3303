/*
 * Draws a bin and runs a three-step animation with one ValueAnimator going from 0 to 3. Each frame
 * stores the value in progress. reportSteps turns each whole step passed into a listener call, and
 * onDraw derives the lid angle and the junk position from progress.
 */
package com.alterel.supercleaner.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bin of the junk clean's finish: the lid opens, a piece of junk drops in, the lid closes.
 * The listener hears each step and the end.
 */
public class DustbinView extends View {

    /**
     * Length of each of the three steps, so the whole run takes 1500 ms.
     */
    private static final long STEP_DURATION = 500;

    private final Paint binPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint junkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DustbinAnimationListener listener;
    /** 0 to 1 lid opening, 1 to 2 junk dropping, 2 to 3 lid closing. */
    private float progress = 0;
    private int step = 0;

    public DustbinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binPaint.setColor(Color.parseColor("#607D8B"));
        lidPaint.setColor(Color.parseColor("#37474F"));
        junkPaint.setColor(Color.parseColor("#FF9800"));
    }

    public void setAnimationListener(DustbinAnimationListener listener) {
        this.listener = listener;
    }

    public void playAnimation() {
        step = 0;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 3);
        animator.setDuration(3 * STEP_DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            reportSteps();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting progress to 3 makes reportSteps deliver any steps the last frame did not
                // reach. So onLidClosed always comes before onAnimationFinished.
                progress = 3;
                reportSteps();
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }
        });
        animator.start();
    }

    private void reportSteps() {
        // A loop rather than a single check, because a slow frame can skip a whole step. If
        // progress jumps from 0.8 to 2.1, one call reports onLidOpened and then onJunkDropped.
        // step stops at 3, so no step repeats.
        while (step < 3 && progress >= step + 1) {
            step++;
            if (listener == null) {
                // Steps still count without a listener, so a listener set later does not hear
                // steps that already passed.
                continue;
            }
            if (step == 1) {
                listener.onLidOpened();
            } else if (step == 2) {
                listener.onJunkDropped();
            } else {
                listener.onLidClosed();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        float lidY = h * 0.3f;
        canvas.drawRect(w * 0.25f, lidY, w * 0.75f, h * 0.95f, binPaint);
        if (progress > 1 && progress < 2) {
            // The junk falls from 5% of the height to the lid line. With h = 200, lidY is 60, and
            // progress 1.5 puts the junk top at 10 + 50 × 0.5 = 35.
            float junkY = h * 0.05f + (lidY - h * 0.05f) * (progress - 1);
            canvas.drawRect(w * 0.45f, junkY, w * 0.55f, junkY + h * 0.1f, junkPaint);
        }
        // opened rises from 0 to 1, holds at 1 while the junk drops, then falls back. Progress 2.5
        // gives 0.5, which tilts the lid 50 degrees.
        float opened = progress < 1 ? progress : progress < 2 ? 1 : 3 - progress;
        canvas.save();
        // Rotates counterclockwise around the lid's left end, so a fully open lid swings up by 100
        // degrees.
        canvas.rotate(-100 * opened, w * 0.2f, lidY);
        canvas.drawRect(w * 0.2f, lidY - h * 0.06f, w * 0.8f, lidY, lidPaint);
        canvas.restore();
    }

    public interface DustbinAnimationListener {
        void onAnimationStarted();

        void onAnimationFinished();

        void onLidOpened();

        void onJunkDropped();

        void onLidClosed();
    }
}
