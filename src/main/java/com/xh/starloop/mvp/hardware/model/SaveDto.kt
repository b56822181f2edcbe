/*
 * Save command holding an action code, a string and one integer, serialized by Gson into JSON
 * keyed by property name.
 */
package com.xh.starloop.mvp.hardware.model

import com.google.gson.Gson

/**
 * 6_	SAVE
 *   */

class SaveDto(
    action: Int,
    obj: String,
    arg1: Int
    ) {

    var action = 0
    var obj: String

    var arg1 = 0

    init {
        this.action = action
        this.obj = obj
        this.arg1 = arg1
    }

    fun corverToJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
