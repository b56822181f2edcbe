/*
 * Registration response: a code and a message, plus a nested Register record holding a phone
 * number, an id and the creation and update times.
 */
package com.xh.starloop.mvp.login.model.dto

/**
 * 类名:    RegisterDto
 * 描述:    注册Dto
 */
data class RegisterDto(
    var code: String,
    var message: String,
    var data: Register
) {
    data class Register(
        var phone: String,
        var updated_at: String,
        var created_at: String,
        var id: Int
    )
}
