/*
 * Turns touch events into a pattern and draws it. onTouchEvent keeps the touched node indices in
 * order in touched, along with the latest finger position. When the finger lifts, it turns them
 * into digits and clears the list. onDraw paints the grid, the path between touched nodes and a
 * trailing line to the finger. centerX and centerY give the node positions for both hit testing
 * and drawing.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. The nodes are numbered 1 to 9 row by row; when the finger lifts, the callback
 * gets the touched nodes in order as a String ("1235"). Vibrate buzzes on each new node, and
 * anti-peeping draws neither the path nor the touched nodes.
 */
public class Lock9View extends View {

    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint touchedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> touched = new ArrayList<>();
    private float fingerX, fingerY;
    private boolean enableVibrate;
    private boolean enableAntiPeeping;
    /**
     * Receives the pattern. If it is null, a lift only clears the path.
     */
    private Lock9Callback callBack;

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        nodePaint.setColor(0xFF9E9E9E);
        touchedPaint.setColor(0xFFFF9800);
        linePaint.setColor(0xFFFF9800);
        // Line width is 8 dp converted to pixels.
        linePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setCallBack(Lock9Callback callBack) {
        this.callBack = callBack;
    }

    public void setEnableVibrate(boolean enableVibrate) {
        this.enableVibrate = enableVibrate;
    }

    public void setEnableAntiPeeping(boolean enableAntiPeeping) {
        this.enableAntiPeeping = enableAntiPeeping;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: as wide as allowed, no taller than allowed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An unspecified height puts no limit on the size, so the width alone decides it.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    // Node i (0-8) sits in the middle of its third of the view.
    private float centerX(int node) {
        // With width 900, the column node % 3 gives centers at 150, 450 and 750, so node 4 lands
        // in the middle.
        return getWidth() * (node % 3 * 2 + 1) / 6f;
    }

    private float centerY(int node) {
        return getHeight() * (node / 3 * 2 + 1) / 6f;
    }

    private int nodeAt(float x, float y) {
        // A touch counts if it is within a ninth of the smaller side of a center. On a 900 px view
        // that is 100 px, so the 100 px gaps between nodes hit nothing. The first match in index
        // order wins.
        float hitRadius = Math.min(getWidth(), getHeight()) / 9f;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) <= hitRadius) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched.clear();
                // fall through: the first touch may already be on a node
            case MotionEvent.ACTION_MOVE:
                int node = nodeAt(fingerX, fingerY);
                // A node joins the path only once. Passing over it again neither adds it nor
                // buzzes.
                if (node >= 0 && !touched.contains(node)) {
                    touched.add(node);
                    if (enableVibrate) {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) vibrator.vibrate(20);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                StringBuilder password = new StringBuilder();
                // Indices 0–8 become digits 1–9, so touching the top row left to right and then
                // the center gives "1235".
                for (int i : touched) password.append(i + 1);
                touched.clear();
                // A lift without any node reports nothing.
                if (password.length() > 0 && callBack != null) callBack.onFinish(password.toString());
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the path without calling back.
                touched.clear();
                break;
        }
        // Every event redraws, so the trailing line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn nodes, with a radius of a fourteenth of the side, are smaller than their hit area
        // of a ninth.
        float radius = Math.min(getWidth(), getHeight()) / 14f;
        boolean showPath = !enableAntiPeeping;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), radius,
                    showPath && touched.contains(i) ? touchedPaint : nodePaint);
        }
        if (showPath && !touched.isEmpty()) {
            for (int i = 1; i < touched.size(); i++) {
                canvas.drawLine(centerX(touched.get(i - 1)), centerY(touched.get(i - 1)),
                        centerX(touched.get(i)), centerY(touched.get(i)), linePaint);
            }
            int last = touched.get(touched.size() - 1);
            // The trailing line runs from the last touched node to the finger's latest position.
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
    }

    public interface Lock9Callback {
        void onFinish(String password);
    }
}
