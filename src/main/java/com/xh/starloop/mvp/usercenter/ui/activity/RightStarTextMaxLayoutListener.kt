package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.TextView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class RightStarTextMaxLayoutListener(private val handler: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Unregistered before the resize so that later layout passes, including any that
        // setViewSize causes, do not subtract the offset again.
        handler.activity.findViewById<TextView>(R.id.voice_hr_right_star_text).viewTreeObserver.removeOnGlobalLayoutListener(this@RightStarTextMaxLayoutListener)
        val starText = handler.activity.findViewById<TextView>(R.id.voice_hr_right_star_text)
        // Moves the star text up by height/11 dp when height is at most 1280, else height/13; 1280
        // gives about 116 dp.
        handler.activity.setViewSize(
            starText,
            handler.activity.findViewById<TextView>(R.id.voice_hr_right_star_text).left,
            handler.activity.findViewById<TextView>(R.id.voice_hr_right_star_text).top  - ScreenUtils.dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(handler.activity) / if (ScreenUtils.getScreenHeight(handler.activity) <= 1280) 11 else 13).toFloat()
            )
        )
    }

}
