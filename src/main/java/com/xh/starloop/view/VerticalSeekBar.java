package com.xh.starloop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom (0) to top (max). setProgress always reports onProgressChanged, also when
 * the value is unchanged, so the labels a listener fills are set on the first call.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        int old = getProgress();
        super.setProgress(progress);
        // the horizontal track is as long as this view is high: move the thumb along it
        if (getWidth() > 0) onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (old == getProgress() && listener != null) listener.onProgressChanged(this, old, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event.getY());
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    /** Maps y (top = max, bottom = 0) to progress; the track's ends are the rotated left/right paddings. */
    private void trackTouch(float y) {
        int track = getHeight() - getPaddingLeft() - getPaddingRight();
        if (track <= 0) return;
        float scale = (getHeight() - getPaddingLeft() - y) / track;
        int progress = Math.round(Math.max(0f, Math.min(1f, scale)) * getMax());
        if (progress != getProgress()) setProgress(progress);
    }
}
