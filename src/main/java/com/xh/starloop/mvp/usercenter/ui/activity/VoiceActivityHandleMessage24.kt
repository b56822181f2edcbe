package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class VoiceActivityHandleMessage24(private val outer: VoiceHandler) :  ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed before resizing so later layout passes do not shift l6 again.
        outer.activity.findViewById<LinearLayout>(R.id.l6).viewTreeObserver.removeOnGlobalLayoutListener(
            this@VoiceActivityHandleMessage24
        )
        val l6 = outer.activity.findViewById<LinearLayout>(R.id.l6)
         // The shift is height/11 dp up to 1280, else height/13, then converted to pixels, so
         // density also scales it.
         outer.activity.setViewSize(
            l6,
            outer.activity.findViewById<LinearLayout>(R.id.l6).left,
            outer.activity.findViewById<LinearLayout>(R.id.l6).top  - ScreenUtils.dip2px(
                outer.activity,
                (ScreenUtils.getScreenHeight(outer.activity) / if (ScreenUtils.getScreenHeight(outer.activity) <= 1280) 11 else 13).toFloat()
            )
        )
    }
}
