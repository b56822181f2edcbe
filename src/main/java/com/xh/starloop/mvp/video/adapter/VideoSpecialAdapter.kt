/*
 * Adapter for special video topics. It creates a VideoSpecialViewHolder for each row and hands it
 * mContext and nhc from the RecyclerAdapter base, which also received the ImageView given to this
 * constructor.
 */
package com.xh.starloop.mvp.video.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.mvp.video.viewholder.VideoSpecialViewHolder

class VideoSpecialAdapter(ctx: Context, nhc: ImageView) :
    RecyclerAdapter<VideoSpecialDto.VideoSpical>(ctx, nhc) {

    override fun onCreateBaseViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<VideoSpecialDto.VideoSpical> {
        return VideoSpecialViewHolder(parent, mContext, nhc)
    }

}
