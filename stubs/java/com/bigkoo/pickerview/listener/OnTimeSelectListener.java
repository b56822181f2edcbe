package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Android-PickerView's date listener (no registry serves the library): told the chosen date
 * when the picker returns its data.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
