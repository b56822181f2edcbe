/*
 * Lists the entries of one TypeDto.Type in a pull-to-refresh list, with a layout chosen by the
 * type's img_style. onViewCreated reads the type from the fragment arguments, asks
 * VideoPresenter.getTypeList for page 1 and saves the type in SharedPreferences under
 * "TYPE_DTO_TYPE". It then sets up the layout manager, the title, CommTypeAdapter and the refresh
 * action. Each pull goes through getData, which raises page and sends the request again.
 * getTypeListSuccess hands results to the adapter and hides the indicators, and onError rolls page
 * back. Only those two callbacks and onError do work; all other VideoContract.IView callbacks are
 * empty.
 */
package com.xh.starloop.mvp.video.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.lemon.view.RefreshRecyclerView
import cn.lemon.view.adapter.Action

import com.xh.starloop.R
import com.xh.starloop.common.adapter.CommTypeAdapter
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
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
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.LoadingView
import com.xh.starloop.view.MyDividerItemDecoration

class CommonTypeFragment : BaseFragment(), VideoContract.IView {
    /**
     * The page number starts at 1 and is shared by getData, onViewCreated and onError. Every
     * request uses size 20.
     */
    private var page = 1
    private var size = 20

    /**
     * The presenter is built when the fragment is constructed, with this fragment as its view.
     */
    private val presenter = VideoPresenter(this)

    private lateinit var type: TypeDto.Type
    private lateinit var adapter: CommTypeAdapter
    private var  isLoadData = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.common_type_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing)
        val bundle = arguments
        if (bundle != null) {
            // The cast throws if the argument is missing or holds another type. If the arguments
            // bundle is null, type stays uninitialised and the when below throws.
            type = bundle.getSerializable("BUNDLE") as TypeDto.Type
            // A view built again by the pager has a new, empty adapter, so it starts from page 1.
            page = 1
            presenter.getTypeList(type.id, page, size)
            SharedPreferencesUtils.putObject("TYPE_DTO_TYPE",type)
        }
        // img_style 0 and 2 give a three-column grid, 1 a single column with a divider, and 3 a
        // single column without one. Any other value sets no layout manager here.
        when (type.img_style) {
            0,2 -> {
                var layoutManager=GridLayoutManager(activity!!,3)
                layoutManager.isAutoMeasureEnabled=true
                view.findViewById<RefreshRecyclerView>(R.id.common_type_rv).layoutManager = layoutManager
            }
            1 -> {
                var layoutManager=GridLayoutManager(activity!!,1)
                layoutManager.isAutoMeasureEnabled=true
                view.findViewById<RefreshRecyclerView>(R.id.common_type_rv).addItemDecoration(MyDividerItemDecoration(activity, 1, 2,R.color.line_color))
                view.findViewById<RefreshRecyclerView>(R.id.common_type_rv).layoutManager = layoutManager
            }
            3 -> {
                var layoutManager=GridLayoutManager(activity!!,1)
                layoutManager.isAutoMeasureEnabled=true
                view.findViewById<RefreshRecyclerView>(R.id.common_type_rv).layoutManager = layoutManager
            }
        }
        // The safe call lets a layout without a title view pass silently.
        view.findViewById<TextView>(R.id.common_type_fragment_layout_title)?.text = type.title

        view.findViewById<RefreshRecyclerView>(R.id.common_type_rv).setSwipeRefreshColors(-0xbc87bb, -0x1bb068, -0xd053df)
        // Every !! here throws unless this fragment is nested in a parent fragment whose activity
        // has a newHomeControl view. The first !! also throws if the fragment has no activity.
        adapter = CommTypeAdapter(activity!!,parentFragment?.activity?.findViewById<ImageView>(R.id.newHomeControl)!!)
        view.findViewById<RefreshRecyclerView>(R.id.common_type_rv).adapter = adapter
        view.findViewById<RefreshRecyclerView>(R.id.common_type_rv).addRefreshAction(object : Action {
            override fun onAction() {
                getData(true)
            }

        })
    }

    /**
     * Each refresh requests the next page and appends it. Page 1 is asked for again only when the
     * view is built again.
     */
    private fun getData(isRefresh: Boolean) {
        if (isRefresh){
            view!!.findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing)
            // The first pull after the initial load raises page from 1 to 2 and asks for page 2.
            page += 1
            presenter.getTypeList(type.id, page, size)
        }
    }

    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {
        // The adapter takes the results even after the view is gone, because only the view updates
        // below are guarded.
        adapter.addAll(typeLists)
        // the view may already be gone when the response arrives
        val rv = view?.findViewById<RefreshRecyclerView>(R.id.common_type_rv)
        if (rv!=null){
            rv.dismissSwipeRefresh()
            rv.recyclerView.scrollToPosition(0)
            // The loading view is marked done only when the list view still exists, so a late
            // response never touches a destroyed view.
            view!!.findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done)
        }
    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {
    }

    override fun getVideoHomeSuccess(types: List<VideoRecommendDto.VideoRecommend>) {
    }

    override fun getVideoListSuccess(videoDto: VideoDto) {
    }

    override fun collectSuccess(codeMessageDto: CodeMessageDto) {
    }

    override fun collectedCancelSuccess(codeMessageDto: CodeMessageDto) {
    }

    override fun isCollectedSuccess(codeMessageDto: CodeMessageDto) {
    }

    override fun getCoverVideosSuccess(coverVideosDto: CoverVideosDto) {
    }

    override fun getFilterSuccess(filterDto: FilterDto) {
    }

    override fun getVideoSpecialContentSuccess(videoSpecialDto: VideoSpecialDto) {
    }

    override fun getChannelSuccess(channelDto: ChannelDto) {
    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {
    }

    override fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto) {
    }

    override fun onError(errorMsg: String) {
        // Clears the loading flag on every error. The views and toast are only touched while the
        // fragment is still attached to an activity, and the views only while it has them. The
        // failed page is asked for again by the next pull.
        isLoadData = false
        // For example, a failed request for page 4 puts page back to 3, so the next pull asks for
        // page 4 again.
        page -= 1
        if (activity != null) {
            view?.findViewById<LoadingView>(R.id.loadingview)?.notifyDataChanged(LoadingView.State.done)
            view?.findViewById<RefreshRecyclerView>(R.id.common_type_rv)?.dismissSwipeRefresh()
            ToastUtils.showToast(activity!!,errorMsg)
        }
    }


}
