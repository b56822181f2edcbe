/*
 * Second login step, working in one of three modes: password login for a registered number, code
 * entry for a new registration, or code entry for a password reset. onCreate reads PHONE_NUMBER
 * and IS_REST_PSW and either requests a reset code or asks whether the number is registered;
 * isRegister then switches the single input field from password to code mode. The button acts on
 * isRegist and isRestPsw: login goes to the presenter and ends in NewMainActivity, registration
 * verifies the code first, and reset passes the code straight to LoginStepThreeActivity. It
 * extends Activity directly and styles the status bar itself.
 */
package com.xh.starloop.mvp.login.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.xh.starloop.R
import com.xh.starloop.home.ui.activity.NewMainActivity
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.login.contract.LoginContract
import com.xh.starloop.mvp.login.model.dto.RegisterDto
import com.xh.starloop.mvp.login.presenter.LoginPresenter
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import kotlinx.android.synthetic.main.activity_login_step_two_layout.*

//步骤2 输入验证码或者输入登录密码页面 第二步
class LoginStepTwoActivity : Activity(), View.OnClickListener, LoginContract.IView {
    override fun registerSuccess(registerDto: RegisterDto) {

    }

    override fun resetSuccess() {

    }

    // Created at construction with this activity as its view; all results come back through the
    // IView methods below.
    private var presenter: LoginPresenter = LoginPresenter(this)//presenter
    // Starts false and changes only in isRegister, so until that is called with true the button
    // takes the not-registered branch.
    private var isRegist = false//是否已注册
    private var isRestPsw = false //是不是重置密码
    var phone: String? = null//电话号码


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 21 and up draws content under a gray status bar; API 19 and 20 get a translucent
        // bar; older versions keep the default.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.GRAY
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setContentView(R.layout.activity_login_step_two_layout)
        phone = intent.getStringExtra("PHONE_NUMBER")
        isRestPsw = intent.getBooleanExtra("IS_REST_PSW", false)
        if (phone != null) {
            // Reset mode sets the code-entry form itself because no registration check is made.
            // With no phone extra, neither request is sent but the listeners are still set.
            if (isRestPsw) {//重置密码显示
                isRegister(false)//设置默认状态 这个电话是没有被注册的
                presenter.getCode(phone!!, "reset")
            } else {//注册密码
                presenter.checkIsRegist("phone", phone!!)
            }
        }

        // Set after the layout is inflated, and after isRegister may already have relabelled these
        // views.
        login_step_two_btn.setOnClickListener(this)
        login_step_two_forget_psw.setOnClickListener(this)
        login_step_two_back.setOnClickListener(this)
    }

    //当点击事件
    override fun onClick(v: View) {
        // The label changes with the mode: when not registered it returns to LoginActivity, and
        // when registered it reopens this screen in reset mode for the same number.
        if (v == login_step_two_forget_psw) {//忘记登录密码,没有注册就是去登录界面
            if (!isRegist) {//没有注册
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP//关闭其他所有正在运行的activity
                startActivity(intent)
            } else {//重置密码
                val intent = Intent(this, LoginStepTwoActivity::class.java)
                intent.putExtra("IS_REST_PSW", true)
                intent.putExtra("PHONE_NUMBER", phone)
                startActivity(intent)
            }
        } else if (v == login_step_two_back) {
            finish()
        } else if (v == login_step_two_btn) {
            if (isRegist) {//已经注册
                // In registered mode the field holds the password, and an empty one stops with a
                // toast before login.
                if (login_pwd.text.toString().isEmpty()) {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.please_input_pssword),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                //调用登录
                presenter.login("phone", phone!!, login_pwd.text.toString())
            } else {//没有注册
                if (login_pwd.text.toString().isEmpty()) {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.please_input_yzcode),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Reset sends the typed code unchecked to the password step with IS_REGIST
                    // false, so that step calls resetPassword. Registration first checks the code
                    // through the presenter and moves on only in checkCodeSuccess.
                    if (isRestPsw) {
                        val intent = Intent(this, LoginStepThreeActivity::class.java)
                        intent.putExtra("PHONE_NUMBER", phone)
                        intent.putExtra("IS_REST_PSW", isRestPsw)
                        intent.putExtra("IS_REGIST", isRegist)
                        intent.putExtra("CODE", login_pwd.text.toString())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } else {//注册
                        presenter.checkCode(phone!!, login_pwd.text.toString(), "register")
                    }

                }
            }
        }
    }

    override fun checkCodeSuccess() {
        // Reads login_pwd again for the code, so the field must still hold the code that was
        // checked; IS_REGIST true makes step three register.
        val intent = Intent(this, LoginStepThreeActivity::class.java)
        intent.putExtra("PHONE_NUMBER", phone)
        intent.putExtra("IS_REST_PSW", false)
        intent.putExtra("IS_REGIST", true)
        intent.putExtra("CODE", login_pwd.text.toString())
        startActivity(intent)
    }

    //是否已经注册了 已经注册就是密码登录.没有注册就是 注册
    //重置使用这个页面 也走这个方法
    override fun isRegister(isRegister: Boolean) {
        // Only false changes the views: it clears the field, makes it numeric for the code, and
        // relabels the title, button and bottom link. True keeps the form the layout starts with.
        this.isRegist = isRegister
        if (!isRegister) {//没注册
            login_pwd.setText(null)
            login_pwd.hint = resources.getString(R.string.yzm)
            login_pwd.inputType = InputType.TYPE_CLASS_NUMBER
            step_two_text.text = resources.getString(R.string.yzm)
            login_step_two_btn.text = resources.getString(R.string.next_step)
            login_step_two_forget_.text = resources.getString(R.string.has_acount)
            login_step_two_forget_psw.text = resources.getString(R.string.login_right_now)
        }
    }

    override fun getCodeSuccess() {
        // Only confirms that the reset code was sent; the user then types it into the same field.
        ToastUtils.showToast(this, resources.getString(R.string.send_code_sucess))
    }

    override fun loginSuccess(userModel: UserModel) {
        // Stores the returned user under USER_MODEL before opening NewMainActivity.
        SharedPreferencesUtils.putObject("USER_MODEL", userModel)
        val intent = Intent(this, NewMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP//关闭其他所有正在运行的activity
        startActivity(intent)
    }

    override fun error(errorMsg: String?) {
        // Presenter failures in every mode end here as a toast, leaving the form as it was.
        ToastUtils.showToast(this, errorMsg)
    }
}
