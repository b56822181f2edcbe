/*
 * Adapts recommended apps on top of the cn.lemon RecyclerAdapter base, which gets the context and
 * the nhc image view. Each holder is an AppRecommendViewHolder built from the parent, the base's
 * mContext and nhc.
 */
package com.xh.starloop.mvp.app.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.viewholder.AppRecommendViewHolder

class AppRecommendAdapter(ctx: Context, nhc: ImageView) : RecyclerAdapter<AppRecommendationDto.AppRecommendation>(ctx, nhc) {
    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AppRecommendationDto.AppRecommendation> {
        return AppRecommendViewHolder(parent, mContext,nhc)
    }
}
