/*
 * Fires once after voice_hr_right is laid out, removes itself from the view tree observer, and
 * calls the activity's setViewSize with the view, its left and its top reduced by dip2px of the
 * screen height over a divisor. The divisor is 8 for heights up to 1280 and 11 above.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class HrRightLayoutListener(
    private val handler: VoiceHandler
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val right = handler.activity.findViewById<ImageView>(R.id.voice_hr_right)
        // Without this removal, every later global layout would call setViewSize again. For a
        // height of 2340 the divisor is 11, giving 212.
        right.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        // Move the view up by a fraction of the screen height
        handler.activity.setViewSize(
            handler.activity.findViewById<ImageView>(R.id.voice_hr_right),
            handler.activity
                .findViewById<ImageView>(R.id.voice_hr_right).left, handler.activity
                .findViewById<ImageView>(
                    R.id
                        .voice_hr_right
                ).top - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(handler.activity)
                    / (if (ScreenUtils
                        .getScreenHeight(handler.activity) <= 1280
                ) 8
                else 11)).toFloat()
            )
        )
    }
}
