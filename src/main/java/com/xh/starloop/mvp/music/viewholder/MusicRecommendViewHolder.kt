/*
 * Binds one recommendation group into a row: its title and a horizontal list of items built with
 * MusicGridImageAdapter. Tapping an item opens HardwareControlActivity with control type 2 and a
 * JSON push payload made from that item, a music push for type "mu" and a video push for type
 * "mv". The view fields are found in onInitializeView and must be set before setData runs. Of the
 * MusicContract.IView callbacks only error does work, showing a toast.
 */
package com.xh.starloop.mvp.music.viewholder

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lemon.view.adapter.BaseViewHolder

import com.xh.starloop.R
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.hardware.model.MusicPushDto
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.mvp.music.adapter.MusicGridImageAdapter
import com.xh.starloop.mvp.music.contract.MusicContract
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialImageResponBean
import com.xh.starloop.mvp.video.model.dto.VideoPushDto
import com.xh.starloop.util.ToastUtils

/**
 *  描述: 音乐推荐item条目
 */
class MusicRecommendViewHolder(parent: ViewGroup, private var ctx: Context) :
    BaseViewHolder<MusicRecommenDto.MusicRecommen>(
        parent,
        R.layout.adapter_music_recomm_layout
    ), MusicContract.IView {

    private lateinit var title: TextView
    private lateinit var rv: RecyclerView

    /**
     * Each bind creates a fresh layout manager and adapter, so a recycled holder does not show the
     * previous group's items.
     */
    override fun setData(data: MusicRecommenDto.MusicRecommen?) {
        super.setData(data)

        title.text = data?.title

        val manager = LinearLayoutManager(ctx)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rv.layoutManager = manager
        // Throws if data or its lists is null.
        val adapter =  MusicGridImageAdapter(ctx,data?.lists!!)
        rv.adapter = adapter
        // A cache as large as the item count keeps every item view of the row once created,
        // instead of rebinding them during horizontal scrolling.
        rv.setItemViewCacheSize(data.lists.size)

        adapter.setItemClickListener(object : MusicGridImageAdapter.ItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Item types other than "mu" and "mv" are ignored.
                when (data!!.lists[position].type) {
                    "mu" -> {
                        val intent = Intent(ctx, HardwareControlActivity::class.java)
                        intent.putExtra("control_type", 2)
                        // The music push carries only the item title; its two other fields are
                        // empty strings.
                        intent.putExtra("push_data_string", MusicPushDto.MusicPush(data.lists[position].title,"","").coverToJson())
                        // Needed because ctx is a plain Context, and starting an activity from a
                        // non-Activity context requires a new task.
                        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
                        ctx.startActivity(intent)
                    }
                    "mv" -> {
                        val intent = Intent(ctx, HardwareControlActivity::class.java)
                        intent.putExtra("control_type", 2)
                        // The video push leaves its first field empty and sends the mv id as text.
                        intent.putExtra("push_data_string", VideoPushDto.VideoPush("",data.lists[position].mv.mv_id.toString()).coverToJson())
                        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
                        ctx.startActivity(intent)
                    }
                }
            }
        })

    }

    /**
     * Sets the lateinit fields; setData would throw UninitializedPropertyAccessException if it ran
     * first.
     */
    override fun onInitializeView() {
        super.onInitializeView()
        title = findViewById(R.id.adapter_music_recomm_title)
        rv = findViewById(R.id.adapter_music_recomm_rv)
    }

    /**
     * Shows the presenter's message using the holder's context.
     */
    override fun error(errorMsg: String?) {
        ToastUtils.showToast(ctx, errorMsg)
    }

    override fun collectSucess(codeMessageDto: CodeMessageDto) {
    }

    override fun collectedCancelSucess(codeMessageDto: CodeMessageDto) {
    }

    override fun isCollectedSucess(codeMessageDto: CodeMessageDto) {
    }

    override fun onGetMusicTypeListSucess(musicTypeLists: List<TypeListDto.TypeList>) {
    }

    override fun onGetMusicRecommendationSucess(recommendationResponBeans: List<MusicRecommenDto.MusicRecommen>) {
    }

    override fun onGetMusicSpecialContentSucess(musicSpecialContets: List<MusicSpecialContentDto.MusicSpecialContent>) {
    }

    override fun onGetMusicTypesSucess(musicTypeBeans: List<TypeDto.Type>) {
    }

    override fun onGetSpecialImageSucess(musicSpecialImg: MusicSpecialImageResponBean.MusicSpecialImage) {
    }

    override fun searchMusicSucess(musicSearchResults: List<MusicSearchResultDto.MusicSearchResult>) {
    }
}
