/*
 * Shows a music section as a row of tappable text tabs above a ViewPager, with one page per
 * category fetched through MusicPresenter plus a leading recommendation page. When the fragment
 * first becomes visible it asks the presenter for the types. onGetMusicTypesSucess rebuilds
 * typeList and fragments in step, inflates one tab view per entry and gives the pager a
 * CommendFragmentAdapter. The tabs and the pager are tied only by index: tab view id i,
 * typeList[i], fragments[i] and pager position i all name the same page. Tab taps and page swipes
 * both update currentIndex, restyle every tab so only the chosen one looks selected, and write a
 * log entry when a stored user exists.
 */
package com.xh.starloop.mvp.music.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.xh.starloop.R
import com.xh.starloop.common.LogOperation
import com.xh.starloop.common.adapter.CommendFragmentAdapter
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.TypeDto.Type
import com.xh.starloop.model.dto.TypeListDto.TypeList
import com.xh.starloop.mvp.music.contract.MusicContract.IView
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto.MusicRecommen
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto.MusicSearchResult
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto.MusicSpecialContent
import com.xh.starloop.mvp.music.model.dto.MusicSpecialImageResponBean.MusicSpecialImage
import com.xh.starloop.mvp.music.presenter.MusicPresenter
import com.xh.starloop.mvp.video.ui.fragment.CommonTypeFragment
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils

class MusicFragment : BaseFragment(), IView {

    /**
     * Reassigned to each tab's TextView by the restyling loops, so once a loop ends it holds the
     * last tab's text view; the delayed scroll reads its width at that point.
     */
    lateinit var commonTextView: TextView
    /**
     * Built with this fragment as its view, so responses come back through the IView methods
     * below; only onGetMusicTypesSucess and error act on them.
     */
    private val presenter: MusicPresenter = MusicPresenter(this)

