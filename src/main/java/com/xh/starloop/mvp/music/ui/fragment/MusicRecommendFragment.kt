/*
 * Shows a paged list of music recommendation groups. On view creation it asks MusicPresenter for
 * page 1 with 20 items, and each pull-to-refresh asks for the next page. The presenter answers
 * through MusicContract.IView callbacks: a success appends the groups to the adapter, and an error
 * steps the page counter back. The loading view is set to in progress before each request and to
 * done on a success, or on an error while the fragment is attached.
 */
package com.xh.starloop.mvp.music.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import cn.lemon.view.adapter.Action

import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.adapter.MusicRecommendAdapter
import com.xh.starloop.mvp.music.contract.MusicContract
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialImageResponBean
import com.xh.starloop.mvp.music.presenter.MusicPresenter
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.LoadingView

import kotlinx.android.synthetic.main.fragment_music_recommend_layout.*

/**
 *  描述: 音乐推荐固定fragment
 */
class MusicRecommendFragment : BaseFragment(),
    MusicContract.IView {

    private lateinit var adapter: MusicRecommendAdapter

    // Number of the last page requested; raised before each refresh request and lowered on error.
    private var page: Int = 1
    private val size: Int = 20
    // Built when the fragment is constructed, with this fragment as the view that receives its
    // callbacks.
    private var presenter = MusicPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_music_recommend_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        loadingview.notifyDataChanged(LoadingView.State.ing)
        // A view built again by the pager has a new, empty adapter, so it starts from page 1.
        page = 1
        presenter.getMusicRecommendation(page.toString(), size.toString())
    }


    /**
     * 拉去数据
     */
    private fun getData(isRefresh: Boolean) {
        // Only a refresh fetches; with false nothing happens. Pages go 1, 2, 3 on each pull, so a
        // pull adds the next 20 items rather than reloading the first ones.
        if (isRefresh) {
            loadingview.notifyDataChanged(LoadingView.State.ing)
            page++
            presenter.getMusicRecommendation(page.toString(), size.toString())
        }
    }

    /**
     * 推荐列表
     */
    override fun onGetMusicRecommendationSucess(recommens: List<MusicRecommenDto.MusicRecommen>) {
        // the view may already be gone when the response arrives
        if (view == null) return
        loadingview.notifyDataChanged(LoadingView.State.done)
        // An empty page only stops the refresh spinner; the list and scroll position stay as they
        // were.
        if (recommens.size > 0) {
            adapter.addAll(recommens)
            music_recommend_rv.dismissSwipeRefresh()
            // New groups are appended at the end, yet the list jumps back to its first item.
            music_recommend_rv.recyclerView.scrollToPosition(0)
        } else {
            music_recommend_rv.dismissSwipeRefresh()
        }
    }

    private fun initRecyclerView() {
        // Three colors for the pull-to-refresh spinner.
        music_recommend_rv.setSwipeRefreshColors(
            -0xbc87bb,
            -0x1bb068,
            -0xd053df
        )

        // One span lays the grid out as a single column; activity!! throws if the fragment is not
        // attached.
        val manager = GridLayoutManager(activity!!, 1)
        manager.isAutoMeasureEnabled = true

        music_recommend_rv.layoutManager = manager

        adapter = MusicRecommendAdapter(activity!!)

        music_recommend_rv.adapter = adapter
        // Pull-to-refresh is the only caller of getData, always passing true.
        music_recommend_rv.addRefreshAction(object : Action {

            override fun onAction() {
                getData(true)
            }
        })
    }

    // Undoes the increment made for the failed request; for example, a failed first load of page 1
    // leaves page at 0, so the next pull asks for page 1.
    override fun error(errorMsg: String?) {
        // The callback can arrive after the fragment has left its activity. In that case both the
        // loading view and the toast are skipped; the view may be gone while it is still attached.
        // The failed page is asked for again by the next pull.
        page--
        if (activity != null) {
            loadingview?.notifyDataChanged(LoadingView.State.done)
            music_recommend_rv?.dismissSwipeRefresh()
            ToastUtils.showToast(activity!!, errorMsg)
        }
    }


    // This fragment never requests collection, type, song list, image or search results, so these
    // callbacks are left empty.
    override fun collectSucess(codeMessageDto: CodeMessageDto) {
    }

    override fun collectedCancelSucess(codeMessageDto: CodeMessageDto) {
    }

    override fun isCollectedSucess(codeMessageDto: CodeMessageDto) {
    }

    override fun onGetMusicTypeListSucess(musicTypeLists: List<TypeListDto.TypeList>) {
    }

    override fun onGetMusicSpecialContentSucess(musicSpecialContets: List<MusicSpecialContentDto.MusicSpecialContent>) {
    }

    override fun onGetMusicTypesSucess(musicTypeBeans: List<TypeDto.Type>) {
    }

    override fun onGetSpecialImageSucess(musicSpecialImg: MusicSpecialImageResponBean.MusicSpecialImage) {
    }

    override fun searchMusicSucess(musicSearchResults: List<MusicSearchResultDto.MusicSearchResult>) {
    }
}
