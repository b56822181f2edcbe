/*
 * Holds one filter entry from the channel filter map. onInitializeView looks up a single text
 * view, while setData and onItemViewClick only call BaseViewHolder's versions.
 */
package com.xh.starloop.mvp.video.viewholder

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import cn.lemon.view.adapter.BaseViewHolder

import com.xh.starloop.R
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.view.RoundImageView

class VideoResfViewholder(parent: ViewGroup, ctx: Context) :
    BaseViewHolder<FilterDto.Filters.ChannelFilter.MultFilterMap.Filter>(parent, R.layout.item_video_resf_layout) {
    private var ctx: Context = ctx

    private lateinit var title: TextView
    private var desc: TextView? = null
    private var img: RoundImageView? = null

    override fun setData(data: FilterDto.Filters.ChannelFilter.MultFilterMap.Filter) {
        super.setData(data)
    }

    override fun onInitializeView() {
        super.onInitializeView()
        // title is lateinit, so it has to be bound here before anything reads it.
        title = findViewById(R.id.item_video_resf_desc)
    }

    override fun onItemViewClick(data: FilterDto.Filters.ChannelFilter.MultFilterMap.Filter) {
        super.onItemViewClick(data)
    }
}
