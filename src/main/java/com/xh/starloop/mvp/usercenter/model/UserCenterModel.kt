/*
 * Wraps the user-center HTTP calls. Each method forwards its arguments unchanged to a service call
 * and passes the Observable it gets back through io_main before returning it. Most methods use
 * Network.getService(), but get_cover_basic uses TXNetwork.service. Each one also takes a HashMap
 * of extra string parameters, which it passes on as it is.
 */
package com.xh.starloop.mvp.usercenter.model

import com.xh.starloop.io_main
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.model.dto.PhotoImgDto
import com.xh.starloop.mvp.usercenter.model.dto.ScanQRDto
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.net.Network
import com.xh.starloop.net.TXNetwork

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.QueryMap

class UserCenterModel {

    //个人信息
    fun getInfo(user_id: Int, map: HashMap<String, String>): Observable<UserInfoDto> {
        return io_main(Network.getService().getUserInfo(user_id, map))
    }


    //个人信息
    fun editUserInfo(user_id: Int, name: String, introduction: String,
                     gender: String, birthday: String, signature: String,
                     region: String, map: HashMap<String, String>): Observable<UserInfoDto> {
        return io_main(Network.getService().editUserInfo(user_id, name, introduction, gender,
                birthday, signature, region, map))
    }


    //收藏列表
    fun getCollectionList(user_id: Int, type: String, page: String, size: String, map: HashMap<String, String>): Observable<CollectionListDto> {
        // type, page and size are strings, so the caller has to convert any paging numbers to text
        // first.
        return io_main(Network.getService().getCollectionList(user_id, type, page, size, map))
    }


    /**
     * avatar has to be a finished multipart part already, because this method does no encoding of
     * the image.
     */
    fun updateAvatar(avatar: MultipartBody.Part, map: HashMap<String, String>): Observable<PhotoImgDto> {
        return io_main(Network.getService().updateAvatar(avatar, map))
    }


    fun scanQR(user_id: Int, encrypt_string: String, map: HashMap<String, String>): Observable<ScanQRDto> {
        return io_main(Network.getService().scanQR(user_id, encrypt_string, map))
    }

    fun get_cover_basic(map: HashMap<String, String>): Observable<CoverBasicDto> {
        return io_main(TXNetwork.service.get_cover_basic(map))
    }

    fun getMessages(user_id: Int, map: HashMap<String, String>): Observable<MessageDto> {
        return io_main(Network.getService().getMessages(user_id, map))
    }

    /**
     * Gives back the raw ResponseBody instead of a DTO, so the caller has to read or close it.
     */
    fun updateMessageStatus(user_id: Int, msg_id: Int,   state: Int
                            , @QueryMap map: HashMap<String, String>): Observable<ResponseBody> {
        return io_main(Network.getService().updateMessageStatus(user_id, msg_id ,state, map ))
    }

    /**
     * Returns the same CoverBasicDto type as get_cover_basic, but it asks Network's service and
     * looks the cover up by video_id.
     */
    fun getCoverContent(video_id: String, @QueryMap map: HashMap<String, String>): Observable<CoverBasicDto> {
        return io_main(Network.getService().getCoverContent(video_id, map))
    }


}
