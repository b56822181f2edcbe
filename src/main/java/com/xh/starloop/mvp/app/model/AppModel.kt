/*
 * Wraps the app-related network calls. Each method gets the service from Network, forwards its
 * arguments and the caller's map unchanged, and returns the resulting Observable after applying
 * io_main. No state is kept between calls.
 */
package com.xh.starloop.mvp.app.model

import com.xh.starloop.io_main
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.app.model.dto.AppContentDto
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.model.dto.AppSearchDto
import com.xh.starloop.net.Network

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.ResponseBody

class AppModel {
    //小程序列表
    fun getApps(type: String, map: HashMap<String, String>): Observable<ResponseBody> {
        // Unlike the other methods, this returns the raw ResponseBody and leaves parsing to the
        // caller.
        return Network.getService().getApps(type, map).io_main()
    }

    //应用内容
    fun getAppContent(id: Int, map: HashMap<String, String>): Observable<AppContentDto> {
        return Network.getService().getAppContent(id, map).io_main()
    }

    //应用首页推荐
    fun getAppRecommendation(page: Int, size: Int, map: HashMap<String, String>): Observable<AppRecommendationDto> {
        return Network.getService().getAppRecommendation(page, size, map).io_main()
    }

    //应用类型
    fun getTypes(type: String,device:String, map: HashMap<String, String>): Observable<TypeDto> {
        return Network.getService().getTypes(type,device, map).io_main()
    }

    //应用首页类型列表
    fun getTypeList(page: Int, size: Int,category_id:Int,map: HashMap<String, String>): Observable<TypeListDto> {
        // The service takes category_id first, then page and size, which differs from this
        // method's parameter order.
        return Network.getService().getTypeList(category_id,page,size,map).io_main()
    }

    //搜索
    fun searchApp(page: Int, size: Int, keyword: String, map: HashMap<String, String>): Observable<AppSearchDto> {
        // Here too the keyword goes first, ahead of page and size.
        return Network.getService().searchApp(keyword,page,size,map).io_main()
    }
}
