package com.xh.starloop.mvp.usercenter.ui.activity

import android.app.AlertDialog
import android.os.Message
import android.view.View
import android.widget.EditText
import com.xh.starloop.util.ToastUtils

/**
 * The dialog closes only on a matching entry. Empty or wrong input shows a toast and leaves the
 * dialog open.
 */
internal class PasswordClickListener(
    private val handler: VoiceHandler,
    private val et: EditText,
    private val alertDialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val s = et.text.toString()
        // Whitespace-only input is not treated as empty, because the text is not trimmed.
        if (s == "") {
            ToastUtils.showToast(handler.activity, "请输入密码!")
            return
        }
        // Correct password: notify the activity's handler and close the dialog
        if (s == "ADMIN_PASSWORD") {
            val message = Message()
            message.what = 0
            message.obj = "1"
            handler.activity.mhd.sendMessage(message)
            alertDialog.cancel()
        } else {
            ToastUtils.showToast(handler.activity, "密码错误!")
        }
    }
}
