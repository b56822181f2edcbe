/*
 * Shows area names in a list and forwards a tapped row's view, position and area to the listener
 * given by setOnItemClickListener. Rows get a click handler only if that listener was set before
 * they were bound.
 */
package com.xh.starloop.mvp.usercenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R
import com.xh.starloop.model.dto.LocationModel

class ProvinceAdapter(val context: Context,val list:List<LocationModel.Province.Area>):RecyclerView.Adapter<ProvinceAdapter.ViewHolder>(){

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        internal var name:TextView?=itemView.findViewById(R.id.item_area_name)
    }
    private var onItemClickListener: ProvinceAdapter.OnItemClickListener? = null




    fun setOnItemClickListener(onItemClickListener: ProvinceAdapter.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view:View=LayoutInflater.from(parent.context).inflate(R.layout.item_area_layout,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.name?.text=list[position].name

        // The area handed to the listener is looked up by the holder's current adapter position,
        // while the reported position is the bind argument.
        val adapterPosition = holder.adapterPosition
        if (onItemClickListener != null)
            holder.itemView.setOnClickListener(MyOnClickListener(position,list[adapterPosition]))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // 自己的OnItemClickListener
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int,data: LocationModel.Province.Area)
    }

    private inner class MyOnClickListener(private val position: Int,private val data: LocationModel.Province.Area) :View.OnClickListener {
        override fun onClick(v: View) {
            // Safe to unwrap in practice because this handler exists only when a listener was set,
            // and the setter accepts no null.
            onItemClickListener!!.onItemClick(v,position,data)
        }
    }

}
