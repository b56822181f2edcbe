package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class VoiceActivityHandleMessage8(private val outer: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val dyp = outer.activity.findViewById<ImageView>(R.id.voic_dyp)
        // Detached first so the value is set only on the first layout.
        dyp.viewTreeObserver.removeOnGlobalLayoutListener(this@VoiceActivityHandleMessage8)
        val v2 = outer.activity.findViewById<ImageView>(R.id.voic_dyp)
        // 300 dp, 20 dp less than the 320 dp other listeners give voic_dyp.
        outer.activity.setViewSize(
            v2,
            v2.left,
            ScreenUtils.dip2px(outer.activity, 300f)
        )
    }

}
