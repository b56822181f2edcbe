/*
 * Supplies a RecyclerAdapter of CenterDto items with its rows: every view type gets a new
 * CenterViewholder built from the parent and the inherited mContext.
 */
package com.xh.starloop.mvp.usercenter.adapter

import android.content.Context
import android.view.ViewGroup

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.mvp.usercenter.model.dto.CenterDto
import com.xh.starloop.mvp.usercenter.viewholder.CenterViewholder

class UserCenterAdapter(ctx: Context) : RecyclerAdapter<CenterDto>(ctx) {

    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CenterDto> {
        return CenterViewholder(parent, mContext)
    }
}
