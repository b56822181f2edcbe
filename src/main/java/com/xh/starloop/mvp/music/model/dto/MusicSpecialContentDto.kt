/*
 * Holds a music special content response: status, message, total count and a list of track
 * entries.
 */
package com.xh.starloop.mvp.music.model.dto

data class MusicSpecialContentDto(
    val code: Int,
    val message: String,
    val dataTotal: Int,
    val data: List<MusicSpecialContent>
)
{
        /**
         * Only pos is a var, so it can change after construction.
         */
        data class MusicSpecialContent(
            val title:String,
            val singer:String,
            val album:String,
            val type:String,
            val action:String,
            val value:String,
            var pos:Int
        )
}
