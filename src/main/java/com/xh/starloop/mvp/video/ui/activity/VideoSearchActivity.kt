/*
 * Runs a video search screen. On start it reads a comma-joined search history from shared
 * preferences under "videohistory" and shows it in a horizontal list. Tapping a history entry, or
 * submitting a query from the SearchView, sends a URL-encoded keyword to VideoPresenter. The
 * presenter answers through getVideoSearchSuccess or onError, which switch between the history
 * list and a three-column result grid. historyStr is the in-memory copy of the stored history and
 * is shared by initData, onClick and onSearch, so initData must run before either of the others
 * reads it. Only getSearchVideo is called here, so the other IView callbacks have empty bodies.
 */
package com.xh.starloop.mvp.video.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.adapter.MusicHistoryAdapter
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.mvp.video.adapter.VideoSearchAdapter
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.mvp.video.presenter.VideoPresenter
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.view.SearchView

import kotlinx.android.synthetic.main.music_search_activity_layout.*

import java.net.URLEncoder

class VideoSearchActivity : BaseAppCompatActivity(), View.OnClickListener,
    VideoContract.IView,
    SearchView.SearchViewListener {
    /**
     * The presenter gets this activity as its view, so every request it makes is answered through
     * one of the IView callbacks below.
     */
    private var presenter: VideoPresenter = VideoPresenter(this)
    private var searchAdapter: VideoSearchAdapter? = null
    private var historyAdapter: MusicHistoryAdapter? = null
    /**
     * Holds the queries joined by commas, newest first. It is empty when there is no history. It
     * is lateinit, so it has no value until initData assigns it.
     */
    private lateinit var historyStr: String
    /**
     * The same page size and page number go with every getSearchVideo call in this class, so the
     * first request asks for page 0 with 20 items.
     */
    private var pageSize: Int = 20
    private var pageNum: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.music_search_activity_layout)

        initData()
    }

    private fun initData() {
        music_search_delete_img.setOnClickListener(this)
        toolbar_music_search_layout_back_img.setOnClickListener(this)

        findViewById<SearchView>(R.id.common_searchview).setSearchViewListener(this)

        // Search results are laid out three per row.
        music_search_recyclerview.layoutManager = GridLayoutManager(this, 3)
        music_search_history_recyclerview.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        historyStr = SharedPreferencesUtils.getString("videohistory")
        // A stored "cow,cat" splits into the entries "cow" and "cat", and each becomes one item in
        // the history list.
        if (historyStr.length > 0) {

            val list = historyStr.split(",")
            if (list.isNotEmpty()) {
                // While history exists, the history list is shown and the result grid stays hidden
                // until a search returns.
                music_search_history_recyclerview.visibility = View.VISIBLE
                music_search_recyclerview.visibility = View.GONE
                music_search_delete_img.visibility = View.VISIBLE
                historyAdapter =
                    MusicHistoryAdapter(
                        this,
                        list
                    )
                music_search_history_recyclerview.adapter = historyAdapter
                historyAdapter!!.setOnItemClickListener(object :
                    MusicHistoryAdapter.OnItemClickListener {
                    override fun onItemClick(
                        view: View,
                        position: Int,
                        data: String
                    ) {
                        // A tapped entry is encoded and searched the same way as a typed query,
                        // but it is not added to the history again.
                        presenter.getSearchVideo(URLEncoder.encode(data, "UTF-8"), pageSize, pageNum)
                    }
                })
            } else {
                music_search_delete_img.visibility = View.INVISIBLE
                music_search_history_recyclerview.visibility = View.GONE
                music_search_recyclerview.visibility = View.VISIBLE
            }
        } else {
            music_search_history_recyclerview.visibility = View.GONE
            music_search_recyclerview.visibility = View.VISIBLE
            music_search_delete_img.visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.toolbar_music_search_layout_back_img)) {
            finish()
        } else if (v == music_search_delete_img) {
            // Both the in-memory string and the stored value are cleared, so the next onSearch
            // takes the empty-history branch and starts a new list.
            historyStr = ""
            SharedPreferencesUtils.remove("videohistory")
            music_search_history_recyclerview.visibility = View.GONE
            music_search_delete_img.visibility = View.INVISIBLE
        }
    }

    override fun onRefreshAutoComplete(text: String?) {
    }

    /**
     * Blank queries are ignored. A non-empty query is both recorded and searched.
     */
    override fun onSearch(query: String?) {
        if (query!!.isNotEmpty()) {
            if (historyStr == "") {
                historyStr = query
            } else {
                // compare whole entries, not substrings of the stored list
                if (!historyStr.split(",").contains(query)) {
                    // New entries are put at the front. For example, "cat,dog" plus "cow" becomes
                    // "cow,cat,dog", and "do" would also be added because the check matches whole
                    // entries only.
                    historyStr = query + "," + historyStr
                }
            }
            // The history is saved before the request is sent, so the query stays recorded even if
            // the search ends in onError.
            SharedPreferencesUtils.putString("videohistory", historyStr)
            // The query is URL-encoded as UTF-8 before it is sent, so spaces and non-ASCII
            // characters reach the presenter escaped.
            presenter.getSearchVideo(URLEncoder.encode(query, "UTF-8"), pageSize, pageNum)
        }
    }

    /**
     * On failure both lists are hidden and only the heading, set to the search-result label, stays
     * on screen.
     */
    override fun onError(errorMsg: String) {
        music_search_recyclerview.visibility = View.GONE
        music_search_history_recyclerview.visibility = View.GONE
        music_search_history_tv.text = resources.getString(R.string.search_result)
        music_search_delete_img.visibility = View.INVISIBLE
    }

    override fun getVideoListSuccess(videoDto: VideoDto) {
    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {
    }

    override fun getVideoHomeSuccess(types: List<VideoRecommendDto.VideoRecommend>) {
    }

    override fun getVideoSpecialContentSuccess(videoSpecialDto: VideoSpecialDto) {

    }

    override fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto) {
        // Each non-empty response builds a new adapter, and it replaces whatever results the grid
        // showed before.
        if (videoSearchDto.data.list.isNotEmpty()) {
            searchAdapter = VideoSearchAdapter(
                this@VideoSearchActivity,
                videoSearchDto.data.list
            )
            searchAdapter!!.setOnItemClickListener(object : VideoSearchAdapter.OnItemClickListener {
                override fun onItemClick(
                    view: View,
                    position: Int,
                    data: VideoSearchDto.VideoSearch.Video
                ) {
                    val intent = Intent(this@VideoSearchActivity, VideoDetailsActivity::class.java)
                    val bundle = Bundle()
                    // The video detail screen receives a nested Bundle holding an integer type
                    // flag and the tapped Serializable video. That Bundle is itself stored in the
                    // Intent extras under the key "BUNDLE".
                    bundle.putInt("INT_TYPE", 3)
                    bundle.putSerializable("BUNDLE", data)
                    intent.putExtra("BUNDLE", bundle)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // The detail screen is started through EasyTransition, with the view with id
                    // newHomeControl as the transition source.
                    EasyTransition.startActivity(
                        intent, EasyTransitionOptions.makeTransitionOptions(
                            this@VideoSearchActivity,
                            findViewById<ImageView>(R.id.newHomeControl)
                        )
                    )
                }
            })
            // Results replace the history list, and the delete icon is hidden while results are
            // shown.
            music_search_recyclerview.visibility = View.VISIBLE
            music_search_history_recyclerview.visibility = View.GONE
            music_search_recyclerview.adapter = searchAdapter
            music_search_history_tv.text = resources.getString(R.string.search_result)
            music_search_delete_img.visibility = View.INVISIBLE
        } else {
            // An empty result list hides the grid as well, leaving only the result heading.
            music_search_recyclerview.visibility = View.GONE
            music_search_history_recyclerview.visibility = View.GONE
            music_search_history_tv.text = resources.getString(R.string.search_result)
            music_search_delete_img.visibility = View.INVISIBLE
        }
    }

    /**
     * These callbacks are required by VideoContract.IView but have no requests in this activity,
     * so they do nothing.
     */
    override fun getFilterSuccess(filterDto: FilterDto) {
    }

    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {
    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {
    }

    override fun getCoverVideosSuccess(coverVideosDto: CoverVideosDto) {
    }

    override fun collectSuccess(codeMessageDto: CodeMessageDto) {

    }

    override fun isCollectedSuccess(codeMessageDto: CodeMessageDto) {

    }

    override fun collectedCancelSuccess(codeMessageDto: CodeMessageDto) {
    }

    override fun getChannelSuccess(channelDto: ChannelDto) {
    }

}
