package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's date picker (no registry serves the library): the NumberPickers
 * "year", "month" and "day" of the custom layout, limited to the range and starting on the given date;
 * returnData() tells the listener the chosen date. Only year/month/day columns are offered; setType hides
 * the ones switched off.
 */
public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final Calendar start, end;
    private final NumberPicker year, month, day;

    public TimePickerView(Context context, int layoutRes, CustomListener customListener, OnTimeSelectListener listener,
                          Calendar date, Calendar start, Calendar end, boolean[] type) {
        super(context, layoutRes, customListener);
        this.listener = listener;
        this.start = start;
        this.end = end;
        year = picker("year");
        month = picker("month");
        day = picker("day");
        year.setMinValue(start.get(Calendar.YEAR));
        year.setMaxValue(end.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        year.setValue(date.get(Calendar.YEAR));
        month.setValue(date.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener onChange = (p, oldVal, newVal) -> updateDays();
        year.setOnValueChangedListener(onChange);
        month.setOnValueChangedListener(onChange);
        NumberPicker[] columns = {year, month, day};
        for (int i = 0; type != null && i < columns.length && i < type.length; i++) {
            columns[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
        }
    }

    /** Days of the chosen month (28 to 31). */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void returnData() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (c.before(start)) c.setTimeInMillis(start.getTimeInMillis());
        if (c.after(end)) c.setTimeInMillis(end.getTimeInMillis());
        listener.onTimeSelect(c.getTime(), rootView);
    }
}
