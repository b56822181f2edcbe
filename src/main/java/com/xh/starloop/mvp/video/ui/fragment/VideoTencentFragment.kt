/*
 * Shows a three-column, paged grid of videos for one channel at a time, above which sits a
 * collapsible panel of channel and filter chip rows. Loading is a chain through VideoPresenter:
 * the channel request from onViewCreated leads to getChannelSuccess, which builds the channel row
 * and asks for filters; getFilterSuccess rebuilds one chip row per non-empty filter list and
 * requests page 0; getVideoListSuccess merges the results into the adapter. Each of the thirteen
 * filters keeps a list field and a selected-index field, and every filter chip release updates its
 * index, rebuilds refreshFilterStr from all lists in one fixed order and requests page 0 with
 * isFirst set. Scrolling to the end clears isFirst and asks for the next page with the stored
 * site, sortby, select_type and refreshFilterStr, so those fields must always describe the current
 * selection. The remaining view callbacks have empty bodies.
 */
package com.xh.starloop.mvp.video.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import cn.lemon.view.adapter.Action
import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.video.adapter.VideoTXAdapter
import com.xh.starloop.mvp.video.adapter.VideoTxItemAdapter
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.FilterDto.Filters.ChannelFilter.Channel
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.mvp.video.presenter.VideoPresenter
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.view.LoadingView
import kotlinx.android.synthetic.main.fragment_video_tencent_layout.*

class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {

    // Grid adapter behind video_tx_rv. getVideoListSuccess clears it when isFirst is true and
    // otherwise only appends items whose id is not already present, so across loaded pages it
    // holds the results of the current channel and filters.
    private lateinit var adapter: VideoTXAdapter
    lateinit var itemAdapter: VideoTxItemAdapter
    // channel_id from channel_filters[0] of the latest filter response, sent as the first argument
    // of every list request. It stays empty until the first successful filter response, so a
    // load-more before that point sends an empty site.
    private var site = ""

    /**
     * 是否为首次加载
     */
    private var isFirst =true

    /**
     * Each filter is a list of options plus the index of the selected one. A null or empty list leaves that
     * filter out of the query string.
     */
    private  var orderByIndex = 0

    // Like orderByIndex, each index below is a position in its list and equals the id of the chip
    // last released in that row. Handlers read the lists with [] or getOrNull, so an index must
    // stay below its list's size whenever the list is non-empty; getFilterSuccess resets them all
    // to 0 when it swaps in new lists, and chip ids only run from 0 to size minus 1.
    private var typesIndex = 0

    private var areasIndex = 0

    private var foucsIndex = 0

    private var awardsIndex = 0

    private var heroIndex = 0

    private var starIndex = 0

    private var levelIndex = 0

    private var timesIndex = 0

    private var yearOldIndex = 0

    private var sexIndex = 0

    private var commentatorIndex = 0

    private var vipsIndex = 0

    // Channel position read only by getChannelSuccess for its first select_type and filter
    // request. No code in this class assigns the field (the values named index in addLevel and
    // addFoucs are locals that shadow it), so that request goes to channels[0].
    private var index = 0


    // The selected entry supplies two values: its pattern leads the filter string with no "&", and
    // its show_order becomes sortby. A null or empty list gives sortby 0 and no leading pattern.
    private var orderBy: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var types: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var areas: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var foucs: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var awards: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var hero: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var star: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var level: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var times: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var yearOld: List<FilterDto.Filters.ChannelFilter.Channel>? = null



    private var sex: List<FilterDto.Filters.ChannelFilter.Channel>? = null


    private var commentator: List<FilterDto.Filters.ChannelFilter.Channel>? = null


    private var vips: List<FilterDto.Filters.ChannelFilter.Channel>?=null


    // Mirrors whether the panel video_tx_ll is shown. It starts false, so the first toggle makes
    // the panel VISIBLE; both showOrCloseCatalog overloads flip it after changing the visibility,
    // so the panel cannot be shown or hidden elsewhere without updating this flag too.
    private var llIsVisible = false

    // Zero-based page sent with each list request. Channel and filter selections set it to 0, and
    // getData increments it before asking, so the pages requested after a selection are 0, then 1,
    // 2 and so on.
    private var page = 0
    /**
     * 每页的个数
     */
    private var size = 18
    // show_order of the selected orderBy entry, or 0 when there is no orderBy list; passed as the
    // second argument of getVideoList.
    private var sortby: Int = 0

    // Latest filter string built from all selections. Kept so that load-more requests in getData
    // reuse the same filters for later pages.
    private var refreshFilterStr = ""

    /**
     * 筛选条件
     */
    private var filter_selector = "all"


    private var channelIndex = 0

    /**
     * 筛选条件信息
     */
    private var select_type = ""
    // Position in channels of the selected channel. Every filter handler reads
    // channels[titleIndex].select_type, and getChannelSuccess highlights the chip at this position
    // after building the channel row.
    private  var titleIndex = 0

    // Names of channels to keep. getChannelSuccess keeps a server channel only when its chi_name
    // equals one of these strings exactly; kept channels follow the server's order, not the order
    // of this list.
    private var channelContains : ArrayList<String> = arrayListOf("电视剧","电影", "少儿", "综艺", "动漫", "NBA", "体育", "演唱会", "教育", "时尚", "娱乐", "纪录片","音乐","鼎级剧场","企鹅影院","卫视追剧","VIP电影","VIP电视剧","VIP纪录片")

    // Kept channel entries; a channel's position here is also the id of its chip in the channel
    // row and the value stored in titleIndex.
    private val channels = ArrayList<ChannelDto.Channels.Channel>()

    // channel_id of each kept channel, filled in step with channels so both lists share positions.
    private var channelIds = ArrayList<String>()

    // Created with this fragment as its view; the results of its requests come back through the
    // VideoContract.IView overrides below, such as getChannelSuccess, getFilterSuccess and
    // getVideoListSuccess.
    private val presenter: VideoPresenter = VideoPresenter(this)

    // Reset to 0 by the delayed scroll in showOrCloseCatalog(hsv, v).
    private var offset = 0


