/*
 * Holds music playback state and song details, and turns each into a JSON string with Gson,
 * including the creation timestamp.
 */
package com.xh.starloop.mvp.hardware.model

import com.google.gson.Gson

//音乐播放状态
data class MusicPushDto(var action: Int,var arg1:Int, var obj :String) {
    /**
     * Set once at construction in the class body, so it is left out of equals, hashCode and copy,
     * yet Gson still writes it.
     */
    internal var time = System.currentTimeMillis()

    fun coverToJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    data class MusicPush (var title : String,var singer: String,var album:String){
        internal var time = System.currentTimeMillis()
        fun coverToJson(): String {
            val gson = Gson()
            return gson.toJson(this)
        }
    }

}
