package com.xh.starloop.mvp.login.model.dto

import com.xh.starloop.model.UserModel

/**
 * Not a data class, so equals compares references, unlike the other login DTOs.
 */
class LoginDto(
    var code: String,
    var message: String,
    var data: UserModel
)
