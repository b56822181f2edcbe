package com.xh.starloop.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image (a star's avatar): an ImageView whose corner radius is half its shorter side.
 */
public class CircleRelativeLayout extends RoundImageView {

    public CircleRelativeLayout(Context context) {
        this(context, null);
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float radius(int width, int height) {
        return Math.min(width, height) / 2f;
    }
}
