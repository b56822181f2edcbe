/*
 * Global layout callback on voice_sbar that only unregisters itself on its first call and changes
 * nothing else.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R

internal class SbarRemoveListener(
    private val handler: VoiceHandler
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val layout = handler.activity.findViewById<ImageView>(R.id.voice_sbar)
        layout.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
    }
}
