/*
 * Shows the video section as a swipeable ViewPager under a horizontal strip of tab labels. When
 * the fragment first becomes visible it asks the presenter for the video types, and
 * `getTypesSuccess` builds the pages from them: one `CommonTypeFragment` per type, plus a
 * recommend page and a Tencent video page at the front. The same method inflates one label per
 * page into `video_ll` and keeps the labels, `currentIndex` and the ViewPager in step through both
 * tab clicks and page changes. `fragments` must be created in `onCreate` before any types arrive,
 * and the adapter is attached only after every label exists.
 */
package com.xh.starloop.mvp.video.ui.fragment

import android.annotation.SuppressLint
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
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.mvp.video.presenter.VideoPresenter
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils

class VideoFragment : BaseFragment(), VideoContract.IView {
    /**
     * Holds the types received from the presenter, in the order they arrived; the two fixed
     * leading tabs are not added here.
     */
    private val typeList: MutableList<TypeDto.Type> = ArrayList()

    /**
     * 所有页面
     */
    private lateinit var fragments: MutableList<Fragment>

    /**
     * 锚点对象
     */
    lateinit var commonTextView: TextView
    /**
     * Index of the selected tab. Both the tab click handler and `onPageSelected` update it, and it
     * is applied as the ViewPager's current item after the adapter is set.
     */
    var currentIndex = 0
    private val presenter = VideoPresenter(this)
    /**
     * Read once when the fragment is constructed; while it is non-null, tab clicks and page
     * selections are logged with its id.
     */
    var userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_video_layout, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the fragment is visible, because `getTypesSuccess` appends to this list.
        fragments = ArrayList()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The reply arrives asynchronously, either in `getTypesSuccess` or in `onError`.
        presenter.getTypes("video", "mobile")
    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {
        if (types.isNotEmpty()) {
            for (i in fragments.indices) {
                fragments.removeAt(i)
                typeList.removeAt(i)
                requireView().findViewById<LinearLayout>(R.id.video_ll).removeAllViews()
            }
            //页面标题
            for (i in types.indices) {
                typeList.add(types[i])
                // Each server type gets its own page, with the type passed as a serializable
                // argument under the key "BUNDLE".
                val fragment = CommonTypeFragment()
                val bundle = Bundle()
                bundle.putSerializable("BUNDLE", types[i])
                fragment.arguments = bundle
                fragments.add(fragment)
            }
        }

        //首页推荐
        fragments.add(0, VideoRecommendFragment())
        //腾讯视频
        fragments.add(1, VideoTencentFragment())
        (types as MutableList).add(0, TypeDto.Type(0, "推荐", "", "", "", 0, "", "", ""))
        // The two fixed titles go into the passed list at positions 0 and 1, matching the two
        // pages inserted ahead of it. With 3 server types, `fragments` and `types` then both hold
        // 5 entries and index i refers to the same page in each.
        types.add(1, TypeDto.Type(0, "腾讯视频", "", "", "", 0, "", "", ""))
        for (i in types.indices) {
            // Replaces each page's arguments with its type, so the recommend and Tencent pages
            // receive their placeholder types under "BUNDLE".
            setPageId(fragments[i], types[i])
            //不规则标签
            @SuppressLint("InflateParams") val views = layoutInflater.inflate(R.layout.common_text_layout, null)
            // The view id is the tab's position; the click handler reads `v.id` both as the
            // ViewPager page and to decide which label to highlight.
            views.id = i
            val textView = views.findViewById<TextView>(R.id.common_text)
            val params =
                textView.layoutParams as LinearLayout.LayoutParams
            textView.layoutParams = params
            textView.text = types[i].title
            textView.setTextColor(resources.getColor(R.color.color99999))
            requireView().findViewById<LinearLayout>(R.id.video_ll).addView(views)
            // Each pass restyles the first label as selected, so the strip starts with tab 0
            // highlighted, matching the initial page.
            val linearLayout = requireView().findViewById<LinearLayout>(R.id.video_ll).getChildAt(0) as LinearLayout
            linearLayout.findViewById<TextView>(R.id.common_text).setTextColor(Color.WHITE)
            val linearLayout1 = requireView().findViewById<LinearLayout>(R.id.video_ll).getChildAt(0) as LinearLayout
            linearLayout1.findViewById<TextView>(R.id.common_text).setBackgroundResource(R.drawable.common_button_select)
            // A click records the index, logs it when a user is stored, moves the ViewPager, then
            // restyles every label.
            views.setOnClickListener { v: View ->
                currentIndex = v.id
                if (userModel != null) {
                    //点击切换菜单index
                    LogOperation.writeLogs(
                        activity, "VideoFragment",
                        "click_change_tab_index",
                        currentIndex.toString(), userModel?.id.toString()
                    )
                }
                val vp = requireView().findViewById<ViewPager>(R.id.video_viewpager)
                vp.currentItem = v.id
                val layouts = requireView().findViewById<LinearLayout>(R.id.video_ll)
                // Only the label whose index equals the clicked id gets white text and the select
                // background; every other label gets the normal background and grey text.
                for (j in 0 until layouts.childCount) {
                    val linearLayout1 =
                        requireView().findViewById<LinearLayout>(R.id.video_ll).getChildAt(j) as LinearLayout
                    commonTextView = linearLayout1.findViewById(R.id.common_text)
                    if (v.id == j) {
                        commonTextView.setTextColor(Color.WHITE)
                        commonTextView.setBackgroundResource(R.drawable.common_button_select)
                        commonTextView.isPressed = true
                    } else {
                        commonTextView.setBackgroundResource(R.drawable.common_button_style)
                        commonTextView.setTextColor(R.drawable.main_txt_style)
                        commonTextView.isPressed = false
                        commonTextView.setTextColor(resources.getColor(R.color.color99999))
                    }
                }
            }
        }
        //指定初始化 的 index，当前索引位置
        requireView().findViewById<ViewPager>(R.id.video_viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // Fires for swipes as well as for `currentItem` changes made by a click, so
            // `currentIndex` and label styling follow the page even without a click.
            override fun onPageSelected(position: Int) {
                if (userModel != null) {
                    //选中切换菜单index
                    LogOperation.writeLogs(
                        activity, "VideoFragment", "selected_change_tab_index",
                        position.toString(), userModel?.id.toString()
                    )
                }
                val layouts = requireView().findViewById<LinearLayout>(R.id.video_ll)
                for (j in 0 until layouts.childCount) {
                    val linearLayout1 =
                        requireView().findViewById<LinearLayout>(R.id.video_ll).getChildAt(j) as LinearLayout
                    commonTextView = linearLayout1.findViewById(R.id.common_text)
                    //获取当前锚点的位置
                    if (j == position) {
                        currentIndex = position
                        commonTextView.setTextColor(Color.WHITE)
                        commonTextView.setBackgroundResource(R.drawable.common_button_select)
                        commonTextView.isPressed = true
                        val finalJ = j
                        // Runs the scroll calculation 200 ms later, after layout, so the label
                        // widths are measured. By then the loop has finished, and `commonTextView`
                        // holds the last label it visited.
                        Handler().postDelayed({
                            // the screen may have gone in the meantime
                            if (view == null) return@postDelayed
                            val dm2 = resources
                                .displayMetrics
                            val mScreenWidth = dm2.widthPixels
                            // Usable strip width: the screen width in pixels minus 9.827 dp
                            // converted to pixels.
                            val mPadding = mScreenWidth - ScreenUtils.dip2px(
                                activity!!,
                                9.827f
                            )
                            // Integer division gives how many label widths fit in the usable
                            // width. For example, a usable width of 1050 and labels 200 wide give
                            // 5 columns.
                            val mColumnSize = mPadding / commonTextView.width
                            var res: Int
                            res =
                                if (finalJ + 1 > mColumnSize) {
                                    commonTextView.width * (finalJ + 1) - mPadding
                                } else {
                                    0
                                }
                            val hsv = requireView().findViewById<HorizontalScrollView>(R.id.video_hsv)
                            hsv.scrollTo(res, 0)
                        }, 200)
                    } else {
                        commonTextView.setBackgroundResource(R.drawable.common_button_style)
                        commonTextView.setTextColor(R.drawable.main_txt_style)
                        commonTextView.isPressed = false
                        commonTextView.setTextColor(resources.getColor(R.color.color99999))
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float, positionOffsetPixels: Int,
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The adapter is set after all labels and the page listener exist. It serves `fragments`
        // in the same order as the labels.
        requireView().findViewById<ViewPager>(R.id.video_viewpager).adapter =
            CommendFragmentAdapter(childFragmentManager, fragments)
        // On the first load `currentIndex` is 0; later it is whichever tab was last clicked or
        // selected.
        requireView().findViewById<ViewPager>(R.id.video_viewpager).currentItem = currentIndex
    }

    /**
     * Stores the type under "BUNDLE", replacing any arguments the fragment already had.
     */
    private fun setPageId(fragment: Fragment, type: TypeDto.Type) {
        val bundle = Bundle()
        bundle.putSerializable("BUNDLE", type)
        fragment.arguments = bundle
    }

    override fun onError(errorMsg: String) {
        // Shows the toast only while the fragment is attached to an activity, since
        // `requireActivity` would throw otherwise.
        if (activity != null) {
            ToastUtils.showToast(requireActivity(), errorMsg)
        }
    }

    /**
     * This screen uses only the types callback and the error callback of the view contract; these
     * remaining callbacks do nothing here.
     */
    override fun getVideoSpecialContentSuccess(videoSpecialDto: VideoSpecialDto) {}
    override fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto) {}
    override fun getVideoListSuccess(videoDto: VideoDto) {}
    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {}
    override fun isCollectedSuccess(codeMessageDto: CodeMessageDto) {}
    override fun getVideoHomeSuccess(types: List<VideoRecommendDto.VideoRecommend>) {}
    override fun collectSuccess(codeMessageDto: CodeMessageDto) {}
    override fun collectedCancelSuccess(codeMessageDto: CodeMessageDto) {}
    override fun getChannelSuccess(channelDto: ChannelDto) {}
    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {}
    override fun getFilterSuccess(filterDto: FilterDto) {}
    override fun getCoverVideosSuccess(coverVideosDto: CoverVideosDto) {}
}
