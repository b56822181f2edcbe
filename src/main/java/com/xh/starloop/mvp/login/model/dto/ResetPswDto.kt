/*
 * Reset-password response; its code is an Int, unlike the String codes of the other replies.
 */
package com.xh.starloop.mvp.login.model.dto

data class ResetPswDto(
    val code: Int,
    val message: String
)
