/*
 * Stateless dialog button listener that dismisses whichever dialog reports the click, so one
 * shared instance serves any dialog.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
