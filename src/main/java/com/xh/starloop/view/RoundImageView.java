/*
 * Clips an ImageView's own drawing to a rounded rectangle the size of the view, rebuilding the
 * reused path on every draw with the radius that radius() returns.
 */
package com.xh.starloop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (6dp).
 */
public class RoundImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radius in px for a view of this size. */
    protected float radius(int width, int height) {
        // Ignores the size and returns 6dp in pixels, for example 12 px at density 2. Subclasses
        // may override it.
        return 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(getWidth(), getHeight());
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, r, r, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from reaching anything drawn after onDraw.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
