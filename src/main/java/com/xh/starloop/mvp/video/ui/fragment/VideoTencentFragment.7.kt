package com.xh.starloop.mvp.video.ui.fragment

import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.presenter.VideoPresenter

// This file shows part of the class VideoTencentFragment: the code that builds the row of
// filter-type tabs, handles taps on them and refreshes the video list.
// Members used here but declared in other parts:
//   private fun showOrCloseCatalog(hsv: HorizontalScrollView, v: TextView)
class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {
    private var page = 0
    private var select_type = ""
    private var site = ""

    private var sortby = 0
    private var orderByIndex = 0//排序
    private var areasIndex = 0//地区
    private var timesIndex = 0// 年代
    private var vipsIndex = 0//付费
    private var typesIndex = 0//类型
    private var yearOldIndex = 0//年龄
    private var sexIndex = 0//性别
    private var starIndex = 0//签约
    private var foucsIndex = 0//题   材
    private var levelIndex = 0//剧情
    private var heroIndex = 0//角  色
    private var commentatorIndex = 0//评论员
    private var awardsIndex = 0//奖项
    private var titleIndex = 0

    private var types: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var orderBy: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var areas: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var times: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var vips: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var yearOld: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var sex: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var star: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var foucs: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var level: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var hero: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var commentator: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var awards: List<FilterDto.Filters.ChannelFilter.Channel>? = null

    private val presenter = VideoPresenter(this)

    private fun addTypes(filterDto: FilterDto, types: List<FilterDto.Filters.ChannelFilter.Channel>) {
        // With a null parent, the root's layout_* attributes are not applied; the row takes its
        // params from the addView call further down.
        val typesView = layoutInflater.inflate(R.layout.activity_t, null)
        val source_hsv = typesView.findViewById<View>(R.id.video_tx_hsv) as HorizontalScrollView
        val childLayoutView = typesView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in types.indices) {
            val tv = TextView(activity)
            // The id doubles as the index into types and into the row's children, which the touch
            // handler reads back through getId().
            tv.setId(i)
            // Adding the view first gives it LinearLayout.LayoutParams from the parent, so
            // getLayoutParams is non-null and the cast holds.
            childLayoutView.addView(tv)
            var lp = tv.getLayoutParams()
            lp = lp as LinearLayout.LayoutParams
            tv.setLayoutParams(lp)
            tv.setTextSize(resources.getDimension(R.dimen.px7sp))
            tv.gravity = Gravity.CENTER
            tv.setWidth(resources.getDimension(R.dimen.px140dp).toInt())
            tv.setHeight(resources.getDimension(R.dimen.px60dp).toInt())
            tv.setTextColor(resources.getColor(R.color.color99999))
            tv.setText(types[i].chi_name)
            tv.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    if (event?.getAction() == MotionEvent.ACTION_UP) {
                        isFirst = true
                        // A new filter restarts paging from the first page.
                        page = 0
                        val cid = v.getId()
                        val tv3 = v as TextView
                        for (i in 0 until childLayoutView.getChildCount()) {
                            val text: TextView
                            if (cid == i) {
                                tv3.setTextColor(Color.WHITE)
                                tv3.setPressed(true)
                                tv3.background = resources.getDrawable(R.drawable.video_btn_select)
                            } else {
                                text = childLayoutView.getChildAt(i) as TextView
                                text.setTextColor(resources.getColor(R.color.color99999))
                                text.background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        typesIndex = cid
                        // With no orderBy list the sort falls back to 0; with a list, orderByIndex
                        // must be in range.
                        sortby = orderBy?.get(orderByIndex)?.show_order ?: 0
                        // The site always comes from the first channel filter, so channel_filters
                        // must not be empty.
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // Each present filter adds its selected pattern, joined with '&'
                        var tp = (if (orderBy != null) orderBy!![orderByIndex].pattern else "") +
                                (if (areas != null) "&" + areas!![areasIndex].pattern else "") +
                                (if (times != null) "&" + times!![timesIndex].pattern else "") +
                                (if (vips != null) "&" + vips!![vipsIndex].pattern else "") +
                                ("&" + types[typesIndex].pattern) +
                                (if (yearOld != null) "&" + yearOld!![yearOldIndex].pattern else "") +
                                (if (sex != null) "&" + sex!![sexIndex].pattern else "") +
                                (if (star != null) "&" + star!![starIndex].pattern else "") +
                                (if (foucs != null) "&" + foucs!![foucsIndex].pattern else "") +
                                (if (level != null) "&" + level!![levelIndex].pattern else "") +
                                (if (hero != null) "&" + hero!![heroIndex].pattern else "") +
                                (if (commentator != null) "&" + commentator!![commentatorIndex].pattern else "") +
                                (if (awards != null) "&" + awards!![awardsIndex].pattern else "")
                        // orderBy is the only part without a leading '&'. With orderBy pattern
                        // "a", types pattern "b" and no other lists, this gives "a&b"; without
                        // orderBy it starts with "&".
                        refreshFilterStr = tp
                        page = 0
                        isFirst = true
                        presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)
                        showOrCloseCatalog(source_hsv, tv3)
                    }
                    // Returning true consumes every touch event on the tab, so the selection runs
                    // only on ACTION_UP and no click listener on the tab fires.
                    return true
                }

            })
        }
        // requireView throws unless the fragment's view already exists, so this must run after the
        // view is created.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(typesView)
        // typesIndex must be a valid index into types, so types must not be empty; otherwise
        // getChildAt returns null and the cast throws.
        val tv = childLayoutView.getChildAt(typesIndex) as TextView
        tv.setTextColor(Color.WHITE)
        tv.background = resources.getDrawable(R.drawable.video_btn_select)
    }

    private var size = 18
    private val channels: ArrayList<ChannelDto.Channels.Channel> = ArrayList()

    private var refreshFilterStr = ""

    private var isFirst = true
}
