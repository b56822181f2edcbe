/*
 * Holds a response with a status code, message, total count and a list of collected entries, each
 * nesting a music special and a video record; every nested class implements Serializable so the
 * whole tree can be written with Java serialization.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

/**
 * dataTotal is its own field and is not computed from data.size.
 */
data class CollectionListDto(
    val code: Int,
    val message: String,
    val dataTotal: Int,
    val data: List<CollectionList>
) : Serializable {
    /**
     * type is a var, so it can be reassigned after construction while the other fields stay fixed.
     */
    data class CollectionList(
        val id: Int,
        val user_id: Int,
        var type: String,
        val value: String,
        val created_at: String,
        val music_special: MusicSpecial,
        val video: Video,
    ) : Serializable {
        /**
         * Java serialization throws NotSerializableException on any non-transient field whose
         * class is not Serializable, so each nested class needs the interface.
         */
        data class MusicSpecial(
            val id: Int,
            val title: String,
            val description: String,
            val img_style: Int,
            val img: String,
            val img_bg: String,
            val img_x: String,
            val sort: Int,
            val is_show: Int,
            val created_at: String,
            val updated_at: String
        ) : Serializable
        /**
         * id is a var, so reassigning it changes equals and hashCode for an instance already held
         * in a hash-based collection.
         */
        data class Video(
            var id: Int,
            val title: String,
            val video_id: String,
            val type: Int,
            val actor: String,
            val cover_id: String,
            val director: String,
            val score: String,
            val pic_url: String,
            val publish_date: String,
            val sub_title: String,
            val istrailer: String,
            val pay_status: Int,
            val created_at: String,
            val updated_at: String,
        ) : Serializable {}
    }
}
