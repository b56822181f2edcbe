package com.xh.starloop.mvp.video.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import cn.lemon.view.adapter.Action
import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.mvp.video.adapter.VideoTXAdapter
import com.xh.starloop.mvp.video.adapter.VideoTxItemAdapter
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.presenter.VideoPresenter
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.view.LoadingView
import kotlinx.android.synthetic.main.fragment_video_tencent_layout.*

class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {

    private lateinit var adapter: VideoTXAdapter
    lateinit var itemAdapter: VideoTxItemAdapter
    private var site = ""

    /**
     * 是否为首次加载
     */
    private var isFirst =true

    private  var orderByIndex = 0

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

    private var index = 0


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


    private var llIsVisible = false

    private var page = 0
    /**
     * 每页的个数
     */
    private var size = 18
    private var sortby: Int = 0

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
    private  var titleIndex = 0

    private var channelContains : ArrayList<String> = arrayListOf("电视剧","电影", "少儿", "综艺", "动漫", "NBA", "体育", "演唱会", "教育", "时尚", "娱乐", "纪录片","音乐","鼎级剧场","企鹅影院","卫视追剧","VIP电影","VIP电视剧","VIP纪录片")

    private val channels = ArrayList<ChannelDto.Channels.Channel>()

    private var channelIds = ArrayList<String>()

    private val presenter: VideoPresenter = VideoPresenter(this)

    private var offset = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_video_tencent_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading state stays until a video list response sets it to done or empty.
        loadingview.notifyDataChanged(LoadingView.State.ing)
        itemAdapter = VideoTxItemAdapter(activity!!)
        presenter.getChannelList()
        video_tx_catalog.setOnClickListener(this)
        video_tx_rv.setSwipeRefreshColors(0xFF437845.toInt(), 0xFFE44F98.toInt(), 0xFF2FAC21.toInt())
        // Three columns per row.
        val manager = GridLayoutManager(activity, 3)
        manager.isAutoMeasureEnabled = true
        video_tx_rv.setLayoutManager(manager)
        // Throws if there is no parent fragment or its activity has no view with this id.
        adapter = VideoTXAdapter(activity!!,parentFragment?.activity?.findViewById<ImageView>(R.id.mHomeBack_IV)!!)
        video_tx_rv.setAdapter(adapter)
        video_tx_rv.setLoadMoreAction(object : Action {
            override fun onAction() {
                // Switching this off makes later successes append rather than clear the list.
                isFirst = false
                getData(true)
            }
        })

    }





    /**
     * 获取数据
     */

    private fun getData(isRefresh: Boolean) {
        // With false nothing is requested.
        if (isRefresh) {
            // The page is raised before the request, so the first call asks for page 1 since page
            // starts at 0.
            page++
            loadingview.notifyDataChanged(LoadingView.State.ing)
            presenter.getVideoList(site,sortby,select_type,refreshFilterStr, page,size)

        }
    }

    override fun onClick(v: View) {
        // Only the catalog button is handled; other views are ignored.
        when (v) {
            video_tx_catalog -> {
                showOrCloseCatalog()
            }

        }
    }

    private fun showOrCloseCatalog(hsv : HorizontalScrollView, v: TextView) {
        if (llIsVisible) {
            video_tx_ll.visibility = View.GONE
            // Runs 10 ms after hiding the catalog, on the main thread, and scrolls the strip
            // toward v.
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    offset = 0
                    val canslideWidth = resources.displayMetrics.widthPixels - v.width
                    val canslideCount = (canslideWidth - ScreenUtils.dip2px(activity!!,39.31f))/resources.displayMetrics.widthPixels/(v.width+ScreenUtils.dip2px(activity!!,19.655f))
                    hsv.smoothScrollTo(v.left-canslideCount,0)
                }

            },10)

        } else {
            video_tx_ll.visibility = View.VISIBLE
        }
        // Flipped after the change, so it always matches whether video_tx_ll is visible.
        llIsVisible = !llIsVisible
    }

    private fun showOrCloseCatalog() {
        if (llIsVisible) {
            video_tx_ll.visibility = View.GONE
        } else {
            video_tx_ll.visibility = View.VISIBLE
        }
        llIsVisible = !llIsVisible
    }


    override fun getVideoListSuccess(videoDto: VideoDto) {
        loadingview.notifyDataChanged(LoadingView.State.done)

        // Only the first load replaces the list; after a load-more the results are appended to
        // what is already shown.
        if (isFirst) {
            adapter.clear()
        }
        if (videoDto.data.infos.size > 0) {
            for (i in 0 until videoDto.data.infos.size) {
                val videoInfo = videoDto.data.infos[i] as VideoDto.Videos.Video
                var j = 0
                // Linear scan for an item with the same id; each incoming video costs one pass
                // over the adapter, so duplicates already shown are never added twice.
                while (j < adapter.getData().size && (adapter.getData()[j] as VideoDto.Videos.Video).id != videoInfo.id) {
                    j++
                }
                if (j == adapter.getData().size) {
                    adapter.add(videoInfo)
                }
            }
            if (isFirst){
                video_tx_rv.recyclerView.scrollToPosition(0)

            }
        } else {
            // An empty page after a load-more means the end was reached; an empty first load falls
            // through to the empty state below.
            if (!isFirst){
                video_tx_rv.showNoMore()
            }
        }

        // Shown whenever nothing is displayed after merging, including when every incoming item
        // was a duplicate on an empty list.
        if (adapter.getData().size == 0) {
            loadingview.notifyDataChanged(LoadingView.State.empty)
            adapter.notifyDataSetChanged()
        }

    }




}
