/*
 * Turns view requests for music types, recommendations, special contents, favorites and search
 * into signed calls on a model, then routes each reply back to the view. Every method builds a
 * fresh string map with the app key, the current time in milliseconds and its own parameters, then
 * adds a sign computed from those parameters and the same timestamp. Each model call is subscribed
 * with two handlers. A reply code of 1 goes to the matching success callback, and other codes pass
 * the server message to view.error, except in isCollected. Any stream error prints its stack trace
 * and shows a fixed network message.
 */
package com.xh.starloop.mvp.music.presenter

import android.util.Log

import com.xh.starloop.mvp.music.contract.MusicContract
import com.xh.starloop.mvp.music.model.MusicModel
import com.xh.starloop.util.Encryption

/**
 * The model is created lazily on first use, so constructing the presenter does no model setup.
 */
class MusicPresenter(private val view: MusicContract.IView) : MusicContract.IPresenter{
    //使用懒加载
    private val musicModel by lazy { MusicModel() }

    /**
     * 获取歌曲分类
     */
    fun getTypes(type:String,device:String){
        //时间戳
        val currentTimeMillis = System.currentTimeMillis()
        val map=HashMap<String,String>()
        map["app_key"]="YOUR_APP_KEY"
        map["time"]=""+currentTimeMillis
        map["type"] = type
        map["device"] = device
        // The signed string repeats the business parameters in the same order as the map, joined
        // like a query string. With type "1" and device "2" it becomes "type=1&device=2", which is
        // hashed together with the timestamp that is also sent as time.
        val md5: String = Encryption.getMd5("type="+type+"&device="+device,currentTimeMillis)
        map["sign"]=md5
        // Code 1 means success here. Any other code passes the server message to the view.
        musicModel.getMusicTypes(type,device,map).subscribe({
            if (it.code != 1) {view.error(it.message)}
            else {view.onGetMusicTypesSucess(it.data)}
        },
        {
            // Transport or parsing failures end in this handler, and the view gets a fixed
            // network-instability message.
            it.printStackTrace()
            view.error("网络状态不稳定,请稍后再试")
        })
    }

    /**
     * 获取推荐歌曲列表
     */
    fun getMusicRecommendation(page:String,size:String) {
        //时间戳
        val currentTimeMillis = System.currentTimeMillis()
        val map=HashMap<String,String>()
        map["app_key"]="YOUR_APP_KEY"
        map["time"]=""+currentTimeMillis
        map["page"] = page
        map["size"] = size
        // flag is fixed at 1 and is also written into the signed string, so changing it in only
        // one place changes the sign.
        map["flag"] = "1"
        val md5: String = Encryption.getMd5("page="+page+"&size="+size+"&flag="+"1",currentTimeMillis)
        map["sign"]=md5
        musicModel.getMusicRecommendation(page,size,map).subscribe({
            if (it.code != 1) {view.error(it.message)}
            else {view.onGetMusicRecommendationSucess(it.data)}
        },
        {
            it.printStackTrace()
            view.error("网络状态不稳定,请稍后再试")
        })
    }

    fun getMusicSpecialContent(page:String,size:String,special_id:Int) {
        //时间戳
        val currentTimeMillis = System.currentTimeMillis()
        val map=HashMap<String,String>()
        map["app_key"]="YOUR_APP_KEY"
        map["time"]=""+currentTimeMillis
        map["page"] = page
        map["size"] = size
        // The Int id becomes text for the map, and the signed string concatenates the same Int,
        // giving the same digits.
        map["special_id"] = special_id.toString()
        val md5: String = Encryption.getMd5("page="+page+"&size="+size+"&special_id="+special_id,currentTimeMillis)
        map["sign"]=md5
        musicModel.getMusicSpecialContent(page,size,special_id,map).subscribe({
            if (it?.code != 1) {view.error(it.message)}
            else {view.onGetMusicSpecialContentSucess(it.data)}
        },
        {
            it.printStackTrace()
            view.error("网络状态不稳定,请稍后再试")
        })
    }

