/*
 * Scrolls the horizontal tab strip so the tab at pos fits in view. It treats every tab as being as
 * wide as AppFragment.commonTextView, and the visible width as the screen width less a fixed
 * margin. The result is stored in AppFragment.offset before the strip scrolls.
 */
package com.xh.starloop.mvp.app.ui.fragment

import android.widget.HorizontalScrollView

import com.xh.starloop.R
import com.xh.starloop.util.ScreenUtils

class SelectedTabScrollRunnable(
    private val listener: AppFragmentPageChangeListener,
    private val pos: Int
) : Runnable {
    override fun run() {
        listener.appFragment.offset = 0
        val width =
            listener.appFragment.resources!!.displayMetrics.widthPixels - ScreenUtils.dip2px(
                listener.appFragment.activity!!,
                9.827f
            )
        // num counts the whole tabs that fit. For example, width 1000 and tab width 200 give num
        // 5, so pos 6 needs offset 200 * 7 - 1000 = 400, while pos 3 leaves offset 0 and scrolls
        // back to the start.
        val num = width / listener.appFragment.commonTextView.width
        if (pos + 1 > num) {
            listener.appFragment.offset =
                listener.appFragment.commonTextView.width * (pos + 1) - width
        }
        listener.appFragment.requireView()
            .findViewById<HorizontalScrollView>(R.id.hsv).scrollTo(
                listener.appFragment.offset,
                0
            )
    }
}
