/*
 * Shows a fixed list of voice bags in a RecyclerView, one row per entry with its bag name, publish
 * name and an apply button. Tapping a button marks that row as applied and redraws every row, so
 * only that row keeps the applied label. A tap on the row itself goes to the item listener, which
 * has to be set before the rows are bound.
 */
package com.xh.starloop.mvp.usercenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R
import com.xh.starloop.mvp.hardware.model.VoiceBagListDto

class VoiceBagAdapter(val context: Context, val list: List<VoiceBagListDto.VoiceBagList>) : RecyclerView.Adapter<VoiceBagAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private var sendIpAddress = ""
    // The row whose button was tapped last: its label is kept across rebinds.
    private var appliedPosition = -1
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, data: VoiceBagListDto.VoiceBagList?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_voice_bag_layout, parent, false)
        return ViewHolder(view)

    }


    /**
     * Fills the row from list[position] and skips any view the layout lacks. Both listeners are
     * set again on each bind because holders are reused for other positions.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bagName = list[position].bag_name
        val publishName = list[position].publish_name


        if (holder.name != null) {
            holder.name!!.text = bagName
        }
        if (holder.no != null) {
            holder.no!!.text = publishName
        }

        if (holder.button != null) {
            // The label is set on every bind so that a recycled holder does not carry the applied
            // label into another row.
            holder.button!!.text = if (position == appliedPosition) "已应用" else "应用"
            holder.button!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reads the holder's live position rather than the bound one. A detached
                    // holder gives RecyclerView.NO_POSITION, which matches no row.
                    appliedPosition = holder.adapterPosition
                    if (holder.button != null) {
                        holder.button!!.text = "已应用"
                    }
                    // Rebinds all rows so the row applied before goes back to the plain label. The
                    // text set just above only shows until that rebind.
                    notifyDataSetChanged()
                }
            })
        }
        // The listener is checked at bind time, so rows bound before setOnItemClickListener get no
        // row click until they are bound again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(MyOnClickListener(position, list[position]))
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Keeps the position and entry from bind time and hands them unchanged to onItemClick.
     */
    private inner class MyOnClickListener(private val position: Int, private val data: VoiceBagListDto.VoiceBagList) : View.OnClickListener {
        override fun onClick(v: View) {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(v, position, data)
            } else {
                throw NullPointerException()
            }
        }

    }

    /**
     * Looks up the row's views once, when the holder is created. Each field is null if the layout
     * has no view with that id.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name: TextView? = null
        internal var img: ImageView? = null
        internal var no: TextView? = null
        internal var button: Button? = null

        init {
            name = itemView.findViewById(R.id.device_collect_name)
            img = itemView.findViewById(R.id.adapter_device_icon)
            no = itemView.findViewById(R.id.device_collect_no)
            button = itemView.findViewById(R.id.device_btn_collect)
        }
    }


}
