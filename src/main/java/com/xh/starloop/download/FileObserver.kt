package com.xh.starloop.download

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.io.File

/**
 * Observes a download that emits the saved file's path: onSuccess gets the file, onError the
 * failure's message. When given a CompositeDisposable the subscription is kept there, so its owner
 * can cancel it.
 */
abstract class FileObserver(private val disposables: CompositeDisposable?) : DisposableObserver<String>() {

    abstract fun onSuccess(it: File?)

    abstract fun onError(msg: String?)

    override fun onStart() {
        disposables?.add(this)
    }

    override fun onNext(path: String) {
        onSuccess(File(path))
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        onError(e.message)
    }

    override fun onComplete() {
        disposables?.delete(this)
    }
}
