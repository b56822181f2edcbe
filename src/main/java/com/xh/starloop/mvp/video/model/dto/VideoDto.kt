/*
 * Models a response holding a result object and a page of video entries, each entry carrying
 * images, tags and key-value extras; every class is an immutable data class, so equality and
 * copying follow its fields.
 */
package com.xh.starloop.mvp.video.model.dto

import java.io.Serializable

data class VideoDto(
    val `data`: Videos,
    val result: ResultDto
) : Serializable {
    data class Videos(
        val end: Int,
        val page_count: Int,
        val total: Int,
        val infos: List<Video>
    ) : Serializable {
        /**
         * Implements Serializable like each nested class here, since Java serialization needs
         * every object reachable from a serialized one to be serializable.
         */
        data class Video(
            val bg_Image: BgImg,
            val detail_subtitle: String,
            val duration: Int,
            val extras: List<Extra>,
            val iClickToPlay: Int,
            val id: String,
            val id_type: Int,
            val image: Image,
            val pay_status: Int,
            val profile: String,
            val releasetime: String,
            val score: Int,
            val showButton: Int,
            val strTopTitleTips: String,
            val sub_title: String,
            val tags: List<Tag>,
            val title: String,
            val view_all_count: String
        ) : Serializable {
            data class BgImg(
                val pic_url: String
            ) : Serializable

            /**
             * One key-value pair from an entry's extras list, kept as two strings.
             */
            data class Extra(
                val k: String,
                val v: String
            ) : Serializable

            data class Image(
                val pic_url: String
            ) : Serializable

            data class Tag(
                val image: Image,
                val tagimage_type: Int
            ) : Serializable
        }
    }
}
