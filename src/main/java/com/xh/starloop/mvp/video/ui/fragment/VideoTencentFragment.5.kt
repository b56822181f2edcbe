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

/**
 * Holds one option list and one selected index per filter row. Each index points into its own
 * list, and the lists are read when the filter string is rebuilt.
 */
class VideoTencentFragment : BaseFragment(), VideoContract.IView, View.OnClickListener {
    private var areas: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var areasIndex: Int = 0
    private var awards: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var awardsIndex: Int = 0
    private var commentator: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var commentatorIndex: Int = 0
    private var foucs: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var foucsIndex: Int = 0
    private var hero: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var heroIndex: Int = 0
    private var level: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var levelIndex: Int = 0
    private var orderBy: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var orderByIndex: Int = 0
    private var page: Int = 0
    private var sex: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var sexIndex: Int = 0
    private var sortby: Int = 0
    private var star: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var starIndex: Int = 0
    private var times: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var timesIndex: Int = 0
    private var titleIndex: Int = 0
    private var types: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var typesIndex: Int = 0
    private var vips: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null

    private var vipsIndex: Int = 0
    private var yearOld: MutableList<FilterDto.Filters.ChannelFilter.Channel>? = null
    private var yearOldIndex: Int = 0
    /**
     * Page size passed with every getVideoList request.
     */
    private var size: Int = 18
    private var select_type: String = ""
    private var site: String = ""
    /**
     * titleIndex selects the entry whose select_type is sent with the video list request.
     */
    private val channels = ArrayList<ChannelDto.Channels.Channel>()
    private val presenter = VideoPresenter(this)
    private var refreshFilterStr: String = ""
    private var isFirst: Boolean = true

    // Builds the VIP filter row: a horizontally scrolling strip of options. Touching an option
    // selects it, rebuilds the filter string from all filter rows and reloads the video list.
    private fun addVips(
        filterDto: FilterDto,
        vips: MutableList<FilterDto.Filters.ChannelFilter.Channel>
    ) {
        val view = layoutInflater.inflate(R.layout.activity_t, null)
        val hsv = view.findViewById<View>(R.id.hsv) as HorizontalScrollView

        val childLayoutView = view.findViewById<View>(R.id.activity_t_ll) as LinearLayout

        // An empty vips list adds no options, because 0..-1 is an empty range.
        for (k in 0..(vips.size - 1)) {
            val view = TextView(activity)
            // The id doubles as the option's position in the row. The touch handler compares it
            // with child indexes and stores it as vipsIndex, so ids must match the order the views
            // are added in.
            view.setId(k)
            childLayoutView.addView(view)
            // The cast only works after addView, since the LinearLayout parent is what supplies
            // LinearLayout.LayoutParams.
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
                    // Only the finger lifting acts. Other actions fall through, but they are still
                    // consumed below.
                    event?.action == MotionEvent.ACTION_UP -> {
                        isFirst = true
                        page = 0
                        val jPos = v?.id
                        (v as TextView)
                        // Restyles the whole row: the touched option gets white text and the
                        // selected background, and every other option returns to grey text with
                        // the normal background.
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
                        // jPos is the touched view's id, which is its index in vips.
                        vipsIndex = jPos!!
                        // Without an orderBy row the sort value falls back to 0.
                        sortby = if (orderBy != null) {
                            orderBy!![orderByIndex].show_order
                        } else {
                            0
                        }
                        // The site always comes from the first channel filter.
                        site = filterDto.data.channel_filters[0].channel_id
                        select_type = channels[titleIndex].select_type
                        // The orderBy pattern comes first with no separator, then "&" plus the
                        // selected pattern of each non-null row in this fixed order. For example,
                        // orderBy "a", areas "b" and vips "c" give "a&b&c". When orderBy is null
                        // the string begins with "&".
                        refreshFilterStr = (
                                if (orderBy != null) {
                                    orderBy!![orderByIndex].pattern
                                } else {
                                    ""
                                }
                                        +
                                        "${if (areas != null) {
                                            "&" + areas!![areasIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (times != null) {
                                            "&" + times!![timesIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (vips != null) {
                                            "&" + vips[vipsIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (types != null) {
                                            "&" + types!![typesIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (yearOld != null) {
                                            "&" + yearOld!![yearOldIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (sex != null) {
                                            "&" + sex!![sexIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (star != null) {
                                            "&" + star!![starIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (foucs != null) {
                                            "&" + foucs!![foucsIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (level != null) {
                                            "&" + level!![levelIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (hero != null) {
                                            "&" + hero!![heroIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (commentator != null) {
                                            "&" + commentator!![commentatorIndex].pattern
                                        } else {
                                            ""
                                        }}" +
                                        "${if (awards != null) {
                                            "&" + awards!![awardsIndex].pattern
                                        } else {
                                            ""
                                        }}"
                                )
                        // A changed filter restarts the list at page 0, so these are set again
                        // right before the request.
                        page = 0
                        isFirst = true
                        presenter.getVideoList(site, sortby, select_type, refreshFilterStr, page, size)
                        showOrCloseCatalog(hsv, v)
                    }
                    else -> {
                    }
                }
                // Returning true consumes every touch event on the option, so ACTION_UP is
                // delivered to this listener.
                true
            }
        }
        // requireView throws IllegalStateException if the fragment has no view, so this must run
        // while the view exists.
        requireView().apply {
            val linearLayout = findViewById<View>(R.id.video_tx_ll) as LinearLayout
            linearLayout.addView(view)
        }



        (childLayoutView.getChildAt(typesIndex) as TextView).setTextColor(Color.WHITE);
        (childLayoutView.getChildAt(orderByIndex) as TextView).setBackground(
            resources.getDrawable(
                R.drawable.video_btn_select
            )
        );
    }

}
