/*
 * Binds TypeListDto.TypeList items to a RecyclerView by creating a CommTypeViewholder for every
 * view type. Each holder gets the adapter's context and the ImageView nhc, which it uses as the
 * transition view when starting a screen.
 */
package com.xh.starloop.common.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter

import com.xh.starloop.common.viewholder.CommTypeViewholder
import com.xh.starloop.model.dto.TypeListDto

class CommTypeAdapter (ctx: Context, nhc: ImageView): RecyclerAdapter<TypeListDto.TypeList>(ctx, nhc){

    override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TypeListDto.TypeList> {
        return CommTypeViewholder(parent,mContext,nhc)
    }
}
