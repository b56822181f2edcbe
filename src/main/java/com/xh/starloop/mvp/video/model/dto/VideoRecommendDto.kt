package com.xh.starloop.mvp.video.model.dto

import java.io.Serializable

/**
 * description ：视频推荐dto
 */
data class VideoRecommendDto(
    val code: Int,
    val message: String,
    val dataTotal: Int,
    val data: List<VideoRecommend>
) : Serializable {
    //推荐数据
    data class VideoRecommend(
        val id: Int,
        val type: String,
        val title: String,
        val description: String,
        val sort: Int,
        val img_style: Int,
        val lists: List<Video>
    ) : Serializable {
        //视频资源
        data class Video(
            val title: String,//标题
            val type: String,//类型
            val action: String,//动作
            val value: String,//标识
            val img: String,//图片
            val description: String//描述
        ) : Serializable
    }

}
