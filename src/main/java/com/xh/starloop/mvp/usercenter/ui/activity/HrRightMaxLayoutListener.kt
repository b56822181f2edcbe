/*
 * After the first layout of handler's activity, passes voice_hr_right, its left and a value above
 * its top to the activity's setViewSize.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class HrRightMaxLayoutListener(private val handler: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removed first so this runs once.
        handler.activity.findViewById<ImageView>(R.id.voice_hr_right).viewTreeObserver.removeOnGlobalLayoutListener(this@HrRightMaxLayoutListener)
        val right = handler.activity.findViewById<ImageView>(R.id.voice_hr_right)
        // The gap is the screen height divided by 11 up to 1280, else by 14, as int division, then
        // passed to dip2px: 1280 gives 116, 1920 gives 137.
        handler.activity.setViewSize(
            right,
            handler.activity.findViewById<ImageView>(R.id.voice_hr_right).left,
            handler.activity.findViewById<ImageView>(R.id.voice_hr_right).top  - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(handler.activity) / if (ScreenUtils.getScreenHeight(handler.activity) <= 1280) 11 else 14).toFloat()
            )
        )
    }
}
