package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView's custom-layout hook (no registry serves the library): called once with
 * the inflated custom layout so the caller can bind its buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
