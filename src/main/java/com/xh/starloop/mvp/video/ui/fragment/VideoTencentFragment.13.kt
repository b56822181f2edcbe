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

class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {

    private val presenter = VideoPresenter(this)

    /**
     * Each filter list stays null until filled; a null list adds nothing to the filter string
     * built in addFoucs.
     */
    private var orderBy: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var awards: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var areas: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var times: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var vips: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var types: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var yearOld: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var sex: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var star: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var foucs: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var level: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var hero: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var commentator: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    /**
     * Page size passed to every getVideoList call.
     */
    private var size = 18
    private var select_type: String = ""
    private var site: String = ""
    private var page = 0
    private var sortby: Int = 0
    private val channels = ArrayList<ChannelDto.Channels.Channel>()
    private var titleIndex: Int = 0

    /**
     * Holds the most recent combined filter string sent to the presenter.
     */
    private var refreshFilterStr = ""

    /** 筛选 */
    private var orderByIndex: Int = 0
    private var areasIndex: Int = 0
    private var timesIndex: Int = 0
    private var vipsIndex: Int = 0
    private var typesIndex: Int = 0
    private var yearOldIndex: Int = 0
    private var sexIndex: Int = 0
    private var starIndex: Int = 0
    private var foucsIndex: Int = 0
    private var levelIndex: Int = 0
    private var heroIndex: Int = 0
    private var commentatorIndex: Int = 0
    private var awardsIndex: Int = 0

    private var isFirst = true

    /**
     * Adds a row of focus filter labels; releasing a touch on one selects it and
     * reloads the video list with the combined filter string.
     */
    private fun addFoucs(
        filterDto: FilterDto,
        foucs: List<FilterDto.Filters.ChannelFilter.Channel>
    ) {
        val foucsView: View =
            layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = foucsView.findViewById<View>(R.id.activity_t_scroll) as HorizontalScrollView
        val childLayout = foucsView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        foucs.forEachIndexed { index, s ->
            val view = TextView(activity)
            // The id is the label's position in childLayout, which the touch handler reads back to
            // know which label was released.
            view.id = index
            // The view must be added before its layoutParams are read, because only then does
            // LinearLayout give it params, so the cast below succeeds.
            childLayout.addView(view)
            val lp = view.layoutParams as LinearLayout.LayoutParams
            view.layoutParams = lp

            view.textSize = resources.getDimension(R.dimen.px7sp)
            view.gravity = Gravity.CENTER
            view.width = resources.getDimension(R.dimen.px140dp).toInt()
            view.height = resources.getDimension(R.dimen.px60dp).toInt()
            view.setTextColor(resources.getColor(R.color.color99999))

            view.text = s.chi_name
            view.setOnTouchListener { v, event ->
                when (event?.action) {
                    // Only the release acts; down and move events are still consumed because the
                    // listener returns true.
                    MotionEvent.ACTION_UP -> {
                        isFirst = true
                        page = 0
                        val index = v.id
                        val v = v as TextView
                        // Highlights the released label and resets every other label in the row.
                        for (i in 0 until childLayout.childCount) {
                            if (index == i) {
                                v.setTextColor(Color.WHITE)
                                v.isPressed = true
                                v.background = resources.getDrawable(R.drawable.video_btn_select)
                            } else {
                                (childLayout.getChildAt(i) as TextView).setTextColor(resources.getColor(R.color.color99999))
                                (childLayout.getChildAt(i) as TextView).background =
                                    resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        foucsIndex = index
                        sortby = orderBy?.get(orderByIndex)?.show_order ?: 0

                        // Expects channel_filters to have at least one entry; an empty list throws
                        // here.
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type

                        // Only the first segment has no leading '&'. For example, "a=1" followed
                        // by "&b=2" gives "a=1&b=2". If orderBy is null, the string starts with
                        // '&'.
                        val filter1 = orderBy?.get(orderByIndex)?.pattern ?: ""
                        var filter2 = areas?.get(areasIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter3 = times?.get(timesIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter4 = vips?.get(vipsIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter5 = types?.get(typesIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter6 = yearOld?.get(yearOldIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter7 = sex?.get(sexIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter8 = star?.get(starIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        // Here foucs is the method parameter, which shadows the field, so the
                        // tapped row's own list is used.
                        var filter9 = foucs?.get(foucsIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter10 = level?.get(levelIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter11 = hero?.get(heroIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter12 = commentator?.get(commentatorIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter13 = awards?.get(awardsIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        // The segments are joined in a fixed order, with order-by first and awards
                        // last.
                        refreshFilterStr = "$filter1$filter2$filter3$filter4$filter5$filter6$filter7$filter8$filter9$filter10$filter11$filter12$filter13"
                        // A new filter always reloads from page 0.
                        this.page = 0
                        isFirst = true
                        presenter.getVideoList(
                            site,
                            sortby,
                            select_type,
                            refreshFilterStr,
                            page,
                            size
                        )
                        showOrCloseCatalog(hsv, v)
                    }
                }
                // Returning true consumes every touch on the label.
                true
            }
        }
        (view!!.findViewById<View>(R.id.video_tx_ll) as LinearLayout).addView(foucsView)

        (childLayout.getChildAt(typesIndex) as TextView).setTextColor(Color.WHITE)
        (childLayout.getChildAt(orderByIndex) as TextView).background =
            resources.getDrawable(R.drawable.video_btn_select)
    }

}
