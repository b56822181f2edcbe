/*
 * Collects a phone number on the first login screen, checks it against an 11-digit mobile-number
 * pattern and, when it passes, opens LoginStepTwoActivity with the number under PHONE_NUMBER;
 * every other outcome is a toast. It implements LoginContract.IView but holds no presenter, so the
 * success callbacks stay empty and only error shows anything. Clicks are wired once in onCreate,
 * and onClick tells the four views apart by comparing the tapped view with each one.
 */
package com.xh.starloop.mvp.login.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.login.contract.LoginContract
import com.xh.starloop.mvp.login.model.dto.RegisterDto
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.util.ToastUtils
import kotlinx.android.synthetic.main.activity_login_layout.*

/**
 *登陆
 */
class LoginActivity : BaseAppCompatActivity(), View.OnClickListener, LoginContract.IView {
    // Empty because this screen sends no request; code, registration and login results are handled
    // by the later steps.
    override fun checkCodeSuccess() {
    }

    override fun getCodeSuccess() {
    }

    override fun isRegister(isRegister: Boolean) {
    }

    override fun registerSuccess(regist: RegisterDto) {

    }

    override fun resetSuccess() {

    }

    override fun loginSuccess(userModel: UserModel) {

    }

    // The only callback with a body here; it forwards the message straight to a toast.
    override fun error(errorMsg: String?) {
        ToastUtils.showToast(this, errorMsg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_layout)
        initClickListener()

    }


    // Must run after setContentView, since the synthetic view properties look the views up in the
    // layout set there.
    private fun initClickListener() {
        activity_login_layout_back.setOnClickListener(this)
        activity_login_layout_next_button.setOnClickListener(this)
        activity_login_layout_qq_icon.setOnClickListener(this)
        activity_login_layout_wechat_icon.setOnClickListener(this)
    }

    //当点击事件
    override fun onClick(v: View) {
        if (v == activity_login_layout_back) {
            finish()
        } else if (v == activity_login_layout_next_button) {
            val phoneNumberStr = activity_login_layout_phone.text.toString()

            // An empty field gets its own message before the pattern is tried.
            if (phoneNumberStr.isNotEmpty()) {
                // Eleven digits in all, a listed prefix then eight digits: 13812345678 passes (13,
                // then 8, then 12345678), 12345678901 fails at the prefix, and the 10-digit
                // 1381234567 fails the \d{8}$ end.
                val regex =
                    "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|19[8,9]|(17[0,1,3,5,6,7,8,9]))\\d{8}$"
                if (phoneNumberStr.matches(regex.toRegex())) {
                    val intent = Intent(this, LoginStepTwoActivity::class.java)
                    // LoginStepTwoActivity sends its first request only when this extra is
                    // present.
                    intent.putExtra("PHONE_NUMBER", activity_login_layout_phone.text.toString())
                    startActivity(intent)
                } else {
                    ToastUtils.showToast(
                        this,
                        resources.getString(R.string.please_input_right_phonnumber)
                    )
                }
            } else {
                ToastUtils.showToast(this, resources.getString(R.string.please_input_phonenumber))
            }


        } else if (v == activity_login_layout_qq_icon) {
            // QQ and WeChat login both stop at the same not-supported message.
            ToastUtils.showToast(this, resources.getString(R.string.login_type_notsup))
        } else if (v == activity_login_layout_wechat_icon) {
            ToastUtils.showToast(this, resources.getString(R.string.login_type_notsup))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes this screen itself; the event is still passed to super and that result is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)

    }
}
