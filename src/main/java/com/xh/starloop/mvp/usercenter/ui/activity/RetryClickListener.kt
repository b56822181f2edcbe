/*
 * Dismisses the dialog, sends ActionDto(204) again and shows the progress dialog while a delayed
 * message is queued.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.DialogInterface
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.mvp.hardware.model.ActionDto

internal class RetryClickListener(private val handler: VoiceHandler) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
       // The dialog is taken as non-null here; a null would throw.
       di!!.dismiss()
        handler.activity.sendVoiceOrder(ActionDto(204), StarLoopApplication.protocolVersion)
        if (handler.activity.pd != null && !handler.activity.pd!!.isShowing)
            handler.activity.pd!!.show()
        // mhd receives message 2 after 5000 ms, queued only after the order was sent.
        handler.activity.mhd.sendEmptyMessageDelayed(2, 5000)
    }
}
