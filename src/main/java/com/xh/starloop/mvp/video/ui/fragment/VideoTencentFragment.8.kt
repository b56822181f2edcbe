package com.xh.starloop.mvp.video.ui.fragment

import android.graphics.Color
import android.view.Gravity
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

    private var site: String = ""
    private var page: Int=0
    private var size: Int = 18
    private var select_type: String = ""
    private var titleIndex: Int = 0
    private val channels = ArrayList<ChannelDto.Channels.Channel>()
    private val presenter = VideoPresenter(this)
    private var isFirst=true
    private var typesIndex = 0
    private var orderByIndex = 0
    private var areasIndex = 0
    private var timesIndex = 0
    private var vipsIndex = 0
    private var yearOldIndex = 0
    private var sexIndex = 0
    private var starIndex = 0
    private var foucsIndex = 0
    private var levelIndex = 0
    private var heroIndex = 0
    private var commentatorIndex = 0
    private var awardsIndex = 0
    private var sortby: Int =0
    private var refreshFilterStr=""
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

    // Builds the award filter row; tapping an entry rebuilds the filter string and reloads the list.
    private fun addAwards(filterDto: FilterDto, awards: List<FilterDto.Filters.ChannelFilter.Channel>) {

        var view = layoutInflater.inflate(R.layout.activity_t, null)

        var hsv = view.findViewById<View>(R.id.activity_t_hsv) as HorizontalScrollView


        var childLayoutView = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout

        for (i in awards.indices) {
            val view3 = TextView(activity)
            // The id is set to the child's index. The touch handler relies on this, comparing
            // view.id with each child position to find the tapped entry.
            view3.id = i
            childLayoutView.addView(view3)

            // This cast needs the params that addView gives the child, so addView must come first.
            var layoutParams = view3.layoutParams as LinearLayout.LayoutParams

            view3.layoutParams = layoutParams
            view3.textSize = resources.getDimension(R.dimen.px7sp)
            view3.gravity = Gravity.CENTER
            view3.width = resources.getDimension(R.dimen.px140dp).toInt()
            view3.height = resources.getDimension(R.dimen.px60dp).toInt()
            view3.setTextColor(resources.getColor(R.color.color99999))
            view3.text = awards.get(i).chi_name

            view3.setOnTouchListener { view, event ->
                if (event?.action == 1) {

                    isFirst = true

                    // A new filter always reloads from page 0.
                    page = 0

                    //获取点击哪一个
                    var workID = view.id
                    var view5 = view as TextView


                    // Highlights the tapped child and resets every other child to the normal
                    // colour and background.
                    for (i in 0 until childLayoutView.childCount) {
                        if (workID == i) {


                            view5.setTextColor(Color.WHITE)
                            view5.isPressed = true
                            view5.background = resources.getDrawable(R.drawable.video_btn_select)
                        } else {
                            var view4: TextView =
                                childLayoutView.getChildAt(i) as TextView
                            view4.setTextColor(resources.getColor(R.color.color99999))
                            var view6: TextView =
                                childLayoutView.getChildAt(i) as TextView
                            view6.background = resources.getDrawable(R.drawable.video_btn_nomal)
                        }
                    }

                    // The tapped index also indexes the awards list when the filter string is
                    // built.
                    awardsIndex = workID

                    // With no order-by filter, sortby falls back to 0.
                    sortby = if (orderBy != null) orderBy!![orderByIndex].show_order else 0
                    // The site is always taken from the first channel filter.
                    site = filterDto.data.channel_filters[0].channel_id

                    select_type = channels[titleIndex].select_type

                    // The `awards` here is the method parameter, which shadows the field, not the
                    // field itself. The `orderBy` pattern comes first with no separator, and every
                    // other present filter is prefixed with "&". For example, orderBy "sort=1" and
                    // areas "iarea=2" give "sort=1&iarea=2". Null filter lists add nothing.
                    refreshFilterStr =

                            (
                                    if (orderBy != null) orderBy!![orderByIndex].pattern else ""
                                    ) + (
                                    if (areas != null) "&" + areas!![areasIndex].pattern else ""
                                    ) + (
                                    if (times != null) "&" + times!![timesIndex].pattern else ""
                                    ) +

                                    (
                                    if (vips != null) "&" + vips!![vipsIndex].pattern else ""
                                    ) +
                                    (
                                    if (types != null) "&" + types!![typesIndex].pattern else ""
                                    ) +
                                    (
                                    if (yearOld != null) "&" + yearOld!![yearOldIndex].pattern else ""
                                    ) +
                                    (
                                    if (sex != null) "&" + sex!![sexIndex].pattern else ""
                                    ) +
                                    (
                                    if (star != null) "&" + star!![starIndex].pattern else ""
                                    ) +
                                    (
                                    if (foucs != null) "&" + foucs!![foucsIndex].pattern else ""
                                    ) +
                                    (
                                    if (level != null) "&" + level!![levelIndex].pattern else ""
                                    ) +
                                    (
                                    if (hero != null) "&" + hero!![heroIndex].pattern else ""
                                    ) +
                                    (
                                    if (commentator != null) "&" + commentator!![commentatorIndex].pattern else ""
                                    ) +
                                    (
                                    if (awards != null) "&" + awards!![awardsIndex].pattern else ""
                                    )

                    page = 0
                    isFirst=true


                    // Requests the first page, using the channel's select type and the combined
                    // filter string.
                    presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)

                    showOrCloseCatalog(hsv, view5)


                }

                // Returning true consumes every touch event, including the down event, which the
                // view must take to receive the later up event.
                true
            }


        }
        // getView() must be non-null, so this method may only run once the fragment's view exists.
        val video_tx_LL: LinearLayout = getView()!!.findViewById(R.id.video_tx_ll)
        video_tx_LL.addView(view)

        // getChildAt returns null past the last child, so this cast throws unless awards has at
        // least one entry.
        var view6: TextView =
            childLayoutView.getChildAt(typesIndex) as TextView
        view6.setTextColor(Color.WHITE)
        var view7: TextView =
            childLayoutView.getChildAt(orderByIndex) as TextView
        view7.background = resources.getDrawable(R.drawable.video_btn_select)


    }

}
