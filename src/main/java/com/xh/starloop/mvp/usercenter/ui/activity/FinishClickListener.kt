/*
 * Closes the activity reached through the given VoiceHandler whenever the dialog button it is
 * attached to is pressed.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.DialogInterface

internal class FinishClickListener(private val handler: VoiceHandler) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        handler.activity.finish()
    }
}
