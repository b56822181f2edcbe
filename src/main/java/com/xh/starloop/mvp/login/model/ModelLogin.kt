/*
 * Passes each login and registration request from Network.service through io_main and returns the
 * resulting Observable, so callers subscribe instead of receiving data directly. Every method
 * hands its arguments on unchanged, together with a HashMap of extra parameters. No state is kept
 * between calls.
 */
package com.xh.starloop.mvp.login.model

import com.xh.starloop.io_main
import com.xh.starloop.mvp.login.model.dto.LoginCommonBean
import com.xh.starloop.mvp.login.model.dto.LoginDto
import com.xh.starloop.mvp.login.model.dto.RegisterDto
import com.xh.starloop.mvp.login.model.dto.ResetPswDto
import com.xh.starloop.net.Network
import io.reactivex.Observable
import java.util.HashMap

/**
 * 类名:    ModelLogin
 * 描述:    登录注册模块所需数据
 */
class ModelLogin {

    /**
     * The RegisterDto reply carries, in data, an id, a phone number and two timestamps.
     */
    fun regist(
        type: String,
        value: String,
        phone: String,
        password: String,
        info: String,
        map: HashMap<String, String>
    ): Observable<RegisterDto> {
        return io_main(
            Network.service
                .regist(type, value, phone, password, info, map)
        )
    }

    /**
     * getCode, checkIsRegist and checkCode all return LoginCommonBean, which holds only a code and
     * a message.
     */
    fun getCode(
        phone: String,
        type: String,
        map: HashMap<String, String>
    ): Observable<LoginCommonBean> {
        return io_main(Network.service.getCode(phone, type, map))
    }

    fun checkIsRegist(
        type: String,
        value: String,
        map: HashMap<String, String>
    ): Observable<LoginCommonBean> {
        return io_main(Network.service.checkIsRegist(type, value, map))
    }

    fun checkCode(
        type: String,
        phone: String,
        code: String,
        map: HashMap<String, String>
    ): Observable<LoginCommonBean> {
        // The parameters arrive as type, phone, code, but the service is called with phone, code,
        // type. The contract's checkCode also takes phone, code, type. Any caller must follow this
        // order by position.
        return io_main(Network.service.checkCode(phone, code, type, map))
    }

    fun login(
        type: String,
        value: String,
        password: String,
        map: HashMap<String, String>
    ): Observable<LoginDto> {
        return io_main(Network.service.login(type, value, password, map))
    }

    fun resetPassword(
        phone: String,
        code: String,
        type: String,
        password: String,
        map: HashMap<String, String>
    ): Observable<ResetPswDto> {
        return io_main(
            Network.service
                .resetPassword(phone, code, type, password, map)
        )
    }


}
