/*
 * Wraps a status code and message around an encrypted string and its expiry.
 */
package com.xh.starloop.mvp.usercenter.model.dto

data class ScanQRDto (
    val code:Int,
    val message:String,
    val data:ScanQR
){
    data class ScanQR (
        val encrypt_string:String,
        val expired_at:String
    )
}
