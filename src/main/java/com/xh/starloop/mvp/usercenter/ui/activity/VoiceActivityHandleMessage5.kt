package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class VoiceActivityHandleMessage5(private val outer: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener{

    override fun onGlobalLayout() {
        val leftHr =
            outer.activity.findViewById<ImageView>(R.id.voice_sdhr_left)
        // Removed before resizing so it applies on the first layout only.
        leftHr.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val v = outer.activity.findViewById<ImageView>(R.id.voice_sdhr_left)
        // A fixed 250 dp converted to pixels; VoiceActivityHandleMessage6 gives voice_sdhr_right
        // the same value.
        outer.activity.setViewSize(
            v,
            v.left,
            ScreenUtils.dip2px(
                outer.activity,
                250f
            )
        )
    }
}
