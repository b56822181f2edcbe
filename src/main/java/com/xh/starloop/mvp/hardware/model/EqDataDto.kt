package com.xh.starloop.mvp.hardware.model

import com.google.gson.Gson

data class EqDataDto(
    var action: Int,//1:调节音量
    var arg1: Int,// 调节量
    var arg2: Int,//调节类型 0。主音量 1。闹铃音量 2。媒体音量 3。通话音量 4、系统音量
    var arg3: Int,//音量控制类型 0. 不发送改变广播 1.发送改变广播
    var arg4: Int
)
{
    /**
     * All five fields, arg4 included, are written as keys named after the properties.
     */
    fun corverToJson(): String {
        return Gson().toJson(this)
    }
}
