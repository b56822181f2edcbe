package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.TextView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class VoiceActivityHandleMessage22(private val outer: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        outer.activity.findViewById<TextView>(R.id.voice_hr_right_star_text).viewTreeObserver.removeOnGlobalLayoutListener(this@VoiceActivityHandleMessage22)
        val l1 = outer.activity.findViewById<TextView>(R.id.voice_hr_right_star_text)
        // Moves the star text up by height/11 dp when height is at most 1280, else height/13; 1280
        // gives about 116 dp.
        outer.activity.setViewSize(
            l1,
            outer.activity.findViewById<TextView>(R.id.voice_hr_right_star_text).left,
            outer.activity.findViewById<TextView>(R.id.voice_hr_right_star_text).top  - ScreenUtils.dip2px(
                outer.activity,
                (ScreenUtils.getScreenHeight(outer.activity) / if (ScreenUtils.getScreenHeight(outer.activity) <= 1280) 11 else 13).toFloat()
            )
        )
    }

}
