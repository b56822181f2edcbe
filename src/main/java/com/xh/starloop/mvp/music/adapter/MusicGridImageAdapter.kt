/*
 * Shows a fixed list of recommended music entries in a RecyclerView, each row with a rounded cover
 * image, a title and an optional description. onCreateViewHolder inflates the row layout and hands
 * the current click listener to a new ViewHolder, which reports taps with the holder's position.
 * onBindViewHolder takes the cover from special or mv depending on the entry type and loads it
 * through GlideApp, with the app icon as placeholder and error image. Set the listener before rows
 * are created, because each ViewHolder keeps the listener it was built with.
 */
package com.xh.starloop.mvp.music.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.GlideApp
import com.xh.starloop.R
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.view.RoundImageView

/**
 * @Description:    gridView适配器
 */

class MusicGridImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private val mList: List<MusicRecommenDto.MusicRecommen.MusicList>
    private val mContext: Context
    private var mItemClickListener: ItemClickListener? = null
    /**
     * Holds only the most recently inflated row view and is overwritten on every
     * onCreateViewHolder call.
     */
    private var view: View? = null


    constructor(mContext: Context, mList: List<MusicRecommenDto.MusicRecommen.MusicList>) {
        this.mContext = mContext
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with a null parent, so the layout params in the XML root are not generated
        // against the RecyclerView.
        view = View.inflate(mContext, R.layout.item_music_recommon_layout, null)
        return ViewHolder(view!!, mItemClickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val img = itemView.findViewById<RoundImageView>(R.id.item_music_recommon_img)
        img.visibility = View.VISIBLE
        // Any type other than music_special is treated as an mv entry, and no image load is
        // started when the chosen img1 is null.
        if (mList[position].type == "music_special") {
            if (mList[position].special?.img1 != null) {
                GlideApp.with(mContext).load(mList[position].special?.img1)
                        .error(R.mipmap.common_starloop_icon)//错误的时候显示这个
                        .placeholder(R.mipmap.common_starloop_icon)//占位图
                        .into(img)
            }
        } else {
            //mv
            if (mList[position].mv?.img1 != null) {
                GlideApp.with(mContext).load(mList[position].mv?.img1)
                        .error(R.mipmap.common_starloop_icon)//错误的时候显示这个
                        .placeholder(R.mipmap.common_starloop_icon)//占位图
                        .into(img)
            }
        }
        itemView.findViewById<TextView>(R.id.item_video_recommend_title).text = mList[position].title
        itemView.findViewById<TextView>(R.id.item_video_recommend_desc).apply {
            // When description is null, the view's visibility and text are left as they were.
            if (mList[position].description != null){
                visibility = View.VISIBLE
                text = mList[position].description
            }
        }


    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }


    inner class ViewHolder(itemView: View, private val mListener: ItemClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The position is read when the click happens, not when the row was bound.
            mListener?.onItemClick(v, position)
        }
    }
}
