/*
 * Binds one song of a song list into a row showing its title, its pos value as the number and its
 * singer. Views are looked up in onInitializeView, and setData uses !! on the title and number
 * views, so it throws if they were not found first.
 */
package com.xh.starloop.mvp.music.viewholder

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.lemon.view.adapter.BaseViewHolder

import com.xh.starloop.R
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto

/**
 *  描述: 热门歌单的歌曲内容
 */
class MusicSpecialDetailsViewHolder(parent: ViewGroup) : BaseViewHolder<MusicSpecialContentDto.MusicSpecialContent>(parent, R.layout.item_music_spical_detail_layout) {

    private var indexCount: Int = 0
    private var musicTitle:TextView? = null
    private var musicNo:TextView? = null
    private var musicSinger:TextView? = null
    private var llayout:LinearLayout? = null

    override fun setData(data: MusicSpecialContentDto.MusicSpecialContent) {
        super.setData(data)

        musicTitle!!.text = data.title
        indexCount++
        musicNo!!.text = data.pos.toString()
        // The singer uses a safe call, so a missing singer view is skipped rather than throwing.
        musicSinger?.text = data.singer
    }


    override fun onInitializeView() {
        super.onInitializeView()
        musicSinger = itemView.findViewById(R.id.item_music_spical_detail_layout_singer)
        musicTitle =  itemView.findViewById(R.id.item_music_spical_detail_layout_music_title)
        musicNo =  itemView.findViewById(R.id.item_music_spical_detail_layout_no)
        llayout = itemView.findViewById(R.id.item_music_spical_detail_layout_ll)
    }

    /**
     * A tap does only what the base class does.
     */
    override fun onItemViewClick(data: MusicSpecialContentDto.MusicSpecialContent) {
        super.onItemViewClick(data)

    }
}
