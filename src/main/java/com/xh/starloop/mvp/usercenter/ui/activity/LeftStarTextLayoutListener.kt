/*
 * One-shot global layout callback for the voice_hr_left_star_text TextView. It unregisters itself,
 * then gives the activity's setViewSize the view, its left and its top minus dip2px of the screen
 * height divided by 8, or by 11 when the height exceeds 1280.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.TextView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class LeftStarTextLayoutListener(
    private val handler: VoiceHandler
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val greengif = handler.activity.findViewById<TextView>(R.id.voice_hr_left_star_text)
        // Removal keeps the move to a single call. Integer division drops the remainder before
        // toFloat, so 1920 / 11 yields 174, not 174.5.
        greengif.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        // Move the view up by a fraction of the screen height
        handler.activity.setViewSize(
            handler.activity
                .findViewById<TextView>(R.id.voice_hr_left_star_text), handler.activity
                .findViewById<TextView>(R.id.voice_hr_left_star_text)
                .left, handler.activity
                .findViewById<TextView>(R.id.voice_hr_left_star_text)
                .top - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(
                    handler.activity
                )
                        / (if (ScreenUtils
                                .getScreenHeight(
                                handler.activity
                            ) <= 1280) 8
                else 11)).toFloat()
            )
        )
    }
}
