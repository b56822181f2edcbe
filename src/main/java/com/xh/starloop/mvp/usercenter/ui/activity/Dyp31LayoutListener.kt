/*
 * After the first layout of handler's activity, passes voic_dyp, its laid-out left and 320 dp to
 * the activity's setViewSize.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class Dyp31LayoutListener(private val handler: VoiceHandler): ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val dyp = handler.activity.findViewById<ImageView>(R.id.voic_dyp)
        // Removed first, so only the first layout pass runs this.
        dyp.viewTreeObserver.removeOnGlobalLayoutListener(this)
        handler.activity.setViewSize(dyp, dyp.left, ScreenUtils.dip2px(handler.activity, 320f))
    }

}
