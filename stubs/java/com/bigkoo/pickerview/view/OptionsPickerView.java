package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Stand-in for Android-PickerView's options picker (no registry serves the library): one column, the
 * NumberPicker "options1" of the custom layout, showing the items' text; returnData() tells the listener
 * the chosen index.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker options1;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener, OnOptionsSelectListener listener) {
        super(context, layoutRes, customListener);
        this.listener = listener;
        this.options1 = picker("options1");
        options1.setWrapSelectorWheel(false);
    }

    public void setPicker(List<T> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        options1.setDisplayedValues(null);
        options1.setMinValue(0);
        options1.setMaxValue(Math.max(0, labels.length - 1));
        if (labels.length > 0) options1.setDisplayedValues(labels);
        options1.setValue(0);
    }

    public void returnData() {
        listener.onOptionsSelect(options1.getValue(), 0, 0, rootView);
    }
}
