/*
 * Maps a music recommendation response from JSON with Gson into nested data classes: a response
 * holds a status code and message plus a list of recommendation sections, each section holds a
 * list of entries, and each entry carries a "special" object and an "mv" object. Every level
 * implements Serializable, so a whole tree can be handed on as one object.
 */
package com.xh.starloop.mvp.music.model.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 描述：数据实体类
 */
data class MusicRecommenDto(
        var code: Int,
        var message: String,
        var data: List<MusicRecommen>
) : Serializable {
    //实体
    data class MusicRecommen(
            @SerializedName("id")
            var id: Int,
            @SerializedName("title")
            var title: String,
            @SerializedName("description")
            var description: String,
            @SerializedName("sort")
            var sort: Int,
            @SerializedName("img_style")
            var img_style: Int,
            @SerializedName("lists")
            var lists: List<MusicList>
    ) : Serializable {
        /**
         * One entry within a section; sort carries no annotation, yet Gson falls back to the
         * property name and still reads the "sort" key.
         */
        data class MusicList(
                @SerializedName("title")
                var title: String,
                @SerializedName("type")
                var type: String,
                @SerializedName("action")
                var action: String,
                @SerializedName("description")
                var description: String,
                @SerializedName("value")
                var value: String,
                var sort: Int,
                @SerializedName("special")
                var special: MusicListItemSpicel,
                @SerializedName("mv")
                var mv: MusicListItemMv
        ) : Serializable {
            /**
             * Nested object read from an entry's "special" key: a numeric id and two image
             * strings.
             */
            data class MusicListItemSpicel(
                    @SerializedName("id")
                    var id: Int,
                    @SerializedName("img1")
                    var img1: String,
                    @SerializedName("img2")
                    var img2: String
            ) : Serializable

            /**
             * Nested object read from an entry's "mv" key; it has the same fields as the special
             * object plus mv_id, which is read as a string while id is an Int.
             */
            data class MusicListItemMv(
                    @SerializedName("id")
                    var id: Int,
                    @SerializedName("mv_id")
                    var mv_id: String,
                    @SerializedName("img1")
                    var img1: String,
                    @SerializedName("img2")
                    var img2: String
            ) : Serializable

        }
    }

}
