/*
 * Final step of registration or password reset: takes a new password typed twice, sends it through
 * LoginPresenter and returns to LoginActivity on success. Its mode, phone and verification code
 * come from the extras LoginStepTwoActivity puts on the intent and are read once in onCreate. The
 * presenter answers through registerSuccess, resetSuccess or error; the other IView callbacks are
 * empty because this screen makes no requests that lead to them.
 */
package com.xh.starloop.mvp.login.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.login.contract.LoginContract
import com.xh.starloop.mvp.login.model.dto.RegisterDto
import com.xh.starloop.mvp.login.presenter.LoginPresenter
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.util.ToastUtils
import kotlinx.android.synthetic.main.login_step_three_activity.*

//步骤3 输入密码页面
class LoginStepThreeActivity : BaseAppCompatActivity(), View.OnClickListener,
    LoginContract.IView {
    override fun checkCodeSuccess() {
    }

    override fun getCodeSuccess() {
    }

    override fun isRegister(isRegister: Boolean) {
    }

    override fun loginSuccess(userModel: UserModel) {
    }

    private var phone: String? = null//电话
    private var isRestPsw = false//是否重置密码
    // Defaults to true, so an intent without IS_REGIST is treated as registration.
    private var isRegist = true
    // Set only in onCreate from the CODE extra and read only by the reset call.
    private lateinit var code: String//验证码

    // Created at construction with this activity as its view, before onCreate runs.
    private var presenter: LoginPresenter = LoginPresenter(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_step_three_activity)
        phone = intent.getStringExtra("PHONE_NUMBER")
        isRestPsw = intent.getBooleanExtra("IS_REST_PSW", false)
        isRegist = intent.getBooleanExtra("IS_REGIST", true)
        code = intent.getStringExtra("CODE")
        login_step_three_back.setOnClickListener(this)
        login_step_three_btn.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == login_step_three_back) {
            finish()
        } else if (v == login_step_three_btn) {
            // Both fields must be non-empty and equal; "abc" against "abd" gets the mismatch toast
            // and nothing is sent.
            if (login_step_three_psw.text.length > 0 && login_step_three_psw_repet.text.length > 0) {
                if (login_step_three_psw.text.toString() == login_step_three_psw_repet.text.toString()) {
                    // 执行注册或者重置密码
                    if (phone != null) {
                        // Registration is chosen when both flags are set; with neither flag, or
                        // with no phone extra, the tap does nothing. Only the reset call passes
                        // the verification code.
                        if (isRegist) {
                            presenter.regist("phone", phone!!, "", login_step_three_psw.text.toString(), "")
                        } else if (isRestPsw) {
                            presenter.resetPassword(phone!!, code, "reset", login_step_three_psw.text.toString())
                        }
                    }
                } else {
                    ToastUtils.showToast(this, resources.getString(R.string.please_input_psw_is_same))
                }
            } else {
                ToastUtils.showToast(this, resources.getString(R.string.psw_isnot_empty))
            }
        }
    }

    override fun registerSuccess(registerDto: RegisterDto) {
        ToastUtils.showToast(this, resources.getString(R.string.rigst_sucess))
        val intent = Intent(this, LoginActivity::class.java)
        // This screen is not finished explicitly; it leaves the stack only if an earlier
        // LoginActivity is still in the task and is cleared to.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP//关闭其他所有正在运行的activity
        startActivity(intent)
    }

    override fun error(errorMsg: String?) {
        ToastUtils.showToast(this, errorMsg)
    }

    // Same return path as registerSuccess, with the reset message instead.
    override fun resetSuccess() {
        ToastUtils.showToast(this, resources.getString(R.string.password_reset_sucess))
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP//关闭其他所有正在运行的activity
        startActivity(intent)
    }
}
