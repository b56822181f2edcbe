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
    private var typesIndex = 0
    private var orderByIndex = 0//按钮坐标
    private var timesIndex = 0//时间
    private var vipsIndex = 0//专属、会员、付费的按钮坐标
    private var heroIndex = 0//英雄
    private var awardsIndex = 0//奖项
    private var yearOldIndex = 0// 年份
    private var sexIndex = 0 // 和sex一样
    private var foucsIndex = 0// 关注用户
    private var starIndex = 0// 出演明星
    private var sortby = 0 //排序id
    private var size = 18
    private var page = 0
    private var isFirst = true
    private var titleIndex = 0
    private var areasIndex = 0 //地区的
    private var levelIndex = 0 // 账号等级的
    private var commentatorIndex = 0//解说
    private val channels = ArrayList<ChannelDto.Channels.Channel>()
    private var orderBy: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null //综合、最新、最热、评分
    private var times: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null //时间
    private var vips: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null //专属、会员、付费
    private var types: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null //正片、预告、花絮、专辑
    private var hero: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null//英雄
    private var awards: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null//奖项
    private var star: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null//出演明星
    private var foucs: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null// 关注用户
    private var yearOld: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null// 年份
    private var sex: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var level: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null//账号等级的
    private var areas: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null //地区的
    private var commentator: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null //解说
    private var site: String = ""
    private var select_type: String = ""
    private var refreshFilterStr: String = ""
    private val presenter: VideoPresenter = VideoPresenter(this)

    // 添加英雄
    private fun addHero(filterDto: FilterDto, hero: List<FilterDto.Filters.ChannelFilter.Channel>) {
        // This is inflated without a parent and only attached to video_tx_ll after all items are
        // built.
        val inflate = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = inflate.findViewById<View>(R.id.activity_t_hsv) as HorizontalScrollView
        val childLayout = inflate.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in hero.indices) {
            val textView = TextView(activity)
            // The id is the item's index. The touch handler compares it with each child position
            // and uses it as heroIndex, so ids must stay equal to list positions.
            textView.id = i
            // Adding the view first lets LinearLayout give it default LinearLayout.LayoutParams.
            // Before that, layoutParams is null and the cast would throw.
            childLayout.addView(textView)
            val layoutParams: LinearLayout.LayoutParams =
                textView.layoutParams as LinearLayout.LayoutParams
            textView.layoutParams = layoutParams
            textView.textSize = resources.getDimension(R.dimen.px7sp)
            textView.gravity = Gravity.CENTER
            textView.width = resources.getDimension(R.dimen.px140dp).toInt()
            textView.height = resources.getDimension(R.dimen.px60dp).toInt()
            textView.setTextColor(resources.getColor(R.color.color99999))
            textView.text = hero[i].chi_name
            textView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    // Only the finger-up event selects an item. Returning true for every event
                    // consumes the whole gesture.
                    if (event?.action == MotionEvent.ACTION_UP) {
                        isFirst = true
                        page = 0
                        var id = v.id
                        var v1 = v as TextView
                        for (j in 0 until childLayout.childCount) {
                            //判断点击项的下标是否等于id
                            if (id == j) {
                                //设置当前项的背景颜色
                                v1.setTextColor(Color.WHITE)
                                v1.setPressed(true)
                                v1.background = resources.getDrawable(R.drawable.video_btn_select)
                            } else {
                                var childAt1 = childLayout.getChildAt(j) as TextView
                                childAt1.setTextColor(resources.getColor(R.color.color99999))
                                var childAt = childLayout.getChildAt(j) as TextView
                                childAt.background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        heroIndex = id
                        // The sort id follows the currently selected order entry, or 0 when no
                        // order filter is loaded.
                        sortby = if (orderBy != null) {
                            orderBy!![orderByIndex].show_order
                        } else {
                            0
                        }
                        site =
                            (filterDto.data.channel_filters[0] as FilterDto.Filters.ChannelFilter).channel_id
                        select_type = channels[titleIndex].select_type
                        // Pieces are joined with "&". With order "a", area "b" and hero "c" the
                        // result is "a&b&c". Without an order filter, the string starts with "&".
                        var pattern: String =
                            if (orderBy != null) orderBy!![orderByIndex].pattern else ""
                        pattern += if (areas != null) "&${areas!![areasIndex].pattern}" else ""
                        pattern += if (times != null) "&${times!![timesIndex].pattern}" else ""
                        pattern += if (vips != null) "&${vips!![vipsIndex].pattern}" else ""
                        pattern += if (types != null) "&${types!![typesIndex].pattern}" else ""
                        pattern += if (yearOld != null) "&${yearOld!![yearOldIndex].pattern}" else ""
                        pattern += if (sex != null) "&${sex!![sexIndex].pattern}" else ""
                        pattern += if (star != null) "&${star!![starIndex].pattern}" else ""
                        pattern += if (foucs != null) "&${foucs!![foucsIndex].pattern}" else ""
                        pattern += if (level != null) "&${level!![levelIndex].pattern}" else ""

                        // Here `hero` is the method parameter, not the field, so this branch is
                        // always taken.
                        pattern += if (hero != null) "&${hero!![heroIndex].pattern}" else ""

                        pattern += if (commentator != null) "&${commentator!![commentatorIndex].pattern}" else ""
                        pattern += if (awards != null) "&${awards!![awardsIndex].pattern}" else ""
                        // The built query is kept so later refreshes and page loads reuse the same
                        // filters.
                        refreshFilterStr = pattern
                        // Paging restarts from page 0, so the new list replaces the old one.
                        page = 0
                        isFirst = true
                        presenter.getVideoList(
                            site,
                            sortby,
                            select_type,
                            pattern,
                            page,
                            size
                        )
                        showOrCloseCatalog(hsv,v1)
                    }
                    return true
                }

            })
        }
        // This needs the fragment's view to exist. Calling it before the view is created throws.
        val vl = view!!.findViewById<LinearLayout>(R.id.video_tx_ll)
        vl.addView(inflate)

        //默认选中项背景色
        var childAt1 = childLayout.getChildAt(typesIndex) as TextView
        childAt1.setTextColor(Color.WHITE)
        var childAt = childLayout.getChildAt(orderByIndex) as TextView
        childAt.background = resources.getDrawable(R.drawable.video_btn_select)
    }
}
