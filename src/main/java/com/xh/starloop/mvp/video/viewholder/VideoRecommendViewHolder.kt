/*
 * Shows one recommended section: its title and a horizontal row of that section's items. setData
 * builds a fresh layout manager and VideoGridImageAdapter for the nested list on each bind, and
 * hooks a tap listener that picks the target screen from the tapped item's type string. Both
 * targets get the item in a bundle plus a shared-element transition from nhc. The user model is
 * read once when the holder is created and is used only to tag click logs with the user id; when
 * it is null, taps still navigate but write no log.
 */
package com.xh.starloop.mvp.video.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lemon.view.adapter.BaseViewHolder

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.common.LogOperation
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.video.adapter.VideoGridImageAdapter
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.ui.activity.VideoDetailsActivity
import com.xh.starloop.mvp.video.ui.activity.VideoSpecialActivity
import com.xh.starloop.util.FullyLinearLayoutManager
import com.xh.starloop.util.SharedPreferencesUtils

import java.util.ArrayList

class VideoRecommendViewHolder(parent: ViewGroup, private var ctx: Context, private var nhc: ImageView) :
    BaseViewHolder<VideoRecommendDto.VideoRecommend>(parent, R.layout.adapter_video_recommend_layout) {

    /**
     * lateinit, so onInitializeView must bind it before setData reads it.
     */
    private lateinit var title: TextView
    private lateinit var videoRecyclerView: RecyclerView

    private var userModel: UserModel? = null
    init {
        // Read only here, so a holder created before login keeps a null model and logs nothing for
        // its whole life.
        userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
    }

    override fun setData(data: VideoRecommendDto.VideoRecommend) {
        super.setData(data)

        title.text = data.title

        // A new manager and adapter on every bind means a recycled holder shows only the new
        // section's items, never leftovers from the old one.
        val manager = FullyLinearLayoutManager(ctx)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        videoRecyclerView.layoutManager = manager
        // The cast holds only if lists is a java.util.ArrayList at runtime; any other List type
        // throws ClassCastException here.
        val adapter = VideoGridImageAdapter(ctx, data.lists as ArrayList<VideoRecommendDto.VideoRecommend.Video>, data.img_style)
        videoRecyclerView.adapter = adapter
        // The cache holds as many views as there are items, for example 8 views for 8 items, so
        // scrolling back along the row reuses built views.
        videoRecyclerView.setItemViewCacheSize(data.lists.size)

        adapter.setItemClickListener(object : VideoGridImageAdapter.VideoItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Any type other than these two does nothing on tap.
                when (data.lists[position].type) {
                    "video_special" -> {
                        val intent = Intent(ctx, VideoSpecialActivity::class.java)
                        val bundle = Bundle()
                        bundle.putSerializable("BUNDLE", data.lists[position])
                        bundle.putInt("INT_TYPE", 9)
                        intent.putExtra("BUNDLE", bundle)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // ctx must be an Activity for the transition options, so the holder must
                        // be created with an Activity context.
                        EasyTransition.startActivity(intent, EasyTransitionOptions.makeTransitionOptions(ctx as Activity, nhc))
                        if (userModel != null) {
                            val id = if (userModel != null) userModel!!.id else null
                            // Logs the tapped position and the user id, both as strings.
                            LogOperation.writeLogs(ctx, "VideoRecommendViewHolder_click_video_special", "VideoSpecialActivity", position.toString(), id.toString())
                        }
                    }
                    "video" -> {
                        val intent = Intent(ctx, VideoDetailsActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("INT_TYPE", 9)
                        bundle.putSerializable("BUNDLE", data.lists[position])
                        intent.putExtra("BUNDLE", bundle)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        EasyTransition.startActivity(intent, EasyTransitionOptions.makeTransitionOptions(ctx as Activity, nhc))
                        if (userModel != null) {
                            val id = if (userModel != null) userModel!!.id else null
                            LogOperation.writeLogs(ctx, "VideoRecommendViewHolder_click_video", "VideoDetailsActivity", position.toString(), id.toString())
                        }
                    }
                }
            }
        })
    }

    override fun onInitializeView() {
        super.onInitializeView()

        title = findViewById(R.id.video_commend_title)
        videoRecyclerView = findViewById(R.id.video_commend_rv)
    }

}
