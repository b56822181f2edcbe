/*
 * Dismisses the dialog it is attached to; one shared instance serves every dialog because it holds
 * no state.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.DialogInterface

internal object RetryCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }
}
