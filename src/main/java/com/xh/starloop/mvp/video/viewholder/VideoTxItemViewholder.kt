/*
 * Shows one channel from the filter data as a catalog row holding its chi_name. The click handler
 * only passes the tap on to BaseViewHolder.
 */
package com.xh.starloop.mvp.video.viewholder

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import cn.lemon.view.adapter.BaseViewHolder

import com.xh.starloop.R
import com.xh.starloop.mvp.video.model.dto.FilterDto

class VideoTxItemViewholder(parent: ViewGroup, private var ctx: Context) :
    BaseViewHolder<FilterDto.Filters.ChannelFilter.Channel>(parent, R.layout.video_tx_catalog_item_layout) {

    private lateinit var title: TextView

    override fun setData(data: FilterDto.Filters.ChannelFilter.Channel) {
        super.setData(data)

        title.text = data.chi_name
    }

    override fun onInitializeView() {
        super.onInitializeView()

        // title is lateinit, so it must be found here before setData writes to it.
        title = findViewById(R.id.video_tx_catalog_item_txt)
    }

    override fun onItemViewClick(data: FilterDto.Filters.ChannelFilter.Channel) {
        super.onItemViewClick(data)

    }
}
