package com.xh.starloop.mvp.usercenter.model.dto

/**
 * Reply of the v2 device calls setDefaultDevice and updateName: code 200 is success.
 */
data class Response(
    val code: Int,
    val message: String
)
