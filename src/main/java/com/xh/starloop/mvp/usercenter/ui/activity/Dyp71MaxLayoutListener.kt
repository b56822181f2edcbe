/*
 * Fires once after voic_dyp is laid out, unregisters itself, then calls the owning activity's
 * setViewSize, reached through the VoiceHandler, with the view, its current left and a 330 dp
 * value converted by dip2px.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class Dyp71MaxLayoutListener(
    private val handler: VoiceHandler
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Like Dyp71LayoutListener but passes 330 dp instead of 280 dp, with voic_dyp's current left.
     */
    override fun onGlobalLayout() {
        val dypm = handler.activity.findViewById<ImageView>(R.id.voic_dyp)
        // The listener is removed before setViewSize runs, so any layout pass that call causes
        // does not bring this callback back.
        dypm.viewTreeObserver.removeOnGlobalLayoutListener(this)
        handler.activity.setViewSize(
            handler.activity.findViewById<ImageView>(R.id.voic_dyp), handler.activity
                .findViewById<ImageView>(R.id.voic_dyp).left,
            ScreenUtils.dip2px(handler.activity, 330f)
        )
    }
}
