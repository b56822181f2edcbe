package com.xh.starloop.fragment

import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments. onFragmentFirstVisible runs once, the first time the fragment is
 * visible with its view created: a ViewPager page when it is selected (setUserVisibleHint), any
 * other fragment when it is resumed and not hidden. Pages load their data there.
 */
open class BaseFragment : Fragment() {
    private var firstVisibleDone = false

    open fun onFragmentFirstVisible() {}

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstVisible()
    }

    override fun onResume() {
        super.onResume()
        checkFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkFirstVisible()
    }

    private fun checkFirstVisible() {
        if (!firstVisibleDone && isResumed && view != null && userVisibleHint && !isHidden) {
            firstVisibleDone = true
            onFragmentFirstVisible()
        }
    }
}
