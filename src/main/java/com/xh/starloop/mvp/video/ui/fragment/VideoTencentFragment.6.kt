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

/**
 * Screen of filter rows for video lists. Each row's selected option is stored as an index, and the
 * indexes together build the list query.
 */
class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {
    /**
     * Each filter is a list of options plus the index of the selected one. A null list leaves that
     * filter out of the query string.
     */
    private var orderBy: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var orderByIndex = 0
    private var areas: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var areasIndex = 0
    //时间
    private var times: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var timesIndex = 0
    private var vips: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var vipsIndex = 0
    private var types: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var typesIndex = 0
    private var yearOld: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var yearOldIndex = 0
    private var sex: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var sexIndex = 0
    private var star: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var starIndex = 0
    private var foucs: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var foucsIndex = 0
    private var level: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var levelIndex = 0
    private var hero: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var heroIndex = 0
    private var commentator: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var commentatorIndex = 0
    private var awards: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var awardsIndex = 0

    private var titleIndex = 0
    private val channels = ArrayList<ChannelDto.Channels.Channel>()
    private val presenter = VideoPresenter(this)

    //默认站点ID
    private var site = ""

    //默认排序
    private var sortby = 0
    private var select_type = ""
    private var refreshFilterStr = ""

    /**
     * Reset to 0 whenever a filter changes, so a new filter always loads from the first page.
     */
    private var page: Int = 0
    private var size = 18
    private var isFirst = true

    private fun addTimes(filterDto: FilterDto, times: List<FilterDto.Filters.ChannelFilter.Channel>) {
        val orderByView = layoutInflater.inflate(R.layout.activity_t, null);
        val hsv = orderByView.findViewById<View>(R.id.activity_t_hs) as HorizontalScrollView
        val childLayoutView = orderByView.findViewById<View>(R.id.activity_t_ll) as LinearLayout

        // Inside this method `times` is the parameter, which hides the field of the same name. The
        // handler below reads the parameter, not the field.
        for (i in 0 until times!!.size) {
            val v_1 = TextView(this.activity)
            // The view id is the option's position in the row. The touch handler uses it both to
            // index `times` and to find the selected child, so only these TextViews may be added
            // to childLayoutView.
            v_1.setId(i)
            childLayoutView.addView(v_1)
            val v_1_params = v_1.layoutParams as LinearLayout.LayoutParams
            v_1.layoutParams = v_1_params
            v_1.setTextSize(resources.getDimension(R.dimen.px7sp))
            v_1.setGravity(Gravity.CENTER)
            v_1.setWidth(resources.getDimension(R.dimen.px140dp).toInt())
            v_1.setHeight(resources.getDimension(R.dimen.px60dp).toInt())
            v_1.setTextColor(resources.getColor(com.xh.starloop.R.color.color99999))
            v_1.text = times!![i].chi_name
            v_1.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_UP -> {
                            isFirst = true
                            page = 0
                            val kkid = v.id
                            val vv = v as TextView
                            //遍历childLayoutView子View
                            var childCount = childLayoutView.childCount
                            for (i in 0 until childCount) {
                                // The touched view is the child whose position equals its id.
                                // Every other child is reset to the unselected style.
                                if (kkid == i) {
                                    vv.setTextColor(Color.WHITE)
                                    vv.setPressed(true)
                                    vv.background = (resources.getDrawable(R.drawable.video_btn_select))
                                } else {
                                    (childLayoutView.getChildAt(i) as TextView).setTextColor(resources.getColor(R.color.color99999))
                                    (childLayoutView.getChildAt(i) as TextView).background = (resources.getDrawable(R.drawable.video_btn_nomal))
                                }
                            }
                            //页面刷新参数参数
                            timesIndex = kkid
                            sortby = if (orderBy != null) orderBy!![orderByIndex].show_order else 0
                            // Throws if channel_filters is empty, because the site always comes
                            // from the first channel filter.
                            site = filterDto.data.channel_filters.get(0).channel_id
                            select_type = channels[titleIndex].select_type
                            var str = ""
                            // Only the orderBy pattern has no "&" before it. With patterns "x" and
                            // "y" for orderBy and times the result is "x&y". If orderBy is null,
                            // the string starts with "&".
                            str = (if (orderBy != null) orderBy!![orderByIndex].pattern else "") +
                                    (if (areas != null) "&" + areas!![areasIndex].pattern else "") +
                                    (if (times != null) "&" + times!![timesIndex].pattern else "") +
                                    (if (vips != null) "&" + vips!![vipsIndex].pattern else "") +
                                    (if (types != null) "&" + types!![typesIndex].pattern else "") +
                                    (if (yearOld != null) "&" + yearOld!![yearOldIndex].pattern else "") +
                                    (if (sex != null) "&" + sex!![sexIndex].pattern else "") +
                                    (if (star != null) "&" + star!![starIndex].pattern else "") +
                                    (if (foucs != null) "&" + foucs!![foucsIndex].pattern else "") +
                                    (if (level != null) "&" + level!![levelIndex].pattern else "") +
                                    (if (hero != null) "&" + hero!![heroIndex].pattern else "") +
                                    (if (commentator != null) "&" + commentator!![commentatorIndex].pattern else "") +
                                    (if (awards != null) "&" + awards!![awardsIndex].pattern else "")
                            refreshFilterStr = str
                            page = 0
                            isFirst = true
                            presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)
                            showOrCloseCatalog(hsv, vv)
                        }
                    }
                    // Returning true consumes every touch event, so the views never get default
                    // click or pressed handling.
                    return true
                }
            })
        }
        // requireView() throws if the fragment has no view. After this, timesIndex must be a valid
        // child position; an empty list makes the cast below fail on a null child.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(orderByView)
        //初始选中颜色
        (childLayoutView.getChildAt(timesIndex) as TextView).setTextColor(Color.WHITE)
        (childLayoutView.getChildAt(timesIndex) as TextView).background = (resources.getDrawable(R.drawable.video_btn_select))
    }


}
