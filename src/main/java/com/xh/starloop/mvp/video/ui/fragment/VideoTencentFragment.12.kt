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

@SuppressLint("NewApi")
class VideoTencentFragment : BaseFragment(),VideoContract.IView,View.OnClickListener{

    /**
     * Each filter list pairs with its selected index. A null list means that filter is left out of
     * the request pattern.
     */
    private var foucs: List<FilterDto.Filters.ChannelFilter.Channel> ? = null
    private var foucsIndex = 0
    private var hero: List<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var heroIndex = 0
    private var commentator: List<FilterDto.Filters.ChannelFilter.Channel> ? =null
    private var commentatorIndex = 0
    private var awards: List<FilterDto.Filters.ChannelFilter.Channel> ?= null
    private var awardsIndex = 0
    private var levelIndex = 0
    private var level: List<FilterDto.Filters.ChannelFilter.Channel> ? = null
    private var typesIndex = 0 //此类型特指在筛选器“类型”的内容
    private var types: List<FilterDto.Filters.ChannelFilter.Channel> ?=null
    private var yearOldIndex = 0
    private var yearOld: List<FilterDto.Filters.ChannelFilter.Channel> ?= null
    private var sexIndex = 0
    private var sex: List<FilterDto.Filters.ChannelFilter.Channel> ? = null
    private var starIndex = 0
    private var star: List<FilterDto.Filters.ChannelFilter.Channel> ? = null
    private var areasIndex = 0
    private var areas: List<FilterDto.Filters.ChannelFilter.Channel> ?=null
    private var timesIndex = 0
    private var times: List<FilterDto.Filters.ChannelFilter.Channel> ? = null
    private var vipsIndex = 0
    private var vips: List<FilterDto.Filters.ChannelFilter.Channel> ? = null
    private var orderByIndex = 0
    private var orderBy: List<FilterDto.Filters.ChannelFilter.Channel> ?=null
    private var page = 0
    /**
     * Page size sent with every video list request.
     */
    private var size = 18
    private var select_type = ""
    private var site = ""
    private var titleIndex = 0

    private var sortby:Int = 0


    private val channels = ArrayList<ChannelDto.Channels.Channel>()
    private val presenter = VideoPresenter(this)
    private var refreshFilterStr = ""
    private var isFirst = true


    private fun addLevel(filterDto: FilterDto, level:List<FilterDto.Filters.ChannelFilter.Channel>){

        val levelView = layoutInflater.inflate(R.layout.activity_t,null)
        val hsv:HorizontalScrollView = levelView.findViewById(R.id.activity_t_hs)
        val childLayoutView : LinearLayout = levelView.findViewById(R.id.activity_t_ll)
        for (i in level.indices) {
            val t = TextView(activity)
            // The touch handler reads the position back from the view id, so each id must equal
            // the child's index in childLayoutView.
            t.id = i
            childLayoutView.addView(t)
            // The view is added before this cast because layoutParams is null until addView
            // assigns LinearLayout params.
            t.layoutParams = t.layoutParams as LinearLayout.LayoutParams
            t.textSize = resources.getDimension(R.dimen.px7sp)
            t.gravity = Gravity.CENTER
            t.width = resources.getDimension(R.dimen.px140dp).toInt()
            t.height = resources.getDimension(R.dimen.px60dp).toInt()
            t.setTextColor(resources.getColor(R.color.color99999))
            t.text = level[i].chi_name
            t.setOnTouchListener(object :View.OnTouchListener{
                @SuppressLint("NewApi")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                    // Only ACTION_UP applies a selection, but returning true consumes every event,
                    // so the view's own click handling never runs.
                    if (event?.action == MotionEvent.ACTION_UP){
                        isFirst = true
                        page = 0
                        val index = v!!.id
                        val child = v as TextView
                        for (j in 0 until childLayoutView.childCount){

                            // child is always the touched view, so it is restyled once, when j
                            // reaches its own index; every other position is reset to the
                            // unselected look.
                            if (index == j){
                                child.setTextColor(Color.WHITE)
                                child.isPressed = true
                                child.background = resources.getDrawable(R.drawable.video_btn_select)

                            } else {
                                val te : TextView? = childLayoutView.getChildAt(j) as TextView
                                te?.setTextColor(resources.getColor(R.color.color99999))

                                val tt: TextView? = childLayoutView.getChildAt(j) as TextView
                                tt?.background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }

                        levelIndex = index
                        // Uses the currently selected sort entry, or 0 when there is no sort
                        // filter.
                        sortby = orderBy?.get(orderByIndex)?.show_order ?: 0
                        //每个筛选器的数据请求site值不一样（筛选器内容中的id），需重新赋值
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // Starts from the sort pattern, then adds "&" plus the selected pattern
                        // for each filter whose list is non-null. For example, sort "a=1", areas
                        // "b=2" and level "c=3" give "a=1&b=2&c=3". The level entry is always
                        // included.
                        val pattern = (orderBy?.get(orderByIndex)?.pattern ?: "") +
                                (areas?.let{"&" + areas!![areasIndex].pattern}?:"") +
                                (times?.let{"&" + times!![timesIndex].pattern}?:"") +
                                (vips?.let { "&" + vips!![vipsIndex].pattern }?:"") +
                                (types?.let { "&" + types!![typesIndex].pattern }?:"") +
                                (yearOld?.let{"&" + yearOld!![yearOldIndex].pattern}?:"") +
                                (sex?.let{"&" + sex!![sexIndex].pattern}?:"") +
                                (star?.let{"&" + star!![starIndex].pattern}?:"") +
                                (foucs?.let{"&" + foucs!![foucsIndex].pattern}?:"") +
                                ("&" + level[levelIndex].pattern) +
                                (hero?.let { "&" + hero!![heroIndex].pattern }?:"") +
                                (commentator?.let {"&" + commentator!![commentatorIndex].pattern}?:"") +
                                (awards?.let { "&" + awards!![awardsIndex].pattern }?:"")

                        refreshFilterStr = pattern
                        page = 0 //刷新视频列表page总是从0开始
                        isFirst = true
                        // site, select_type, refreshFilterStr and page must all be set before this
                        // request.
                        presenter.getVideoList(site,sortby,select_type,refreshFilterStr,page,size)
                        showOrCloseCatalog(hsv,child)


                    }

                    return true
                }
            })

        }

        // The row is attached before the initial highlight. typesIndex and orderByIndex must be
        // valid positions in this row, or the cast of a missing child throws.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(levelView)
        val text:TextView = childLayoutView.getChildAt(typesIndex) as TextView
        text.setTextColor(Color.WHITE)
        val order:TextView = childLayoutView.getChildAt(orderByIndex) as TextView
        order.background = resources.getDrawable(R.drawable.video_btn_select)
    }
}
