/*
 * Shows a list of history strings in a RecyclerView, one row per string, using the music history
 * row layout. The list is fixed at construction and read by position for both binding and the item
 * count. An optional click listener is stored once, and binding attaches a per-row handler only if
 * it is already set. That handler reports the clicked view, its position and its string.
 */
package com.xh.starloop.mvp.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R

/**
 * 应用搜索
 */
class AppHistoryAdapter(
    val context: Context,
    private val histories: List<String>
) : RecyclerView.Adapter<AppHistoryAdapter.ViewHolder>() {
    /**
     * Null until set and checked at bind time, so rows bound before it is set have no click
     * handler until they bind again.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHistoryAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_music_history_layout, parent, false))
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: AppHistoryAdapter.ViewHolder, position: Int) {
        holder.name?.text = histories[position]

        //添加点击事件
        if (onItemClickListener != null)
            // Each bind replaces the handler on the recycled row view, so a click reports the
            // row's current position and string.
            holder.itemView.setOnClickListener(
                HistoryOnClickListener(position, histories[position])
            )

    }

    override fun getItemCount() = histories.size

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: String)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name = itemView.findViewById<TextView>(R.id.item_music_history_layout_name)
    }

    /**
     * 定义一个点击事件
     */
    private inner class HistoryOnClickListener(
        private val position: Int,
        private val data: String
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The setter accepts only non-null listeners, and handlers are attached only when one
            // is set, so the listener is present here.
            onItemClickListener!!.onItemClick(v, position, data)
        }
    }
}
