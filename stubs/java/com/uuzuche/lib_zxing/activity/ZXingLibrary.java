package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the ZXing scanner library (com.uuzuche.lib_zxing), which no registry serves: keeps the
 * screen metrics the scanner screen sizes its frame by.
 */
public class ZXingLibrary {
    public static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
