/*
 * Builds signed parameter maps for user-centre requests, hands them to a lazily created
 * UserCenterModel, and reports each outcome to the view given at construction. Every public method
 * follows the same steps: it takes the current time in milliseconds and fills a map with a fixed
 * app_key, that time, user_id and the request's own fields. It then passes a query-style string of
 * those fields, plus the same time, to Encryption.getMd5 and stores the result under sign. The
 * model call's result is subscribed to directly. Success responses go to a view method, while any
 * thrown error is printed and turned into one fixed message through onError.
 */
package com.xh.starloop.mvp.usercenter.presenter

import android.util.Log
import com.xh.starloop.mvp.usercenter.contract.UserCenterContract
import com.xh.starloop.mvp.usercenter.model.UserCenterModel
import com.xh.starloop.util.Encryption
import okhttp3.MultipartBody

class UserCenterPresenter(private val view: UserCenterContract.IView) {


    /**
     * Created on the first request, then reused by every method of this presenter; it is the only
     * state the methods share.
     */
    private val usercenterModel by lazy {
        UserCenterModel()
    }


    /*
   * 获取用户信息
   * */
    fun getUserInfo(user_id: Int) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = time.toString() + ""
        map["user_id"] = user_id.toString() + ""
        // The signed string holds only user_id, not app_key. The same time value goes both into
        // the map and into the signing call, so the two agree.
        val sign = Encryption.getMd5("user_id=" + user_id, time)
        map["sign"] = sign

        usercenterModel.getInfo(user_id, map).subscribe({
            // A code of 1 means success here; any other code sends the server's message to
            // onError.
            if (it.code != 1) {
                view.onError(it.message)
            } else {
                view.getInfoSuccess(it.data)
            }
        }, {
            it.printStackTrace()
            view.onError("网络状态不稳定,请稍后再试")
        })
    }

    /*
       * 获取消息列表
       * */
    fun getMessage(user_id: Int) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = time.toString() + ""
        map["user_id"] = user_id.toString() + ""
        val sign = Encryption.getMd5("user_id=" + user_id, time)
        map["sign"] = sign

        usercenterModel.getMessages(user_id, map).subscribe({
            // Unlike the other methods, success here is code 200, and any other code produces no
            // view callback at all.
            if (it.code == 200) {
                view.getMessageSuccess(it)
            }
        }, {
            it.printStackTrace()
            view.onError("网络状态不稳定,请稍后再试")
        })
    }


    /*
     * 修改消息状态
     * */
    fun updateMessageStatus(user_id: Int, msg_id: Int, state: Int) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = time.toString() + ""
        map["user_id"] = user_id.toString() + ""
        map["msg_id"] = msg_id.toString() + ""
        map["state"] = state.toString() + ""
        // Fields are joined in the order user_id, state, msg_id rather than the order they were
        // put in the map, and the signed string must keep this exact order and spelling.
        val sign = Encryption.getMd5(
            "user_id=" + user_id + "&state=" + state + "&msg_id="
                    + msg_id, time
        )
        map["sign"] = sign
        // Success triggers no view callback; only a failure reaches the view.
        usercenterModel.updateMessageStatus(user_id, msg_id, state, map).subscribe({
            // the response body is ignored
        }, {
            it.printStackTrace()
            view.onError("网络状态不稳定,请稍后再试")
        })
    }

    /*
     * 修改个人资料
     * */
    fun editUserInfo(
        user_id: Int,
        name: String,
        introduction: String,
        gender: String,
        birthday: String,
        signature: String,
        region: String
    ) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = time.toString() + ""
        map["user_id"] = user_id.toString() + ""
        map["name"] = name
        map["introduction"] = introduction
        map["gender"] = gender
        map["birthday"] = birthday
        map["signature"] = signature
        map["region"] = region
        // The signed string uses the order user_id, name, region, introduction, gender, birthday,
        // signature. Values are concatenated raw, so an empty name yields "name=" with nothing
        // after it.
        val sign = Encryption.getMd5(
            "user_id=" + user_id + "&name=" + name + "&region=" + region +
                    "&introduction=" + introduction + "&gender=" + gender +
                    "&birthday=" + birthday + "&signature=" + signature, time
        )
        map["sign"] = sign

        usercenterModel.editUserInfo(
            user_id,
            name,
            introduction,
            gender,
            birthday,
            signature,
            region,
            map
        ).subscribe({
            if (it.code != 1) {
                view.onError(it.message)
            } else {
                view.editInfoSuccess(it.data)
            }
        }, {
            it.printStackTrace()
            view.onError("网络状态不稳定,请稍后再试")
        })
    }

    /*
    * 获取我的收藏列表
    * */
    fun getCollectionList(user_id: Int, type: String, page: String, size: String) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = time.toString() + ""
        map["user_id"] = user_id.toString() + ""
        map["type"] = type
        map["page"] = page
        map["size"] = size
        val sign = Encryption.getMd5(
            "user_id=" + user_id + "&type=" + type+ "&page=" + page+ "&size=" + size, time
        )
        map["sign"] = sign

        usercenterModel.getCollectionList(user_id, type, page, size, map).subscribe({
            Log.e("TAG", "${it.toString()}>> ${it.data?.size} >>")
            if (it.code != 1) {
                view.onError(it.message)
            } else {
                // The flag is true only when the list has at least one item and the first item's
                // type is "video". For example, three items starting with a video give true, while
                // an empty list gives false.
                if ((it.data?.size!! > 0) && it.data?.get(0)?.type == "video" ) {
                    view.getCollectionListSuccess(true, it.data)
                } else {
                    view.getCollectionListSuccess(false, it.data)
                }
            }
        }, {
            it.printStackTrace()
            view.onError("网络状态不稳定,请稍后再试")
        })
    }

    /*
 * 扫描二维码
 * */
    fun scanQR(user_id: Int, encrypt_string: String) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = time.toString() + ""
        map["user_id"] = user_id.toString() + ""
        map["encrypt_string"] = encrypt_string
        val sign = Encryption.getMd5(
            "user_id=" + user_id + "&encrypt_string=" + encrypt_string, time
        )
        map["sign"] = sign
        // Every response is passed to view.scanQR as it is, with no code check.
        usercenterModel.scanQR(user_id, encrypt_string, map).subscribe({
            view.scanQR(it)
        }, {
            it.printStackTrace()
            view.onError("网络状态不稳定,请稍后再试")
        })
    }

    fun updatePhotoImg(user_id: String, avatar: MultipartBody.Part) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = time.toString() + ""
        map["user_id"] = user_id + ""
        // Only user_id is signed; the avatar part is sent but is not included in the signing
        // string.
        val sign = Encryption.getMd5("user_id=" + user_id, time)
        map["sign"] = sign

        usercenterModel.updateAvatar(avatar, map).subscribe({
            // Success is code 1, and the whole response, not just its data, goes to
            // editPhotoSuccess.
            if (it.code != 1) {
                view.onError(it.message)
            } else {
                view.editPhotoSuccess(it)
            }
        },
            {
                it.printStackTrace()
                view.onError("网络状态不稳定,请稍后再试")
            })
    }

}
