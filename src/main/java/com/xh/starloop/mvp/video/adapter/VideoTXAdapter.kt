/*
 * Supplies the recycler list of video items, building one VideoTxViewholder for every row
 * regardless of view type and handing it the adapter's context and nhc.
 */
package com.xh.starloop.mvp.video.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.viewholder.VideoTxViewholder

class VideoTXAdapter(ctx: Context, nhc: ImageView) :RecyclerAdapter<VideoDto.Videos.Video>(ctx,nhc){
    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VideoDto.Videos.Video> {
        return VideoTxViewholder(parent,mContext,nhc)
    }
}
