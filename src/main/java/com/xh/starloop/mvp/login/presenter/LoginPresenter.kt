/*
 * Presenter for login, registration, verification codes and password reset, driven by
 * LoginContract.IView calls. Each request method builds a string map holding app_key, the current
 * time, its own fields and a sign. The sign comes from Encryption.getMd5 applied to a query-style
 * string of those fields plus the same time. The map goes to the matching ModelLogin method, whose
 * result is subscribed with a success consumer and an error consumer. Response codes are mapped to
 * view callbacks, and every stream error shows the same unstable-network message. checkIsRegist
 * chains into getCode when the account is not yet registered.
 */
package com.xh.starloop.mvp.login.presenter

import android.util.Log
import com.xh.starloop.mvp.login.contract.LoginContract
import com.xh.starloop.mvp.login.model.ModelLogin
import com.xh.starloop.util.Encryption
import io.reactivex.functions.Consumer

class LoginPresenter(loginContractView: LoginContract.IView) : LoginContract.IPresenter {
    /**
     * Every success and error callback in this class reports to this one view.
     */
    private val view : LoginContract.IView = loginContractView

    /**
     * Built on the first request, so creating the presenter alone makes no ModelLogin.
     */
    private val modelLogin: ModelLogin by lazy {
        ModelLogin()
    }

    //验证是否注册
    override fun checkIsRegist(type: String, value: String) {
        // Read once so the "time" field and the time passed to getMd5 are the same value; reading
        // the clock twice could make them differ.
        val time = System.currentTimeMillis()
        val app_key = "starloop_android_phone"
        val maps = HashMap<String, String>()
        maps.put("app_key", app_key)
        maps.put("time", "" + time)
        maps.put("type", type)
        maps.put("value", value)
        // Only type and value go into the signed string; app_key is sent but not signed, and time
        // enters through getMd5's second argument.
        var sign = "type=$type&value=$value"
        sign = Encryption.getMd5(sign, time)
        maps.put("sign", sign)

        modelLogin.checkIsRegist(type, value, maps)
            .subscribe(Consumer {
                Log.e("tag",it.message)
                // This when has no else, so any code other than "0" or "1" causes no view call.
                when (it.code) {
                    "0" ->{
                        //未注册，获取注册验证码
                        getCode(value, "register")
                        // Code "0" first requests a "register" code with value as the phone, then
                        // tells the view the account is unregistered.
                        view.isRegister(false) }
                    "1" -> view.isRegister(true)
                }
            }, Consumer {
                // Reached on any error in the stream, including a failure inside the success
                // consumer above.
                it.printStackTrace()
                view.error("网络状态不稳定,请稍后再试")
            })
    }


    /**
     * 获取验证码
     * 1 发送验证码成功
     * 0 失败
     */
    override fun getCode(phone: String, type: String) {
        val time = System.currentTimeMillis()
        val app_key = "starloop_android_phone"
        val maps = HashMap<String, String>()
        maps.put("app_key", app_key)
        maps.put("time", "" + time)
        maps.put("type", type)
        maps.put("phone", phone)
        // The field order here, type then phone, is the order the digest is taken over.
        var sign = "type=$type&phone=$phone"
        sign = Encryption.getMd5(sign, time)
        maps.put("sign", sign)
        modelLogin.getCode(phone, type, maps)
            .subscribe(Consumer {
                Log.e("TAG",it.message)
                // Only "1" and "0" are handled; any other code leaves the view without a callback.
                when (it.code) {
                    "1" -> view.getCodeSuccess()
                    "0" -> view.error(it.message)
                }
            }, Consumer {
                it.printStackTrace()
                view.error("网络状态不稳定,请稍后再试")
            })
    }


