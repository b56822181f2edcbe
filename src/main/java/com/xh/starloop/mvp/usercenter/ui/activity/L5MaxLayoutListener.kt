/*
 * After the first layout of handler's activity, passes l5, its left and a value above its top to
 * the activity's setViewSize.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class L5MaxLayoutListener(private val handler: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        handler.activity.findViewById<LinearLayout>(R.id.l5).viewTreeObserver.removeOnGlobalLayoutListener(this@L5MaxLayoutListener)
        val layout = handler.activity.findViewById<LinearLayout>(R.id.l5)
        // The gap is the screen height divided by 11 up to 1280, else by 13, as int division, then
        // passed to dip2px: 1280 gives 116, 1920 gives 147.
        handler.activity.setViewSize(
            layout,
            handler.activity.findViewById<LinearLayout>(R.id.l5).left,
            handler.activity.findViewById<LinearLayout>(R.id.l5).top  - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(handler.activity) / if (ScreenUtils.getScreenHeight(handler.activity) <= 1280) 11 else 13).toFloat()
            )
        )
    }
}
