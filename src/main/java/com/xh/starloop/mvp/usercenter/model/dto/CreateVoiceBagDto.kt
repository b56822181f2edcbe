package com.xh.starloop.mvp.usercenter.model.dto

/**
 * Reply of createBag and delBag: code 1 is success.
 */
data class CreateVoiceBagDto(
    val code: Int,
    val message: String
)
