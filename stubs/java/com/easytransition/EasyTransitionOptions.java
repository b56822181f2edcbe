/*
 * Stand-in for the EasyTransition library (com.easytransition, served by no registry): the starting side
 * of a shared-view transition, the activity that starts the next screen and the views it shares. A view
 * that is null or not shown in that activity is left out.
 */
package com.easytransition;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EasyTransitionOptions {
    private final Activity activity;
    private final List<View> views = new ArrayList<>();

    private EasyTransitionOptions(Activity activity) {
        this.activity = activity;
    }

    public static EasyTransitionOptions makeTransitionOptions(Activity activity, View... views) {
        EasyTransitionOptions options = new EasyTransitionOptions(activity);
        for (View v : views) {
            if (v != null && v.getId() != View.NO_ID && activity != null
                    && v.getRootView() == activity.getWindow().getDecorView()) {
                options.views.add(v);
            }
        }
        return options;
    }

    public Activity getActivity() {
        return activity;
    }

    /** id, left, top, width and height on screen of each shared view, one after the other. */
    int[] bounds() {
        int[] out = new int[views.size() * 5];
        int[] at = new int[2];
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            v.getLocationOnScreen(at);
            out[i * 5] = v.getId();
            out[i * 5 + 1] = at[0];
            out[i * 5 + 2] = at[1];
            out[i * 5 + 3] = v.getWidth();
            out[i * 5 + 4] = v.getHeight();
        }
        return out;
    }
}
