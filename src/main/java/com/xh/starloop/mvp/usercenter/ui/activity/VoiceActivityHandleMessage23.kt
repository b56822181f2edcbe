package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class VoiceActivityHandleMessage23(private val outer: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Detached at once so the shift is applied only on the first layout pass.
        outer.activity.findViewById<ImageView>(R.id.voice_hr_right).viewTreeObserver.removeOnGlobalLayoutListener(this@VoiceActivityHandleMessage23)
        val l2 = outer.activity.findViewById<ImageView>(R.id.voice_hr_right)
        // Divisor is 14 above 1280, not 13 as for the other views: 1920 gives about 137 dp instead
        // of 147.
        outer.activity.setViewSize(
            l2,
            outer.activity.findViewById<ImageView>(R.id.voice_hr_right).left,
            outer.activity.findViewById<ImageView>(R.id.voice_hr_right).top  - ScreenUtils.dip2px(
                outer.activity,
                (ScreenUtils.getScreenHeight(outer.activity) / if (ScreenUtils.getScreenHeight(outer.activity) <= 1280) 11 else 14).toFloat()
            )
        )
    }
}
