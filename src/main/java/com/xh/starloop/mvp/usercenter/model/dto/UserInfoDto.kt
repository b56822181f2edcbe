package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

/**
 * User Info Response
 */
data class UserInfoDto(
    val code: Int,
    val message: String,
    val data: UserInfo
) : Serializable {

    /**
     * UserInfo
     *
     * @property name User Name
     * @property email Email
     * @property username User name
     * @property phone Phone
     * @property avatar Avatar
     * @property introduction Introduce
     * @property gender Gender
     * @property birthday BirthDay
     * @property signature Signature
     * @property region Region
     */
    data class UserInfo(
        val name: String,
        val email: String,
        val username: String,
        val phone: String,
        val avatar: String,
        val introduction: String,
        val gender: String,
        val birthday: String,
        val signature: String,
        val region: String
    ) : Serializable
}
