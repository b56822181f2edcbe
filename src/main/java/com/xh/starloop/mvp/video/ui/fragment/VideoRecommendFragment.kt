package com.xh.starloop.mvp.video.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.adapter.VideoRecommendAdapter
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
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
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.LoadingView

import kotlinx.android.synthetic.main.fragment_video_recommend_layout.*

class VideoRecommendFragment : BaseFragment(), VideoContract.IView {

    // The presenter holds this fragment as its view, so every IView callback below can arrive
    // here; only getVideoHomeSuccess and onError act on their result.
    private val presenter: VideoPresenter = VideoPresenter(this)

    private var adapter: VideoRecommendAdapter? = null

    // Starts at 1. The first load asks for page 1, and each pull-to-refresh asks for the next page
    // of size entries.
    private var page: Int = 1

    private val size: Int = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_video_recommend_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingview.notifyDataChanged(LoadingView.State.ing)
        video_recommend_rv.setSwipeRefreshColors(-12355515, -1814632, -13652959)

        val manager = GridLayoutManager(activity, 1)
        manager.isAutoMeasureEnabled = true
        video_recommend_rv.setLayoutManager(manager)

        // Shared-element view for transitions, hosted by the parent fragment's activity
        val nhc = if (parentFragment == null || parentFragment!!.activity == null) null else parentFragment!!.activity!!.findViewById<ImageView>(R.id.nhc)
        // This fragment must sit inside a parent fragment whose activity contains R.id.nhc, and
        // must be attached to an activity; otherwise the !! calls throw here.
        adapter = VideoRecommendAdapter(activity!!, nhc!!)
        video_recommend_rv.setAdapter(adapter)

        video_recommend_rv.addRefreshAction { getData(true) }

        // The first load passes the same "mobile" argument that refresh uses, so both feed the
        // same adapter. A view built again by the pager has a new, empty adapter, so it starts
        // from page 1.
        page = 1
        presenter.getVideoHome("mobile", page, size)
    }

    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            loadingview.notifyDataChanged(LoadingView.State.ing)
            page += 1
            presenter.getVideoHome("mobile", page, size)
        }
    }

    // Results are appended to the rows already shown and never replace them. The list then scrolls
    // back to the first row.
    override fun getVideoHomeSuccess(types: List<VideoRecommendDto.VideoRecommend>) {
        // the view may already be gone when the response arrives
        if (view == null) return
        adapter?.addAll(types)
        video_recommend_rv.dismissSwipeRefresh()
        video_recommend_rv.recyclerView.scrollToPosition(0)
        loadingview.notifyDataChanged(LoadingView.State.done)
    }

    override fun onError(errorMsg: String) {
        // The response can arrive after the fragment is detached. With no activity there is
        // nothing to toast into, so the loading state is left as it is. The view may be gone
        // while it is still attached. The failed page is asked for again by the next pull.
        page -= 1
        if (activity == null) {
            return
        }
        loadingview?.notifyDataChanged(LoadingView.State.done)
        video_recommend_rv?.dismissSwipeRefresh()
        ToastUtils.showToast(activity!!, errorMsg)
    }

    override fun collectSuccess(codeMessageDto: CodeMessageDto) {

    }

    override fun collectedCancelSuccess(codeMessageDto: CodeMessageDto) {

    }

    override fun getChannelSuccess(channelDto: ChannelDto) {

    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {

    }

    override fun getCoverVideosSuccess(coverVideosDto: CoverVideosDto) {

    }

    override fun getFilterSuccess(filterDto: FilterDto) {

    }

    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {

    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {

    }

    override fun getVideoListSuccess(videoDto: VideoDto) {

    }

    override fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto) {

    }

    override fun getVideoSpecialContentSuccess(videoSpecialDto: VideoSpecialDto) {

    }

    override fun isCollectedSuccess(codeMessageDto: CodeMessageDto) {

    }
}
