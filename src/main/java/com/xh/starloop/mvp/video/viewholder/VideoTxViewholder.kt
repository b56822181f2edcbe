/*
 * Binds one video item into a list row and opens its details screen on click. onInitializeView
 * stores the title, subtitle and poster views in lateinit fields, which setData needs filled
 * before it binds text, sizes the poster and loads its image with Glide. A click packs the item
 * into a Bundle and starts VideoDetailsActivity through EasyTransition.
 */
package com.xh.starloop.mvp.video.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lemon.view.adapter.BaseViewHolder

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.GlideApp
import com.xh.starloop.R
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.ui.activity.VideoDetailsActivity
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.view.RoundImageView

class VideoTxViewholder(parent: ViewGroup, private val ctx : Context,private val nhc : ImageView) : BaseViewHolder<VideoDto.Videos.Video>(parent, R.layout.item_video_tx_layout) {
    private lateinit var title : TextView
    private lateinit var desc : TextView
    private lateinit var img : RoundImageView

    override fun setData(data: VideoDto.Videos.Video) {
        super.setData(data)
        title.text = data.title
        desc.text = data.sub_title
        val screenWidth = ScreenUtils.getScreenWidth(ctx)
        // Three posters share the width left after a fixed 58.965 dip margin. For example, a 1080
        // px screen with a 177 px margin gives (1080-177)/3 = 301, and integer halving then makes
        // the height 150+301 = 451.
        val itemWidth = (screenWidth - ScreenUtils.dip2px(ctx,58.965f)) / 3
        // Poster height is one and a half times its width
        val itemHeight = itemWidth / 2 + itemWidth
        val lp = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        img.layoutParams = lp

        GlideApp.with(ctx)
            .load(data.image.pic_url)
            .error(R.mipmap.common_starloop_icon)
            .placeholder(R.mipmap.common_starloop_icon)
            .into(img)

    }

    override fun onInitializeView() {
        super.onInitializeView()
        title = findViewById(R.id.item_video_tx_title)
        desc = findViewById(R.id.item_video_tx_desc)
        img= findViewById(R.id.item_video_tx_img)
    }

    override fun onItemViewClick(data: VideoDto.Videos.Video) {
        val intent = Intent(ctx, VideoDetailsActivity::class.java)
        val dData = Bundle()
        // A reader gets the Bundle extra under BUNDLE first, then the Serializable item under the
        // same key inside it.
        dData.putSerializable("BUNDLE",data)
        dData.putInt("INT_TYPE",1)
        intent.putExtra("BUNDLE",dData)
        // ctx must be an Activity, or this cast throws ClassCastException; nhc is the view the
        // transition starts from.
        EasyTransition.startActivity(intent, EasyTransitionOptions.makeTransitionOptions(ctx as Activity,nhc))
        super.onItemViewClick(data)
    }
}
