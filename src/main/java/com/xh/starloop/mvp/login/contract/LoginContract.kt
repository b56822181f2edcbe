/*
 * Defines the view/presenter pair for login, registration, verification codes and password reset.
 * Each presenter request has a matching view callback: checkIsRegist feeds isRegister, getCode
 * feeds getCodeSuccess, checkCode feeds checkCodeSuccess, login feeds loginSuccess, regist feeds
 * registerSuccess and resetPassword feeds resetSuccess. Failures of any of them go to error.
 */
package com.xh.starloop.mvp.login.contract

import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.base.BasePresenter
import com.xh.starloop.mvp.base.BaseView
import com.xh.starloop.mvp.login.model.dto.RegisterDto

interface LoginContract {

    interface IView : BaseView<IPresenter> {
        fun isRegister(isRegister: Boolean)
        fun getCodeSuccess()
        fun checkCodeSuccess()
        fun loginSuccess(userModel: UserModel)
        fun registerSuccess(registerDto: RegisterDto)
        fun resetSuccess()
        fun error(errorMsg: String?)
    }

    interface IPresenter : BasePresenter {
        fun checkIsRegist(type: String, value: String)
        fun getCode(phone: String, type: String)
        fun checkCode(phone: String, code: String, type: String)
        fun login(type: String, value: String, password: String)
        fun resetPassword(phone: String, code: String, type: String, password: String)
        fun regist(type: String, value: String, phoneValue: String, password: String, info: String)
    }
}
