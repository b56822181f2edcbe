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
import com.xh.starloop.mvp.video.model.dto.FilterDto.Filters.ChannelFilter.Channel
import com.xh.starloop.mvp.video.presenter.VideoPresenter

/**
 * 腾讯视频
 */
class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {
    private var titleIndex = 0// 分类选择下标
    private var orderByIndex = 0// 导航选择下标
    private var areasIndex = 0//  地区导航选择下标
    private var timesIndex = 0// 年份选择下标
    private var vipsIndex = 0// vip选择下标
    private var typesIndex = 0// 类型选择下标
    private var yearOldIndex = 0//  资费类型选择下标
    private var sexIndex = 0// 性别选择下标
    private var starIndex = 0// 明星选择下标
    private var foucsIndex = 0// 焦点选择下标
    private var levelIndex = 0// 等级选择下标
    private var heroIndex = 0// 英雄选择下标
    private var commentatorIndex = 0// 解说
    private var awardsIndex = 0// 获奖选择下标

    private var page = 0// 页面
    private var size = 18// 大小

    private var select_type = ""
    private var site = ""
    private var sortby = 0
    // 导航
    private var orderBy: List<Channel>? = null
    // 地区导航
    private var areas: List<Channel>? = null
    // 年份选择
    private var times: List<Channel>? = null
    // vip
    private var vips: List<Channel>? = null
    // 类型
    private var types: List<Channel>? = null
    // 资费类型
    private var yearOld: List<Channel>? = null
    // 性别
    private var sex: List<Channel>? = null
    // 明星
    private var star: List<Channel>? = null
    // 焦点
    private var foucs: List<Channel>? = null
    // 等级
    private var level: List<Channel>? = null
    // 英雄
    private var hero: List<Channel>? = null
    // 解说
    private var commentator: List<Channel>? = null
    // 获奖
    private var awards: List<Channel>? = null

    private val channels = ArrayList<ChannelDto.Channels.Channel>() // 分类channels api
    private var isFirst = true
    private val presenter = VideoPresenter(this)// netWork
    private var refreshFilterStr = ""

    /**
     * Adds a horizontally scrolling row with one option per commentator entry. Releasing a touch
     * on an option highlights it, rebuilds the full filter string and requests page 0 of the video
     * list.
     */
    private fun addCommentator(filterDto: FilterDto, commentator: List<Channel>) {
        val activity_t = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = activity_t.findViewById<View>(R.id.old_hsv) as HorizontalScrollView
        val childLayout = activity_t.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in commentator.indices) {
            val view = TextView(activity)
            // The view id is the option's position, so the touch handler can match it against
            // child positions in childLayout.
            view.id = i
            childLayout.addView(view)
            val mlp = view.layoutParams as LinearLayout.LayoutParams
            view.layoutParams = mlp
            view.textSize = resources.getDimension(R.dimen.px7sp)
            view.gravity = Gravity.CENTER
            view.width = resources.getDimension(R.dimen.px140dp).toInt()
            view.height = resources.getDimension(R.dimen.px60dp).toInt()
            view.setTextColor(resources.getColor(R.color.color99999))
            view.text = commentator[i].chi_name
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    if (event != null && event.action == MotionEvent.ACTION_UP) {
                        isFirst = true
                        page = 0
                        val viewID = v.id
                        val temp = v as TextView
                        val childCount = childLayout.childCount
                        // Only the touched option is highlighted; every other option in this row
                        // is reset to the normal color and background.
                        for (j in 0 until childCount) {
                            if (viewID == j) {
                                temp.setTextColor(Color.WHITE)
                                temp.isPressed = true
                                temp.background =
                                    resources.getDrawable(R.drawable.video_btn_select)
                            } else {
                                (childLayout.getChildAt(j) as TextView).setTextColor(
                                    resources.getColor(R.color.color99999)
                                )
                                (childLayout.getChildAt(j) as TextView).background =
                                    resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        commentatorIndex = viewID
                        // Falls back to 0 when no order list has been set.
                        sortby = orderBy?.get(orderByIndex)?.show_order ?: 0
                        // Needs at least one channel filter, otherwise indexing throws.
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type =
                            channels[titleIndex].select_type
                        val s = select_type
                        // Joins the order pattern and each non-null list's selected pattern with
                        // "&", in this fixed order. Lists that are null are skipped entirely. With
                        // order "a", areas "b", commentator "c" and the rest null, the result is
                        // "a&b&c".
                        var filter = orderBy?.get(orderByIndex)?.pattern
                            ?: ""//在线排序
                        // Each index must lie inside its list; a stale index after a list changes
                        // throws here.
                        filter += areas?.let { "&" + it[areasIndex].pattern } ?: ""//地区
                        filter += times?.let { "&" + it[timesIndex].pattern } ?: ""//时间
                        filter += vips?.let { "&" + it[vipsIndex].pattern } ?: ""//vip
                        filter += types?.let { "&" + it[typesIndex].pattern } ?: ""//类型
                        filter += yearOld?.let { "&" + it[yearOldIndex].pattern } ?: ""//资费类型
                        filter += sex?.let { "&" + it[sexIndex].pattern } ?: ""//性别
                        filter += star?.let { "&" + it[starIndex].pattern } ?: ""//明星
                        filter += foucs?.let { "&" + it[foucsIndex].pattern } ?: ""//焦点
                        filter += level?.let { "&" + it[levelIndex].pattern } ?: ""//等级
                        filter += hero?.let { "&" + it[heroIndex].pattern } ?: ""//英雄
                        filter += "&" + commentator[commentatorIndex].pattern//解说
                        filter += awards?.let { "&" + it[awardsIndex].pattern } ?: ""//获奖
                        // Kept so that later loads can repeat the request with the same filter.
                        refreshFilterStr = filter
                        page = 0
                        isFirst = true
                        presenter.getVideoList(site, sortby, s, filter, page, size)
                        showOrCloseCatalog(hsv, temp)
                    }
                    // Every touch event is consumed, including the ones before ACTION_UP, so the
                    // view's own click handling never runs.
                    return true
                }
            })
        }
        (getView()!!.findViewById<View>(R.id.video_tx_ll) as LinearLayout).addView(activity_t)
        // Needs childLayout to have more children than typesIndex and orderByIndex, otherwise
        // getChildAt returns null and the cast throws.
        var view = childLayout.getChildAt(typesIndex) as TextView
        view.setTextColor(Color.WHITE)
        view = childLayout.getChildAt(orderByIndex) as TextView
        view.background = resources.getDrawable(R.drawable.video_btn_select)
    }

}
