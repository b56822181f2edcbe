/*
 * Builds push messages as an action code and a string payload, each turned into JSON by a new Gson
 * instance.
 */
package com.xh.starloop.mvp.video.model.dto

import com.google.gson.Gson

data class VideoPushDto(
    var action: Int,
    var obj: String
) {
    fun coverToJson(): String {
        return Gson().toJson(this)
    }

    data class VideoPush(
        var cover_id: String,
        var video_id: String
    ) {
        fun coverToJson(): String {
            return Gson().toJson(this)
        }
    }
}
