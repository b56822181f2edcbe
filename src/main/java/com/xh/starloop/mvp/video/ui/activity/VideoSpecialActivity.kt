/*
 * Shows a paged, pull-to-refresh, three-column grid of videos for one special. The special's id
 * and title come from a serializable item under "BUNDLE" in the intent's "BUNDLE" extra. onCreate
 * sets specialId and asks VideoPresenter for page 1, and each pull asks for the next page. The
 * presenter answers through getVideoSpecialContentSuccess or onError, which share page, size and
 * specialId with the request code. Only those two callbacks do any work; every other
 * VideoContract.IView callback is left empty.
 */
package com.xh.starloop.mvp.video.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.lemon.view.RefreshRecyclerView
import cn.lemon.view.adapter.Action

import com.xh.starloop.R
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.mvp.video.adapter.VideoSpecialAdapter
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

class VideoSpecialActivity : BaseAppCompatActivity(), View.OnClickListener, VideoContract.IView {

    /**
     * The page number starts at 1. It goes up by one before each pull's request and down by one on
     * error, so after the first load and two successful pulls it is 3.
     */
    private var page = 1
    private var size = 20
    private  var specialId= ""

    private lateinit var recommendVideo: VideoRecommendDto.VideoRecommend.Video
    private  lateinit var typelist:TypeListDto.TypeList
    private val presenter = VideoPresenter(this)
    private lateinit var adapter: VideoSpecialAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_video_spical_layout)
        findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing)
        // An INT_TYPE of 8 means the bundle holds a TypeListDto.TypeList, and any other value
        // means a VideoRecommend.Video. The cast in the chosen branch throws if the stored object
        // is of the other type.
        val type=intent.getBundleExtra("BUNDLE").getInt("INT_TYPE")
        if (type!=8){
            recommendVideo = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoRecommendDto.VideoRecommend.Video
            specialId=recommendVideo.value
            findViewById<TextView>(R.id.video_spical_title).text=recommendVideo.title
        }else{
            typelist = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as TypeListDto.TypeList
            // The !! throws if the type list item has no value, so this branch needs a non-null
            // value.
            specialId=typelist.value!!
            findViewById<TextView>(R.id.video_spical_title).text=typelist.title
        }

        findViewById<ImageView>(R.id.video_spical_back_img).setOnClickListener(this)
        var layoutManager= GridLayoutManager(this,3)
        layoutManager.isAutoMeasureEnabled=true
        findViewById<RefreshRecyclerView>(R.id.video_spical_rv).layoutManager = layoutManager
        findViewById<RefreshRecyclerView>(R.id.video_spical_rv).setSwipeRefreshColors(-0xbc87bb, -0x1bb068, -0xd053df)
        // The adapter is given this activity's newHomeControl image view from the same layout.
        adapter = VideoSpecialAdapter(this,findViewById<ImageView>(R.id.newHomeControl))
        findViewById<RefreshRecyclerView>(R.id.video_spical_rv).adapter = adapter
        findViewById<RefreshRecyclerView>(R.id.video_spical_rv).addRefreshAction(object : Action {
            override fun onAction() {
                getData(true)
            }
        })

        // specialId is set in both branches above, so the first request always carries it, with
        // page 1 and size 20.
        presenter.getVspecialContent(specialId, page, size)

    }
    private fun getData(isRefresh: Boolean) {
        if (isRefresh){
            // The page is raised before the request goes out, so the first pull after the initial
            // load asks for page 2.
            page += 1
            findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing)
            presenter.getVspecialContent(specialId, page, size)
        }
    }

    override fun onClick(v: View) {
        when(v){
            findViewById<ImageView>(R.id.video_spical_back_img)->{
                // The back image acts the same as the system back button and closes the screen.
                super.onBackPressed()
            }
            else->{}
        }
    }

    override fun getVideoSpecialContentSuccess(videoSpecialDto: VideoSpecialDto) {
        findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done)
        // A response with any code other than 1 only hides the loading view, leaving the list and
        // the swipe indicator as they were.
        if (videoSpecialDto.code==1){
            // Nothing in this class clears the adapter, so each page's data is handed to addAll on
            // top of what is already there.
            adapter.addAll(videoSpecialDto.data)
            findViewById<RefreshRecyclerView>(R.id.video_spical_rv).dismissSwipeRefresh()
            findViewById<RefreshRecyclerView>(R.id.video_spical_rv).recyclerView.scrollToPosition(0)
        }
    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {
    }

    override fun getVideoHomeSuccess(types: List<VideoRecommendDto.VideoRecommend>) {
    }

    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {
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

    override fun getChannelSuccess(channelDto: ChannelDto) {
    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {
    }

    override fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto) {
    }

    // The failed page is asked for again by the next pull.
    override fun onError(errorMsg: String) {
        // For example, if the request for page 3 fails, page drops back to 2, and the next pull
        // asks for page 3 again.
        page -= 1
        findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done)
        findViewById<RefreshRecyclerView>(R.id.video_spical_rv).dismissSwipeRefresh()
        ToastUtils.showToast(this,errorMsg)
    }
}
