/*
 * Fires once after the l6 LinearLayout is laid out, unregisters itself, and calls the activity's
 * setViewSize with the layout, its left and its top minus an offset. The offset is the screen
 * height divided by 8 when that height is at most 1280, else by 11, converted with dip2px.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

internal class L6LayoutListener(private val handler: VoiceHandler) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val layout = handler.activity.findViewById<LinearLayout>(R.id.l6)
        // The listener must come off before setViewSize runs, otherwise each later layout pass
        // would call setViewSize again. Example: 1280 gives 160, and 1281 gives 116.
        layout.viewTreeObserver
            .removeOnGlobalLayoutListener(this)
        // Move the view up by a fraction of the screen height
        handler.activity.setViewSize(
            handler.activity.findViewById<LinearLayout>(R.id.l6),
            handler.activity.findViewById<LinearLayout>(R.id.l6)
                .left, handler.activity.findViewById<LinearLayout>(R.id.l6).top - ScreenUtils
                .dip2px(
                    handler.activity,
                    (ScreenUtils
                        .getScreenHeight(handler.activity)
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