    // Inflates with attachToRoot false; the fragment manager attaches the returned view itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_video_tencent_layout, container, false)
    }

    // Sets up the grid and starts the load chain: the channel request made here leads to
    // getChannelSuccess, then getFilterSuccess, then the first video list request. Nothing is
    // requested for the grid directly from this method.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading indicator stays busy until getVideoListSuccess reports done or empty.
        loadingview.notifyDataChanged(LoadingView.State.ing)
        itemAdapter = VideoTxItemAdapter(activity!!)
        presenter.getChannelList()
        video_tx_catalog.setOnClickListener(this)
        // Each 0xFF... literal exceeds Int.MAX_VALUE, so Kotlin types it as Long; toInt turns it
        // into the ARGB Int form that color setters take.
        video_tx_rv.setSwipeRefreshColors(0xFF437845.toInt(), 0xFFE44F98.toInt(), 0xFF2FAC21.toInt())
        // Three items per grid row.
        val manager = GridLayoutManager(activity, 3)
        manager.isAutoMeasureEnabled = true
        video_tx_rv.setLayoutManager(manager)
        // Both !! operators throw unless this fragment sits inside a parent fragment whose
        // activity has a view with id mHomeBack_IV; the adapter receives that ImageView.
        adapter = VideoTXAdapter(activity!!,parentFragment?.activity?.findViewById<ImageView>(R.id.mHomeBack_IV)!!)
        video_tx_rv.setAdapter(adapter)
        // Runs when the list reaches its end. Clearing isFirst first makes getVideoListSuccess
        // append the next page instead of clearing the grid.
        video_tx_rv.setLoadMoreAction(object : Action {
            override fun onAction() {
                isFirst = false
                getData(true)
            }
        })

    }





    /**
     * 获取数据
     */

    private fun getData(isRefresh: Boolean) {
        // Only the true case does anything, and the one caller passes true. page goes up before
        // the request, so after a selection that asked for page 0 the first load-more asks for
        // page 1.
        if (isRefresh) {
            page++
            loadingview.notifyDataChanged(LoadingView.State.ing)
            // Uses the stored site, sortby, select_type and refreshFilterStr, so further pages
            // match the current selections.
            presenter.getVideoList(site,sortby,select_type,refreshFilterStr, page,size)

        }
    }

    // The catalog button opens or closes the filter panel through the overload that does not
    // scroll any row.
    override fun onClick(v: View) {
        when (v) {
            video_tx_catalog -> {
                showOrCloseCatalog()
            }

        }
    }

    // Toggles the panel. When closing, it also schedules a horizontal scroll of hsv, the row that
    // contains v, to a position derived from v.left; opening does not scroll.
    private fun showOrCloseCatalog(hsv : HorizontalScrollView, v: TextView) {
        if (llIsVisible) {
            video_tx_ll.visibility = View.GONE
            // Handler() binds to the looper of the current thread, here the main thread running
            // the touch handler, so the scroll runs about 10 ms later, after this touch handling
            // has returned.
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    offset = 0
                    // Screen width left beside v: with widthPixels 1080 and a 140 px label this is
                    // 940.
                    val canslideWidth = resources.displayMetrics.widthPixels - v.width
                    // Subtracts a dp margin from canslideWidth, divides by the screen width and
                    // then by the label width plus a second dp margin; the result is taken off
                    // v.left below.
                    val canslideCount = (canslideWidth - ScreenUtils.dip2px(activity!!,39.31f))/resources.displayMetrics.widthPixels/(v.width+ScreenUtils.dip2px(activity!!,19.655f))
                    // Scrolls horizontally only; the target is v.left less canslideCount.
                    hsv.smoothScrollTo(v.left-canslideCount,0)
                }

            },10)

        } else {
            video_tx_ll.visibility = View.VISIBLE
        }
        // Flips after either branch, so the next call takes the other branch.
        llIsVisible = !llIsVisible
    }

    // Same toggle of video_tx_ll and llIsVisible as the overload above, without the scroll.
    private fun showOrCloseCatalog() {
        if (llIsVisible) {
            video_tx_ll.visibility = View.GONE
        } else {
            video_tx_ll.visibility = View.VISIBLE
        }
        llIsVisible = !llIsVisible
    }


    // Merges one page of results into the grid and chooses the loading view state. isFirst decides
    // between replacing the grid and appending to it, and each selection handler sets isFirst
    // before requesting page 0.
    override fun getVideoListSuccess(videoDto: VideoDto) {
        loadingview.notifyDataChanged(LoadingView.State.done)

        if (isFirst) {
            // A fresh selection replaces the grid: old items go before any new one is added.
            adapter.clear()
        }
        if (videoDto.data.infos.size > 0) {
            // Adds each result in response order unless an item with the same id is already in the
            // adapter. The inner loop stops at the first match, so j equals the data size only
            // when no match exists. Example: adapter ids 5 and 7 with a response of ids 7 and 9
            // add only 9.
            for (i in 0 until videoDto.data.infos.size) {
                val videoInfo = videoDto.data.infos[i]
                var j = 0
                while (j < adapter.getData().size && adapter.getData()[j].id != videoInfo.id) {
                    j++
                }
                if (j == adapter.getData().size) {
                    adapter.add(videoInfo)
                }
            }
            // Shows the top of the new result set after a fresh selection.
            if (isFirst){
                video_tx_rv.recyclerView.scrollToPosition(0)

            }
        } else {
            // An empty page while loading more marks the end of the list with showNoMore; an empty
            // first page is left to the empty-state check below.
            if (!isFirst){
                video_tx_rv.showNoMore()
            }
        }

        // Checked after the merge, so it applies whenever the adapter ends up with no items, for
        // instance after a fresh selection that returned nothing.
        if (adapter.getData().size == 0) {
            loadingview.notifyDataChanged(LoadingView.State.empty)
            adapter.notifyDataSetChanged()
        }

    }

    // Keeps the whitelisted channels, builds the channel row as the first child of video_tx_ll and
    // requests the filters of the initial channel. The video list itself is requested later, from
    // getFilterSuccess.
    override fun getChannelSuccess(channelDto:ChannelDto) {
        // On a nonzero ret the two lists keep their previous contents and the row below is built
        // from them.
        if (channelDto.result.ret== 0){
            //存放频道id集合
            channelIds.removeAll(channelIds)
            // Removing a list's own elements from itself empties it; channelIds above is emptied
            // the same way, so both lists are refilled from this response only.
            channels.removeAll(channels)
            channelDto.data.channels.forEach {
                // Exact match of chi_name against channelContains.
                if (channelContains.contains(it.chi_name)){
                    channelIds.add(it.channel_id)
                    channels.add(it)
                }
            }
        }

        // Inflated with a null parent; the row is attached at index 0 of video_tx_ll at the end of
        // this method.
        val view = layoutInflater.inflate(R.layout.activity_t,null)
        val hsv = view.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val linearLayout = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in 0 until channels.size){
            val textView = TextView(activity)
            // The id is the channel's position; the touch handler compares child positions with
            // this id to find the touched chip. Ids repeat from row to row, which is harmless
            // because each handler looks only at the children of its own row.
            textView.id = i
            linearLayout.addView(textView)
            // addView above has already given the TextView LinearLayout.LayoutParams; before
            // addView layoutParams is null and this cast would throw, so the order of these lines
            // matters.
            val layoutParams = textView.layoutParams as LinearLayout.LayoutParams
            textView.layoutParams = layoutParams
            textView.setTextSize(resources.getDimension(R.dimen.px7sp))
            textView.gravity = Gravity.CENTER
            // TextView width and height set exact pixel sizes taken from the dimen resources.
            textView.width  = resources.getDimension(R.dimen.px140dp).toInt()
            textView.height = resources.getDimension(R.dimen.px60dp).toInt()
            textView.setTextColor(resources.getColor(R.color.color99999))
            textView.text = channels[i].chi_name
            channelIndex = i
            // Captured by the handler below to pick the channel for this chip.
            val pos = i
            textView.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Acts on finger release only; returning true for every event keeps the whole
                    // gesture in this listener, so no click listener on the chip would fire.
                    if (event?.action == MotionEvent.ACTION_UP){
                        // A new channel starts a fresh list: page 0, and isFirst so the next
                        // response replaces the grid.
                        page = 0
                        isFirst = true
                        titleIndex = pos
                        // The new channel's list is requested with its own select_type.
                        select_type = channels[pos].select_type
                        // Highlights the touched chip and resets every other chip to the normal
                        // color, normal drawable and unpressed state.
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
                        // Busy state until the list response that getFilterSuccess requests comes
                        // back.
                        requireView().findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing)
                        // Asks for the filter lists of the new channel. getFilterSuccess then
                        // resets every filter index, rebuilds the filter rows and requests page 0,
                        // so no list request is needed here.
                        presenter.getFilter(channels[pos].channel_id,filter_selector)
                        val t = requireView().findViewById<TextView>(R.id.video_tx_title)
                        // Shows the channel name as the title.
                        t.text = channels[pos].chi_name
                        // Closes the panel and schedules the scroll of the channel row.
                        showOrCloseCatalog(hsv,v as TextView)
                    }
                    return true
                }
            })
        }
        // Inserted at index 0 because getFilterSuccess keeps child 0 and removes all later
        // children; the channel row has to be that child.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(view,0)
        (linearLayout.getChildAt(titleIndex) as TextView).setTextColor(Color.WHITE)
        (linearLayout.getChildAt(titleIndex) as TextView).background = resources.getDrawable(R.drawable.video_btn_select)
        // The highlight above uses titleIndex and this request uses index; both start at 0.
        // channels must be non-empty here, since channels[index] is read without a check.
        select_type = channels[index].select_type
        presenter.getFilter(channels[index].channel_id,filter_selector)
    }

    // Stores the thirteen filter lists of the current channel, rebuilds one chip row per non-empty
    // list under the channel row, and requests page 0 with every filter at its first entry.
    // Nothing happens on a nonzero ret, so no list request is sent for that response.
    override fun getFilterSuccess(filterDto: FilterDto) {
        if(filterDto.result.ret == 0) {
            // Only channel_filters[0] is read, and each list is replaced wholesale, so no entry of
            // the previous channel remains.
            areas = filterDto.data.channel_filters[0].multi_filter.filter_map.area
            times = filterDto.data.channel_filters[0].multi_filter.filter_map.time
            types = filterDto.data.channel_filters[0].multi_filter.filter_map.type
            vips = filterDto.data.channel_filters[0].multi_filter.filter_map.vip
            orderBy = filterDto.data.channel_filters[0].multi_filter.filter_map.orderBy
            yearOld = filterDto.data.channel_filters[0].multi_filter.filter_map.yearOld
            sex = filterDto.data.channel_filters[0].multi_filter.filter_map.sex
            star = filterDto.data.channel_filters[0].multi_filter.filter_map.star
            foucs = filterDto.data.channel_filters[0].multi_filter.filter_map.Foucs
            level = filterDto.data.channel_filters[0].multi_filter.filter_map.level
            hero = filterDto.data.channel_filters[0].multi_filter.filter_map.hero
            commentator = filterDto.data.channel_filters[0].multi_filter.filter_map.commentator
            awards = filterDto.data.channel_filters[0].multi_filter.filter_map.awards

            // Every index goes back to 0 before the rows are rebuilt, so each row starts on its
            // first entry.
            areasIndex = 0
            timesIndex  = 0
            typesIndex  = 0
            vipsIndex  = 0
            orderByIndex = 0
            yearOldIndex = 0
            sexIndex  = 0
            starIndex  = 0
            foucsIndex  = 0
            levelIndex  = 0
            heroIndex  = 0
            commentatorIndex  = 0
            awardsIndex  = 0


            // keep the first child, drop the filter rows added before
            val videoTxLl = view!!.findViewById<LinearLayout>(R.id.video_tx_ll)
            // Example: with the channel row and four filter rows, childCount is 5 and
            // removeViews(1, 4) removes the four filter rows. With only the channel row present
            // nothing is removed.
            if(videoTxLl!!.childCount > 1){
                videoTxLl!!.removeViews(1,videoTxLl!!.childCount-1)
            }
            // Call order sets the row order, because addView appends each row to the end of the
            // layout. Null or empty lists get no row.
            if(orderBy!=null && orderBy!!.isNotEmpty()){
                addSortByView(filterDto,orderBy!!)
            }
            if(yearOld!=null && yearOld!!.isNotEmpty()){
                addYearOld(filterDto,yearOld!!)
            }
            if(awards!=null && awards!!.isNotEmpty()){
                addAwards(filterDto,awards!!)
            }
            if(commentator!=null && commentator!!.isNotEmpty()){
                addCommentator(filterDto,commentator!!)
            }
            if(hero!=null && hero!!.isNotEmpty()){
                addHero(filterDto,hero!!)
            }
            if(level!=null && level!!.isNotEmpty()){
                addLevel(filterDto,level!!)
            }
            if(foucs!=null && foucs!!.isNotEmpty()){
                addFoucs(filterDto,foucs!!)
            }
            if(star!=null && star!!.isNotEmpty()){
                addStar(filterDto,star!!)
            }
            if(sex!=null && sex!!.isNotEmpty()){
                addSex(filterDto,sex!!)
            }
            if(types!=null && types!!.isNotEmpty()){
                addTypes(filterDto,types!!)
            }
            if(times!=null && times!!.isNotEmpty()){
                addTimes(filterDto,times!!)
            }
            if(areas!=null && areas!!.isNotEmpty()){
                addAreaView(filterDto,areas!!)
            }
            if(vips!=null && vips!!.isNotEmpty()){
                addVips(filterDto,vips!!)
            }
            // site and the query are set only after the rows are rebuilt, so the request below
            // uses the indices reset above.
            site = filterDto.data.channel_filters[0].channel_id
            // Recomputed after the add* calls, from the selected orderBy entry.
            sortby = if(!orderBy.isNullOrEmpty()){orderBy!![orderByIndex].show_order}else{0}
            // Same builder as the rows' touch handlers, and it must produce the same string. The
            // query part order (orderBy, areas, times, ...) differs from the on-screen row order
            // above, so reordering rows does not change the request.
            refreshFilterStr = "${if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else ""}${if (!areas.isNullOrEmpty()) "&${areas!![areasIndex].pattern}" else ""}${if (!times.isNullOrEmpty()) "&${times!![timesIndex].pattern}" else ""}${if (!vips.isNullOrEmpty()) "&${vips!![vipsIndex].pattern}" else ""}${if (!types.isNullOrEmpty()) "&${types!![typesIndex].pattern}" else ""}${if (!yearOld.isNullOrEmpty()) "&${yearOld!![yearOldIndex].pattern}" else ""}${if (!sex.isNullOrEmpty()) "&${sex!![sexIndex].pattern}" else ""}${if (!star.isNullOrEmpty()) "&${star!![starIndex].pattern}" else ""}${if (!foucs.isNullOrEmpty()) "&${foucs!![foucsIndex].pattern}" else ""}${if (!level.isNullOrEmpty()) "&${level!![levelIndex].pattern}" else ""}${if (!hero.isNullOrEmpty()) "&${hero!![heroIndex].pattern}" else ""}${if (!commentator.isNullOrEmpty()) "&${commentator!![commentatorIndex].pattern}" else ""}${if (!awards.isNullOrEmpty()) "&${awards!![awardsIndex].pattern}" else ""}"

            // Fresh request: first page, and isFirst so the response replaces the grid.
            page = 0
            isFirst = true
            presenter.getVideoList(site,sortby,select_type,refreshFilterStr,page,size)
        }
    }

    /**
     * 添加排序布局
     */
    private fun addSortByView(filterDto:FilterDto,orderBy: List<FilterDto.Filters.ChannelFilter.Channel>){
        // Builds the orderBy row; releasing an entry makes it the sort, rebuilds the filter string
        // and reloads page 0. getFilterSuccess adds this row first, so it sits directly under the
        // channel row.
        val view = layoutInflater.inflate(R.layout.activity_t,null)
        val hsv = view.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val linearLayout = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in 0 until orderBy.size){
            val textView = TextView(activity)
            // The entry's position doubles as the view id; the handler reads it back as the
            // selected index.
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
                        // Any orderBy change starts the list over at page 0 and replaces the grid.
                        isFirst = true
                        page = 0
                        val vid= v!!.id//得到被点击的look的id
                        val tv = v as TextView
                        // Marks only the touched chip as selected and paints all others with the
                        // normal color and drawable.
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
                        // orderBy here is the parameter, which getFilterSuccess passed from the
                        // field, so sortby follows the new selection. Example: releasing entry 2
                        // sets orderByIndex 2 and sortby to orderBy[2].show_order.
                        orderByIndex = vid
                        sortby = if(orderBy.isNullOrEmpty()) 0 else orderBy!![orderByIndex].show_order
                        // Taken from the filterDto this row was built from; rows are rebuilt on
                        // each filter response, so it matches the current channel.
                        site = filterDto.data.channel_filters[0].channel_id

                        // select_type is re-read from the selected channel before each request.
                        select_type = channels[titleIndex].select_type

                        // The order pattern comes first with no separator, and every other pattern
                        // gets a leading "&". A null or empty list adds nothing. For example, an order "a"
                        // and an area "b" give "a&b".
                        val order = if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern  else ""
                        val area =  if (areas.isNullOrEmpty()) "" else "&"+areas!![areasIndex].pattern
                        val time =  if (times.isNullOrEmpty()) "" else "&"+times!![timesIndex].pattern
                        val vip =   if (vips.isNullOrEmpty()) "" else "&"+vips!![vipsIndex].pattern
                        val type =  if (types.isNullOrEmpty()) "" else "&"+types!![typesIndex].pattern
                        val yearOld_ = if (yearOld.isNullOrEmpty()) "" else "&"+yearOld!![yearOldIndex].pattern
                        val sex_ = if (sex.isNullOrEmpty()) "" else "&"+sex!![sexIndex].pattern
                        val star_ = if (star.isNullOrEmpty()) "" else "&"+star!![starIndex].pattern
                        val focus = if (foucs.isNullOrEmpty()) "" else "&"+foucs!![foucsIndex].pattern
                        val level_ = if (level.isNullOrEmpty()) "" else "&"+level!![levelIndex].pattern
                        val hero_ = if (hero.isNullOrEmpty()) "" else "&"+hero!![heroIndex].pattern
                        val commentator_ = if (commentator.isNullOrEmpty()) "" else "&"+commentator!![commentatorIndex].pattern
                        val awards_ =  if (awards.isNullOrEmpty()) "" else "&"+awards!![awardsIndex].pattern

                        val s = order+area+time+vip+type+yearOld_+sex_+star_+focus+level_+hero_+commentator_+awards_

                        refreshFilterStr = s

                        page = 0
                        isFirst = true
                        // Passes s directly; it is the value just stored in refreshFilterStr.
                        presenter.getVideoList(site,sortby,select_type,s,page,size)

                        // Closes the panel and schedules the scroll of this row toward the touched
                        // chip.
                        showOrCloseCatalog(hsv,v as TextView)
                    }
                    return true
                }
            })
        }
        // Attached first, then the chip at orderByIndex is highlighted; getFilterSuccess has reset
        // orderByIndex to 0 before calling, so the first entry starts selected.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(view)
        (linearLayout.getChildAt(orderByIndex) as TextView).setTextColor(Color.WHITE)
        (linearLayout.getChildAt(orderByIndex) as TextView).background = resources.getDrawable(R.drawable.video_btn_select)
    }

    // Builds the area row the same way as the other filter rows: one chip per entry, the chip id
    // equal to the entry's position, and a release handler that stores areasIndex and reloads page
    // 0 with the rebuilt filter string.
    @SuppressLint("ClickableViewAccessibility")
    private fun addAreaView(
        filterDto: FilterDto,
        areas: List<FilterDto.Filters.ChannelFilter.Channel>
    ) {
        // Named view, like the TextView in the loop below; inside the loop view means the chip,
        // after the loop it is this inflated row again.
        val view = layoutInflater.inflate(R.layout.activity_t, null) as View
        val hsv = view.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayoutView = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        //动态创建按钮
        for (i in areas.indices) {
            // Each chip gets id i, its position in areas.
            val view = TextView(activity)
            view.setId(i)
            childLayoutView.addView(view)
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
            // Lambda form of the touch listener; the lambda's last expression, true, is returned
            // for every event.
            view.setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_UP) {
                    isFirst = true
                    page = 0
                    //获取点击事件的位置信息
                    val temp = v.id
                    val now_btn = v as TextView
                    //将之前点击的颜色都设置成初始颜色
                    for (i1 in 0 until childLayoutView.childCount) {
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
                    areasIndex = temp
                    // sortby is recomputed from the unchanged orderBy selection; only areasIndex
                    // changed.
                    sortby = if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].show_order else 0
                    site = filterDto.data.channel_filters[0].channel_id
                    select_type = channels[titleIndex].select_type

                    // The orderBy pattern comes first with no separator, then each non-empty list
                    // adds "&" plus its selected pattern in this fixed order. For example, orderBy
                    // "a=1" and areas "b=2" give "a=1&b=2".
                    val s =
                        ((if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else "").toString() + (if (!this.areas.isNullOrEmpty()) "&" + this.areas!![areasIndex].pattern else "")
                                + (if (!times.isNullOrEmpty()) "&" + times!![timesIndex].pattern else "")
                                + (if (!vips.isNullOrEmpty()) "&" + vips!![vipsIndex].pattern else "")
                                + (if (!types.isNullOrEmpty()) "&" + types!![typesIndex].pattern else "")
                                + (if (!yearOld.isNullOrEmpty()) "&" + yearOld!![yearOldIndex].pattern else "")
                                + (if (!sex.isNullOrEmpty()) "&" + sex!![sexIndex].pattern else "")
                                + (if (!star.isNullOrEmpty()) "&" + star!![starIndex].pattern else "")
                                + (if (!foucs.isNullOrEmpty()) "&" + foucs!![foucsIndex].pattern else "")
                                + (if (!level.isNullOrEmpty()) "&" + level!![levelIndex].pattern else "")
                                + (if (!hero.isNullOrEmpty()) "&" + hero!![heroIndex].pattern else "")
                                + (if (!commentator.isNullOrEmpty()) "&" + commentator!![commentatorIndex].pattern else "")
                                + if (!awards.isNullOrEmpty()) "&" + awards!![awardsIndex].pattern else "")
                    // The string above names this.areas because the parameter areas shadows the
                    // field; getFilterSuccess passes the field in, so both refer to the same list.
                    refreshFilterStr = s
                    page = 0
                    isFirst = true

                    // Passes s, which is identical to refreshFilterStr.
                    presenter.getVideoList(site, sortby, select_type, s, page, size)

                    showOrCloseCatalog(hsv, now_btn)
                }
                true
            }
        }
        // this.view is the fragment's root view, not the row; the row, named view in this scope,
        // is appended to video_tx_ll.
        this.view!!.findViewById<LinearLayout>(R.id.video_tx_ll).addView(view)

        (childLayoutView.getChildAt(areasIndex) as TextView).setTextColor(Color.WHITE)
        (childLayoutView.getChildAt(areasIndex) as TextView).setBackground(
            resources.getDrawable(
                R.drawable.video_btn_select
            )
        )
    }

    // Builds the VIP filter row: a horizontally scrolling strip of options. Touching an option
    // selects it, rebuilds the filter string from all filter rows and reloads the video list.
    private fun addVips(
        filterDto: FilterDto,
        vips: List<FilterDto.Filters.ChannelFilter.Channel>
    ) {
        // As in addAreaView, the name view is reused for the chip inside the loop; after the loop
        // it refers to this inflated row again.
        val view = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = view.findViewById<View>(R.id.hsv) as HorizontalScrollView

        val childLayoutView = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout

        // 0..(vips.size - 1) is an empty range for an empty list; getFilterSuccess only calls this
        // builder with a non-empty list.
        for (k in 0..(vips.size - 1)) {
            val view = TextView(activity)
            view.setId(k)
            childLayoutView.addView(view)
            var layoutParams = view.getLayoutParams() as LinearLayout.LayoutParams
            view.setLayoutParams(layoutParams)
            view.textSize = resources.getDimension(R.dimen.px7sp)
            view.gravity = Gravity.CENTER
            view.width = resources.getDimension(R.dimen.px140dp).toInt()
            view.height = resources.getDimension(R.dimen.px60dp).toInt()
            view.setTextColor(resources.getColor(R.color.color99999))
            view.text = vips[k].chi_name
            view.setOnTouchListener { v, event ->
                when {
                    // Only release events act; the else branch ignores the rest, and the listener
                    // still returns true for all of them.
                    event?.action == MotionEvent.ACTION_UP -> {
                        isFirst = true
                        page = 0
                        // v?.id makes jPos an Int?, which is why it is unwrapped with !! when
                        // stored below.
                        val jPos = v?.id
                        (v as TextView)
                        for (i in 0..(childLayoutView.childCount - 1)) {
                            if (jPos == i) {
                                (v as TextView).setTextColor(Color.WHITE)
                                (v as TextView).setPressed(true)
                                (v as TextView).setBackground(
                                    resources.getDrawable(
                                        R.drawable.video_btn_select
                                    )
                                )
                            } else {
                                (childLayoutView.getChildAt(i) as TextView).setTextColor(
                                    resources.getColor(
                                        R.color.color99999
                                    )
                                );
                                (childLayoutView.getChildAt(i) as TextView).setBackground(
                                    resources.getDrawable(
                                        R.drawable.video_btn_nomal
                                    )
                                );
                            }
                        }
                        // Stores the touched position; getFilterSuccess resets it to 0 on the next
                        // filter response.
                        vipsIndex = jPos!!
                        sortby = if (!orderBy.isNullOrEmpty()) {
                            orderBy!![orderByIndex].show_order
                        } else {
                            0
                        }
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // The orderBy pattern comes first with no separator, then "&" plus the
                        // selected pattern of each non-empty row in this fixed order. For example,
                        // orderBy "a", areas "b" and vips "c" give "a&b&c". When orderBy is null
                        // the string begins with "&".
                        refreshFilterStr = (
                                if (!orderBy.isNullOrEmpty()) {
                                    orderBy!![orderByIndex].pattern
                                } else {
                                    ""
                                }
                                        +
                                        "${if (!areas.isNullOrEmpty()) {
                                            "&" + areas!![areasIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!times.isNullOrEmpty()) {
                                            "&" + times!![timesIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!vips.isNullOrEmpty()) {
                                            "&" + vips[vipsIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!types.isNullOrEmpty()) {
                                            "&" + types!![typesIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!yearOld.isNullOrEmpty()) {
                                            "&" + yearOld!![yearOldIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!sex.isNullOrEmpty()) {
                                            "&" + sex!![sexIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!star.isNullOrEmpty()) {
                                            "&" + star!![starIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!foucs.isNullOrEmpty()) {
                                            "&" + foucs!![foucsIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!level.isNullOrEmpty()) {
                                            "&" + level!![levelIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!hero.isNullOrEmpty()) {
                                            "&" + hero!![heroIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!commentator.isNullOrEmpty()) {
                                            "&" + commentator!![commentatorIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (!awards.isNullOrEmpty()) {
                                            "&" + awards!![awardsIndex].pattern
                                        } else {
                                            ""
                                        }}"
                                )
                        page = 0
                        isFirst = true
                        presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)
                        // The statement (v as TextView) above smart-casts v, so it passes here as
                        // the TextView argument without another cast.
                        showOrCloseCatalog(hsv, v)
                    }
                    else -> {
                    }
                }
                true
            }
        }
        // Inside apply the receiver is the fragment's root view; the name view still resolves to
        // the local inflated row, which is what gets appended.
        requireView().apply {
            val linearLayout = findViewById<View>(R.id.video_tx_ll) as LinearLayout
            linearLayout.addView(view)
        }



        (childLayoutView.getChildAt(vipsIndex) as TextView).setTextColor(Color.WHITE);
        (childLayoutView.getChildAt(vipsIndex) as TextView).setBackground(
            resources.getDrawable(
                R.drawable.video_btn_select
            )
        );
    }

    // Builds the time row; a release on a chip sets timesIndex and reloads page 0 with every
    // current selection.
    private fun addTimes(filterDto: FilterDto, times: List<FilterDto.Filters.ChannelFilter.Channel>) {
        val timesView = layoutInflater.inflate(R.layout.activity_t, null);
        val hsv = timesView.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayoutView = timesView.findViewById<View>(R.id.activity_t_ll) as LinearLayout

        // times is the non-null parameter here, so the !! has no effect.
        for (i in 0 until times!!.size) {
            val textView = TextView(this.activity)
            textView.setId(i)
            childLayoutView.addView(textView)
            val layoutParams = textView.layoutParams as LinearLayout.LayoutParams
            textView.layoutParams = layoutParams
            textView.setTextSize(resources.getDimension(R.dimen.px7sp))
            textView.setGravity(Gravity.CENTER)
            textView.setWidth(resources.getDimension(R.dimen.px140dp).toInt())
            textView.setHeight(resources.getDimension(R.dimen.px60dp).toInt())
            textView.setTextColor(resources.getColor(R.color.color99999))
            textView.text = times!![i].chi_name
            textView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    when (event?.action) {
                        MotionEvent.ACTION_UP -> {
                            isFirst = true
                            page = 0
                            // Chip id, equal to the entry's position in times.
                            val id = v.id
                            val touched = v as TextView
                            //遍历childLayoutView子View
                            var childCount = childLayoutView.childCount
                            for (i in 0 until childCount) {
                                if (id == i) {
                                    touched.setTextColor(Color.WHITE)
                                    touched.setPressed(true)
                                    touched.background = (resources.getDrawable(R.drawable.video_btn_select))
                                } else {
                                    (childLayoutView.getChildAt(i) as TextView).setTextColor(resources.getColor(R.color.color99999))
                                    (childLayoutView.getChildAt(i) as TextView).background = (resources.getDrawable(R.drawable.video_btn_nomal))
                                }
                            }
                            //页面刷新参数参数
                            timesIndex = id
                            // Keeps the current orderBy choice; only timesIndex changed.
                            sortby = if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].show_order else 0
                            site = filterDto.data.channel_filters.get(0).channel_id
                            select_type = channels[titleIndex].select_type
                            // Example: orderBy "a", an empty areas list, times "t" and vips "v",
                            // others empty, give "a&t&v".
                            var str = ""
                            str = (if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else "") +
                                    (if (!areas.isNullOrEmpty()) "&" + areas!![areasIndex].pattern else "") +
                                    (if (!times.isNullOrEmpty()) "&" + times!![timesIndex].pattern else "") +
                                    (if (!vips.isNullOrEmpty()) "&" + vips!![vipsIndex].pattern else "") +
                                    (if (!types.isNullOrEmpty()) "&" + types!![typesIndex].pattern else "") +
                                    (if (!yearOld.isNullOrEmpty()) "&" + yearOld!![yearOldIndex].pattern else "") +
                                    (if (!sex.isNullOrEmpty()) "&" + sex!![sexIndex].pattern else "") +
                                    (if (!star.isNullOrEmpty()) "&" + star!![starIndex].pattern else "") +
                                    (if (!foucs.isNullOrEmpty()) "&" + foucs!![foucsIndex].pattern else "") +
                                    (if (!level.isNullOrEmpty()) "&" + level!![levelIndex].pattern else "") +
                                    (if (!hero.isNullOrEmpty()) "&" + hero!![heroIndex].pattern else "") +
                                    (if (!commentator.isNullOrEmpty()) "&" + commentator!![commentatorIndex].pattern else "") +
                                    (if (!awards.isNullOrEmpty()) "&" + awards!![awardsIndex].pattern else "")
                            refreshFilterStr = str
                            page = 0
                            isFirst = true
                            // Fresh list with the new time choice; later load-more requests reuse
                            // refreshFilterStr.
                            presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)
                            showOrCloseCatalog(hsv, touched)
                        }
                    }
                    return true
                }
            })
        }
        // Appended after the rows added earlier in getFilterSuccess, so this row sits below the
        // types row.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(timesView)
        //初始选中颜色
        (childLayoutView.getChildAt(timesIndex) as TextView).setTextColor(Color.WHITE)
        (childLayoutView.getChildAt(timesIndex) as TextView).background = (resources.getDrawable(R.drawable.video_btn_select))
    }

    // Builds the type row; the handler stores typesIndex and reloads page 0 with the rebuilt
    // filter string.
    private fun addTypes(filterDto: FilterDto, types: List<FilterDto.Filters.ChannelFilter.Channel>) {
        val typesView = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = typesView.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayoutView = typesView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in types.indices) {
            val tv = TextView(activity)
            tv.setId(i)
            childLayoutView.addView(tv)
            // getLayoutParams is read after addView, when it already holds
            // LinearLayout.LayoutParams.
            var lp = tv.getLayoutParams()
            lp = lp as LinearLayout.LayoutParams
            tv.setLayoutParams(lp)
            tv.setTextSize(resources.getDimension(R.dimen.px7sp))
            tv.gravity = Gravity.CENTER
            tv.setWidth(resources.getDimension(R.dimen.px140dp).toInt())
            tv.setHeight(resources.getDimension(R.dimen.px60dp).toInt())
            tv.setTextColor(resources.getColor(R.color.color99999))
            tv.setText(types[i].chi_name)
            tv.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    if (event?.getAction() == MotionEvent.ACTION_UP) {
                        isFirst = true
                        page = 0
                        // Chip id, the entry's position in types.
                        val cid = v.getId()
                        val touched = v as TextView
                        for (i in 0 until childLayoutView.getChildCount()) {
                            val text: TextView
                            if (cid == i) {
                                touched.setTextColor(Color.WHITE)
                                touched.setPressed(true)
                                touched.background = resources.getDrawable(R.drawable.video_btn_select)
                            } else {
                                text = childLayoutView.getChildAt(i) as TextView
                                text.setTextColor(resources.getColor(R.color.color99999))
                                text.background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        typesIndex = cid
                        // getOrNull gives 0 both for a missing list and for an index past its end.
                        sortby = orderBy?.getOrNull(orderByIndex)?.show_order ?: 0
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // Each present filter adds its selected pattern, joined with '&'
                        var filter = (if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else "") +
                                (if (!areas.isNullOrEmpty()) "&" + areas!![areasIndex].pattern else "") +
                                (if (!times.isNullOrEmpty()) "&" + times!![timesIndex].pattern else "") +
                                (if (!vips.isNullOrEmpty()) "&" + vips!![vipsIndex].pattern else "") +
                                ("&" + types[typesIndex].pattern) +
                                (if (!yearOld.isNullOrEmpty()) "&" + yearOld!![yearOldIndex].pattern else "") +
                                (if (!sex.isNullOrEmpty()) "&" + sex!![sexIndex].pattern else "") +
                                (if (!star.isNullOrEmpty()) "&" + star!![starIndex].pattern else "") +
                                (if (!foucs.isNullOrEmpty()) "&" + foucs!![foucsIndex].pattern else "") +
                                (if (!level.isNullOrEmpty()) "&" + level!![levelIndex].pattern else "") +
                                (if (!hero.isNullOrEmpty()) "&" + hero!![heroIndex].pattern else "") +
                                (if (!commentator.isNullOrEmpty()) "&" + commentator!![commentatorIndex].pattern else "") +
                                (if (!awards.isNullOrEmpty()) "&" + awards!![awardsIndex].pattern else "")
                        // The types part above reads the parameter without a check, because
                        // getFilterSuccess calls this builder only for a non-empty list; that part
                        // is present in every string built here.
                        refreshFilterStr = filter
                        page = 0
                        isFirst = true
                        presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)
                        showOrCloseCatalog(hsv, touched)
                    }
                    return true
                }

            })
        }
        // The row is attached, then the chip at typesIndex, 0 after getFilterSuccess, is
        // highlighted.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(typesView)
        val tv = childLayoutView.getChildAt(typesIndex) as TextView
        tv.setTextColor(Color.WHITE)
        tv.background = resources.getDrawable(R.drawable.video_btn_select)
    }

    // Builds the award filter row; tapping an entry rebuilds the filter string and reloads the list.
    private fun addAwards(filterDto: FilterDto, awards: List<FilterDto.Filters.ChannelFilter.Channel>) {

        // The inflated row. Inside the touch lambda below, the parameter is also named view and
        // means the touched chip.
        var view = layoutInflater.inflate(R.layout.activity_t, null)

        var hsv = view.findViewById<View>(R.id.hsv) as HorizontalScrollView


        var childLayoutView = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout

        // One chip per awards entry, with an id equal to its position.
        for (i in awards.indices) {
            val option = TextView(activity)
            option.id = i
            childLayoutView.addView(option)

            var layoutParams = option.layoutParams as LinearLayout.LayoutParams

            option.layoutParams = layoutParams
            option.textSize = resources.getDimension(R.dimen.px7sp)
            option.gravity = Gravity.CENTER
            option.width = resources.getDimension(R.dimen.px140dp).toInt()
            option.height = resources.getDimension(R.dimen.px60dp).toInt()
            option.setTextColor(resources.getColor(R.color.color99999))
            option.text = awards.get(i).chi_name

            // Returns true for every event; only ACTION_UP changes any state.
            option.setOnTouchListener { view, event ->
                if (event?.action == MotionEvent.ACTION_UP) {

                    isFirst = true

                    page = 0

                    //获取点击哪一个
                    var workID = view.id
                    var touched = view as TextView


                    for (i in 0 until childLayoutView.childCount) {
                        if (workID == i) {


                            touched.setTextColor(Color.WHITE)
                            touched.isPressed = true
                            touched.background = resources.getDrawable(R.drawable.video_btn_select)
                        } else {
                            var unselected: TextView =
                                childLayoutView.getChildAt(i) as TextView
                            unselected.setTextColor(resources.getColor(R.color.color99999))
                            var unselectedBg: TextView =
                                childLayoutView.getChildAt(i) as TextView
                            unselectedBg.background = resources.getDrawable(R.drawable.video_btn_nomal)
                        }
                    }

                    // awards in this method is the parameter, the same list getFilterSuccess
                    // passes from the field, so the string below sees the new awardsIndex.
                    awardsIndex = workID

                    sortby = if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].show_order else 0
                    site = filterDto.data.channel_filters[0].channel_id

                    select_type = channels[titleIndex].select_type

                    // Rebuilds the full filter string in the order every row handler uses:
                    // orderBy, areas, times, vips, types, yearOld, sex, star, foucs, level, hero,
                    // commentator, awards.
                    refreshFilterStr =

                            (
                                    if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else ""
                                    ) + (
                                    if (!areas.isNullOrEmpty()) "&" + areas!![areasIndex].pattern else ""
                                    ) + (
                                    if (!times.isNullOrEmpty()) "&" + times!![timesIndex].pattern else ""
                                    ) +

                                    (
                                    if (!vips.isNullOrEmpty()) "&" + vips!![vipsIndex].pattern else ""
                                    ) +
                                    (
                                    if (!types.isNullOrEmpty()) "&" + types!![typesIndex].pattern else ""
                                    ) +
                                    (
                                    if (!yearOld.isNullOrEmpty()) "&" + yearOld!![yearOldIndex].pattern else ""
                                    ) +
                                    (
                                    if (!sex.isNullOrEmpty()) "&" + sex!![sexIndex].pattern else ""
                                    ) +
                                    (
                                    if (!star.isNullOrEmpty()) "&" + star!![starIndex].pattern else ""
                                    ) +
                                    (
                                    if (!foucs.isNullOrEmpty()) "&" + foucs!![foucsIndex].pattern else ""
                                    ) +
                                    (
                                    if (!level.isNullOrEmpty()) "&" + level!![levelIndex].pattern else ""
                                    ) +
                                    (
                                    if (!hero.isNullOrEmpty()) "&" + hero!![heroIndex].pattern else ""
                                    ) +
                                    (
                                    if (!commentator.isNullOrEmpty()) "&" + commentator!![commentatorIndex].pattern else ""
                                    ) +
                                    (
                                    if (!awards.isNullOrEmpty()) "&" + awards!![awardsIndex].pattern else ""
                                    )

                    page = 0
                    isFirst=true


                    // Reloads from page 0 with isFirst set, replacing the grid.
                    presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)

                    showOrCloseCatalog(hsv, touched)


                }

                true
            }


        }
        // getView()!! is the fragment's root; it throws if called while the fragment has no view.
        val video_tx_LL: LinearLayout = getView()!!.findViewById(R.id.video_tx_ll)
        video_tx_LL.addView(view)

        // Initial highlight at awardsIndex, 0 after getFilterSuccess.
        var selected: TextView =
            childLayoutView.getChildAt(awardsIndex) as TextView
        selected.setTextColor(Color.WHITE)
        var selectedBg: TextView =
            childLayoutView.getChildAt(awardsIndex) as TextView
        selectedBg.background = resources.getDrawable(R.drawable.video_btn_select)


    }

    // Builds the commentator row. Channel is the imported FilterDto.Filters.ChannelFilter.Channel,
    // the same type the other builders name in full.
    private fun addCommentator(filterDto: FilterDto, commentator: List<Channel>) {
        val activity_t = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = activity_t.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayout = activity_t.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in commentator.indices) {
            val view = TextView(activity)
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
                    // Explicit null check on event; same effect as event?.action == ACTION_UP in
                    // the other rows.
                    if (event != null && event.action == MotionEvent.ACTION_UP) {
                        isFirst = true
                        page = 0
                        // Chip id, equal to its position in commentator.
                        val viewID = v.id
                        val temp = v as TextView
                        val childCount = childLayout.childCount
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
                        // 0 when orderBy is null or empty, or when orderByIndex is past its end.
                        sortby = orderBy?.getOrNull(orderByIndex)?.show_order ?: 0
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type =
                            channels[titleIndex].select_type
                        // s holds select_type and is passed as the third argument of getVideoList,
                        // the same value the other rows pass.
                        val s = select_type
                        // Joins the order pattern and each non-empty list's selected pattern with
                        // "&", in this fixed order. Lists that are null or empty are skipped entirely. With
                        // order "a", areas "b", commentator "c" and the rest null, the result is
                        // "a&b&c".
                        var filter = orderBy?.getOrNull(orderByIndex)?.pattern
                            ?: ""//在线排序
                        filter += areas?.takeIf { it.isNotEmpty() }?.let { "&" + it[areasIndex].pattern } ?: ""//地区
                        filter += times?.takeIf { it.isNotEmpty() }?.let { "&" + it[timesIndex].pattern } ?: ""//时间
                        filter += vips?.takeIf { it.isNotEmpty() }?.let { "&" + it[vipsIndex].pattern } ?: ""//vip
                        filter += types?.takeIf { it.isNotEmpty() }?.let { "&" + it[typesIndex].pattern } ?: ""//类型
                        filter += yearOld?.takeIf { it.isNotEmpty() }?.let { "&" + it[yearOldIndex].pattern } ?: ""//资费类型
                        filter += sex?.takeIf { it.isNotEmpty() }?.let { "&" + it[sexIndex].pattern } ?: ""//性别
                        filter += star?.takeIf { it.isNotEmpty() }?.let { "&" + it[starIndex].pattern } ?: ""//明星
                        filter += foucs?.takeIf { it.isNotEmpty() }?.let { "&" + it[foucsIndex].pattern } ?: ""//焦点
                        filter += level?.takeIf { it.isNotEmpty() }?.let { "&" + it[levelIndex].pattern } ?: ""//等级
                        filter += hero?.takeIf { it.isNotEmpty() }?.let { "&" + it[heroIndex].pattern } ?: ""//英雄
                        filter += "&" + commentator[commentatorIndex].pattern//解说
                        filter += awards?.takeIf { it.isNotEmpty() }?.let { "&" + it[awardsIndex].pattern } ?: ""//获奖
                        refreshFilterStr = filter
                        page = 0
                        isFirst = true
                        // filter and refreshFilterStr hold the same string at this point.
                        presenter.getVideoList(site, sortby, s, filter, page, size)
                        showOrCloseCatalog(hsv, temp)
                    }
                    return true
                }
            })
        }
        (getView()!!.findViewById<View>(R.id.video_tx_ll) as LinearLayout).addView(activity_t)
        // Needs childLayout to have more children than commentatorIndex, otherwise
        // getChildAt returns null and the cast throws.
        var view = childLayout.getChildAt(commentatorIndex) as TextView
        view.setTextColor(Color.WHITE)
        view = childLayout.getChildAt(commentatorIndex) as TextView
        view.background = resources.getDrawable(R.drawable.video_btn_select)
    }

    /**
     * Builds the row of year-old filter labels; releasing a label selects it
     * and reloads the video list with all current filters applied.
     */
    private fun addYearOld(filterDto: FilterDto, yearOld: List<FilterDto.Filters.ChannelFilter.Channel>) {
        val layoutView = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = layoutView.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayoutView = layoutView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        // Number of entries; the loop makes one chip per entry.
        val childCount = yearOld.size
        for (i in 0 until childCount) {
            val textclick = TextView(activity)
            textclick.id = i
            childLayoutView.addView(textclick)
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
                            isFirst = true
                            page = 0
                            // Chip id, equal to its entry's position in yearOld.
                            val viewIndex = v.id
                            val textView: TextView = v as TextView
                            val linearLayout2: LinearLayout = childLayoutView
                            val childCount = linearLayout2.childCount
                            for (i in 0 until childCount) {
                                if (viewIndex == i) {
                                    // -1 as an ARGB Int is 0xFFFFFFFF, the same opaque white as
                                    // Color.WHITE used by the other rows.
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
                            // Stores the choice; the string below reads it for the yearOld part.
                            yearOldIndex = viewIndex
                            sortby = orderBy?.getOrNull(orderByIndex)?.show_order?:0
                            site = filterDto.data.channel_filters[0].channel_id
                            select_type = channels[titleIndex].select_type

                            // Filter patterns are joined with "&", and any group whose list is
                            // null or empty is left out. For example, an order pattern "a", null areas and
                            // a year-old pattern "b" give "a&b". The year-old pattern is always
                            // present. If orderBy is null, the string starts with "&".
                            refreshFilterStr = (orderBy?.getOrNull(orderByIndex)?.pattern?:"") +
                                    (areas?.takeIf { it.isNotEmpty() }?.let { "&${it[areasIndex].pattern}"} ?: "") +
                                    (times?.takeIf { it.isNotEmpty() }?.let { "&${it[timesIndex].pattern}"} ?: "") +
                                    (vips?.takeIf { it.isNotEmpty() }?.let { "&${it[vipsIndex].pattern}"} ?: "") +
                                    (types?.takeIf { it.isNotEmpty() }?.let { "&${it[typesIndex].pattern}"} ?: "") +
                                    "&${yearOld[yearOldIndex].pattern}" + // 年代
                                    (sex?.takeIf { it.isNotEmpty() }?.let { "&${it[sexIndex].pattern}"} ?: "") +
                                    (star?.takeIf { it.isNotEmpty() }?.let { "&${it[starIndex].pattern}"} ?: "") +
                                    (foucs?.takeIf { it.isNotEmpty() }?.let { "&${it[foucsIndex].pattern}"} ?: "") +
                                    (level?.takeIf { it.isNotEmpty() }?.let { "&${it[levelIndex].pattern}"} ?: "") +
                                    (hero?.takeIf { it.isNotEmpty() }?.let { "&${it[heroIndex].pattern}"} ?: "") +
                                    (commentator?.takeIf { it.isNotEmpty() }?.let { "&${it[commentatorIndex].pattern}"} ?: "") +
                                    (awards?.takeIf { it.isNotEmpty() }?.let { "&${it[awardsIndex].pattern}"} ?: "")
                            page = 0
                            isFirst = true
                            // Reloads page 0 with the new year-old choice.
                            presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)

                            showOrCloseCatalog(hsv, textView)
                        }
                    }
                    return true
                }
            })
        }

        // view!! is the fragment's root here, since no local in this method is named view.
        view!!.findViewById<LinearLayout>(R.id.video_tx_ll).addView(layoutView)
        (childLayoutView.getChildAt(yearOldIndex) as TextView).setTextColor(-1)
        (childLayoutView.getChildAt(yearOldIndex) as TextView).background = resources.getDrawable(R.drawable.video_btn_select)
    }

    // 添加英雄
    private fun addHero(filterDto: FilterDto, hero: List<FilterDto.Filters.ChannelFilter.Channel>) {
        // Builds the hero row: one chip per entry, id equal to position; a release sets heroIndex,
        // rebuilds the filter string and reloads page 0.
        val inflate = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = inflate.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayout = inflate.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        for (i in hero.indices) {
            val textView = TextView(activity)
            textView.id = i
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
                    if (event?.action == MotionEvent.ACTION_UP) {
                        isFirst = true
                        page = 0
                        // Chip id; stored in heroIndex, it then picks the hero entry for the
                        // string.
                        var id = v.id
                        var touched = v as TextView
                        for (j in 0 until childLayout.childCount) {
                            //判断点击项的下标是否等于id
                            if (id == j) {
                                //设置当前项的背景颜色
                                touched.setTextColor(Color.WHITE)
                                touched.setPressed(true)
                                touched.background = resources.getDrawable(R.drawable.video_btn_select)
                            } else {
                                var childAt1 = childLayout.getChildAt(j) as TextView
                                childAt1.setTextColor(resources.getColor(R.color.color99999))
                                var childAt = childLayout.getChildAt(j) as TextView
                                childAt.background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        heroIndex = id
                        sortby = if (!orderBy.isNullOrEmpty()) {
                            orderBy!![orderByIndex].show_order
                        } else {
                            0
                        }
                        site =
                            filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // Built one part at a time in the fixed order; each part is "&" plus the
                        // selected pattern, or empty. Example: orderBy "a", level "l" and hero "h"
                        // with the rest empty give "a&l&h".
                        var pattern: String =
                            if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else ""
                        pattern += if (!areas.isNullOrEmpty()) "&${areas!![areasIndex].pattern}" else ""
                        pattern += if (!times.isNullOrEmpty()) "&${times!![timesIndex].pattern}" else ""
                        pattern += if (!vips.isNullOrEmpty()) "&${vips!![vipsIndex].pattern}" else ""
                        pattern += if (!types.isNullOrEmpty()) "&${types!![typesIndex].pattern}" else ""
                        pattern += if (!yearOld.isNullOrEmpty()) "&${yearOld!![yearOldIndex].pattern}" else ""
                        pattern += if (!sex.isNullOrEmpty()) "&${sex!![sexIndex].pattern}" else ""
                        pattern += if (!star.isNullOrEmpty()) "&${star!![starIndex].pattern}" else ""
                        pattern += if (!foucs.isNullOrEmpty()) "&${foucs!![foucsIndex].pattern}" else ""
                        pattern += if (!level.isNullOrEmpty()) "&${level!![levelIndex].pattern}" else ""

                        pattern += if (!hero.isNullOrEmpty()) "&${hero!![heroIndex].pattern}" else ""

                        pattern += if (!commentator.isNullOrEmpty()) "&${commentator!![commentatorIndex].pattern}" else ""
                        pattern += if (!awards.isNullOrEmpty()) "&${awards!![awardsIndex].pattern}" else ""
                        refreshFilterStr = pattern
                        page = 0
                        isFirst = true
                        // pattern and refreshFilterStr are the same string here.
                        presenter.getVideoList(
                            site,
                            sortby,
                            select_type,
                            pattern,
                            page,
                            size
                        )
                        showOrCloseCatalog(hsv,touched)
                    }
                    return true
                }

            })
        }
        // view!! is the fragment's root view; the row is appended to video_tx_ll.
        val vl = view!!.findViewById<LinearLayout>(R.id.video_tx_ll)
        vl.addView(inflate)

        //默认选中项背景色
        var childAt1 = childLayout.getChildAt(heroIndex) as TextView
        // Highlight uses heroIndex, 0 after getFilterSuccess.
        childAt1.setTextColor(Color.WHITE)
        var childAt = childLayout.getChildAt(heroIndex) as TextView
        childAt.background = resources.getDrawable(R.drawable.video_btn_select)
    }

    // Builds the level row in the same way: chip ids equal entry positions, and a release stores
    // levelIndex and reloads page 0.
    private fun addLevel(filterDto: FilterDto, level:List<FilterDto.Filters.ChannelFilter.Channel>){

        val levelView = layoutInflater.inflate(R.layout.activity_t,null)
        val hsv:HorizontalScrollView = levelView.findViewById(R.id.hsv)
        val childLayoutView : LinearLayout = levelView.findViewById(R.id.activity_t_ll)
        for (i in level.indices) {
            val t = TextView(activity)
            t.id = i
            childLayoutView.addView(t)
            // Reads the params assigned by addView and sets them back; the cast needs addView to
            // have run first.
            t.layoutParams = t.layoutParams as LinearLayout.LayoutParams
            t.textSize = resources.getDimension(R.dimen.px7sp)
            t.gravity = Gravity.CENTER
            t.width = resources.getDimension(R.dimen.px140dp).toInt()
            t.height = resources.getDimension(R.dimen.px60dp).toInt()
            t.setTextColor(resources.getColor(R.color.color99999))
            t.text = level[i].chi_name
            t.setOnTouchListener(object :View.OnTouchListener{
                // Suppresses the lint API-level check for this method.
                @SuppressLint("NewApi")
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                    if (event?.action == MotionEvent.ACTION_UP){
                        isFirst = true
                        page = 0
                        // This local index shadows the field index, so the field keeps its value;
                        // the chip id is the entry's position in level.
                        val index = v!!.id
                        val child = v as TextView
                        for (j in 0 until childLayoutView.childCount){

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
                        sortby = orderBy?.getOrNull(orderByIndex)?.show_order ?: 0
                        //每个筛选器的数据请求site值不一样（筛选器内容中的id），需重新赋值
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // Starts from the sort pattern, then adds "&" plus the selected pattern
                        // for each filter whose list is non-empty. For example, sort "a=1", areas
                        // "b=2" and level "c=3" give "a=1&b=2&c=3". The level entry is always
                        // included.
                        val pattern = (orderBy?.getOrNull(orderByIndex)?.pattern ?: "") +
                                (areas?.takeIf { it.isNotEmpty() }?.let{"&" + areas!![areasIndex].pattern}?:"") +
                                (times?.takeIf { it.isNotEmpty() }?.let{"&" + times!![timesIndex].pattern}?:"") +
                                (vips?.takeIf { it.isNotEmpty() }?.let { "&" + vips!![vipsIndex].pattern }?:"") +
                                (types?.takeIf { it.isNotEmpty() }?.let { "&" + types!![typesIndex].pattern }?:"") +
                                (yearOld?.takeIf { it.isNotEmpty() }?.let{"&" + yearOld!![yearOldIndex].pattern}?:"") +
                                (sex?.takeIf { it.isNotEmpty() }?.let{"&" + sex!![sexIndex].pattern}?:"") +
                                (star?.takeIf { it.isNotEmpty() }?.let{"&" + star!![starIndex].pattern}?:"") +
                                (foucs?.takeIf { it.isNotEmpty() }?.let{"&" + foucs!![foucsIndex].pattern}?:"") +
                                ("&" + level[levelIndex].pattern) +
                                (hero?.takeIf { it.isNotEmpty() }?.let { "&" + hero!![heroIndex].pattern }?:"") +
                                (commentator?.takeIf { it.isNotEmpty() }?.let {"&" + commentator!![commentatorIndex].pattern}?:"") +
                                (awards?.takeIf { it.isNotEmpty() }?.let { "&" + awards!![awardsIndex].pattern }?:"")

                        refreshFilterStr = pattern
                        page = 0 //刷新视频列表page总是从0开始
                        isFirst = true
                        // Requests page 0 with the rebuilt string; load-more later continues from
                        // it.
                        presenter.getVideoList(site,sortby,select_type,refreshFilterStr,page,size)
                        showOrCloseCatalog(hsv,child)


                    }

                    return true
                }
            })

        }

        // The row is attached before the initial highlight. levelIndex must be
        // a valid position in this row, or the cast of a missing child throws.
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(levelView)
        // Highlight after attaching; levelIndex is 0 after getFilterSuccess.
        val text:TextView = childLayoutView.getChildAt(levelIndex) as TextView
        text.setTextColor(Color.WHITE)
        val order:TextView = childLayoutView.getChildAt(levelIndex) as TextView
        order.background = resources.getDrawable(R.drawable.video_btn_select)
    }

    /**
     * Adds a row of focus filter labels; releasing a touch on one selects it and
     * reloads the video list with the combined filter string.
     */
    private fun addFoucs(
        filterDto: FilterDto,
        foucs: List<FilterDto.Filters.ChannelFilter.Channel>
    ) {
        // Row for the focus list; getFilterSuccess appends it right after the level row.
        val foucsView: View =
            layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = foucsView.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayout = foucsView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        // index is the entry's position and becomes the chip id; s is the list entry itself.
        foucs.forEachIndexed { index, s ->
            val view = TextView(activity)
            view.id = index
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
                    MotionEvent.ACTION_UP -> {
                        isFirst = true
                        page = 0
                        // Chip id, its position in foucs; this local index and the v below shadow
                        // the field index and the lambda parameter.
                        val index = v.id
                        val v = v as TextView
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
                        sortby = orderBy?.getOrNull(orderByIndex)?.show_order ?: 0

                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type

                        // Each part uses getOrNull: a null list, an empty list or an index past
                        // the end all give an empty part instead of an exception. Example: orderBy
                        // "a" and foucs "f" with the others null give "a&f".
                        val filter1 = orderBy?.getOrNull(orderByIndex)?.pattern ?: ""
                        var filter2 = areas?.getOrNull(areasIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter3 = times?.getOrNull(timesIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter4 = vips?.getOrNull(vipsIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter5 = types?.getOrNull(typesIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter6 = yearOld?.getOrNull(yearOldIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter7 = sex?.getOrNull(sexIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter8 = star?.getOrNull(starIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter9 = foucs?.getOrNull(foucsIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter10 = level?.getOrNull(levelIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter11 = hero?.getOrNull(heroIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter12 = commentator?.getOrNull(commentatorIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        var filter13 = awards?.getOrNull(awardsIndex)?.pattern?.let {
                            "&$it"
                        } ?: ""
                        // Joins the thirteen parts in the fixed query order shared by the other
                        // rows.
                        refreshFilterStr = "$filter1$filter2$filter3$filter4$filter5$filter6$filter7$filter8$filter9$filter10$filter11$filter12$filter13"
                        // this.page is the same field as page.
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
                true
            }
        }
        (view!!.findViewById<View>(R.id.video_tx_ll) as LinearLayout).addView(foucsView)

        (childLayout.getChildAt(foucsIndex) as TextView).setTextColor(Color.WHITE)
        (childLayout.getChildAt(foucsIndex) as TextView).background =
            resources.getDrawable(R.drawable.video_btn_select)
    }

    // Builds the sex row; a release stores sexIndex, rebuilds the filter string and reloads page
    // 0.
    private fun addSex(
        filterDto: FilterDto, sex: List<FilterDto.Filters.ChannelFilter.Channel>
    ) {
        val filterView = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = filterView.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayoutView = filterView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        val sexSize = sex.size
        for (i in 0 until sexSize) {
            val view = TextView(activity)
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
                    if (event?.action == MotionEvent.ACTION_UP) {
                        isFirst = true
                        page = 0
                        val id = v!!.id
                        val textView = v as TextView
                        val childCount = childLayoutView.childCount
                        for (i in 0 until childCount) {
                            if (id == i) {
                                // 0xffffffff.toInt() is -1, opaque white, the same color as
                                // Color.WHITE.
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
                        sortby = orderBy?.getOrNull(orderByIndex)?.show_order ?: 0
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // Empty when orderBy is null, empty, or has no entry at orderByIndex.
                        val orderByPattern = orderBy?.getOrNull(orderByIndex)?.pattern ?: ""
                        // The triple-quoted templates behave like ordinary ones: "&" is literal
                        // and the pattern is inserted. Example: orderBy "a" and sex "s" with the
                        // others empty give "a&s".
                        val filter = orderByPattern +
                                (areas?.takeIf { it.isNotEmpty() }?.let { """&${it[areasIndex].pattern}""" } ?: "") +
                                (times?.takeIf { it.isNotEmpty() }?.let { """&${it[timesIndex].pattern}""" } ?: "") +
                                (vips?.takeIf { it.isNotEmpty() }?.let { """&${it[vipsIndex].pattern}""" } ?: "") +
                                (types?.takeIf { it.isNotEmpty() }?.let { """&${it[typesIndex].pattern}""" } ?: "") +
                                (yearOld?.takeIf { it.isNotEmpty() }?.let { """&${it[yearOldIndex].pattern}""" } ?: "") +
                                (sex?.takeIf { it.isNotEmpty() }?.let { """&${it[sexIndex].pattern}""" } ?: "") +
                                (star?.takeIf { it.isNotEmpty() }?.let { """&${it[starIndex].pattern}""" } ?: "") +
                                (foucs?.takeIf { it.isNotEmpty() }?.let { """&${it[foucsIndex].pattern}""" } ?: "") +
                                (level?.takeIf { it.isNotEmpty() }?.let { """&${it[levelIndex].pattern}""" } ?: "") +
                                (hero?.takeIf { it.isNotEmpty() }?.let { """&${it[heroIndex].pattern}""" } ?: "") +
                                (commentator?.takeIf { it.isNotEmpty() }?.let { """&${it[commentatorIndex].pattern}""" } ?: "") +
                                (awards?.takeIf { it.isNotEmpty() }?.let { """&${it[awardsIndex].pattern}""" } ?: "")
                        refreshFilterStr = filter
                        page = 0
                        isFirst = true
                        // filter equals refreshFilterStr here.
                        presenter.getVideoList(site, sortby, select_type, filter, page, size)
                        showOrCloseCatalog(hsv, textView)
                    }
                    return true
                }
            })
        }
        requireView().findViewById<LinearLayout>(R.id.video_tx_ll).addView(filterView)
        val selectedChild = childLayoutView.getChildAt(sexIndex) as TextView
        selectedChild.setTextColor(0xffffffff.toInt())
        val textViewChild = childLayoutView.getChildAt(sexIndex) as TextView
        textViewChild.background = resources.getDrawable(R.drawable.video_btn_select)
    }

    /**
     * Adds one row of selectable chips, one per star entry, under video_tx_ll. The fragment view
     * must already exist, and star must be non-empty and longer than starIndex,
     * because the first highlight is applied by casting those children to TextView.
     */
    private fun addStar(filterDto: FilterDto,star: List<FilterDto.Filters.ChannelFilter.Channel>){
        // Inflated with a null parent and attached to video_tx_ll after the loop.
        val starView = layoutInflater
                .inflate(R.layout.activity_t, null)
        val hsv = starView.findViewById<View>(R.id.hsv) as HorizontalScrollView
        val childLayoutView = starView.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        val childCountStart = star.size
        for (i2 in 0 until childCountStart) {
            val text = TextView(activity)
            // Chip id, equal to its position in star.
            text.id = i2
            childLayoutView.addView(text)
            val layoutParams = text.layoutParams as LinearLayout.LayoutParams
            text.layoutParams = layoutParams
            text.textSize = resources.getDimension(R.dimen.px7sp)
            text.gravity = Gravity.CENTER
            text.width = resources.getDimension(R.dimen.px140dp).toInt()
            text.height = resources.getDimension(R.dimen.px60dp).toInt()
            text.setTextColor(resources.getColor(R.color.color99999))
            val chiName = star[i2].chi_name
            text.text = chiName
            // 选中一项后高亮该项，重新拼接过滤参数并刷新列表
            text.setOnTouchListener { v, event ->
                when(event?.action){
                    MotionEvent.ACTION_UP -> {
                        isFirst = true
                        page = 0
                        val id = v.id
                        val view = v as TextView
                        val childCount = childLayoutView.childCount
                        for (i in 0 until childCount) {
                            if (id == i) {
                                view.setTextColor(Color.WHITE)
                                view.isPressed = true
                                view.background = resources.getDrawable(R.drawable.video_btn_select)
                            } else {
                                (childLayoutView.getChildAt(i) as TextView).setTextColor(resources.getColor(R.color.color99999))
                                (childLayoutView.getChildAt(i) as TextView).background = resources.getDrawable(R.drawable.video_btn_nomal)
                            }
                        }
                        starIndex = id
                        sortby = orderBy?.getOrNull(orderByIndex)?.show_order?:0
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // Each non-empty list adds "&" and the pattern of its selected entry, read
                        // with getOrNull. Example: orderBy "a" and star "s" with the others empty
                        // give "a&s".
                        refreshFilterStr = "${if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else ""}" +
                                "${if (!areas.isNullOrEmpty()) "&${areas?.getOrNull(areasIndex)?.pattern}" else ""}" +
                                "${if (!times.isNullOrEmpty()) "&${times?.getOrNull(timesIndex)?.pattern}" else ""}" +
                                "${if (!vips.isNullOrEmpty()) "&${vips?.getOrNull(vipsIndex)?.pattern}" else ""}" +
                                "${if (!types.isNullOrEmpty()) "&${types?.getOrNull(typesIndex)?.pattern}" else ""}" +
                                "${if (!yearOld.isNullOrEmpty()) "&${yearOld?.getOrNull(yearOldIndex)?.pattern}" else ""}" +
                                "${if (!sex.isNullOrEmpty()) "&${sex?.getOrNull(sexIndex)?.pattern}" else ""}" +
                                "${if (!star.isNullOrEmpty()) "&${star?.getOrNull(starIndex)?.pattern}" else ""}" +
                                "${if (!foucs.isNullOrEmpty()) "&${foucs?.getOrNull(foucsIndex)?.pattern}" else ""}" +
                                "${if (!level.isNullOrEmpty()) "&${level?.getOrNull(levelIndex)?.pattern}" else ""}" +
                                "${if (!hero.isNullOrEmpty()) "&${hero?.getOrNull(heroIndex)?.pattern}" else ""}" +
                                "${if (!commentator.isNullOrEmpty()) "&${commentator?.getOrNull(commentatorIndex)?.pattern}" else ""}" +
                                if (!awards.isNullOrEmpty()) "&${awards?.getOrNull(awardsIndex)?.pattern}" else ""
                        page = 0
                        isFirst = true
                        // Reloads page 0 with the new star choice and isFirst set.
                        presenter.getVideoList(site,sortby,select_type,refreshFilterStr,page,size)
                        showOrCloseCatalog(hsv,view)
                    }
                }
                true
            }
        }
        // view!! is the fragment's root, not a row.
        val videoTxLl = view!!.findViewById<LinearLayout>(R.id.video_tx_ll)
        videoTxLl.addView(starView)
        (childLayoutView.getChildAt(starIndex) as TextView).setTextColor(Color.WHITE)
        (childLayoutView.getChildAt(starIndex) as TextView).background = resources.getDrawable(R.drawable.video_btn_select)
    }

    // The presenter calls in this class are getChannelList, getFilter and getVideoList; the
    // callbacks from here to onError have empty bodies.
    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {

    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {

    }

    override fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto) {

    }

    override fun getVideoHomeSuccess(types: List<VideoRecommendDto.VideoRecommend>) {

    }

    override fun getVideoSpecialContentSuccess(videoSpecialDto: VideoSpecialDto) {

    }

    override fun getCoverVideosSuccess(coverVideosDto: CoverVideosDto) {

    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {

    }

    override fun collectSuccess(codeMessageDto: CodeMessageDto) {

    }

    override fun collectedCancelSuccess(codeMessageDto: CodeMessageDto) {

    }

    override fun isCollectedSuccess(codeMessageDto: CodeMessageDto) {

    }

    // When called, it changes no field or view, so the loading view keeps its last state.
    override fun onError(errorMsg: String) {

    }

}
