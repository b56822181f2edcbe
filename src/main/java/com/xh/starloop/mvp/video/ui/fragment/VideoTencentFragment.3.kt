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
import com.xh.starloop.view.LoadingView

/**
 * Shows a row of channel tabs and filter rows, and asks VideoPresenter for filters and video lists
 * based on what is selected.
 */
class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {
    private val presenter = VideoPresenter(this)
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
    //标题
    private var titleIndex: Int = 0
    //排序
    private var orderByIndex: Int = 0
    //区域
    private var areasIndex: Int = 0
    //时间
    private var timesIndex: Int = 0
    //付费
    private var vipsIndex: Int = 0
    //类型
    private var typesIndex: Int = 0
    //年龄
    private var yearOldIndex: Int = 0
    //性别
    private var sexIndex: Int = 0
    //明星
    private var starIndex: Int = 0
    //关注
    private var foucsIndex: Int = 0
    //评分
    private var levelIndex: Int = 0
    //英雄
    private var heroIndex: Int = 0
    //解说
    private var commentatorIndex: Int = 0
    //获奖
    private var awardsIndex: Int = 0

    private var channelIndex:Int = 0

    private var index:Int = 0

    private var sortby:Int = 0
    /**
     * Number of videos requested per page; page counts from 0.
     */
    private var size : Int = 18
    private var page:Int = 0
    /**
     * channels and channelIds hold the same channels in the same order.
     */
    private val channels = arrayListOf<ChannelDto.Channels.Channel>()
    private var channelIds = arrayListOf<String>()
    private var select_type = ""
    private var filter_selector = "all"
    private var site = ""
    private var refreshFilterStr =""
    private var isFirst = true

