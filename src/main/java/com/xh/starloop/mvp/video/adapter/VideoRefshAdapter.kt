/*
 * Adapter for the video filter list. Each row is a VideoResfViewholder built with the adapter's
 * mContext, and binding comes from the RecyclerAdapter base.
 */
package com.xh.starloop.mvp.video.adapter

import android.content.Context
import android.view.ViewGroup

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.viewholder.VideoResfViewholder

/**
 * Des:视屏刷新筛选适配器
 */
class VideoRefshAdapter(ctx: Context) :
    RecyclerAdapter<FilterDto.Filters.ChannelFilter.MultFilterMap.Filter>(ctx) {
    override fun onCreateBaseViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<FilterDto.Filters.ChannelFilter.MultFilterMap.Filter> {
        return VideoResfViewholder(parent, mContext)
    }
}
