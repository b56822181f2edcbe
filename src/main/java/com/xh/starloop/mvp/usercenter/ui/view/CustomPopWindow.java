/*
 * Wraps a PopupWindow built from a fluent builder and can dim the host activity. showAsDropDown
 * lowers the activity window's alpha before showing, and the dismiss listener set in the
 * constructor puts it back to 1. The builder's values are read once at create, so later builder
 * calls do not affect a popup already made.
 */
package com.xh.starloop.mvp.usercenter.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow made with PopupWindowBuilder; with enableBackgroundDark the activity behind it is
 * dimmed to bgDarkAlpha while it shows.
 */
public class CustomPopWindow {
    private final Context context;
    private final PopupWindow popupWindow;
    private final boolean backgroundDark;
    private final float bgDarkAlpha;

    private CustomPopWindow(PopupWindowBuilder b) {
        context = b.context;
        backgroundDark = b.backgroundDark;
        bgDarkAlpha = b.bgDarkAlpha;
        // With the builder defaults of -2, ViewGroup.LayoutParams.WRAP_CONTENT, the popup wraps
        // its view; the view is passed on unchecked.
        popupWindow = new PopupWindow(b.view, b.width, b.height, b.focusable);
        popupWindow.setOutsideTouchable(b.outsideTouchable);
        // Gives the popup a background drawable without painting anything over its view.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 is the builder's value for "not set", and in that case the window's default animation
        // stays.
        if (b.animationStyle != -1) popupWindow.setAnimationStyle(b.animationStyle);
        // Restores full opacity on each dismissal, whether it comes from dissmiss, an outside
        // touch or a back press.
        popupWindow.setOnDismissListener(() -> dim(1f));
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // Dims before the popup appears; dim does nothing unless dimming was enabled.
        dim(bgDarkAlpha);
        popupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    private void dim(float alpha) {
        // Only an Activity context has a window to change, so any other context skips both dimming
        // and restoring.
        if (!backgroundDark || !(context instanceof Activity)) return;
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        private int width = -2;
        private int height = -2;
        private boolean focusable = true;
        private boolean outsideTouchable = true;
        private boolean backgroundDark;
        /**
         * 0.7 leaves the activity at 70% opacity while the popup shows.
         */
        private float bgDarkAlpha = 0.7f;
        private int animationStyle = -1;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            backgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            bgDarkAlpha = alpha;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
