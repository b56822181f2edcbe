package com.xh.starloop.mvp.login.contract

import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.base.BasePresenter
import com.xh.starloop.mvp.base.BaseView
import com.xh.starloop.mvp.login.model.dto.RegisterDto

interface LoginContract {

    /**
     * View callbacks, one per request outcome; isRegister carries the registration check's result,
     * and error takes a message string.
     */
    interface IView : BaseView<IPresenter> {
        fun isRegister(isRegister: Boolean)
        fun getCodeSuccess()
        fun checkCodeSuccess()
        fun loginSuccess(userModel: UserModel)
        fun registerSuccess(registerDto: RegisterDto)
        fun resetSuccess()
        fun error(errorMsg: String)
    }

    interface IPresenter : BasePresenter {

    }
}
