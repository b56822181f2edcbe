package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class HrLeftMaxLayoutListener(
    private val handler: VoiceHandler
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The divisor is 11 up to a height of 1280, else 14, unlike the 13 in
     * LeftStarTextMaxLayoutListener. On taller screens the two views rise by different amounts,
     * e.g. 1920 gives 137 here versus 147.
     */
    override fun onGlobalLayout() {
        val left = handler.activity.findViewById<ImageView>(R.id.voice_hr_left)
        // Removed first so the move happens only once.
        left.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        // Move the view up by a fraction of the screen height
        handler.activity.setViewSize(
            handler.activity
                .findViewById<ImageView>(R.id.voice_hr_left), handler.activity
                .findViewById<ImageView>(R.id.voice_hr_left).left, handler.activity
                .findViewById<ImageView>(R.id.voice_hr_left)
                .top - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(
                    handler.activity
                )
                        / (if (ScreenUtils
                                .getScreenHeight(
                                handler.activity
                            ) <= 1280) 11
                else 14)).toFloat()
            )
        )
    }
}
