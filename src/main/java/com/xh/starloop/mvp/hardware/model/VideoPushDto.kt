/*
 * Video control command with an action code and a text payload; VideoPush pairs a cover ID with a
 * video ID.
 */
package com.xh.starloop.mvp.hardware.model

import com.google.gson.Gson

/**
 *   *  "cmd": 视频类控制命令
 数据类型：int
 是否可为空：否
 *   "obj":"",""
 数据类型：json(文本)
 是否可为空：是
 *
 */

data class VideoPushDto(
    var action: Int,
    var obj: String
) {

    data class VideoPush(
        var cover_id: String,
        var video_id: String
    ){
        fun coverToJson(): String {
            return Gson().toJson(this)
        }


    }
    /**
     * Serializes the outer command only, so any JSON text in obj comes out as an escaped string.
     */
    fun coverToJson(): String {
        return Gson().toJson(this)
    }

}
