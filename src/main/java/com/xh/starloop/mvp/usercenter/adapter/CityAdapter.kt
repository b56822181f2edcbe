/*
 * Lists City names in RecyclerView rows and passes row taps to a registered OnItemClickListener
 * with the bound position and City. Rows reuse item_area_layout and its item_area_name text view.
 * A click handler is attached only to rows bound after a listener exists, so register it before
 * the list is shown or rebind afterwards.
 */
package com.xh.starloop.mvp.usercenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.xh.starloop.R
import com.xh.starloop.model.dto.LocationModel.Province.Area.City

/**
 * 市列表适配器
 *
 * @ClassName:      CityAdapter
 */
class CityAdapter(val context: Context, val list: List<City>) : RecyclerView.Adapter<CityAdapter.ViewHolder>() {
    /**
     * Read in onBindViewHolder and in MyOnClickListener; a null value here means rows are bound
     * without a click handler.
     */
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_area_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(@NonNull holder: ViewHolder, position: Int) {
        if (null != holder.name) {
            holder.name?.setText(list[position].name)
        }
        // The bind position labels the row, but the City handed to the listener comes from this
        // adapter position.
        val pos = holder.adapterPosition
        if (null != onItemClickListener) {
            holder.itemView.setOnClickListener(MyOnClickListener(position, list[pos]))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name: TextView? = itemView.findViewById(R.id.item_area_name)
    }

    /**
     * Captures the bound position and City so that onItemClick receives exactly what this row last
     * showed.
     */
    private inner class MyOnClickListener(private val position: Int, private val data: City) : View.OnClickListener {
        override fun onClick(v: View) {
            onItemClickListener!!.onItemClick(v, position, data)
        }
    }

    interface OnItemClickListener {
        /**
         * 点击回调
         */
        fun onItemClick(view: View, position: Int, data: City)
    }
}
