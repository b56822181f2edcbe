/*
 * Shows recommended videos as a grid of cards, each with a title, an optional description and a
 * cover image loaded by Glide. imgStyle is fixed per adapter and picks which of two image views
 * receives the cover; style 1 also narrows the text. Taps reach the listener set with
 * setItemClickListener, and each holder copies that listener when it is created.
 */
package com.xh.starloop.mvp.video.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.GlideApp
import com.xh.starloop.R
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.view.RoundImageView

import java.util.ArrayList

class VideoGridImageAdapter(
    private val mContext: Context,
    private val mList: ArrayList<VideoRecommendDto.VideoRecommend.Video>,
    private val imgStyle: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is copied into each ViewHolder at creation, so holders made before setItemClickListener
     * is called keep no listener.
     */
    private var videoItemClickListener: VideoItemClickListener? = null
    /**
     * These view fields are shared by all rows and are overwritten on every bind, so they hold
     * only the views of the most recently bound row.
     */
    private var view: View? = null
    private var img: RoundImageView? = null
    private var imgx: RoundImageView? = null
    private var name: TextView? = null
    private var singer: TextView? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        view = View.inflate(mContext, R.layout.item_video_recommend_layout, null)
        return ViewHolder(view!!, videoItemClickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        name = holder.itemView.findViewById(R.id.item_video_recommend_title)
        name!!.setText(mList.get(position).title)

        singer = holder.itemView.findViewById(R.id.item_video_recommend_desc)
        // A null description hides the line. It is made visible again for rows that have one,
        // because holders are reused.
        if (mList.get(position).description == null) {
            singer!!.setVisibility(View.GONE)
        } else {
            singer!!.setVisibility(View.VISIBLE)
            singer!!.setText(mList.get(position).description)
        }

        // imgStyle 1 shows the image in the alternate view
        img = holder.itemView.findViewById(R.id.item_video_recommend_img)
        imgx = holder.itemView.findViewById(R.id.item_video_recommend_img_x)

        // Each bind sets the visibility of both image views, so a reused holder never shows both.
        if (imgStyle == 1) {
            img!!.visibility = View.GONE
            imgx!!.visibility = View.VISIBLE
            GlideApp.with(mContext).load(mList.get(position).img)
                .error(R.mipmap.common_starloop_icon)
                .placeholder(R.mipmap.common_starloop_icon).into(
                    imgx!!
                )

            // Style 1 caps the title and description at 10 ems.
            name!!.setMaxEms(10)
            singer!!.setMaxEms(10)
        } else {
            img!!.visibility = View.VISIBLE
            imgx!!.visibility = View.GONE

            GlideApp.with(mContext).load(mList.get(position).img)
                .error(R.mipmap.common_starloop_icon)
                .placeholder(R.mipmap.common_starloop_icon).into(
                    img!!
                )
        }


    }


    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder, View.OnClickListener {

        private var mListener: VideoItemClickListener? = null

        constructor(
            itemView: View,
            listener: VideoItemClickListener?
        ) : super(itemView) {
            mListener = listener
            itemView.setOnClickListener(this)
        }


        override fun onClick(v: View) {
            if (mListener != null) {
                // This reports the holder's position in the list to the listener.
                mListener!!.onItemClick(v, position)
            }
        }

    }

    fun setItemClickListener(listener: VideoItemClickListener) {
        videoItemClickListener = listener;
    }

    public interface VideoItemClickListener {
        fun onItemClick(view: View, position: Int)
    }


}
