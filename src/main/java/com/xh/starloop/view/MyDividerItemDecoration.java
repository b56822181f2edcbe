/*
 * Reserves and paints a solid gap of size pixels after each RecyclerView item. getItemOffsets
 * makes room on one side of every child, and onDraw paints a rectangle in that room for each
 * attached child, using a colour resolved once in the constructor.
 */
package com.xh.starloop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider of sizePx in the given colour after every item: below it for VERTICAL (1), to its right
 * for HORIZONTAL (0).
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int orientation;
    private final int size;

    /**
     * orientation is only ever compared with RecyclerView.HORIZONTAL, so any other value gets the
     * vertical-list behaviour. colorRes is a resource id, turned into a colour here.
     */
    public MyDividerItemDecoration(Context context, int orientation, int size, @ColorRes int colorRes) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.HORIZONTAL) outRect.set(0, 0, size, 0);
        else outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.HORIZONTAL) {
                // Translation is added so the divider follows an item while it animates. For
                // example, right 300, margin 8, translationX 0 and size 2 paint x 308 to 310.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, child.getTop(), left + size, child.getBottom(), paint);
            } else {
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            }
        }
    }
}
