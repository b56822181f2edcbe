package com.xh.starloop

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the request on the io scheduler and delivers on the main thread. */
fun <T> Observable<T>.io_main(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("io_main_of")
fun <T> io_main(observable: Observable<T>): Observable<T> = observable.io_main()
