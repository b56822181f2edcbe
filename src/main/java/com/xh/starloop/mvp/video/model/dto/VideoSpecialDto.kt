package com.xh.starloop.mvp.video.model.dto

import java.io.Serializable

/**
 * description ：专题页dto
 */
data class VideoSpecialDto(
    var code: Int,
    var message: String,
    var dataTotal: Int,
    var data: List<VideoSpical>
) : Serializable {
    //专题
    data class VideoSpical(
        var title: String,//标题
        var pic_url: String,//图片
        var video_id: String,//视频id
        var score: String//分数
    ) : Serializable
}
