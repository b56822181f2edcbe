/*
 * Holds an action code with optional string and integer arguments, stamps its creation time in
 * milliseconds, and serializes itself to JSON with Gson.
 */
package com.xh.starloop.mvp.hardware.model

import com.google.gson.Gson

class ActionDto(
    var action: Int
) {
    internal var time: Long = 0
    var obj: String? = ""
    var obj2: String? = ""
    internal var arg1: Int = 0
    internal var arg2: Int = 0
    internal var arg3: Int = 0
    internal var arg4: Int = 0
    internal var minVersion: Int = 0

    init {
        time = System.currentTimeMillis()
    }

    fun corverToJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