    private val typeList: ArrayList<Type> = arrayListOf()
    private val fragments: MutableList<Fragment> = arrayListOf()
    /**
     * Read once when the fragment is constructed, under the key "USER_MODEL"; while it is null,
     * tab changes are not logged.
     */
    private var userModel: UserModel? = SharedPreferencesUtils.getObject("USER_MODEL",UserModel::class.java)
    /**
     * Last chosen tab and page position, set by swipes and taps and reapplied to the pager after
     * the tabs are rebuilt.
     */
    var currentIndex = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
       // Inflated without attaching to the container; every later lookup goes through requireView,
       // so it needs this view to exist.
       return inflater.inflate(R.layout.fragment_music_layout,container,false)
    }

    override fun onFragmentFirstVisible() {
        // Fetches the category list for the "music" and "mobile" arguments the first time this
        // fragment is shown.
        presenter.getTypes("music","mobile")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layout = this.requireView().findViewById<LinearLayout>(R.id.music_ll)
        // Asks the tab row's parent to stop its own ancestors from intercepting touch events.
        layout.parent.requestDisallowInterceptTouchEvent(true)
        this.requireView().findViewById<ViewPager>(R.id.music_viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(i: Int) {

                if (userModel != null) {
                    LogOperation.writeLogs(
                        activity,
                        "MusicFragment",
                        "selected_change_tab_index",
                        i.toString(),
                        userModel?.id.toString()
                    )
                }
                // Tab j is child j of music_ll, so the loop restyles every tab and marks only the
                // one whose index equals the new page.
                val count = this@MusicFragment.requireView().findViewById<LinearLayout>(R.id.music_ll).childCount
                for (j in 0 until  count){
                    commonTextView = (this@MusicFragment.requireView().findViewById<LinearLayout>(R.id.music_ll).getChildAt(j) as LinearLayout).findViewById(R.id.common_text) as TextView
                    if (j == i){
                        this@MusicFragment.currentIndex = i
                        commonTextView.setTextColor(Color.WHITE)
                        commonTextView.setBackgroundResource(R.drawable.common_button_select)
                        commonTextView.isPressed = true
                        // scroll the tab strip so the selected tab stays in view
                        Handler().postDelayed(
                            object : Runnable {
                                override fun run() {
                                    // the screen may have gone in the meantime
                                    if (this@MusicFragment.view == null) return
                                    val dm = resources.displayMetrics//屏幕尺寸
                                    val screenWidth =
                                        dm.widthPixels - ScreenUtils.dip2px(
                                            this@MusicFragment.activity!!, 9.827f
                                        )
                                    // Uses the width of commonTextView at run time, which after
                                    // the loop above is the last tab's view.
                                    val columnCount =
                                        screenWidth / commonTextView.width
                                    var x: Int = 0
                                    // Scroll only when tab i would end past the visible width.
                                    // Example: screenWidth 1050 and tab width 200 give columnCount
                                    // 5. For i = 6, x = 200 * 7 - 1050 = 350, which lines the
                                    // right edge of tab 6 up with screenWidth. This assumes every
                                    // tab is as wide as commonTextView.
                                    if (i+1 > columnCount) {
                                        x = (commonTextView.width * (i + 1) - screenWidth)
                                    }
                                    // When the tab fits on screen x stays 0, so the strip scrolls
                                    // back to its start.
                                    this@MusicFragment.requireView().findViewById<HorizontalScrollView>(R.id.music_hsv).scrollTo(
                                        x,
                                        0
                                    )
                                }
                            },
                            200
                        )
                    }else{
                        // Restyles a tab as unselected; the last setTextColor call sets the grey
                        // colour that the tab ends up with.
                        commonTextView.setBackgroundResource(R.drawable.common_button_style)
                        commonTextView.setTextColor(R.drawable.main_txt_style)
                        commonTextView.isPressed = false
                        commonTextView.setTextColor(this@MusicFragment.resources.getColor(R.color.color99999))
                    }
                }
            }

            override fun onPageScrollStateChanged(i: Int) {

            }

        })
    }

    /**
     * Replaces the fragment's arguments with a new Bundle holding the type under "BUNDLE", the key
     * CommonTypeFragment instances also receive below.
     */
    private fun setPageId(fragment: Fragment, type: Type) {
        //创建bundle对象
        val bundle = Bundle()
        bundle.run {
            putSerializable("BUNDLE",type)
        }
        //传入参数
        fragment.arguments = bundle
    }

    override fun onGetMusicTypeListSucess(musicTypeLists: List<TypeList>) {

    }

    override fun onGetMusicTypesSucess(mutableListTypes: List<Type>) {
        // An empty list skips the clearing and copying, so only the recommendation entries added
        // below change the lists.
        if (mutableListTypes.isNotEmpty()) {
            //移除数据
            this@MusicFragment.requireView().findViewById<LinearLayout>(R.id.music_ll).removeAllViews()
            // Both lists are emptied before the copy so that each type and its fragment land at
            // the same index.
            fragments.removeAll(fragments)
            typeList.removeAll(typeList)

            for (i in 0 until mutableListTypes.size) {
                typeList.add(mutableListTypes[i])
                // Each category gets its own CommonTypeFragment carrying its Type; setPageId later
                // writes the same Type again.
                val fragment = CommonTypeFragment()
                val bundle = Bundle()
                bundle.putSerializable("BUNDLE", mutableListTypes[i])
                fragment.arguments = bundle
                fragments.add(fragment)
            }
        }
        // The recommendation page and a placeholder Type are inserted at index 0 after the loop,
        // moving every category up by one: three types give four pages, with type k at index k +
        // 1.
        fragments.add(0, MusicRecommendFragment())
        typeList.add(0, Type(0, "推荐", "", "", "", 0, "", "", ""))
        //添加文字
        for (i in 0 until typeList.size) {
            val fragment = fragments[i]
            val type = typeList[i]
            setPageId(fragment, type)
            // The view id is set to the loop index and serves as both the tab position and the
            // pager position in the click listener.
            val view = layoutInflater.inflate(R.layout.common_text_layout, null)
            view.id = i
            val textTextView = view.findViewById<TextView>(R.id.common_text)
            val layoutParams = textTextView.layoutParams as LinearLayout.LayoutParams
            textTextView.layoutParams = layoutParams
            textTextView.text = typeList[i].title
            textTextView.setTextColor(resources.getColor(R.color.color99999))
            this.requireView().findViewById<LinearLayout>(R.id.music_ll).addView(view)
            view.setOnClickListener(object  :View.OnClickListener{
                override fun onClick(view: View?) {
                    // The tapped view's id is the index of that tab, so it becomes currentIndex
                    // directly.
                    currentIndex = view!!.id
                    if (userModel != null) {
                        LogOperation.writeLogs(
                            activity,
                            "MusicFragment",
                            "click_change_tab_index",
                            currentIndex.toString(),
                            userModel?.id.toString()
                        )
                    }
                    // Changing the pager's item also fires onPageSelected, which restyles the tabs
                    // and logs a select event, so a tap on another tab logs both events.
                    view.id.let { this@MusicFragment.requireView().findViewById<ViewPager>(R.id.music_viewPager).setCurrentItem(it) }
                    val count = this@MusicFragment.requireView().findViewById<LinearLayout>(R.id.music_ll).childCount
                    for (j in 0 until  count){
                        commonTextView = (this@MusicFragment.requireView().findViewById<LinearLayout>(R.id.music_ll).getChildAt(j) as LinearLayout).findViewById(R.id.common_text) as TextView
                        if (view.id == j){
                            commonTextView.setTextColor(Color.WHITE)
                            commonTextView.setBackgroundResource(R.drawable.common_button_select)
                            commonTextView.isPressed = true
                        }else{
                            commonTextView.setBackgroundResource(R.drawable.common_button_style)
                            commonTextView.setTextColor(R.drawable.main_txt_style)
                            commonTextView.isPressed = false
                            commonTextView.setTextColor(this@MusicFragment.resources.getColor(R.color.color99999))
                        }
                    }
                }
            })
        }
        (this.requireView().findViewById<LinearLayout>(R.id.music_ll).getChildAt(0) as LinearLayout).findViewById<TextView>(
            R.id.common_text

        ).setTextColor(Color.WHITE)
        (this.requireView().findViewById<LinearLayout>(R.id.music_ll).getChildAt(0) as LinearLayout).findViewById<TextView>(
            R.id.common_text

        ).setBackgroundResource(R.drawable.common_button_select)
        // The adapter pages through the same fragments list, so fragments[i] is shown when tab i
        // is chosen.
        val adapter = CommendFragmentAdapter(this.childFragmentManager, fragments)
        this.requireView().findViewById<ViewPager>(R.id.music_viewPager).adapter = adapter
        // Restores the last chosen page after a rebuild; on the first load currentIndex is 0,
        // matching the tab highlighted just above.
        this.requireView().findViewById<ViewPager>(R.id.music_viewPager).currentItem = currentIndex
    }

    /**
     * Recommendation, special content, image, search and collect results are not used by this
     * fragment, so these callbacks do nothing.
     */
    override fun onGetMusicRecommendationSucess(recommendationResponBeans: List<MusicRecommen>) {

    }

    override fun onGetMusicSpecialContentSucess(musicSpecialContets: List<MusicSpecialContent>) {

    }

    override fun onGetSpecialImageSucess(musicSpecialImg: MusicSpecialImage) {

    }

    override fun searchMusicSucess(musicSearchResults: List<MusicSearchResult>) {

    }

    override fun collectSucess(codeMessageDto: CodeMessageDto) {

    }

    override fun collectedCancelSucess(codeMessageDto: CodeMessageDto) {

    }

    override fun isCollectedSucess(codeMessageDto: CodeMessageDto) {

    }

    override fun error(errorMsg: String?) {
        // The toast needs the host activity, so errors that arrive after the fragment has been
        // detached are dropped.
        if (activity!=null){
            ToastUtils.showToast(activity!!,errorMsg)
        }
    }


}
