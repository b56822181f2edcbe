/*
 * Supplies the RecyclerAdapter base with a MusicRecommendViewHolder for every MusicRecommen row,
 * whatever the view type.
 */
package com.xh.starloop.mvp.music.adapter

import android.content.Context
import android.view.ViewGroup

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.mvp.music.viewholder.MusicRecommendViewHolder

/**
 * Music页面推荐的装配器
 */

class MusicRecommendAdapter(ctx: Context) : RecyclerAdapter<MusicRecommenDto.MusicRecommen>(ctx) {

    /**
     * 得到要使用的BaseViewHolder
     */
    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<MusicRecommenDto.MusicRecommen> {
        // mContext comes from the base class and is asserted non-null, so a null context throws
        // here.
        return MusicRecommendViewHolder(parent, mContext!!)
    }

}
