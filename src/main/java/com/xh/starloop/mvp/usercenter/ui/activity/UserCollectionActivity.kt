/*
 * Shows the user's collection as a two-page ViewPager with two tab labels, music and video, above
 * it, and keeps the tab styling in step with the visible page. currentIndex is the shared state.
 * Tab clicks set it and move the pager, page swipes set it through onPageSelected, and onResume
 * and onPause restyle the tabs from it. The selected tab gets the common_button_select background
 * and white text, and the other gets common_button_style with color99999 text. Both pages are
 * instances of the same fragment class.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.xh.starloop.R
import com.xh.starloop.common.adapter.CommendFragmentAdapter
import com.xh.starloop.mvp.usercenter.ui.fragment.UserCollectionMusicFragment

/**
 * One onClick handles the toolbar back area, the toolbar text and both tab labels, because the
 * activity registers itself as their click listener.
 */
class UserCollectionActivity : BaseAppCompatActivity(), View.OnClickListener {
  /**
   * The list order is the pager order, so position 0 is the music tab and position 1 is the video
   * tab.
   */
  private var fragments: List<Fragment> = arrayListOf(UserCollectionMusicFragment(), UserCollectionMusicFragment())
  /**
   * Only 0 and 1 match a when branch below; any other value leaves the tab styling untouched.
   */
  private var currentIndex: Int = 0


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    baseSetContentView(R.layout.activity_user_collection)
    initToolbarLogic()
    // Pages come from the fragments list in order, so the pager has two positions.
    findViewById<ViewPager>(R.id.user_collection_viewPager).adapter = CommendFragmentAdapter(supportFragmentManager, fragments)

    // currentIndex is still 0 here, so the pager opens on the first page. Only the pressed flag is
    // set now; background and text colour come from onResume, which runs after onCreate.
    findViewById<ViewPager>(R.id.user_collection_viewPager).currentItem = currentIndex
    findViewById<TextView>(R.id.user_collection_music).isPressed = true
    findViewById<TextView>(R.id.user_collection_music).setOnClickListener(this)
    findViewById<TextView>(R.id.user_collection_video).setOnClickListener(this)

    // Each page fragment receives its index as an argument
    for (i in fragments.indices) {
      // Page i gets the Int i under the key "BUNDLE". Both pages are the same class, so this value
      // is the only difference set between them here.
      val bundle = Bundle()
      bundle.putInt("BUNDLE", i)
      fragments[i].arguments = bundle
    }

