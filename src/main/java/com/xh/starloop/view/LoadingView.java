/*
 * Lays a centred spinner and a centred grey empty-state label, both built in code, over the
 * content, and shows at most one of them according to the state.
 */
package com.xh.starloop.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading / empty state laid over a list: ing shows a spinner, empty shows "暂无数据", done hides the
 * view. It starts in the ing state.
 */
public class LoadingView extends FrameLayout {
    public enum State { ing, done, empty }

    private final ProgressBar progress;
    private final TextView emptyText;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyText = new TextView(context);
        emptyText.setText("暂无数据");
        emptyText.setTextColor(Color.parseColor("#999999"));
        emptyText.setTextSize(15);
        addView(emptyText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Must run after both children are created, since it sets their visibility; the view
        // therefore opens with only the spinner showing.
        notifyDataChanged(State.ing);
    }

    /**
     * Each call sets all three visibilities from the state alone, so states can follow one another
     * in any order and a repeated call changes nothing.
     */
    public void notifyDataChanged(State state) {
        setVisibility(state == State.done ? GONE : VISIBLE);
        progress.setVisibility(state == State.ing ? VISIBLE : GONE);
        emptyText.setVisibility(state == State.empty ? VISIBLE : GONE);
    }
}
