/*
 * Holds a status code, text, read-status string, page number and message list; the outer and
 * nested classes are both Serializable, so the whole list serializes together.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

data class MessageDto (
    val code:Int,
    val message:String,
    val is_read_status:String,
    val page:Int,
    val data:List<Message>,
):  Serializable {
    data class Message (
        var id:Int,
        val message_title:String,
        val message_img:String,
        val message_content:String,

        //  消息详情
        var url:String,

        val attach:String,
        val created_at:String,
        val updated_at:String,
        val is_read:Int
    ):  Serializable
}
