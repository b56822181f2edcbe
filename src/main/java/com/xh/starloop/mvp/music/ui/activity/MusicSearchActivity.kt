/*
 * Runs a music search screen that shows past search terms as a horizontal list and shows results
 * in a three-column grid, swapping which list is visible as the state changes. The history lives
 * in historyStr as one comma-separated string, newest first, and is mirrored to SharedPreferences
 * under "musichistory". Typed searches update that string before calling presenter.searchMusic,
 * while tapped history entries search without changing it. Results come back through
 * searchMusicSucess, and tapping a result opens CollectionMusicSpecialActivity with a TypeList
 * built from it. onCreate must call initData before any search or click handler reads historyStr.
 */
package com.xh.starloop.mvp.music.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.adapter.MusicHistoryAdapter
import com.xh.starloop.mvp.music.adapter.MusicSearchAdapter
import com.xh.starloop.mvp.music.contract.MusicContract
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialImageResponBean
import com.xh.starloop.mvp.music.presenter.MusicPresenter
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.SearchView
import kotlinx.android.synthetic.main.music_search_activity_layout.*

import java.net.URLEncoder

class MusicSearchActivity : BaseAppCompatActivity(), View.OnClickListener, MusicContract.IView,
    SearchView.SearchViewListener {
    /**
     * The presenter gets this activity as its view, so its results arrive through the IView
     * callbacks below.
     */
    private var presenter = MusicPresenter(this)
    private lateinit var searchAdapter: MusicSearchAdapter
    private lateinit var historyAdapter: MusicHistoryAdapter
    /**
     * It is set in initData, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var historyStr: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData reads the layout's views, so it has to run after the layout is set.
        baseSetContentView(R.layout.music_search_activity_layout)
        initData()
    }

    override fun onClick(v: View?) {
        when (v) {
            toolbar_music_search_layout_back_img -> finish()
            music_search_delete_img -> {
                // Clearing both the field and the stored value means the next onSearch starts a
                // new list instead of saving the old terms again.
                historyStr = ""
                SharedPreferencesUtils.remove("musichistory")
                music_search_history_recyclerview.visibility = View.GONE
                music_search_delete_img.visibility = View.INVISIBLE
            }
        }
    }

    private fun initData() {
        val mContext = this
        music_search_delete_img.setOnClickListener(this)
        toolbar_music_search_layout_back_img.setOnClickListener(this)
        common_searchview.setSearchViewListener(this)
        // Search results use a three-column grid, and the history row scrolls horizontally.
        music_search_recyclerview.layoutManager = GridLayoutManager(mContext, 3)
        music_search_history_recyclerview.layoutManager =
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        historyStr = SharedPreferencesUtils.getString("musichistory")
        if (historyStr.isNotEmpty()) {
            // A stored value of "pop,rock" gives the entries ["pop", "rock"], listed newest first.
            val list = historyStr.split(",")
            if (list.isNotEmpty()) {
                music_search_history_recyclerview.visibility = View.VISIBLE
                music_search_recyclerview.visibility = View.GONE
                music_search_delete_img.visibility = View.VISIBLE
                historyAdapter = MusicHistoryAdapter(mContext, list)
                music_search_history_recyclerview.adapter = historyAdapter
                historyAdapter.setOnItemClickListener(object :
                    MusicHistoryAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int, data: String) {
                        // A tapped entry is searched with 20 as the last argument, not the 30 used
                        // for typed searches, and its place in the history stays the same.
                        presenter.searchMusic(URLEncoder.encode(data, "UTF-8"), 1, 20)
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

    /**
     * Presenter failures are shown only as a toast, and the visible lists stay as they were.
     */
    override fun error(errorMsg: String?) {
        ToastUtils.showToast(this, errorMsg)
    }

    override fun onGetMusicTypeListSucess(musicTypeLists: List<TypeListDto.TypeList>) {

    }

    override fun onGetMusicSpecialContentSucess(musicSpecialContets: List<MusicSpecialContentDto.MusicSpecialContent>) {

    }

    override fun onGetMusicTypesSucess(musicTypeBeans: List<TypeDto.Type>) {

    }

    override fun searchMusicSucess(musicSearchResults: List<MusicSearchResultDto.MusicSearchResult>) {
        // Each non-empty result set replaces the adapter, and the history row is hidden so only
        // results show.
        if (musicSearchResults.isNotEmpty()) {
            searchAdapter = MusicSearchAdapter(this, musicSearchResults)
            searchAdapter.setOnItemClickListener(object : MusicSearchAdapter.OnItemClickListener {
                override fun onItemClick(
                    view: View,
                    position: Int,
                    data: MusicSearchResultDto.MusicSearchResult
                ) {
                    //收藏
                    val intent =
                        Intent(this@MusicSearchActivity, CollectionMusicSpecialActivity::class.java)
                    val bundle = Bundle()
                    // The arguments follow TypeList's constructor order: the result id is passed
                    // both as a number and as a string, and data.img fills two slots.
                    bundle.putSerializable(
                        "BUNDLE", TypeListDto.TypeList(
                            data.id, data.title, "music_special",
                            "1", data.id.toString(), data.description, data.img, data.img_x,
                            data.img, 0
                        )
                    )
                    bundle.putInt("imgStyle", data.img_style)
                    intent.putExtra("BUNDLE", bundle)
                    // This flag starts the collection screen as a new task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // newHomeControl is the view handed to EasyTransition when it starts the next
                    // screen.
                    EasyTransition.startActivity(
                        intent,
                        EasyTransitionOptions.makeTransitionOptions(
                            this@MusicSearchActivity,
                            newHomeControl
                        )
                    )
                }
            })
            music_search_recyclerview.visibility = View.VISIBLE
            music_search_history_recyclerview.visibility = View.GONE
            music_search_recyclerview.adapter = searchAdapter
            music_search_history_tv.text = resources.getString(R.string.search_result)
            music_search_delete_img.visibility = View.INVISIBLE
        } else {
            // With no results, both lists are hidden, so only the "search result" heading remains.
            music_search_recyclerview.visibility = View.GONE
            music_search_history_recyclerview.visibility = View.GONE
            music_search_history_tv.text = resources.getString(R.string.search_result)
            music_search_delete_img.visibility = View.INVISIBLE
        }
    }

    override fun onRefreshAutoComplete(text: String?) {
    }

    override fun onSearch(text: String?) {
        // A null text makes the !! throw, and an empty text does nothing.
        if (text?.isNotEmpty()!!) {
            if (historyStr == "") {
                historyStr = text.toString()
            } else {
                // Compare whole entries so a term that is part of an older one is still recorded
                if (!historyStr.split(",").contains(text.toString())) {
                    // For example, with historyStr "rock,jazz", searching "pop" gives
                    // "pop,rock,jazz", while searching "jazz" leaves the string unchanged.
                    historyStr = text.toString() + "," + historyStr
                }
            }
            // The history is saved before the request, so it is kept even if the search fails; the
            // visible history row is not rebuilt until initData runs again.
            SharedPreferencesUtils.putString("musichistory", historyStr)
            // The term is URL-encoded as UTF-8 before it reaches the presenter, so "a b" is sent
            // as "a+b".
            presenter.searchMusic(URLEncoder.encode(text.toString(), "UTF-8"), 1, 30)
        }
    }

    override fun collectSucess(codeMessageDto: CodeMessageDto) {
    }

    override fun onGetSpecialImageSucess(musicSpecialImg: MusicSpecialImageResponBean.MusicSpecialImage) {
    }

    override fun onGetMusicRecommendationSucess(recommendationResponBeans: List<MusicRecommenDto.MusicRecommen>) {
    }

    override fun collectedCancelSucess(codeMessageDto: CodeMessageDto) {
    }

    override fun isCollectedSucess(codeMessage: CodeMessageDto) {
    }
}
