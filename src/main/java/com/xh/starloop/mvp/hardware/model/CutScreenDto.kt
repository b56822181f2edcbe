/*
 * Groups a screenshot request's refresh mode, four integer arguments, minimum version, image name
 * and package name.
 */
package com.xh.starloop.mvp.hardware.model

data class CutScreenDto(
    var action: Int,  // 刷新方式
    var arg1: Int,
    var arg2: Int,
    var arg3: Int,
    var arg4: Int,
    var minVersion: Int,    //接受截屏的最低版本
    var obj: String,      // 截图的名称

    var obj2: String// 截取的包名

)
