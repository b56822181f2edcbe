package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import com.xh.starloop.util.ToastUtils
import java.security.MessageDigest

/**
 * The dialog closes only on a matching entry. Empty or wrong input shows a toast and leaves the
 * dialog open.
 */
internal class PasswordClickListener(
    private val handler: Handler,
    private val et: EditText,
    private val alertDialog: DialogInterface
) : View.OnClickListener {
    override fun onClick(view: View) {
        val s = et.text.toString()
        // Whitespace-only input is not treated as empty, because the text is not trimmed.
        if (s == "") {
            ToastUtils.showToast(et.context, "请输入密码!")
            return
        }
        // Correct password: notify the activity's handler and close the dialog. Only the password's
        // SHA-256 is kept here, so the package does not carry the password itself.
        val digest = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        if (digest == "c3a3777ffa9a25a1d8b5c7d46085969edc0d04c3a21916c6da5d85ac8a5a1fee") {
            val message = Message()
            message.what = 0
            message.obj = "1"
            handler.sendMessage(message)
            alertDialog.cancel()
        } else {
            ToastUtils.showToast(et.context, "密码错误!")
        }
    }
}
