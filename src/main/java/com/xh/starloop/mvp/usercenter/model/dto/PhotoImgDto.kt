/*
 * Wraps a status code and message around a single avatar string.
 */
package com.xh.starloop.mvp.usercenter.model.dto

data class PhotoImgDto (
    val code:Int,
    val message:String,
    val data:PhotoImg
){
    data class PhotoImg(
        val avatar:String
    )
}
