/*
 * Binds a list of filter channels to rows, creating one VideoTxItemViewholder per row from the
 * parent view and the inherited context.
 */
package com.xh.starloop.mvp.video.adapter

import android.content.Context
import android.view.ViewGroup

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.viewholder.VideoTxItemViewholder

class VideoTxItemAdapter(ctx: Context):RecyclerAdapter<FilterDto.Filters.ChannelFilter.Channel>(ctx){

    /**
     * 创建 ViewHolder
     * 第二个参数，表示如果是多类型，那么类型是 Int 类型
     */
    override fun onCreateBaseViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<FilterDto.Filters.ChannelFilter.Channel> {
        // viewType is ignored, so every row gets the same holder even if several types are
        // reported.
        return VideoTxItemViewholder(parent,mContext)
    }
}
