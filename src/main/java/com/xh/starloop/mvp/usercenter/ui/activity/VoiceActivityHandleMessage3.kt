package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.DialogInterface
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.mvp.hardware.model.ActionDto

internal class VoiceActivityHandleMessage3 (private val outer: VoiceHandler) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
       // Throws if the dialog is null.
       di!!.dismiss()
        val tdto = ActionDto(204)
        outer.activity.sendVoiceOrder(tdto, StarLoopApplication.protocolVersion)
        if (outer.activity.pd != null && !outer.activity.pd!!.isShowing)
            outer.activity.pd!!.show()
        // Message 2 follows 5000 ms later whatever order 204 returns; nothing here cancels it.
        outer.activity.mhd.sendEmptyMessageDelayed(2, 5000)
    }
}