    /**
     * 校验验证码
     * 1 验证码正确，其余视为错误
     */
    override fun checkCode(phone: String, code: String, type: String) {
        val time = System.currentTimeMillis()
        val app_key = "starloop_android_phone"
        val maps = HashMap<String, String>()
        maps.put("app_key", app_key)
        maps.put("time", "" + time)
        maps.put("type", type)
        maps.put("phone", phone)
        maps.put("code", code)
        var sign = "type=$type&phone=$phone&code=$code"
        sign = Encryption.getMd5(sign, time)
        maps.put("sign", sign)
        modelLogin.checkCode(type, phone, code, maps)
            .subscribe(Consumer {
                // Any code other than "1", including null, is shown as an error with the server's
                // message.
                when (it.code) {
                    "1" ->{
                        view.checkCodeSuccess()
                    }
                    else -> view.error(it.message)
                }
                Log.e("TAG",it.message+"<>"+ it.code)
            }, Consumer {
                it.printStackTrace()
                view.error("网络状态不稳定,请稍后再试")
            })
    }


    override fun login(type: String, value: String, password: String) {
        val time = System.currentTimeMillis()
        val app_key = "starloop_android_phone"
        val maps = HashMap<String, String>()
        maps.put("app_key", app_key)
        maps.put("time", "" + time)
        maps.put("type", type)
        maps.put("value", value)

        //非手机号登录时不提交密码，但签名始终包含密码
        if(type != "phone") maps.put("password","")
        else {
            maps.put("password", password)
        }
        var sign = "type=$type&value=$value&password=$password"

        sign = Encryption.getMd5(sign, time)
        maps.put("sign", sign)

        modelLogin.login(type, value, password, maps)
            .subscribe(Consumer {
                when (it.code) {
                    "1" -> view.loginSuccess(it.data)
                    else -> {
                        view.error(it.message)
                    }
                }

            }, Consumer {
                it.printStackTrace()
                view.error("网络状态不稳定,请稍后再试")
            })

    }

    override fun resetPassword(phone: String, code: String, type: String, password:String) {
        val time = System.currentTimeMillis()
        val app_key = "starloop_android_phone"
        val maps = HashMap<String, String>()
        maps.put("app_key", app_key)
        maps.put("time", "" + time)
        maps.put("type", type)
        maps.put("phone", phone)
        maps.put("code", code)
        maps.put("password", password)
        // All four fields are signed, with the password in plain form inside the signed string.
        var sign = "type=$type&phone=$phone&code=$code&password=$password"
        sign = Encryption.getMd5(sign, time)
        maps.put("sign", sign)
        modelLogin.resetPassword(phone, code,type,password, maps)
            .subscribe(Consumer {
                when (it.code) {
                    1 -> view.resetSuccess()
                    else -> {
                        view.error(it.message)
                    }
                }

            }, Consumer {
                it.printStackTrace()
                view.error("网络状态不稳定,请稍后再试")
            })
    }

    override fun regist(type: String, value: String, phoneValue: String, password:String, info:String) {
        val time = System.currentTimeMillis()
        val app_key = "starloop_android_phone"
        val maps = HashMap<String, String>()
        maps.put("app_key", app_key)
        maps.put("time", "" + time)
        maps.put("type", type)
        maps.put("value", value)
        // With type "phone" the map has no phone key, yet phoneValue still appears in the signed
        // string below.
        if(type!="phone") maps.put("phone", phoneValue)
        maps.put("password", password)
        maps.put("info", info)
        var sign = "type=$type&phone=$phoneValue&value=$value&phone=$phoneValue&password=$password&info=$info"
        sign = Encryption.getMd5(sign, time)
        maps.put("sign", sign)
        modelLogin.regist(type, value, phoneValue,password,info, maps)
            .subscribe(Consumer {
                when (it.code) {
                    "1" -> view.registerSuccess(it)
                    else -> {
                        view.error(it.message)
                    }
                }

            }, Consumer {
                it.printStackTrace()
                view.error("网络状态不稳定,请稍后再试")
            })
    }

}
