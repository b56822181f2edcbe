package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

/**
 * Stand-in for Android-PickerView's picker base (no registry serves the library): inflates the caller's
 * custom layout, hands it to the CustomListener, and shows it in a dialog at the bottom of the screen.
 */
public abstract class BasePickerView {
    protected final Context context;
    protected final View rootView;
    private Dialog dialog;

    protected BasePickerView(Context context, int layoutRes, CustomListener customListener) {
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(layoutRes, null);
        if (customListener != null) customListener.customLayout(rootView);
    }

    /** The NumberPicker with the given id name in the custom layout. */
    protected NumberPicker picker(String idName) {
        return rootView.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
