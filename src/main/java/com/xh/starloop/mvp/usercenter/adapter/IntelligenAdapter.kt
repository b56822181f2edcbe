/*
 * Lists IntelligenDto entries by title and author; the icon view is looked up but never filled
 * here. A row click forwards the view, the bind position and the item to the listener given by
 * setOnItemClickListener.
 */
package com.xh.starloop.mvp.usercenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R
import com.xh.starloop.mvp.usercenter.model.dto.IntelligenDto

class IntelligenAdapter(val context:Context,val list:List<IntelligenDto>):RecyclerView.Adapter<IntelligenAdapter.ViewHolder>(){
    private var onItemClickListener: IntelligenAdapter.OnItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_intelligen_adapter_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.title?.text = list[position].title
        holder.author?.text = list[position].author
        // The item handed to the listener is looked up by the holder's current adapter position,
        // while the position reported is the bind argument.
        val adapterPosition = holder.adapterPosition

        // Rows bound before a listener is set get no click handler.
        if (onItemClickListener != null)
            holder.itemView.setOnClickListener(MyOnClickListener(position, list[adapterPosition]))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener(onItemClickListener: IntelligenAdapter.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        internal var title: TextView?=itemView.findViewById(R.id.item_intelligen_title)
        internal var author: TextView?=itemView.findViewById(R.id.item_intelligen_author)
        internal var icon: ImageView?=itemView.findViewById(R.id.item_intelligen_icon)
    }


    // 自己的OnItemClickListener
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: IntelligenDto)
    }

    private inner class MyOnClickListener( private val position: Int,private val data: IntelligenDto) : View.OnClickListener {
        override fun onClick(v: View) {
            // Never null here, since this class is built only when a listener exists and the
            // setter accepts no null.
            onItemClickListener!!.onItemClick(v, position, data)
        }
    }




}
