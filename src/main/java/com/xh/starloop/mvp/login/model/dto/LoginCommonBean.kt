package com.xh.starloop.mvp.login.model.dto

/**
 * 类名:    LoginCommonBean
 * 描述:    登录注册的通用Bean
 */
data class LoginCommonBean(
    var code: String,
    var message: String
)
