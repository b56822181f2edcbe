/*
 * Fires once after voice_hr_left_star_text is laid out, removes itself, and calls the activity's
 * setViewSize with the view, its left and its top reduced by dip2px of the screen height over 11
 * at heights up to 1280, else over 13. Both divisors exceed those in LeftStarTextLayoutListener,
 * so the offset is smaller.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.TextView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class LeftStarTextMaxLayoutListener(
    private val handler: VoiceHandler
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val greengif = handler.activity.findViewById<TextView>(
            R.id
                .voice_hr_left_star_text
        )
        // Without this removal, setViewSize would run again on every later layout pass. Example:
        // 1280 / 11 = 116 here, against 160 with LeftStarTextLayoutListener's divisor of 8.
        greengif.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        // Move the view up by a fraction of the screen height
        handler.activity.setViewSize(
            handler.activity
                .findViewById<TextView>(R.id.voice_hr_left_star_text),
            handler.activity
                .findViewById<TextView>(R.id.voice_hr_left_star_text)
                .left, handler.activity
                .findViewById<TextView>(R.id.voice_hr_left_star_text)
                .top - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(
                    handler.activity
                )
                        / (if (ScreenUtils
                                .getScreenHeight(handler.activity) <= 1280) 11
                else 13)).toFloat()
            )
        )
    }
}
