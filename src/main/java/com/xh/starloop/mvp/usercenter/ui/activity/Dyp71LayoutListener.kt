/*
 * One-shot global layout callback on voic_dyp that unregisters itself, then hands the view, its
 * current left position and 280 dp run through ScreenUtils.dip2px to the activity's setViewSize.
 * The activity is reached through the VoiceHandler it is built with.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class Dyp71LayoutListener(private val handler: VoiceHandler) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val iv = handler.activity.findViewById<ImageView>(R.id.voic_dyp)
        // Unregistering keeps this adjustment from being applied again on later layout passes.
        iv.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        handler.activity.setViewSize(
            handler.activity.findViewById<ImageView>(R.id
                .voic_dyp), handler.activity.findViewById<ImageView>(R.id
                .voic_dyp).left, ScreenUtils.dip2px(handler.activity, 280f)
        )
    }
}