    override fun getChannelSuccess(channelDto:ChannelDto) {
        // When ret is nonzero both lists keep their previous contents and the bar below is built
        // from them.
        if (channelDto.result.ret== 0){
            //存放频道id集合
            channelIds.removeAll(channelIds)
            channels.removeAll(channels)
            channelDto.data.channels.forEach {
                // Only channels whose chi_name is in channelContains are kept; channelIds and
                // channels are filled together, so the same index refers to the same channel in
                // both.
                if (channelContains.contains(it.chi_name)){
                    channelIds.add(it.channel_id)
                    channels.add(it)
                }
            }
        }

        val view = layoutInflater.inflate(R.layout.activity_t,null)
        val hsv = view.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val linearLayout = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in 0 until channels.size){
            val textView = TextView(activity)
            // Each tab's id equals its child index, and the touch handler compares child indices
            // with v.id, so this row must hold only these TextViews, added in order.
            textView.id = i
            linearLayout.addView(textView)
            // layoutParams is only set once the view is in the LinearLayout, so this cast depends
            // on addView coming first.
            val layoutParams = textView.layoutParams as LinearLayout.LayoutParams
            textView.layoutParams = layoutParams
            textView.setTextSize(resources.getDimension(R.dimen.px7sp))
            textView.gravity = Gravity.CENTER
            textView.width  = resources.getDimension(R.dimen.px140dp).toInt()
            textView.height = resources.getDimension(R.dimen.px60dp).toInt()
            textView.setTextColor(resources.getColor(R.color.color99999))
            textView.text = channels[i].chi_name
            channelIndex = i
            // pos is the position this tab's listener reads when it is tapped.
            val pos = i
            textView.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Only ACTION_UP acts. Returning true consumes every event, so no click
                    // listener on the tab fires.
                    if (event?.action == MotionEvent.ACTION_UP){
                        // Choosing a channel restarts paging at the first page.
                        page = 0
                        isFirst = true
                        titleIndex = pos
                        for (i in 0 until linearLayout.childCount){
                            if (i == v!!.id){
                                val tv = v as TextView
                                tv.setTextColor(Color.WHITE)
                                tv.isPressed = true
                                tv.background = resources.getDrawable(R.drawable.video_btn_select)
                            }else{
                                (linearLayout.getChildAt(i) as TextView).setTextColor(resources.getColor(R.color.color99999))
                                (linearLayout.getChildAt(i) as TextView).isPressed = false
                                (linearLayout.getChildAt(i) as TextView).background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        requireView().findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing)
                        // The filter rows are fetched again for the chosen channel.
                        presenter.getFilter(channels[pos].channel_id,filter_selector)
                        val t = requireView().findViewById<TextView>(R.id.video_tx_title)
                        t.text = channels[pos].chi_name
                        showOrCloseCatalog(hsv,v as TextView)
                    }
                    return true
                }
            })
        }
        // Inserting at position 0 puts the channel bar above the other rows; the sort row is
        // appended at the end.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(view,0)
        (linearLayout.getChildAt(titleIndex) as TextView).setTextColor(Color.WHITE)
        (linearLayout.getChildAt(titleIndex) as TextView).background = resources.getDrawable(R.drawable.video_btn_select)
        // index picks the first channel to load, so channels must not be empty at this point.
        select_type = channels[index].select_type
        presenter.getFilter(channels[index].channel_id,filter_selector)
    }

    /**
     * 添加排序布局
     */
    private fun addSortByView(filterDto:FilterDto,orderBy: List<FilterDto.Filters.ChannelFilter.Channel>){
        val view = layoutInflater.inflate(R.layout.activity_t,null)
        val hsv = view.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val linearLayout = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        // Inside this method orderBy is the parameter, which hides the field of the same name.
        for (i in 0 until orderBy.size){
            val textView = TextView(activity)
            textView.id = i
            linearLayout.addView(textView)
            val layoutParams = textView.layoutParams as LinearLayout.LayoutParams
            textView.layoutParams = layoutParams
            textView.setTextSize(resources.getDimension(R.dimen.px7sp))
            textView.gravity = Gravity.CENTER
            textView.width  = resources.getDimension(R.dimen.px140dp).toInt()
            textView.height = resources.getDimension(R.dimen.px60dp).toInt()
            textView.setTextColor(resources.getColor(R.color.color99999))
            textView.text = orderBy[i].chi_name
            textView.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event?.action == MotionEvent.ACTION_UP){
                        isFirst = true
                        page = 0
                        val vid= v!!.id//得到被点击的look的id
                        val tv = v as TextView
                        for (j in 0 until linearLayout.childCount){
                            if (vid == j){
                                tv.setTextColor(Color.WHITE)
                                tv.isPressed = true
                                tv.background = resources.getDrawable(R.drawable.video_btn_select)
                            }else{
                                (linearLayout.getChildAt(j) as TextView).setTextColor(resources.getColor(R.color.color99999))
                                (linearLayout.getChildAt(j) as TextView).background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        orderByIndex = vid
                        // The request sorts by the show_order of the chosen entry.
                        sortby = if(orderBy == null) 0 else orderBy!![orderByIndex].show_order
                        // The site always comes from the first channel filter in the response.
                        site = filterDto.data.channel_filters[0].channel_id

                        // select_type follows the channel chosen in the title bar, not the initial
                        // index.
                        select_type = channels[titleIndex].select_type

                        // The order pattern comes first with no separator, and every other pattern
                        // gets a leading "&". A null list adds nothing. For example, an order "a"
                        // and an area "b" give "a&b".
                        val order = if (orderBy != null) orderBy!![orderByIndex].pattern  else ""
                        // Each index starts at 0, so every non-null list read here needs at least
                        // one entry.
                        val area =  if (areas == null) "" else "&"+areas!![areasIndex].pattern
                        val time =  if (times == null) "" else "&"+times!![timesIndex].pattern
                        val vip =   if (vips == null) "" else "&"+vips!![vipsIndex].pattern
                        val type =  if (types == null) "" else "&"+types!![typesIndex].pattern
                        val yearOold = if (yearOld == null) "" else "&"+yearOld!![yearOldIndex].pattern
                        val sex_ = if (sex == null) "" else "&"+sex!![sexIndex].pattern
                        val star_ = if (star == null) "" else "&"+star!![starIndex].pattern
                        val focus = if (foucs == null) "" else "&"+foucs!![foucsIndex].pattern
                        val score = if (level == null) "" else "&"+level!![levelIndex].pattern
                        val hero_ = if (hero == null) "" else "&"+hero!![heroIndex].pattern
                        val commentator_ = if (commentator == null) "" else "&"+commentator!![commentatorIndex].pattern
                        val awards_ =  if (awards == null) "" else "&"+awards!![awardsIndex].pattern

                        val s = order+area+time+vip+type+yearOold+sex_+star_+focus+score+hero_+commentator_+awards_

                        // The built string is kept in refreshFilterStr for later list requests.
                        refreshFilterStr = s

                        page = 0
                        isFirst = true
                        presenter.getVideoList(site,sortby,select_type,s,page,size)

                        showOrCloseCatalog(hsv,v as TextView)
                    }
                    return true
                }
            })
        }
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(view)
        (linearLayout.getChildAt(orderByIndex) as TextView).setTextColor(Color.WHITE)
        (linearLayout.getChildAt(orderByIndex) as TextView).background = resources.getDrawable(R.drawable.video_btn_select)
    }

}
