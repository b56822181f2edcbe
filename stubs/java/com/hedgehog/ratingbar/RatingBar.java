/*
 * Stand-in for the hedgehog RatingBar (com.hedgehog.ratingbar, served by no registry): a row of drawn
 * five-pointed stars, as many as setStarCount() asks, gold up to the rating of setStar() (a part star is
 * filled in part) and grey after it.
 */
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The stars' size, gap and colours are fixed here (16 and 4 dp, grey and gold) and the XML
 * attributes are ignored, so count and rating come only from setStarCount() and setStar(); the
 * library's RatingBar reads its star count, images and size from layout attributes.
 */
public class RatingBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float size;
    private final float gap;
    private int starCount = 5;
    private float rating;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        size = 16 * density;
        gap = 4 * density;
        for (int k = 0; k < 10; k++) {   // a star of size x size at (0, 0)
            double angle = Math.toRadians(-90 + 36 * k);
            float r = (k % 2 == 0 ? 1f : 0.4f) * size / 2;
            float x = size / 2 + r * (float) Math.cos(angle), y = size / 2 + r * (float) Math.sin(angle);
            if (k == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }

    public void setStarCount(int starCount) {
        this.starCount = Math.max(0, starCount);
        requestLayout();
        invalidate();
    }

    public void setStar(float rating) {
        this.rating = Math.max(0, Math.min(rating, starCount));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(starCount * size + Math.max(0, starCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(size) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < starCount; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (size + gap), getPaddingTop());
            paint.setColor(0xFFDDDDDD);
            canvas.drawPath(star, paint);
            float filled = Math.min(1f, rating - i);
            if (filled > 0) {
                canvas.clipRect(0, 0, size * filled, size);
                paint.setColor(0xFFFFB300);
                canvas.drawPath(star, paint);
            }
            canvas.restore();
        }
    }
}