    /**
     * Only a reply code of 1 reaches the view. Any other code produces no callback, so the view
     * gets nothing in that case.
     */
    fun isCollected(user_id: String,type:String,value:String) {
        //时间戳
        val currentTimeMillis = System.currentTimeMillis()
        val map=HashMap<String,String>()
        map["app_key"]="YOUR_APP_KEY"
        map["time"]=""+currentTimeMillis
        map["user_id"]=user_id
        map["type"]=type
        map["value"]=value
        // Checking, cancelling and adding a favorite all sign user_id, type and value in this same
        // order.
        val md5: String = Encryption.getMd5("user_id="+user_id+"&type="+type+"&value="+value,currentTimeMillis)
        map["sign"] = md5
        musicModel.isCollected(user_id,type,value,map).subscribe({
            if (it.code == 1) {view.isCollectedSucess(it)}
        },
        {
            it.printStackTrace()
            view.error("网络状态不稳定,请稍后再试")
        })
    }

    fun collectionCancel(user_id: String,type: String,value: String) {
        //时间戳
        val currentTimeMillis = System.currentTimeMillis()
        val map=HashMap<String,String>()
        map["app_key"]="YOUR_APP_KEY"
        map["time"]=""+currentTimeMillis
        map["user_id"]=user_id
        map["type"]=type
        map["value"]=value
        val md5: String = Encryption.getMd5("user_id="+user_id+"&type="+type+"&value="+value,currentTimeMillis)
        map["sign"] = md5
        musicModel.collectionCancel(user_id,type,value,map).subscribe({
            if (it?.code != 1) {view.error(it.message)}
            else {view.collectedCancelSucess(it)}
        },
        {
            it.printStackTrace()
            view.error("网络状态不稳定,请稍后再试")
        })
    }

    fun collect(user_id: String,type: String,value: String) {
        //时间戳
        val currentTimeMillis = System.currentTimeMillis()
        val map=HashMap<String,String>()
        map["app_key"]="YOUR_APP_KEY"
        map["time"]=""+currentTimeMillis
        map["user_id"]=user_id
        map["type"]=type
        map["value"]=value
        val md5: String = Encryption.getMd5("user_id="+user_id+"&type="+type+"&value="+value,currentTimeMillis)
        map["sign"] = md5
        // The response object is again passed whole to the view on code 1.
        musicModel.collect(user_id,type,value,map).subscribe({
            if (it?.code != 1) {view.error(it.message)}
            else {view.collectSucess(it)}
        },
        {
            it.printStackTrace()
            view.error("网络状态不稳定,请稍后再试")
        })
    }

    fun searchMusic(keyword:String, page:Int, size:Int) {
        //时间戳
        val currentTimeMillis = System.currentTimeMillis()
        val map=HashMap<String,String>()
        map["app_key"]="YOUR_APP_KEY"
        map["time"]=""+currentTimeMillis
        map["keyword"]=keyword
        // page and size arrive as Ints and are converted to strings for the map. The signed string
        // appends them as decimal text, so keyword "a", page 1 and size 10 give
        // "keyword=a&page=1&size=10".
        map["page"]=page.toString()
        map["size"]=size.toString()
        val md5: String = Encryption.getMd5("keyword="+keyword+"&page="+page+"&size="+size,currentTimeMillis)
        map["sign"] = md5
        musicModel.searchMusic(keyword,page,size,map).subscribe({
            // The data is logged before the code check, so this line also runs for failed replies.
            Log.e("TAG", "searchMusic <> "+it.data )
            if (it?.code != 1) {view.error(it.message)}
            else {view.searchMusicSucess(it.data)}
        },
        {
            it.printStackTrace()
            view.error("网络状态不稳定,请稍后再试")
        })
    }
}
