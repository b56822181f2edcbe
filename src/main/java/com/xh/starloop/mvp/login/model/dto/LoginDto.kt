/*
 * Login response: a code, a message, and the user's UserModel in data.
 */
package com.xh.starloop.mvp.login.model.dto

import com.xh.starloop.model.UserModel

class LoginDto(
    var code: String,
    var message: String,
    var data: UserModel
)
