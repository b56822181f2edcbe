/*
 * After the first layout of handler's activity, passes l6, its left and a value above its top to
 * the activity's setViewSize.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class L6MaxLayoutListener(private val handler: VoiceHandler) :  ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed first so later layout passes do not repeat the shift.
        handler.activity.findViewById<LinearLayout>(R.id.l6).viewTreeObserver.removeOnGlobalLayoutListener(
            this@L6MaxLayoutListener
        )
        val l6 = handler.activity.findViewById<LinearLayout>(R.id.l6)
         // A screen height of 1280 divides by 11 (116), 1920 by 13 (147); the int result is
         // converted with dip2px and taken off l6's top.
         handler.activity.setViewSize(
            l6,
            handler.activity.findViewById<LinearLayout>(R.id.l6).left,
            handler.activity.findViewById<LinearLayout>(R.id.l6).top  - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(handler.activity) / if (ScreenUtils.getScreenHeight(handler.activity) <= 1280) 11 else 13).toFloat()
            )
        )
    }
}
