/*
 * Holds a music search response: status code, message, total count and a list of results with text
 * and image fields.
 */
package com.xh.starloop.mvp.music.model.dto

data class MusicSearchResultDto(
    val code: Int,
    val message: String,
    val dataTotal: Int,
    val data:List<MusicSearchResult>
) {
    data class MusicSearchResult(
        val id:Int,
        val title: String,
        val description:String,
        val img:String,
        val img_x:String,
        val img_style:Int
    )
}
