/*
 * Places the first child at the origin and the visible menu children in a row just outside the
 * view's bounds, then shows them by scrolling the whole view sideways. A horizontal move past the
 * touch slop is intercepted and becomes a scroll clamped to the menu width. On release the row
 * snaps open or closed with a 200 ms animation. A static weak reference records the open row, and
 * a down on any other row closes it.
 */
package com.xh.starloop.mvp.usercenter.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A list row with a swipe menu: the first child is the content, the others are the menu buttons,
 * revealed by a horizontal swipe (to the left when leftSwipe, else to the right). One row is open at
 * a time; with ios a touch on another row while one is open only closes the open one.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Weak, so a row that is no longer used can still be collected while registered. Only the row
     * it points to clears it.
     */
    private static WeakReference<SwipeMenuLayout> opened = new WeakReference<>(null);

    private final int touchSlop;
    private boolean ios = true;
    private boolean leftSwipe = true;
    private int menuWidth;
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * Set on a down while another row is open in ios mode. Every event from then until the next
     * down is consumed and never reaches the children.
     */
    private boolean blocked;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public void setLeftSwipe(boolean leftSwipe) {
        // Closes first, because the sign of an open row's scroll offset depends on the swipe
        // direction.
        quickClose();
        if (this.leftSwipe == leftSwipe) return;
        this.leftSwipe = leftSwipe;
        requestLayout();
    }

    public boolean isLeftSwipe() {
        return leftSwipe;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // The row's height comes from the content alone. Menu children with a fixed height keep
        // it, and the others are forced to this height.
        int height = content.getMeasuredHeight();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) continue;
            int h = menu.getLayoutParams().height;
            measureChild(menu, widthMeasureSpec, MeasureSpec.makeMeasureSpec(h >= 0 ? h : height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        // The measured width follows the content, so the menus stay outside the bounds until they
        // are scrolled in.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // With leftSwipe, menus of 80 and 80 beside 300-wide content are placed at 300 and 380.
        // Otherwise they run from -160 to 0.
        int x = leftSwipe ? content.getMeasuredWidth() : -menuWidth;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) continue;
            menu.layout(x, 0, x + menu.getMeasuredWidth(), menu.getMeasuredHeight());
            x += menu.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            blocked = false;
            downX = lastX = ev.getRawX();
            SwipeMenuLayout other = opened.get();
            // Closing the other row happens on every such down; only ios mode also blocks the rest
            // of this gesture.
            if (other != null && other != this) {
                other.smoothClose();
                blocked = ios;
            }
        }
        if (blocked) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops parent views from taking the gesture once it turns horizontal.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // a tap on the content of an open row closes it instead of clicking the content
                if (getScrollX() != 0 && getChildAt(0).getLeft() - getScrollX() <= ev.getX()
                        && ev.getX() <= getChildAt(0).getRight() - getScrollX()) {
                    smoothClose();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getRawX() - downX) > touchSlop) dragging = true;
                if (dragging) {
                    if (animator != null) animator.cancel();
                    // Moving the finger left by d raises scrollX by d. With leftSwipe it is
                    // clamped to 0..menuWidth, otherwise to -menuWidth..0.
                    int x = getScrollX() + (int) (lastX - ev.getRawX());
                    scrollTo(leftSwipe ? Math.max(0, Math.min(menuWidth, x)) : Math.max(-menuWidth, Math.min(0, x)), 0);
                }
                lastX = ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps to the nearer end: with menuWidth 160, a release at an offset of 81
                    // opens the row and 80 closes it.
                    if (Math.abs(getScrollX()) > menuWidth / 2) smoothOpen();
                    else smoothClose();
                }
                dragging = false;
                break;
        }
        super.onTouchEvent(ev);
        // Always true, so the row keeps getting the move and up events of a gesture it has started
        // handling.
        return true;
    }

    private void smoothOpen() {
        // Registered before the animation starts, so a down on another row can close this one
        // mid-animation.
        opened = new WeakReference<>(this);
        animateTo(leftSwipe ? menuWidth : -menuWidth);
    }

    public void smoothClose() {
        if (opened.get() == this) opened.clear();
        animateTo(0);
    }

    public void quickClose() {
        if (opened.get() == this) opened.clear();
        if (animator != null) animator.cancel();
        scrollTo(0, 0);
    }

    private void animateTo(int x) {
        if (animator != null) animator.cancel();
        // Starts from the current offset, so a reversal partway through animates only the rest of
        // the way.
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        animator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the offset and the static reference when the row leaves the window.
        quickClose();
        super.onDetachedFromWindow();
    }
}
