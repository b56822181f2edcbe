package com.xh.starloop.mvp.video.ui.fragment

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

class VideoTencentFragment : BaseFragment(), View.OnClickListener, VideoContract.IView {
    private var isFirst: Boolean = true
    /**
     * This is the number of items requested per page.
     */
    private var size = 18
    private var sortby = 0
    private var select_type = ""
    private var page = 0
    private var site = ""
    private val channels = ArrayList<ChannelDto.Channels.Channel>()
    private var orderBy: List<FilterDto.Filters.ChannelFilter.Channel>? = null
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
    private var awards: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    /**
     * Each index picks the current entry of its filter list, so it must stay within that list's
     * bounds whenever the list is non-null.
     */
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
    private var titleIndex: Int = 0
    private val presenter = VideoPresenter(this)
    private var refreshFilterStr: String = ""

    /**
     * Builds the row of year-old filter labels; releasing a label selects it
     * and reloads the video list with all current filters applied.
     */
    private fun addYearOld(filterDto: FilterDto, yearOld: List<FilterDto.Filters.ChannelFilter.Channel>) {
        // The row is inflated without a parent and attached to video_tx_ll only after all labels
        // are added.
        val layoutView = layoutInflater.inflate(R.layout.activity_t, null)
        val linearLayout = layoutView.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayoutView = layoutView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        val childCount = yearOld.size
        for (i in 0 until childCount) {
            val textclick = TextView(activity)
            // Each label's id is its position in yearOld, so the touch handler can use v.id both
            // as the list index and to find its own child in the row.
            textclick.id = i
            childLayoutView.addView(textclick)
            // This cast works only after addView, because addView gives the child default
            // LinearLayout params.
            val layoutParams = textclick.layoutParams as LinearLayout.LayoutParams
            textclick.layoutParams = layoutParams
            textclick.textSize = resources.getDimension(R.dimen.px7sp)
            textclick.gravity = Gravity.CENTER
            textclick.width = resources.getDimension(R.dimen.px140dp).toInt()
            textclick.height = resources.getDimension(R.dimen.px60dp).toInt()
            textclick.setTextColor(resources.getColor(R.color.color99999))
            textclick.text = yearOld[i].chi_name
            textclick.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_UP -> {
                            // A new filter restarts the list from page 0.
                            isFirst = true
                            page = 0
                            val viewIndex = v.id
                            val textView: TextView = v as TextView
                            val linearLayout2: LinearLayout = childLayoutView
                            val childCount = linearLayout2.childCount
                            for (i in 0 until childCount) {
                                if (viewIndex == i) {
                                    // -1 is the ARGB colour 0xFFFFFFFF, which is opaque white.
                                    textView.setTextColor(-1)
                                    textView.isPressed = true
                                    textView.background = resources.getDrawable(R.drawable.video_btn_select)
                                } else {
                                    val tv = childLayoutView.getChildAt(i) as TextView
                                    tv.setTextColor(resources.getColor(R.color.color99999))
                                    val t = childLayoutView.getChildAt(i) as TextView
                                    t.background = resources.getDrawable(R.drawable.video_btn_nomal)
                                }
                            }
                            yearOldIndex = viewIndex
                            // The sort order falls back to 0 when there is no order filter list.
                            sortby = orderBy?.get(orderByIndex)?.show_order?:0
                            // This throws if channel_filters is empty.
                            site = filterDto.data.channel_filters[0].channel_id
                            // This throws unless titleIndex is a valid position in channels.
                            select_type = channels[titleIndex].select_type

                            // Filter patterns are joined with "&", and any group whose list is
                            // null is left out. For example, an order pattern "a", null areas and
                            // a year-old pattern "b" give "a&b". The year-old pattern is always
                            // present. If orderBy is null, the string starts with "&".
                            refreshFilterStr = (orderBy?.get(orderByIndex)?.pattern?:"") +
                                    (areas?.let { "&${it[areasIndex].pattern}"} ?: "") +
                                    (times?.let { "&${it[timesIndex].pattern}"} ?: "") +
                                    (vips?.let { "&${it[vipsIndex].pattern}"} ?: "") +
                                    (types?.let { "&${it[typesIndex].pattern}"} ?: "") +
                                    "&${yearOld[yearOldIndex].pattern}" + // 年代
                                    (sex?.let { "&${it[sexIndex].pattern}"} ?: "") +
                                    (star?.let { "&${it[starIndex].pattern}"} ?: "") +
                                    (foucs?.let { "&${it[foucsIndex].pattern}"} ?: "") +
                                    (level?.let { "&${it[levelIndex].pattern}"} ?: "") +
                                    (hero?.let { "&${it[heroIndex].pattern}"} ?: "") +
                                    (commentator?.let { "&${it[commentatorIndex].pattern}"} ?: "") +
                                    (awards?.let { "&${it[awardsIndex].pattern}"} ?: "")
                            page = 0
                            isFirst = true
                            presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)

                            showOrCloseCatalog(linearLayout, textView)
                        }
                    }
                    // Returning true for every action, ACTION_DOWN included, keeps the gesture
                    // coming to this label so that ACTION_UP arrives.
                    return true
                }
            })
        }

        // view!! throws if the fragment's view hasn't been created yet, so this must run after
        // onCreateView.
        view!!.findViewById<LinearLayout>(R.id.video_tx_ll).addView(layoutView)
        (childLayoutView.getChildAt(typesIndex) as TextView).setTextColor(-1)
        (childLayoutView.getChildAt(orderByIndex) as TextView).background = resources.getDrawable(R.drawable.video_btn_select)
    }

}
