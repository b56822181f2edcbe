/*
 * Lists video search results, each with a title, director and poster loaded through FinalBitmap.
 * The poster size is computed from the screen width on each bind. A click listener is attached
 * only when one was set before binding, and it passes the tapped position and its result entry.
 */
package com.xh.starloop.mvp.video.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.view.RoundImageView

import net.tsz.afinal.FinalBitmap

/**
 * Des:视屏数据搜素适配器
 */
class VideoSearchAdapter(
    val context: Context,
    private val searchResults: List<VideoSearchDto.VideoSearch.Video>
) : RecyclerView.Adapter<VideoSearchAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * One FinalBitmap instance is created per adapter and serves the poster of every row.
     */
    private val finalBitMap: FinalBitmap = FinalBitmap.create(context)

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video_search_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //设置数据
        if (holder.name != null) holder.name!!.text = searchResults[position].title
        if (holder.desc != null) holder.desc!!.text = searchResults[position].director
        //动态设置高宽
        val withUnitLength: Int =
            (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 58.965f)) / 3
        val heightLength: Int = withUnitLength / 2 + withUnitLength
        val layoutParams = LinearLayout.LayoutParams(withUnitLength, heightLength)
        if (holder.img != null) holder.img!!.layoutParams = layoutParams
        finalBitMap.display(
            holder.img,
            searchResults[position].pic_url
        )
        //设置点击事件
        val adapterPosition: Int = holder.adapterPosition
        // When no listener is set at bind time the row gets no click handler, so rows bound before
        // setOnItemClickListener stay untappable until they are rebound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(
                VideoSearchOnClickListener(
                    position,
                    searchResults[adapterPosition]
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    /**
     * This holds the position and entry captured at bind time and passes both to the adapter's
     * listener.
     */
    private inner class VideoSearchOnClickListener(
        private val position: Int,
        private val data: VideoSearchDto.VideoSearch.Video
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            onItemClickListener!!.onItemClick(v, position, data)
        }
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal var name: TextView? = null
        internal var img: RoundImageView? = null
        internal var desc: TextView? = null

        /**
         * Views are found once per holder. A field stays null if its id is missing, which the
         * checks in onBindViewHolder guard against.
         */
        init {
            name = itemView.findViewById(R.id.item_music_search_layout_name)
            img = itemView.findViewById(R.id.item_music_search_layout_img)
            desc = itemView.findViewById(R.id.item_music_search_layout_desc)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: VideoSearchDto.VideoSearch.Video)
    }
}
