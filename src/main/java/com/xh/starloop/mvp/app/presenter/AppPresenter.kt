/*
 * Builds signed request parameters for four app queries, passes them to AppModel, and routes each
 * reply to the AppContract.IView given at construction. Every public method follows the same
 * steps: take the current time, fill a map with a fixed app_key, that time and the call's own
 * parameters, sign a query string of those parameters with the same time, then subscribe to the
 * model's observable. A reply code of 0 goes to onError with the server message, and 1 goes to the
 * matching success callback. A stream error goes to onError with one fixed message. Each
 * subscription is held until detachView clears it.
 */
package com.xh.starloop.mvp.app.presenter

import com.xh.starloop.mvp.app.contract.AppContract
import com.xh.starloop.mvp.app.model.AppModel
import com.xh.starloop.util.Encryption
import io.reactivex.disposables.CompositeDisposable

class AppPresenter(appView: AppContract.IView) : AppContract.IPresenter {
    private val view = appView

    private val appModel by lazy {
        AppModel()
    }

    /** The requests still running; detachView drops them, so no reply reaches a closed screen. */
    private val disposables = CompositeDisposable()

    /**
     * CompositeDisposable.clear disposes every pending request but leaves the container open, so a
     * request started after this call is still tracked rather than disposed at once.
     */
    fun detachView() {
        disposables.clear()
    }

    fun getTypes(type: String, device: String) {
        // The same timestamp is sent as the time field and passed to the signature, so the two
        // stay paired for one request.
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = "$time"
        map["type"] = type
        map["device"] = device
        // The signed string names the non-fixed parameters in a fixed order; for type "game" and
        // device "phone" it is type=game&device=phone.
        val str = "type=$type&device=$device"
        val sign = Encryption.getMd5(str, time)
        map["sign"] = sign
        disposables.add(appModel.getTypes(type, device, map)
            .subscribe({
                // Codes other than 0 and 1 match no branch, so the view hears nothing for them.
                when (it.code) {
                    0 -> {
                        view.onError(it.message)
                    }
                    1 -> {
                        view.getTypesSuccess(it.data)
                    }
                }
            }, {
                // Any error from the stream is logged and reported with one fixed message instead
                // of its own text.
                it.printStackTrace()
                view.onError("网络状态不稳定,请稍后再试")
            }))
    }

    fun getAppContent(id: Int) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = "$time"
        map["id"] = id.toString()
        val str = "id=$id"
        val sign = Encryption.getMd5(str, time)
        map["sign"] = sign
        disposables.add(appModel.getAppContent(id, map)
            .subscribe({
                when (it.code) {
                    0 -> {
                        view.onError(it.message)
                    }
                    1 -> {
                        view.getAppContentSuccess(it.data)
                    }
                }
            }, {
                it.printStackTrace()
                view.onError("网络状态不稳定,请稍后再试")
            }))
    }

    fun getAppRecommendation(page: Int, size: Int) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = "$time"
        map["page"] = "$page"
        map["size"] = "$size"
        val str = "page=$page&size=$size"
        val sign = Encryption.getMd5(str, time)
        map["sign"] = sign
        disposables.add(appModel.getAppRecommendation(page, size,map)
            .subscribe({
                when (it.code) {
                    0 -> {
                        view.onError(it.message)
                    }
                    1 -> {
                        view.getAppRecommendationSuccess(it.data)
                    }
                }
            }, {
                it.printStackTrace()
                view.onError("网络状态不稳定,请稍后再试")
            }))
    }

    fun searchApp(keyword: String, page: Int, size: Int) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = "$time"
        map["keyword"] = keyword
        map["page"] = page.toString()
        map["size"] = size.toString()
        // The keyword is signed and sent exactly as received; AppSearchActivity passes it
        // URL-encoded, so the encoded form is what gets signed.
        val str = "keyword=$keyword&page=$page&size=$size"
        val sign = Encryption.getMd5(str, time)
        map["sign"] = sign
        disposables.add(appModel.searchApp(page, size, keyword,map)
            .subscribe({
                when (it.code) {
                    0 -> {
                        view.onError(it.message)
                    }
                    1 -> {
                        view.searchAppSuccess(it.data)
                    }
                }
            }, {
                it.printStackTrace()
                view.onError("网络状态不稳定,请稍后再试")
            }))
    }
}