    // Keeps the tabs in sync when the user swipes; of the three callbacks, only onPageSelected
    // does any work.
    findViewById<ViewPager>(R.id.user_collection_viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {

      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

      }

      // Swiping from page 0 to page 1 calls this with position 1. That stores 1 and swaps the
      // select background, the white text and the pressed flag over to the video tab.
      override fun onPageSelected(position: Int) {
        currentIndex = position
        when (currentIndex) {
          0 -> {
            findViewById<TextView>(R.id.user_collection_music).setBackgroundResource(R.drawable.common_button_select)
            findViewById<TextView>(R.id.user_collection_video).setBackgroundResource(R.drawable.common_button_style)
            findViewById<TextView>(R.id.user_collection_video).setTextColor(resources.getColor(R.color.color99999))
            findViewById<TextView>(R.id.user_collection_music).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.user_collection_music).isPressed = true
            findViewById<TextView>(R.id.user_collection_video).isPressed = false
          }
          1 -> {
            findViewById<TextView>(R.id.user_collection_video).setBackgroundResource(R.drawable.common_button_select)
            findViewById<TextView>(R.id.user_collection_music).setTextColor(resources.getColor(R.color.color99999))
            findViewById<TextView>(R.id.user_collection_music).setBackgroundResource(R.drawable.common_button_style)
            findViewById<TextView>(R.id.user_collection_video).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.user_collection_music).isPressed = false
            findViewById<TextView>(R.id.user_collection_video).isPressed = true
          }
        }

      }
    })
  }

  /**
   * The toolbar_layout_commplent view is shown with empty text and this activity as its listener.
   * A click on it matches no branch in onClick.
   */
  private fun initToolbarLogic() {
    findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
    findViewById<TextView>(R.id.toolbar_layout_title).text = "我的收藏"
    findViewById<TextView>(R.id.toolbar_layout_commplent).text = ""
    findViewById<TextView>(R.id.toolbar_layout_commplent).setOnClickListener(this)
    findViewById<TextView>(R.id.toolbar_layout_commplent).visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)

  }

  /**
   * Both tabs are first reset to the unselected background and grey text. Then only the current
   * tab's text turns white and its pressed flag is set; its background stays common_button_style
   * in this method.
   */
  override fun onResume() {
    super.onResume()
    findViewById<TextView>(R.id.user_collection_music).setBackgroundResource(R.drawable.common_button_style)
    findViewById<TextView>(R.id.user_collection_video).setBackgroundResource(R.drawable.common_button_style)
    findViewById<TextView>(R.id.user_collection_video).setTextColor(resources.getColor(R.color.color99999))
    findViewById<TextView>(R.id.user_collection_music).setTextColor(resources.getColor(R.color.color99999))
    when (currentIndex) {
      0 -> {
        findViewById<TextView>(R.id.user_collection_music).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.user_collection_music).isPressed = true
        findViewById<TextView>(R.id.user_collection_video).isPressed = false
      }
      1 -> {
        findViewById<TextView>(R.id.user_collection_video).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.user_collection_video).isPressed = true
        findViewById<TextView>(R.id.user_collection_music).isPressed = false
      }
    }
  }

  /**
   * Applies the same full selected styling as onPageSelected for currentIndex, including the
   * common_button_select background on the current tab.
   */
  override fun onPause() {
    super.onPause()
    when (currentIndex) {
      0 -> {
        findViewById<TextView>(R.id.user_collection_music).setBackgroundResource(R.drawable.common_button_select)
        findViewById<TextView>(R.id.user_collection_video).setBackgroundResource(R.drawable.common_button_style)
        findViewById<TextView>(R.id.user_collection_video).setTextColor(resources.getColor(R.color.color99999))
        findViewById<TextView>(R.id.user_collection_music).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.user_collection_music).isPressed = true
        findViewById<TextView>(R.id.user_collection_video).isPressed = false
      }
      1 -> {
        findViewById<TextView>(R.id.user_collection_video).setBackgroundResource(R.drawable.common_button_select)
        findViewById<TextView>(R.id.user_collection_music).setTextColor(resources.getColor(R.color.color99999))
        findViewById<TextView>(R.id.user_collection_music).setBackgroundResource(R.drawable.common_button_style)
        findViewById<TextView>(R.id.user_collection_video).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.user_collection_music).isPressed = false
        findViewById<TextView>(R.id.user_collection_video).isPressed = true
      }
    }
  }

  /**
   * v is compared by reference against the views looked up by id. A null v or any other view
   * matches no branch and does nothing.
   */
  override fun onClick(v: View?) {
    when (v) {
      // Calls the superclass back handling directly, so this click leaves the screen the way the
      // system back action would through the parent class.
      findViewById<LinearLayout>(R.id.toolbar_layout_back_img) -> super.onBackPressed()
      findViewById<TextView>(R.id.user_collection_music) -> {
        currentIndex = 0
        findViewById<TextView>(R.id.user_collection_music).setBackgroundResource(R.drawable.common_button_select)
        findViewById<TextView>(R.id.user_collection_video).setBackgroundResource(R.drawable.common_button_style)
        findViewById<TextView>(R.id.user_collection_video).setTextColor(resources.getColor(R.color.color99999))
        findViewById<TextView>(R.id.user_collection_music).setTextColor(resources.getColor(R.color.white))
        // currentIndex is stored before the page moves. When the page actually changes, ViewPager
        // also calls onPageSelected, which reapplies the same styling. Tapping the tab that is
        // already selected changes no page, so only this branch styles the tabs.
        findViewById<ViewPager>(R.id.user_collection_viewPager).currentItem = currentIndex
        findViewById<TextView>(R.id.user_collection_music).isPressed = true
        findViewById<TextView>(R.id.user_collection_video).isPressed = false
      }
      findViewById<TextView>(R.id.user_collection_video) -> {
        currentIndex = 1
        findViewById<TextView>(R.id.user_collection_video).setBackgroundResource(R.drawable.common_button_select)
        findViewById<TextView>(R.id.user_collection_music).setTextColor(resources.getColor(R.color.color99999))
        findViewById<TextView>(R.id.user_collection_music).setBackgroundResource(R.drawable.common_button_style)
        findViewById<TextView>(R.id.user_collection_video).setTextColor(resources.getColor(R.color.white))
        // Moves to page 1. As with the music tab, onPageSelected fires only when the page changes.
        findViewById<ViewPager>(R.id.user_collection_viewPager).currentItem = currentIndex
        findViewById<TextView>(R.id.user_collection_music).isPressed = false
        findViewById<TextView>(R.id.user_collection_video).isPressed = true
      }
    }
  }

}
