/*
 * Holds the channel list response as nested serializable data classes: an outer wrapper pairing
 * the channel data with a ResultDto, a list of channels, and one picture record per channel.
 */
package com.xh.starloop.mvp.video.model.dto

import java.io.Serializable

data class ChannelDto(val data: ChannelDto.Channels,val result: ResultDto):Serializable {
    data class Channels(val channels:List<ChannelDto.Channels.Channel>):Serializable{
        data class Channel(val channel_id:String,
                            val chi_name:String,
                            val column_id:Int,
                            val competition_id:String,
                            val list_data_type:Int,
                            val multi_filter_type:Int,
                            val select_type:String,
                            val selection_content_type:Int,
                            val show_order:Int,
                            val single_filter_type:Int,
                            val pic_url:String,
                            val uri:String,
                            val type:Int,
                            val pictures:Picture):Serializable{
            /**
             * Picture is nested and also Serializable, so a Channel can be serialized together
             * with its image data.
             */
            data class Picture(val pic_142x142:String):Serializable
        }
    }
}
