/*
 * Does for voice_sdhr_right what SdhrLeftLayoutListener does for the left image, once after its
 * first layout pass.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class SdhrRightLayoutListener(private val handler: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Unregistered first so the relayout caused by setViewSize does not run this again.
        handler.activity.findViewById<ImageView>(R.id.voice_sdhr_right).viewTreeObserver.removeOnGlobalLayoutListener(
            this
        )
        val rightHr = handler.activity.findViewById<ImageView>(R.id.voice_sdhr_right)
        // rightHr.left only holds the real position once layout has placed the view.
        handler.activity.setViewSize(
            rightHr,
            rightHr.left,
            ScreenUtils.dip2px(
                handler.activity,
                250f
            )
        )
    }

}
