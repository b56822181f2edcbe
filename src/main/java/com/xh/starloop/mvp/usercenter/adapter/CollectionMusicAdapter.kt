/*
 * Binds favourited items, either videos or music specials, into rows of
 * item_collect_adapter_layout, sizing their pictures to a three-column width worked out from the
 * screen. Rows whose type is "video" show a tall cover in imgY loaded by Glide, and any other row
 * shows text plus, for img_style 0 or 1, a square picture in img loaded through finalBitMap.
 * Because rows are recycled, each branch resets the visibility of the views that the other branch
 * uses. Row taps reach the listener only if it was set before the row was bound.
 */
package com.xh.starloop.mvp.usercenter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.xh.starloop.R
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto.CollectionList
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.view.RoundImageView
import net.tsz.afinal.FinalBitmap

/**
 * description ： 收藏音乐专题适配器
 */
class CollectionMusicAdapter(val context: Context, val list: List<CollectionList>) : RecyclerView.Adapter<CollectionMusicAdapter.ViewHolder>() {
    /**
     * Created once in init from the adapter's context and reused for every music picture
     * displayed.
     */
    private val finalBitMap: FinalBitmap
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_collect_adapter_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(@NonNull holder: ViewHolder, position: Int) {
        // Screen width less a fixed dip margin, split three ways with integer division: if the
        // margin converts to 177 px, a 1080 px screen gives (1080 - 177) / 3 = 301 px.
        val bg_width: Int = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 58.965f)) / 3
        val bg_height: Int
        if (list[position].type == "video") {
            // Video covers are one and a half times as tall as wide: with width 301, 301 / 2 = 150
            // and 150 + 301 = 451 px.
            bg_height = bg_width / 2 + bg_width
            if (null != holder.imgY) {
                holder.imgY?.setLayoutParams(LinearLayout.LayoutParams(bg_width, bg_height))
            }
            if (null != holder.imgY) {
                holder.imgY?.setVisibility(View.VISIBLE)
            }
            // A recycled row may have shown a music item's square picture.
            holder.img?.setVisibility(View.GONE)
            // The cover and text are shown only when the item has a video with a pic_url;
            // otherwise the text is hidden and the app icon stands in for the cover.
            if (null != list[position].video && null != list[position].video!!.pic_url) {
                Glide.with(context).load(list[position].video!!.pic_url).into(holder.imgY!!)
                if (null != holder.title) {
                    holder.title?.setText(list[position].video?.title)
                    holder.title?.setVisibility(View.VISIBLE)
                }
                if (null != holder.desc) {
                    holder.desc?.setText(list[position].video?.sub_title)
                    holder.desc?.setVisibility(View.VISIBLE)
                }
            } else {
                if (null != holder.title) {
                    holder.title?.setVisibility(View.GONE)
                }
                if (null != holder.desc) {
                    holder.desc?.setVisibility(View.GONE)
                }
                if (null != holder.imgY) {
                    holder.imgY?.setImageResource(R.mipmap.common_starloop_icon)
                }
            }
        } else {
            // A recycled row may have shown a video: its cover goes and its text shows again.
            holder.imgY?.setVisibility(View.GONE)
            if (null != holder.title) {
                holder.title?.setText(list[position].music_special?.title)
                holder.title?.setVisibility(View.VISIBLE)
            }
            if (null != holder.desc) {
                holder.desc?.setText(list[position].music_special?.description)
                holder.desc?.setVisibility(View.VISIBLE)
            }
            // Any row whose type is not "video" is treated as a music special, so music_special
            // must be non-null here or the !! throws.
            val imgStyle = list[position].music_special!!.img_style
            // Only styles 0 and 1 resize img to a bg_width square and load its picture.
            if (imgStyle == 0 || imgStyle == 1) {
                if (null != holder.img) {
                    holder.img?.setLayoutParams(LinearLayout.LayoutParams(bg_width, bg_width))
                }
                if (null != holder.img) {
                    holder.img?.setVisibility(View.VISIBLE)
                }
                finalBitMap.display(holder.img, list[position].music_special!!.img)
            }
        }
        // Clicks are wired with the bound position, and the whole CollectionList item is passed so
        // the listener can tell videos from music specials by type.
        if (null != onItemClickListener) {
            holder.itemView.setOnClickListener(MyOnClickListener(position, list[position]))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView? = itemView.findViewById(R.id.item_common_adapter_title1)
        internal var img: RoundImageView? = itemView.findViewById(R.id.item_common_adapter_img1)
        internal var imgX: RoundImageView? = itemView.findViewById(R.id.item_common_adapter_img_x1)
        internal var imgY: RoundImageView? = itemView.findViewById(R.id.item_common_adapter_img_y1)
        internal var desc: TextView? = itemView.findViewById(R.id.item_common_adapter_desc1)

    }

    private inner class MyOnClickListener(private val position: Int, private val data: CollectionList) : View.OnClickListener {
        override fun onClick(v: View) {
            onItemClickListener!!.onItemClick(v, position, data)
        }
    }

    interface OnItemClickListener {
        /**
         * 点击回调
         */
        fun onItemClick(view: View, position: Int, data: CollectionList)
    }

    /**
     * Runs after the property initialisers, so finalBitMap is set before any row can be bound.
     */
    init {
        finalBitMap = FinalBitmap.create(context)
    }
}
