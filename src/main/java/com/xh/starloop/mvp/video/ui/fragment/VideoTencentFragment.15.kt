package com.xh.starloop.mvp.video.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.xh.starloop.R
import com.xh.starloop.activity.MainActivity
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.mvp.video.presenter.VideoPresenter

/**
 * The constructor takes an argument, and this fragment has no no-argument constructor, which lint
 * flags.
 */
@SuppressLint("ValidFragment")
class VideoTencentFragment(activity: MainActivity?) : BaseFragment(), VideoContract.IView,
        View.OnClickListener {

    private val presenter = VideoPresenter(this)

    private var page = 0
    private var sortby = 0
    private var titleIndex = 0//tab孙集索引
    /**
     * 分类参数
     */
    private var orderByIndex = 0
    /**
     * Each filter list is null when that filter is not offered; the matching index picks the
     * selected entry.
     */
    private var orderBy: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var areasIndex = 0
    private var areas: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var timesIndex = 0
    private var times: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var vipsIndex = 0
    private var vips: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var typesIndex = 0
    private var types: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var yearOldIndex = 0//年龄段
    private var yearOld: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var sexIndex = 0
    private var sex: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var starIndex = 0
    private var star: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var foucsIndex = 0
    private var foucs: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var levelIndex = 0
    private var level: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var heroIndex = 0
    private var hero: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var commentatorIndex = 0
    private var commentator: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var awardsIndex = 0
    private var awards: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null

    /**
     * Page size sent with every list request.
     */
    private var size = 18
    private var select_type = ""//分类大id
    private var site = ""//分类小id
    private val channels: MutableList<ChannelDto.Channels.Channel> = java.util.ArrayList()//分类所有数据
    private var refreshFilterStr = ""//过滤参数合并
    private var isFirst = true

    init {
        // The tab index comes from the activity when it has one; otherwise the first channel (0)
        // is used.
        if (activity?.mTvLayout != null){
            titleIndex = activity.mTvLayout!!
        }
    }

    /**
     * Adds one row of selectable chips, one per star entry, under video_tx_ll. The fragment view
     * must already exist, and star must be non-empty and longer than typesIndex and orderByIndex,
     * because the first highlight is applied by casting those children to TextView.
     */
    private fun addStar(filterDto: FilterDto,star: MutableList<FilterDto.Filters.ChannelFilter.Channel>){
        val relativeLayout = layoutInflater
                .inflate(R.layout.activity_t, null)
        val mHsv = relativeLayout.findViewById<View>(R.id.activity_t_hsv_hotline) as HorizontalScrollView
        val childLayoutView = relativeLayout.findViewById<View>(R.id.activity_t_ll) as LinearLayout
        val childCountStart = star.size
        for (i2 in 0 until childCountStart) {
            val text = TextView(activity)
            // Each chip's id is its position in the row, so the touch handler can match the
            // touched view against child indexes and store the id as starIndex.
            text.id = i2
            childLayoutView.addView(text)
            val lpweb = text.layoutParams as LinearLayout.LayoutParams
            text.layoutParams = lpweb
            text.textSize = resources.getDimension(R.dimen.px7sp)
            text.gravity = Gravity.CENTER
            text.width = resources.getDimension(R.dimen.px140dp).toInt()
            text.height = resources.getDimension(R.dimen.px60dp).toInt()
            text.setTextColor(resources.getColor(R.color.color99999))
            val message_id = star[i2].chi_name
            text.text = message_id
            // 选中一项后高亮该项，重新拼接过滤参数并刷新列表
            text.setOnTouchListener { v, event ->
                when(event?.action){
                    // Selection changes only on finger lift, not on press or move.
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
                        // With no orderBy list, sortby falls back to 0.
                        sortby = orderBy?.get(orderByIndex)?.show_order?:0
                        // The site id always comes from the first channel filter, whichever chip
                        // was touched.
                        site = filterDto.data.channel_filters[0].channel_id
                        // channels must hold an entry at titleIndex, or get throws.
                        select_type = channels[titleIndex].select_type
                        // Builds the query from the selected entry of every filter list that is
                        // present: orderBy's pattern comes first, and each other list adds "&"
                        // plus its pattern. For example, patterns "sort=1" and "iarea=2" give
                        // "sort=1&iarea=2". Inside this method `star` is the parameter, not the
                        // field, so its pattern is always added.
                        refreshFilterStr = "${if (orderBy != null) orderBy!![orderByIndex].pattern else ""}" +
                                "${if (areas != null) "&${areas?.get(areasIndex)?.pattern}" else ""}" +
                                "${if (times != null) "&${times?.get(timesIndex)?.pattern}" else ""}" +
                                "${if (vips != null) "&${vips?.get(vipsIndex)?.pattern}" else ""}" +
                                "${if (types != null) "&${types?.get(typesIndex)?.pattern}" else ""}" +
                                "${if (yearOld != null) "&${yearOld?.get(yearOldIndex)?.pattern}" else ""}" +
                                "${if (sex != null) "&${sex?.get(sexIndex)?.pattern}" else ""}" +
                                "${if (star != null) "&${star?.get(starIndex)?.pattern}" else ""}" +
                                "${if (foucs != null) "&${foucs?.get(foucsIndex)?.pattern}" else ""}" +
                                "${if (level != null) "&${level?.get(levelIndex)?.pattern}" else ""}" +
                                "${if (hero != null) "&${hero?.get(heroIndex)?.pattern}" else ""}" +
                                "${if (commentator != null) "&${commentator?.get(commentatorIndex)?.pattern}" else ""}" +
                                if (awards != null) "&${awards?.get(awardsIndex)?.pattern}" else ""
                        // A new filter restarts paging from the first page.
                        page = 0
                        isFirst = true
                        presenter.getVideoList(site,sortby,select_type,refreshFilterStr,page,size)
                        showOrCloseCatalog(mHsv,view)
                    }
                }
                // Returning true consumes every touch event, so this row never gets click
                // callbacks.
                true
            }
        }
        // view!! throws if this runs before the fragment view is created or after it is destroyed.
        val llII = view!!.findViewById<LinearLayout>(R.id.video_tx_ll)
        llII.addView(relativeLayout)
        (childLayoutView.getChildAt(typesIndex) as TextView).setTextColor(Color.WHITE)
        (childLayoutView.getChildAt(orderByIndex) as TextView).background = resources.getDrawable(R.drawable.video_btn_select)
    }

    /**
     * The callbacks below do nothing in this fragment.
     */
    override fun getTypeListSuccess(typeLists: MutableList<TypeListDto.TypeList>) {

    }

    override fun getTypesSuccess(types: MutableList<TypeDto.Type>) {

    }

    override fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto) {

    }

    override fun getVideoHomeSuccess(types: MutableList<VideoRecommendDto.VideoRecommend>) {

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

    override fun onError(errorMsg: String) {

    }

}
