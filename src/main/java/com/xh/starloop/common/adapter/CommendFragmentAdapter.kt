package com.xh.starloop.common.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * ViewPager pages over a list of fragments; the pager tells each page when it becomes visible
 * (setUserVisibleHint), which starts BaseFragment's lazy load.
 */
@Suppress("DEPRECATION")
class CommendFragmentAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
