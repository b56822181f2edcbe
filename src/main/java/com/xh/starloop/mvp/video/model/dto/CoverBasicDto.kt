/*
 * Holds one cover-details payload and its result status as nested Kotlin data classes that get
 * equals, hashCode, copy and toString from their constructor properties. Every class here
 * implements java.io.Serializable, so the whole tree can go through Java serialization as one
 * object graph.
 */
package com.xh.starloop.mvp.video.model.dto

import java.io.Serializable

/**
 * Java serialization follows every reference, so writing this object succeeds only if the result
 * object and every nested value are serializable at runtime.
 */
data class CoverBasicDto(
    val data: CoverBasic,
    val result: ResultDto
): Serializable {
    /**
     * directors and leading_actors are declared as ArrayList, which is itself serializable. videos
     * and star_infos are declared as List, so their runtime list classes must be serializable too.
     */
    data class CoverBasic(
        val area_name: String,
        val c_description: String,
        val c_id: String,
        val c_type: Int,
        val c_ext_info: ExtInfo,
        val clips_num: Int,
        val clips_req_num: Int,
        val clips_rsp_num: Int,
        val clips_title_type: Int,
        val column_id: Int,
        val copyright_info: CopyRightInfo,
        val cover_pictures: CoverPictures,
        val cover_url: String,
        val directors: ArrayList<String>,
        val episode_all: String,
        val episode_updated: String,
        val hori_pic_url: String,
        val leading_actors: ArrayList<String>,
        val pay_status: Int,
        val publish_date: String,
        val req_num: Int,
        val rsp_num: Int,
        val s_title: String,
        val score: String,
        val still_num: Int,
        val tag_info: TagInfo,
        val title: String,
        val ver_pic_url: String,
        val video_num: Int,
        val videos: List<Video>,
        val year: String,
        val is_trailer: Int,
        val paid: Int,
        val plid: String,
        val star_infos: List<StarInfo>,
        val trial_watching: Int,
        val video_list_tips: String,
        val video_title_type: Int
    ) : Serializable {

        /**
         * brief is a var, so this object can change after it is built, and its hashCode changes
         * with it.
         */
        data class ExtInfo(var brief: String) : Serializable

        data class CopyRightInfo(
            val copyright: Int,
            val qrcode_url: String,
            val tips: String
        ) : Serializable

        /**
         * Holds one String per picture size, with the size shown in the property name; nothing
         * here chooses among them.
         */
        data class CoverPictures(
            val pic_1920x1080: String,
            val pic_260x364: String,
            val pic_350x490: String,
            val pic_408x230: String,
            val pic_498x280: String,
            val pic_770x1080: String
        ) : Serializable

        /**
         * tag_id and tag_text are mutable, and equals and hashCode read them, so changing either
         * alters equality.
         */
        data class TagInfo(
            var tag_id: String,
            val tag_idx: String,
            val tag_pic_url: String,
            var tag_text: String
        ) : Serializable

        /**
         * duration is a String while head_time and tail_time are Ints; this class does no
         * conversion between them.
         */
        data class Video(
            val create_time: String,
            val duration: String,
            val head_time: Int,
            val is_trailer: Int,
            val play_status: Int,
            val play_url: String,
            val tail_time: Int,
            val tips: String,
            val v_description: String,
            val v_ext_info: VExtInfo,
            val v_id: String,
            val v_s_title: String,
            val v_title: String,
            val v_type: Int
        ) : Serializable {
            data class VExtInfo(
                val pic_160x90: String,
                val pic_228x128: String,
                val pic_496x280: String,
                val pic_640x360: String,
                val publish_date: String
            ) : Serializable
        }

        data class StarInfo(
            val face_url: String,
            val star_id: Int,
            val star_name: String,
            val star_role: Int
        ) : Serializable
    }
}
