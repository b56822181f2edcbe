/*
 * Shows short toasts through one Toast that is created on the first call and then reused with
 * setText, keeping the last message and call times as state shared across calls.
 */
package com.xh.starloop.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    private var toast: Toast? = null
    private var oneTime: Long = 0//第一次时间
    private var twoTime: Long = 0//第二次时间
    private var oldMsg: String? = null

    fun showToast(context: Context, message: String?) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            toast!!.show()
            oneTime=System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis()
            // A repeated message is shown again only when the clock has advanced; a different
            // message replaces the existing toast's text.
            if (message == oldMsg) {
                if (twoTime - oneTime > 0) {
                    toast!!.show()
                }
            } else {
                oldMsg = message
                toast!!.setText(message)
                    toast!!.show()
            }
        }
        // Carries twoTime forward as the reference time for the next call's comparison.
        oneTime = twoTime;
    }
}
