/*
 * Defines the app screen's MVP contract. IView declares the callbacks a view gets when each app
 * request succeeds, plus one for errors, and IPresenter adds nothing beyond BasePresenter.
 * BaseView is parameterized with IPresenter, which ties the view to this presenter type.
 */
package com.xh.starloop.mvp.app.contract

import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.app.model.dto.AppContentDto
import com.xh.starloop.mvp.app.model.dto.AppDto
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.model.dto.AppSearchDto
import com.xh.starloop.mvp.base.BasePresenter
import com.xh.starloop.mvp.base.BaseView

interface AppContract {

    interface IView : BaseView<AppContract.IPresenter> {
        //获取类型服务列表
        fun getTypesSuccess(types: List<TypeDto.Type>)

        //获取应用列表
        fun getAppSuccess(apps: List<AppDto.App>)

        //获取应用推荐
        fun getAppRecommendationSuccess(appRecommendations: List<AppRecommendationDto.AppRecommendation>)

        //获取应用内容
        fun getAppContentSuccess(appContent: AppContentDto.AppContent)

        //搜索应用
        fun searchAppSuccess(apps: List<AppSearchDto.AppSearch>)

        //获取应用列表
        fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>)


        /**
         * A single error callback: unlike the success callbacks, it is not split per request and
         * carries only a message.
         */
        fun onError(errorMsg: String)
    }

    interface IPresenter : BasePresenter {

    }
}
