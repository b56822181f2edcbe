/*
 * Draws a two-colour ring with a gap at the bottom. The setters store a progress clamped to 0..100
 * or the colour of the remaining part, then invalidate. onDraw works out the stroke and bounds
 * again from the current size on every pass.
 */
package com.xh.starloop.mvp.usercenter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.xh.starloop.R;

/**
 * A 270° arc progress (0..100): the done part in the progress colour, the rest ("unm") in
 * mUnmProgressColor, which the caller recolours to show the outcome.
 */
public class ArcProgress extends View {
    /**
     * Angles run clockwise from the positive x axis, so the arc starts at the lower left (135°)
     * and ends at the lower right (405°), leaving a 90° gap at the bottom.
     */
    private static final float START = 135f;
    private static final float SWEEP = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int progressColor;
    private int mUnmProgressColor = Color.parseColor("#E5E5E5");
    private int progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressColor = ContextCompat.getColor(context, R.color.progress_color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0, which keeps the done sweep within
        // 0..270.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setmUnmProgressColor(int color) {
        mUnmProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side; for example, a 240x300 view gives 20 px.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float half = stroke / 2;
        float size = Math.min(getWidth(), getHeight());
        // Centres a square and insets it by half the stroke, because a stroke is painted centred
        // on its path; 240x300 gives an oval from (10,40) to (230,260).
        float left = (getWidth() - size) / 2 + half, top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStrokeWidth(stroke);
        // Progress 50 gives 135°, so the remaining arc starts at 270° and sweeps the other 135°.
        float done = SWEEP * progress / 100f;
        paint.setColor(mUnmProgressColor);
        canvas.drawArc(oval, START + done, SWEEP - done, false, paint);
        // At 0 the done sweep would be empty, so only the remaining arc is drawn.
        if (progress > 0) {
            paint.setColor(progressColor);
            canvas.drawArc(oval, START, done, false, paint);
        }
    }
}
