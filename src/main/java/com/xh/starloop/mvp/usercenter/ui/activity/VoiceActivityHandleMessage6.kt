package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class VoiceActivityHandleMessage6(private val outer: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Detached first; otherwise every layout pass would reapply the position.
        outer.activity.findViewById<ImageView>(R.id.voice_sdhr_right).viewTreeObserver.removeOnGlobalLayoutListener(
            this
        )
        val rightHr = outer.activity.findViewById<ImageView>(R.id.voice_sdhr_right)
        // 250 dp matches voice_sdhr_left, so both views get the same vertical value.
        outer.activity.setViewSize(
            rightHr,
            rightHr.left,
            ScreenUtils.dip2px(
                outer.activity,
                250f
            )
        )
    }

}
