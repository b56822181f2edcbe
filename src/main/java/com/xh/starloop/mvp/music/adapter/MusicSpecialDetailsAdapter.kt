/*
 * Gives the RecyclerAdapter base a MusicSpecialDetailsViewHolder for each MusicSpecialContent row
 * and handles every view type the same way.
 */
package com.xh.starloop.mvp.music.adapter

import android.content.Context
import android.view.ViewGroup

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto
import com.xh.starloop.mvp.music.viewholder.MusicSpecialDetailsViewHolder

/**
 * 选中歌单页面结果适配
 *
 */

class MusicSpecialDetailsAdapter(ctx: Context) : RecyclerAdapter<MusicSpecialContentDto.MusicSpecialContent>(ctx) {

    /**
     * 得到要使用的BaseViewHolder
     */
    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MusicSpecialContentDto.MusicSpecialContent> {
        // Only the parent is passed, so unlike the recommend adapter, no context is handed to the
        // holder.
        return MusicSpecialDetailsViewHolder(parent)
    }

}
