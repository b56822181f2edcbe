/*
 * Defines the agreement between the video screen and its presenter. The presenter interface adds
 * nothing to BasePresenter, while the view gets one callback per kind of request, each carrying
 * the parsed response, plus a shared error callback.
 */
package com.xh.starloop.mvp.video.contract

import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.base.BasePresenter
import com.xh.starloop.mvp.base.BaseView
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto

interface VideoContract {

    interface IPresenter : BasePresenter{

    }


    interface IView:BaseView<IPresenter> {
        /**
         * Shared failure path for every request, carrying only a message text.
         */
        fun onError(errorMsg:String)

        /**
         * Receives the recommended home entries already unwrapped into a list, unlike the channel,
         * filter and cover callbacks, which get the whole DTO.
         */
        fun getVideoHomeSuccess(types:List<VideoRecommendDto.VideoRecommend>)

        fun getTypesSuccess(types:List<TypeDto.Type>)

        fun getTypeListSuccess(typeLists:List<TypeListDto.TypeList>)

        fun getChannelSuccess(channelDto:ChannelDto)

        fun getVideoListSuccess(videoDto: VideoDto)

        fun getFilterSuccess(filterDto:FilterDto)

        fun getCoverVideosSuccess(coverVideosDto: CoverVideosDto)

        fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto)

        fun getVideoSpecialContentSuccess(videoSpecialDto: VideoSpecialDto)

        fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto)

        /**
         * The three collection callbacks all take CodeMessageDto, so the view can tell a check, an
         * add and a cancel apart only by which method is called.
         */
        fun isCollectedSuccess(codeMessageDto: CodeMessageDto)

        fun collectSuccess(codeMessageDto: CodeMessageDto)

        fun collectedCancelSuccess(codeMessageDto: CodeMessageDto)
    }
}
