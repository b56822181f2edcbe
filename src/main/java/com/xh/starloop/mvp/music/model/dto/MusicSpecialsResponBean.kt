/*
 * Models a music-specials response: a status code, a message, a total count and a list of specials
 * with images and sort order.
 */
package com.xh.starloop.mvp.music.model.dto

data class MusicSpecialsResponBean(val code: Int, val message: String, var dataTotal: Int, var data: List<MusicSpecialsData>) {
    data class MusicSpecialsData(
            var id: Int,
            var title: String,
            var description: String,
            var img:String,
            var img_x:String,
            var sort: Int)
}
