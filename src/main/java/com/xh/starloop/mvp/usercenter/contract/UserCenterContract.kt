/*
 * Declares how the user-center presenter and view talk. IPresenter adds nothing to BasePresenter.
 * IView gets one success callback for each kind of result and onError for failures, so the
 * presenter passes results back only through these methods.
 */
package com.xh.starloop.mvp.usercenter.contract

import com.xh.starloop.mvp.base.BasePresenter
import com.xh.starloop.mvp.base.BaseView
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.model.dto.PhotoImgDto
import com.xh.starloop.mvp.usercenter.model.dto.ScanQRDto
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto

interface UserCenterContract {
    interface IPresenter : BasePresenter
    /**
     * Callbacks the presenter uses to hand back results.
     */
    interface IView : BaseView<IPresenter> {
        /**
         * Receives only a message string, not the failure itself.
         */
        fun onError(errorMsg: String)
        fun getMessageSuccess(messageDto: MessageDto)
        fun getInfoSuccess(userInfo: UserInfoDto.UserInfo)
        /**
         * isVideo tells the view which collection type the list belongs to.
         */
        fun getCollectionListSuccess(isVideo: Boolean, collectionList: List<CollectionListDto.CollectionList>)
        fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto)
        fun editPhotoSuccess(photoImgDto: PhotoImgDto)
        /**
         * Like getInfoSuccess, this gets the inner UserInfo object, while getMessageSuccess and
         * getCoverBasicSuccess get whole DTOs.
         */
        fun editInfoSuccess(userInfo: UserInfoDto.UserInfo)
        fun scanQR(scanQRDto: ScanQRDto)
    }
}
