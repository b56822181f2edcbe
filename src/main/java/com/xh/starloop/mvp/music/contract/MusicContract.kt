/*
 * Declares the callbacks the music screen's view receives. Each success method takes one kind of
 * loaded result, and error takes a failure message. IPresenter adds nothing beyond BasePresenter.
 */
package com.xh.starloop.mvp.music.contract

import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.base.BasePresenter
import com.xh.starloop.mvp.base.BaseView
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialImageResponBean

interface MusicContract {
    interface IView : BaseView<IPresenter> {
        fun onGetMusicTypesSucess(musicTypeBeans: List<TypeDto.Type>) //获取音乐类型成功

        fun onGetMusicRecommendationSucess(recommendationResponBeans: List<MusicRecommenDto.MusicRecommen>)//获取音乐推荐成功

        fun onGetSpecialImageSucess(musicSpecialImg: MusicSpecialImageResponBean.MusicSpecialImage) //获取专辑封面

        fun onGetMusicSpecialContentSucess(musicSpecialContets: List<MusicSpecialContentDto.MusicSpecialContent>) //获取歌手专辑内容

        fun onGetMusicTypeListSucess(musicTypeLists: List<TypeListDto.TypeList>) //获取音乐分类内容

        /**
         * The three collection callbacks all receive a CodeMessageDto rather than a list, so any
         * outcome must be read from its code and message.
         */
        fun isCollectedSucess(codeMessageDto: CodeMessageDto)

        fun collectSucess(codeMessageDto: CodeMessageDto)

        fun collectedCancelSucess(codeMessageDto: CodeMessageDto)

        fun searchMusicSucess(musicSearchResults: List<MusicSearchResultDto.MusicSearchResult>)

        /**
         * errorMsg is nullable, so implementations must cope with a failure that arrives without
         * text.
         */
        fun error(errorMsg: String?)
    }

    interface IPresenter : BasePresenter {

    }
}
