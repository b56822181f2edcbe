/*
 * One-shot global layout callback for the voice_hr_right_star_text TextView. It unregisters
 * itself, then passes the view, its left and its top minus dip2px of the screen height over 8 to
 * the activity's setViewSize. Heights above 1280 use 11 as the divisor.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.TextView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class RightStarTextLayoutListener(
    private val handler: VoiceHandler
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val right = handler.activity.findViewById<TextView>(
            R.id
                .voice_hr_right_star_text
        )
        // The listener comes off first so setViewSize runs only once. Example: 1080 / 8 = 135, and
        // 2400 / 11 = 218 after integer division.
        right.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        // Move the view up by a fraction of the screen height
        handler.activity.setViewSize(
            handler.activity
                .findViewById<TextView>(R.id.voice_hr_right_star_text),
            handler.activity
                .findViewById<TextView>(R.id.voice_hr_right_star_text).left, handler.activity
                .findViewById<TextView>(R.id
                    .voice_hr_right_star_text).top - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(
                    handler.activity
                )
                        / (if (ScreenUtils
                                .getScreenHeight(handler.activity) <= 1280) 8
                else 11)).toFloat()
            )
        )
    }
}
