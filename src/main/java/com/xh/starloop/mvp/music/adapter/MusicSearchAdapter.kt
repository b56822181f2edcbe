/*
 * Shows music search results in a RecyclerView as rows with a title, a description and a square
 * cover image. One FinalBitmap instance, created from the adapter's context, loads every image. On
 * bind, the cover's side is set to one third of the screen width minus 58.965 dp. If a listener
 * has been registered, a click listener is attached that captures the position and the result and
 * hands them back through OnItemClickListener.
 */
package com.xh.starloop.mvp.music.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.view.RoundImageView

import net.tsz.afinal.FinalBitmap

/**
 * Music搜索页面的适配器
 */

class MusicSearchAdapter(private val context: Context, private val searchResults: List<MusicSearchResultDto.MusicSearchResult>) : RecyclerView.Adapter<MusicSearchAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Created once in init and reused for every bound row's image.
     */
    private val finalBitMap: FinalBitmap

    /**
     * 获取上下文
     *
     * @return context上下文
     */
    fun getContext(): Context {
        return context
    }

    init {
        finalBitMap = FinalBitmap.create(context)
    }

    /**
     * 设置监听
     *
     * @param onItemClickListener 监听事件
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * 获取viewHolder，相当于getView
     *
     * @param parent 当前视图
     * @return viewHolder对象
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //根据item_music_search_layout.xml生成View对象（就是生成布局）
        //作用：用于构建本适配器使用的ViewHolder，传入的是具体的Context、布局样式
        val view = LayoutInflater.from(parent.context).
                inflate(R.layout.item_music_search_layout, parent, false)
        //初始化ViewHolder
        //作用：给ViewHolder中的控件赋值

        return ViewHolder(view)
    }

    /**
     * 给viewHolder中的属性赋值
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.name != null) {
            holder.name!!.text = searchResults[position].title
        }
        if (holder.desc != null) {
            holder.desc!!.text = searchResults[position].description
        }
        // Example: on a 1080 px wide screen, if dip2px turns 58.965 dp into 177 px, each side is
        // (1080 - 177) / 3 = 301 px with integer division.
        val width = (ScreenUtils.getScreenWidth(context)
                - ScreenUtils.dip2px(context, 58.965f)) / 3
        // The image's parent is expected to be a LinearLayout, since its params are replaced with
        // LinearLayout.LayoutParams, and img is asserted non-null.
        holder.img!!.layoutParams = LinearLayout.LayoutParams(width, width)
        finalBitMap.display(holder.img, searchResults[position].img)
        // The click data is looked up by adapterPosition, while the reported index is the position
        // argument.
        val adapterPosition = holder.adapterPosition
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(MusicSearchOnClickListener(position, searchResults[adapterPosition]))
        }
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    /**
     * viewHolder设置
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name: TextView? = null
        internal var img: RoundImageView? = null
        internal var desc: TextView? = null

        init {
            name = itemView.findViewById(R.id.item_music_search_layout_name)
            img = itemView.findViewById(R.id.item_music_search_layout_img)
            desc = itemView.findViewById(R.id.item_music_search_layout_desc)
        }
    }

    /**
     * 点击事件
     */
    private inner class MusicSearchOnClickListener(private val position: Int, private val data: MusicSearchResultDto.MusicSearchResult) : View.OnClickListener {
        override fun onClick(v: View) {
            // Only attached once onItemClickListener is set, and the setter accepts no null.
            onItemClickListener!!.onItemClick(v, position, data)
        }

    }

    /**
     * 点击监听
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: MusicSearchResultDto.MusicSearchResult)
    }
}
