package com.xh.starloop.mvp.video.ui.fragment

import android.annotation.SuppressLint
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
    private var page = 0
    /**
     * 每页数量
     */
    private var size = 18
    private var select_type = ""
    private var site = ""
    private var titleIndex = 0

    private val channels = ArrayList<ChannelDto.Channels.Channel>()
    private val presenter = VideoPresenter(this)
    /**
     * A null list leaves that filter out of the query string. The matching index field picks the
     * selected entry.
     */
    private var sex: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var star: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var foucs: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var level: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var hero: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var commentator: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var awards: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var orderBy: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var vips: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var times: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var yearOld: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var types: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var areas: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var refreshFilterStr = ""
    private var sortby = 0
    private var sexIndex = 0
    private var starIndex = 0
    private var foucsIndex = 0
    private var levelIndex = 0
    private var heroIndex = 0
    private var commentatorIndex = 0
    private var awardsIndex = 0
    private var orderByIndex = 0
    private var vipsIndex = 0
    private var timesIndex = 0
    private var yearOldIndex = 0
    private var typesIndex = 0
    private var areasIndex = 0
    private var isFirst = true

    /**
     * Builds one horizontal row with a text button per entry in areas and adds it to video_tx_ll.
     * Tapping a button makes it the area filter and reloads the list from page 0. The lint rule is
     * suppressed because the touch listener handles ACTION_UP itself and never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addAreaView(
        filterDto: FilterDto,
        areas: List<FilterDto.Filters.ChannelFilter.Channel>
    ) {
        val view = layoutInflater.inflate(R.layout.activity_t, null) as View
        val hsv = view.findViewById<View>(R.id.sv) as HorizontalScrollView
        val childLayoutView = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        //动态创建按钮
        for (i in areas.indices) {
            val view = TextView(activity)
            // The id is the entry's position in areas. The touch handler reads it back to find the
            // child to highlight and to set areasIndex.
            view.setId(i)
            childLayoutView.addView(view)
            // The params are read only after addView, because addView gives the child LinearLayout
            // params; before that the cast would fail.
            val layoutParams: LinearLayout.LayoutParams = view.getLayoutParams() as LinearLayout.LayoutParams
            view.setLayoutParams(layoutParams)
            view.setTextSize(
                resources.getDimension(R.dimen.px7sp)
            )
            view.setGravity(Gravity.CENTER)
            view.setWidth(resources.getDimension(R.dimen.px140dp).toInt())
            view.setHeight(resources.getDimension(R.dimen.px60dp).toInt())
            view.setTextColor(resources.getColor(R.color.color99999))
            view.setText(areas.get(i).chi_name)
            // Only ACTION_UP triggers a reload. Returning true consumes every event, so no click
            // listener on these views would fire.
            view.setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_UP) {
                    isFirst = true
                    page = 0
                    //获取点击事件的位置信息
                    val temp = v.id
                    val now_btn = v as TextView
                    //将之前点击的颜色都设置成初始颜色
                    for (i1 in 0 until childLayoutView.childCount) {
                        // This works only because each id was set to its child index.
                        if (temp == i1) {
                            //对应位置的按钮设置成选中的颜色
                            now_btn.setTextColor(Color.WHITE)
                            now_btn.setPressed(true)
                            now_btn.setBackground(
                                resources.getDrawable(
                                    R.drawable.video_btn_select
                                )
                            )
                        } else {
                            (childLayoutView.getChildAt(i1) as TextView).setTextColor(
                                resources.getColor(
                                    R.color.color99999
                                )
                            )
                            (childLayoutView.getChildAt(i1) as TextView).setBackground(
                                resources.getDrawable(
                                    R.drawable.video_btn_nomal
                                )
                            )
                        }
                    }
                    // areasIndex indexes the field this.areas, which the parameter areas shadows;
                    // the filter string below also reads the field.
                    areasIndex = temp
                    // With no orderBy list, sorting falls back to 0.
                    sortby = if (orderBy != null) orderBy!![orderByIndex].show_order else 0
                    site = filterDto.data.channel_filters[0].channel_id
                    select_type = channels[titleIndex].select_type

                    // The orderBy pattern comes first with no separator, then each non-null list
                    // adds "&" plus its selected pattern in this fixed order. For example, orderBy
                    // "a=1" and areas "b=2" give "a=1&b=2".
                    val s =
                        ((if (orderBy != null) orderBy!![orderByIndex].pattern else "").toString() + (if (this.areas != null) "&" + this.areas!![areasIndex].pattern else "")
                                + (if (times != null) "&" + times!![timesIndex].pattern else "")
                                + (if (vips != null) "&" + vips!![vipsIndex].pattern else "")
                                + (if (types != null) "&" + types!![typesIndex].pattern else "")
                                + (if (yearOld != null) "&" + yearOld!![yearOldIndex].pattern else "")
                                + (if (sex != null) "&" + sex!![sexIndex].pattern else "")
                                + (if (star != null) "&" + star!![starIndex].pattern else "")
                                + (if (foucs != null) "&" + foucs!![foucsIndex].pattern else "")
                                + (if (level != null) "&" + level!![levelIndex].pattern else "")
                                + (if (hero != null) "&" + hero!![heroIndex].pattern else "")
                                + (if (commentator != null) "&" + commentator!![commentatorIndex].pattern else "")
                                + if (awards != null) "&" + awards!![awardsIndex].pattern else "")
                    refreshFilterStr = s
                    page = 0
                    isFirst = true

                    presenter.getVideoList(site, sortby, select_type, s, page, size)

                    showOrCloseCatalog(hsv, now_btn)
                }
                true
            }
        }
        // The fragment's view must exist here, otherwise !! throws.
        this.view!!.findViewById<LinearLayout>(R.id.video_tx_ll).addView(view)

        (childLayoutView.getChildAt(typesIndex) as TextView).setTextColor(Color.WHITE)
        (childLayoutView.getChildAt(orderByIndex) as TextView).setBackground(
            resources.getDrawable(
                R.drawable.video_btn_select
            )
        )
    }

}
