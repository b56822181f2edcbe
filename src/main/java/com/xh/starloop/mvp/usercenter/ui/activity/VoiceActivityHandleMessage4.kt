package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class VoiceActivityHandleMessage4(private val outer: VoiceHandler): ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val iv = outer.activity.findViewById<ImageView>(R.id.voic_dyp)
        // Detached first so the position is set only once.
        iv.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val v = outer.activity.findViewById<ImageView>(R.id.voic_dyp)
        // Keeps the measured left; the vertical value is a fixed 320 dp converted to pixels.
        outer.activity.setViewSize(v, v.left, ScreenUtils.dip2px(outer.activity, 320f))
    }

}
