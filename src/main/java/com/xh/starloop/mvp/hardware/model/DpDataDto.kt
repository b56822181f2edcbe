/*
 * Display-adjustment command whose action picks brightness, contrast, temperature or
 * auto-brightness, serialized to JSON with Gson.
 */
package com.xh.starloop.mvp.hardware.model

import com.google.gson.Gson

data class DpDataDto (
        var action :Int,//1:调节亮度 2:调节对比度 3：设置温度 4：设置自动亮度
        var arg1   :Int,// 调节量
        var arg2   :Int,
        var arg3   :Int) {
    fun corverToJson(): String {
        return Gson().toJson(this)
    }
}
