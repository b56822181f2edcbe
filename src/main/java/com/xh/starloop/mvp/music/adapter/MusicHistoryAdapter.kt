/*
 * Lists search-history strings in a RecyclerView, one text row per entry. onBindViewHolder fills
 * each row's name view. If a listener has been registered, it also attaches a new click listener
 * that captures the bound position and string and passes them back through OnItemClickListener.
 * Rows bound before setOnItemClickListener is called get no click handler until they are bound
 * again.
 */
package com.xh.starloop.mvp.music.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R

/**
 * Music历史搜索页面的适配器
 */

class MusicHistoryAdapter(private val context: Context, private val histories: List<String>) : RecyclerView.Adapter<MusicHistoryAdapter.ViewHolder>() {


    private var onItemClickListener: OnItemClickListener? = null

    fun getContext(): Context {
        return context
    }

    /**
     * 设置监听
     *
     * @param onItemClickListener
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * 获取viewHolder，相当于getView
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //根据item_music_history_layout.xml生成View对象（就是生成布局）
        //作用：用于构建本适配器使用的ViewHolder，传入的是具体的Context、布局样式
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music_history_layout, parent, false)
        //初始化ViewHolder
        //作用：给ViewHolder中的控件赋值
        val viewHolder = ViewHolder(view)

        return viewHolder
    }

    /**
     * 给viewHolder中的属性赋值
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.name != null) {
            // The check guards against findViewById returning null when the layout has no view
            // with the name id.
            holder.name!!.setText(histories[position])
        }
        if (onItemClickListener != null) {
            // A new listener object is made on each bind, so the reported position and text are
            // the ones from this bind.
            holder.itemView.setOnClickListener(MusicHistoryOnClickListener(position, histories[position]))
        }
    }

    /**
     * 得到数据的数量
     */
    override fun getItemCount(): Int {
        return histories.size
    }

    /**
     * ViewHolder
     *
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name: TextView? = null

        init {
            name = itemView.findViewById(R.id.item_music_history_layout_name)
        }
    }

    /**
     * 点击事件
     *
     */
    private inner class MusicHistoryOnClickListener//构造方法
    (private val position: Int, private val data: String) : View.OnClickListener {

        override fun onClick(v: View) {
            // This listener is only attached after onItemClickListener was set, and the setter
            // takes no null, so the assertion holds.
            onItemClickListener!!.onItemClick(v, position, data)
        }

    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: String)
    }
}
