/*
 * One-shot global layout callback for the l5 LinearLayout. It unregisters itself, then passes the
 * layout, its left and its top minus dip2px of the screen height over 8 to the activity's
 * setViewSize. Heights above 1280 use 11 instead.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class L5LayoutListener(private val handler: VoiceHandler) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val layout = handler.activity.findViewById<LinearLayout>(R.id.l5)
        // Unregistering first makes the shift happen once. Example: a height of 1200 gives 1200 /
        // 8 = 150.
        layout.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        // Move the view up by a fraction of the screen height
        handler.activity.setViewSize(
            handler.activity.findViewById<LinearLayout>(R.id.l5),
            handler.activity.findViewById<LinearLayout>(R.id.l5).left,
            handler.activity.findViewById<LinearLayout>(R.id.l5).top - ScreenUtils
                .dip2px(
                handler.activity,
                (ScreenUtils.getScreenHeight(handler.activity)
                    / (if (ScreenUtils
                        .getScreenHeight(
                        handler.activity
                    ) <= 1280
                ) 8
                else 11)).toFloat()
            )
        )
    }
}
