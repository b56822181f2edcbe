/*
 * One-shot global layout callback for voice_hr_left that unregisters itself and then passes the
 * view, its current left and its current top minus an offset to the activity's setViewSize. The
 * offset is the screen height divided by 8 when that height is at most 1280, else by 11, then
 * converted with dip2px.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class HrLeftLayoutListener(private val handler: VoiceHandler) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val left = handler.activity.findViewById<ImageView>(R.id.voice_hr_left)
        // Removed first so setViewSize is called only once. Offset example: a height of 1280 gives
        // 1280 / 8 = 160, and 1920 gives 1920 / 11 = 174 after integer division.
        left.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Move the view up by a fraction of the screen height
        handler.activity.setViewSize(
            handler.activity
                .findViewById<ImageView>(R.id.voice_hr_left),
            handler.activity.findViewById<ImageView>(R.id.voice_hr_left).left,
            handler.activity
                .findViewById<ImageView>(R.id.voice_hr_left).top - ScreenUtils
                .dip2px(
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
