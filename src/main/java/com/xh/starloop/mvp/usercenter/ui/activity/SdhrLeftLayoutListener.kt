/*
 * Sizes the left image once its layout is known, passing its laid-out left position and a dp value
 * converted to pixels.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class SdhrLeftLayoutListener(private val handler: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener{

    override fun onGlobalLayout() {
        val leftHr =
            handler.activity.findViewById<ImageView>(R.id.voice_sdhr_left)
        // Removed before resizing so this runs once; otherwise the relayout caused by setViewSize
        // would call it again.
        leftHr.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // A fixed 250 dp converted to pixels; SdhrRightLayoutListener gives voice_sdhr_right
        // the same value.
        handler.activity.setViewSize(
            leftHr,
            leftHr.left,
            ScreenUtils.dip2px(
                handler.activity,
                250f
            )
        )
    }
}
