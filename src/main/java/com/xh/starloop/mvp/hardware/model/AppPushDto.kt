/*
 * Carries an action code and two strings to be sent as JSON.
 */
package com.xh.starloop.mvp.hardware.model

import com.google.gson.Gson

class AppPushDto(

    action: Int,
    obj: String,
    obj2: String
) {
    /**
     *   "action": 1,2,
     *   "obj": "",""
     */
    var action = 0
    var obj: String

    var obj2: String

    init {
        this.action = action
        this.obj = obj
        this.obj2 = obj2

    }

    fun corverToJson(): String {


        val gson = Gson()

        // Gson uses the backing field names, so the JSON keys are action, obj and obj2.
        return gson.toJson(this)

    }
}
