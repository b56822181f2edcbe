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

class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {
    private var orderByIndex = 0                                         //排序方式
    private var titleIndex = 0                                           //标题栏
    private var areasIndex = 0                                           //地区
    private var timesIndex = 0                                           //年份
    private var typesIndex = 0                                           //类型
    private var vipsIndex = 0                                            //是否vip
    private var yearOldIndex = 0                                         //年代
    private var sexIndex = 0                                             //性别
    private var starIndex = 0                                            //明星
    private var foucsIndex = 0                                           //关注点
    private var levelIndex = 0                                           //等级
    private var heroIndex = 0                                            //hero
    private var commentatorIndex = 0                                     //解说员
    private var awardsIndex = 0                                          //获奖
    private var orderBy: List<FilterDto.Filters.ChannelFilter.Channel>? = null//排序方式
    private var areas: List<FilterDto.Filters.ChannelFilter.Channel>? = null//地区
    private var times: List<FilterDto.Filters.ChannelFilter.Channel>? = null//年份
    private var size = 18                                               //每页数量
    private var sortby = 0                                               //排序
    private var types: List<FilterDto.Filters.ChannelFilter.Channel>? = null //类型
    private var vips: List<FilterDto.Filters.ChannelFilter.Channel>? = null //是否vip
    private var yearOld: List<FilterDto.Filters.ChannelFilter.Channel>? = null //年代
    private var sex: List<FilterDto.Filters.ChannelFilter.Channel>? = null //性别
    private var star: List<FilterDto.Filters.ChannelFilter.Channel>? = null //明星
    private var foucs: List<FilterDto.Filters.ChannelFilter.Channel>? = null     //关注点
    private var level: List<FilterDto.Filters.ChannelFilter.Channel>? = null     //等级
    private var hero: List<FilterDto.Filters.ChannelFilter.Channel>? = null      //hero
    private var commentator: List<FilterDto.Filters.ChannelFilter.Channel>? = null//解说员
    private var awards: List<FilterDto.Filters.ChannelFilter.Channel>? = null    //获奖
    private var select_type = ""                                         //tab类型
    private var site = ""                                                //频道id
    private val channels = arrayListOf<ChannelDto.Channels.Channel>()
    private val presenter = VideoPresenter(this)
    private var refreshFilterStr: String = ""
    private var isFirst: Boolean = true
    private var page = 0

    /**
     * Builds one scrollable row of buttons, one per sex option, and adds it under video_tx_ll;
     * tapping a button reloads the first page of the list with every current filter applied. The
     * sex list must not be empty, since the final highlight step casts getChildAt on it.
     */
    private fun addSex(
        filterDto: FilterDto, sex: List<FilterDto.Filters.ChannelFilter.Channel>
    ) {
        val filterView = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = filterView.findViewById<View>(2131296614) as HorizontalScrollView
        val childLayoutView = filterView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        val sexSize = sex.size
        for (i in 0 until sexSize) {
            val view = TextView(activity)
            // Each button's id equals its child position and its index in sex, so the touch
            // handler can use the id both to pick the highlighted child and as sexIndex.
            view.id = i
            childLayoutView.addView(view)
            view.layoutParams = view.layoutParams as LinearLayout.LayoutParams
            view.textSize = resources.getDimension(R.dimen.px7sp)
            view.gravity = Gravity.CENTER
            view.width = resources.getDimension(R.dimen.px140dp).toInt()
            view.height = resources.getDimension(R.dimen.px60dp).toInt()
            view.setTextColor(resources.getColor(R.color.color99999))
            view.text = sex[i].chi_name
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Only a finished tap changes the selection and fires a request.
                    if (event?.action == MotionEvent.ACTION_UP) {
                        // A new filter starts paging over from the first page.
                        isFirst = true
                        page = 0
                        val id = v!!.id
                        val textView = v as TextView
                        val childCount = childLayoutView.childCount
                        for (i in 0 until childCount) {
                            if (id == i) {
                                textView.setTextColor(0xffffffff.toInt())
                                textView.isPressed = true
                                textView.background =
                                    resources.getDrawable(R.drawable.video_btn_select)
                            } else {
                                val child = childLayoutView.getChildAt(i) as TextView
                                child.setTextColor(resources.getColor(R.color.color99999))
                                val child1 = childLayoutView.getChildAt(i) as TextView
                                child1.background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        sexIndex = id
                        // Falls back to 0 when no sort options are loaded.
                        sortby = orderBy?.get(orderByIndex)?.show_order ?: 0
                        // The channel id always comes from the first channel filter, so that list
                        // must not be empty.
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        val orderByPattern = orderBy?.get(orderByIndex)?.pattern ?: ""
                        // The query is the order pattern followed by "&pattern" for each filter
                        // list that is loaded, taken at its selected index. With order "sort=1",
                        // areas "area=2" and sex "sex=1" it gives "sort=1&area=2&sex=1". Here sex
                        // is the non-null parameter, so its part is always appended. Each index
                        // must stay inside its list, or get throws.
                        val orderBy = orderByPattern +
                                (areas?.let { """&${it[areasIndex].pattern}""" } ?: "") +
                                (times?.let { """&${it[timesIndex].pattern}""" } ?: "") +
                                (vips?.let { """&${it[vipsIndex].pattern}""" } ?: "") +
                                (types?.let { """&${it[typesIndex].pattern}""" } ?: "") +
                                (yearOld?.let { """&${it[yearOldIndex].pattern}""" } ?: "") +
                                (sex?.let { """&${it[sexIndex].pattern}""" } ?: "") +
                                (star?.let { """&${it[starIndex].pattern}""" } ?: "") +
                                (foucs?.let { """&${it[foucsIndex].pattern}""" } ?: "") +
                                (level?.let { """&${it[levelIndex].pattern}""" } ?: "") +
                                (hero?.let { """&${it[heroIndex].pattern}""" } ?: "") +
                                (commentator?.let { """&${it[commentatorIndex].pattern}""" } ?: "") +
                                (awards?.let { """&${it[awardsIndex].pattern}""" } ?: "")
                        // Keeps the last built filter string alongside the request.
                        refreshFilterStr = orderBy
                        page = 0
                        isFirst = true
                        presenter.getVideoList(site, sortby, select_type, orderBy, page, size)
                        showOrCloseCatalog(hsv, textView)
                    }
                    // Returning true consumes every event, including ACTION_DOWN, so this view
                    // keeps receiving the stream up to ACTION_UP.
                    return true
                }
            })
        }
        // requireView throws unless the fragment's view has been created, so this must run after
        // onCreateView.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(filterView)
        val typesChild = childLayoutView.getChildAt(typesIndex) as TextView
        typesChild.setTextColor(0xffffffff.toInt())
        val textViewChild = childLayoutView.getChildAt(orderByIndex) as TextView
        textViewChild.background = resources.getDrawable(R.drawable.video_btn_select)
    }

}
