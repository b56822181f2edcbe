/*
 * RxJava error consumer that prints the stack trace of each Throwable it receives.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import io.reactivex.functions.Consumer

internal object ErrorPrinter : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
