/*
 * Keeps AppFragment's tab strip in step with its ViewPager. On each page selection it logs the
 * change when a user model is present, records the index in currentIndex, highlights the matching
 * tab and resets the others. It then posts a SelectedTabScrollRunnable to scroll the strip. It
 * works directly on AppFragment's fields and view, so that view must still exist when a page is
 * selected.
 */
package com.xh.starloop.mvp.app.ui.fragment

import android.os.Handler
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.xh.starloop.R
import com.xh.starloop.common.LogOperation

class AppFragmentPageChangeListener(var appFragment: AppFragment) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        if(appFragment.userModel != null){
            LogOperation.writeLogs(appFragment.activity, "AppFragment","selected_change_tab_index",position.toString(),appFragment.userModel?.id.toString())

        }
        // After this loop, commonTextView holds the last tab's TextView, and
        // SelectedTabScrollRunnable reads its width.
        for (index in 0 until appFragment.requireView().findViewById<LinearLayout>(R.id.app_ll).childCount) {
            appFragment.commonTextView = (appFragment.requireView().findViewById<LinearLayout>(R.id.app_ll)
                .getChildAt(index) as LinearLayout).findViewById<TextView>(
                R.id.common_text
            )
            if (index == position) {
                appFragment.currentIndex = position
                appFragment.commonTextView.setTextColor(android.graphics.Color.WHITE)
                appFragment.commonTextView.setBackgroundResource(R.drawable.common_button_select)
                appFragment.commonTextView.isPressed = true
                // Posted to the current thread's looper and run 200 ms later, after this restyling
                // has finished.
                Handler().postDelayed(
                    SelectedTabScrollRunnable(
                        this, index
                    ), 200
                )
            } else {
                appFragment.commonTextView.setBackgroundResource(R.drawable.common_button_style)
                appFragment.commonTextView.setTextColor(R.drawable.main_txt_style)
                appFragment.commonTextView.isPressed = false
                appFragment.commonTextView.setTextColor(
                    appFragment.resources.getColor(
                        R.color.color99999
                    )
                )
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
