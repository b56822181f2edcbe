/*
 * Feeds VideoRecommend items into the RecyclerAdapter base and builds a VideoRecommendViewHolder
 * for each row, passing along the ImageView given to the constructor.
 */
package com.xh.starloop.mvp.music.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.viewholder.VideoRecommendViewHolder

/**
 *
 * @Description:  视频推荐适配器
 */

class VideoRecommendAdapter(ctx: Context, nhc: ImageView) : RecyclerAdapter<VideoRecommendDto.VideoRecommend>(ctx, nhc) {

    /**
     * 得到要使用的BaseViewHolder
     */
    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VideoRecommendDto.VideoRecommend> {
        // Both mContext and nhc are read from the base class and asserted non-null, so either one
        // being null throws when a row is created.
        return VideoRecommendViewHolder(parent,mContext!!, nhc!!)
    }


}
