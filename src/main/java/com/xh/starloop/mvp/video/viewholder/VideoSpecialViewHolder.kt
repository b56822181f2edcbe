/*
 * Shows one special-content cover: its title and a cover image that Glide loads from pic_url,
 * sized so three fit in a row. Both views are nullable and are looked up from itemView in
 * onInitializeView. A tap opens the details screen with the item serialized into a bundle and
 * INT_TYPE 2, using a shared-element transition from nhc.
 */
package com.xh.starloop.mvp.video.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.lemon.view.adapter.BaseViewHolder

import com.bumptech.glide.Glide
import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.mvp.video.ui.activity.VideoDetailsActivity
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.view.RoundImageView

class VideoSpecialViewHolder(parent: ViewGroup, private var ctx: Context, private var nhc: ImageView) :
    BaseViewHolder<VideoSpecialDto.VideoSpical>(parent, R.layout.item_video_spical_adapter_layout) {

    private var title: TextView?=null
    private var img: RoundImageView?=null

    override fun setData(data: VideoSpecialDto.VideoSpical) {
        super.setData(data)

        title?.text = data.title

        // Three covers per row, height 1.5x width
        val width = (ScreenUtils.getScreenWidth(ctx) - ScreenUtils.dip2px(ctx, 58.965f)) / 3
        // Integer division truncates the half: a width of 301 gives 150 + 301 = 451.
        val height = width / 2 + width

        img?.layoutParams = LinearLayout.LayoutParams(width, height)
        // img must have been found in onInitializeView, or the !! throws.
        Glide.with(ctx).load(data.pic_url).into(img!!)
    }

    override fun onInitializeView() {
        super.onInitializeView()
        title = itemView.findViewById(R.id.item_video_spical_title)
        img = itemView.findViewById(R.id.item_video_spical_img)
    }

    override fun onItemViewClick(data: VideoSpecialDto.VideoSpical) {

        val intent = Intent(ctx, VideoDetailsActivity::class.java)
        val bundle = Bundle().apply {
            putInt("INT_TYPE", 2)
            putSerializable("BUNDLE", data)
        }
        intent.putExtra("BUNDLE", bundle)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        EasyTransition.startActivity(intent, EasyTransitionOptions.makeTransitionOptions(ctx as Activity, nhc))

        // BaseViewHolder's click handling runs only after the details activity has been started.
        super.onItemViewClick(data)
    }


}
