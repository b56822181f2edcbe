/*
 * Stand-in for the EasyTransition library (com.easytransition, served by no registry): starts an activity
 * with the shared views' places on screen in its intent, and on the new screen moves each view with the
 * same id from that place into its own, or, with none, fades and grows the content in.
 */
package com.easytransition;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;

public class EasyTransition {
    private static final String EXTRA_BOUNDS = "com.easytransition.bounds";

    public static void startActivity(Intent intent, EasyTransitionOptions options) {
        Activity activity = options.getActivity();
        intent.putExtra(EXTRA_BOUNDS, options.bounds());
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void enter(Activity activity, long duration, TimeInterpolator interpolator,
                             Animator.AnimatorListener listener) {
        int[] b = activity.getIntent().getIntArrayExtra(EXTRA_BOUNDS);
        boolean shared = false;
        for (int i = 0; b != null && i + 4 < b.length; i += 5) {
            View view = activity.findViewById(b[i]);
            if (view == null) continue;
            moveIn(view, b[i + 1], b[i + 2], b[i + 3], b[i + 4], duration, interpolator, shared ? null : listener);
            shared = true;
        }
        if (shared) return;
        View content = activity.findViewById(android.R.id.content);
        content.setAlpha(0f);
        content.setScaleX(0.95f);
        content.setScaleY(0.95f);
        content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration)
                .setInterpolator(interpolator).setListener(listener);
    }

    // once laid out, the view is put over its old place and size, then animated back to its own
    private static void moveIn(final View view, final int left, final int top, final int width, final int height,
                               final long duration, final TimeInterpolator interpolator,
                               final Animator.AnimatorListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                view.setPivotX(0);
                view.setPivotY(0);
                view.setTranslationX(left - at[0]);
                view.setTranslationY(top - at[1]);
                view.setScaleX(width / (float) Math.max(1, view.getWidth()));
                view.setScaleY(height / (float) Math.max(1, view.getHeight()));
                view.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(duration)
                        .setInterpolator(interpolator).setListener(listener);
                return true;
            }
        });
    }
}
