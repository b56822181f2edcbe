/*
 * Holds a response's code and message, plus a nested user_id, type and value record.
 */
package com.xh.starloop.mvp.music.model.dto

class CodeMessageDto(
    var code: Int,
    var message: String,
    var data: CodeMessage
) {
    data class CodeMessage(
        var user_id: Int,
        var type: String,
        var value: String
    )
}
