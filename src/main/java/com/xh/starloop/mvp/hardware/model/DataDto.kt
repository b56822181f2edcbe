/*
 * Packs an action code and two integer arguments and turns them into JSON through Gson.
 */
package com.xh.starloop.mvp.hardware.model

import com.google.gson.Gson

class DataDto (
        action :Int,
        arg1   :Int,
        arg2   :Int) {
    var action = 0
    var arg1 = 0
    var arg2 = 0

    init {
        this.action = action
        this.arg1 = arg1
        this.arg2 = arg2
    }

    fun corverToJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
