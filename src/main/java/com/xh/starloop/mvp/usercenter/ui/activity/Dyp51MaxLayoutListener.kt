/*
 * After the first layout of handler's activity, passes voic_dyp with its laid-out left and a 320
 * dp value to the activity's setViewSize.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class Dyp51MaxLayoutListener(private val handler: VoiceHandler) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val dyp = handler.activity.findViewById<ImageView>(R.id.voic_dyp)
        // Removed first, since a global layout listener otherwise fires again on each later layout
        // pass.
        dyp.viewTreeObserver.removeOnGlobalLayoutListener(this@Dyp51MaxLayoutListener)
        // 320 dp, the same value Dyp31LayoutListener and Dyp31MaxLayoutListener give voic_dyp.
        handler.activity.setViewSize(
            dyp,
            dyp.left,
            ScreenUtils.dip2px(handler.activity, 320f)
        )
    }
}
