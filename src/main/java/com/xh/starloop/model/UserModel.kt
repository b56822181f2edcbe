/*
 * Holds one user's profile: a fixed Int id plus string fields.
 */
package com.xh.starloop.model

data class UserModel(
    val id: Int,
    var name: String,
    var username: String,
    var email: String,
    var phone: String,
    var created_at: String,
    var updated_at: String,
    var wechat_openid: String,
    var wechat_unionid: String,
    var qq_openid: String,
    var register_source: String,
    var introduction: String,
    var avatar: String,
    var gender: String
)
