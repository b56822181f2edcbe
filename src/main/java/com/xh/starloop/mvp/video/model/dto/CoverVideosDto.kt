/*
 * Holds one cover record and its ResultDto as nested data classes. CoverBasic carries the cover's
 * text, people, pictures and paging counters, plus a list of Video entries, each with its own tags
 * and picture set. Apart from the members a data class generates (equals, hashCode, toString,
 * copy, componentN), there is no behaviour. Most fields are val. The few var fields can be
 * replaced after construction, which changes what equals and hashCode return for every enclosing
 * object.
 */
package com.xh.starloop.mvp.video.model.dto

import java.io.Serializable
import java.util.ArrayList

/**
 * The backticks keep `data` as a plain property name rather than the Kotlin keyword. Every nested
 * type also implements Serializable, so that serializing this object does not throw.
 */
data class CoverVideosDto(
    val `data`: CoverBasic,
    val result: ResultDto
) : Serializable {

    /**
     * directors and leading_actors are declared as the concrete java.util.ArrayList, while videos
     * and star_infos use the List interface. next_page_start and pay_status are var, so they can
     * be updated in place without copy().
     */
    data class CoverBasic(
        val area_name: String,
        val c_id: String,
        val c_title: String,
        val copyright_info: CopyRightInfo,
        val finish: Int,
        var next_page_start: Int,
        var pay_status: Int,
        val req_num: Int,
        val rsp_num: Int,
        val c_description: String,
        val c_type: Int,
        val c_ext_info: ExtInfo,
        val clips_num: Int,
        val clips_req_num: Int,
        val clips_rsp_num: Int,
        val clips_title_type: Int,
        val column_id: Int,
        val cover_pictures: CoverPictures,
        val cover_url: String,
        val directors: ArrayList<String>,
        val episode_all: String,
        val episode_updated: String,
        val hori_pic_url: String,
        val leading_actors: ArrayList<String>,
        val publish_date: String,
        val s_title: String,
        val score: String,
        val still_num: Int,
        val tag_info: TagInfo,
        val title: String,
        val ver_pic_url: String,
        val video_num: Int,
        val videos: List<Video>,
        val year: String,
        val is_trailer: Int ,
        val paid: Int,
        val plid: String,
        val star_infos: List<StarInfo>,
        val trial_watching: Int,
        val video_list_tips: String,
        val video_title_type: Int
    ) : Serializable {
        /**
         * All six picture fields are non-null String, so every size must be supplied when one is
         * constructed.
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
         * tag_id and tag_text are var, while tag_idx and tag_pic_url are fixed once built.
         */
        data class TagInfo(
            var tag_id: String,
            val tag_idx: String,
            val tag_pic_url: String,
            var tag_text: String
        ) : Serializable

        /**
         * square_tags is var, so the whole tag list can be swapped after construction.
         */
        data class Video(
            val create_time: String,
            val duration: String,
            val is_full: Int,
            val is_positive: Int,
            val trial_watching: Int,
            val v_num_title: String,
            val v_pay_status: Int,
            var square_tags: List<SquareTags>,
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
            val v_type: Int//视频类型：1-链接，2云端
        ) : Serializable {
            /**
             * Every field here is var, so width, height and pic_url can each be changed in place.
             */
            data class SquareTags(
                var height: Int,
                var pic_url: String,
                var width: Int
            ) : Serializable

            data class VExtInfo(
                val pic_160x90: String,
                val pic_228x128: String,
                val pic_496x280: String,
                val pic_640x360: String,
                val publish_date: String
            ) : Serializable
        }
        //剧集介绍
        data class ExtInfo(
            var brief: String
        ) : Serializable
        data class CopyRightInfo(
            val copyright: Int,
            val qrcode_url: String,
            val tips: String
        ) : Serializable
        /**
         * The trailing comma after star_role is valid Kotlin syntax and adds no parameter.
         */
        data class StarInfo(
            val face_url: String,
            val star_id: Int,
            val star_name: String,
            val star_role: Int,
        ) : Serializable
    }


}
