/*
 * Presenter that turns view requests for video home, album, category, channel, cover, search,
 * filter and favourite data into parameter maps, hands them to a lazily built VideoModel, and
 * reports each outcome to the view. Requests come in two styles. Requests to the app's own
 * endpoints carry app_key, a millisecond timestamp and a sign from Encryption.getMd5 over a fixed
 * query-like string plus that same timestamp. The other requests carry a json format flag and a
 * fixed Q-UA value, with no signature. Each method subscribes to the model's stream: a success
 * code sends the DTO or its data to a view callback, a failure code sends the server message to
 * onError, and a stream error sends a fixed network-instability message to onError.
 */
package com.xh.starloop.mvp.video.presenter

import android.util.Log
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.VideoModel
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.util.Encryption
import java.net.URLEncoder

/**
 * Keeps no state between requests besides the view and the model, so the public methods are
 * independent and may be called in any order or overlap.
 */
class VideoPresenter(view: VideoContract.IView) {
    private val mView: VideoContract.IView = view
    /**
     * Built on the first request and reused by every later one.
     */
    private val videomodel by lazy { VideoModel() }

    /**
     * 首页接口
     */
    fun getVideoHome(type: String, page: Int, size: Int) {
        // The clock is read once and the same value goes into parms["time"] and into getMd5, so
        // the timestamp sent always matches the one the sign was made with.
        val time = System.currentTimeMillis()
        val parms: HashMap<String, String> = HashMap()
        parms["app_key"] = "starloop_android_phone"
        parms["time"] = "$time"
        parms["type"] = type
        parms["page"] = page.toString()
        parms["size"] = size.toString()
        // Only the business parameters are signed, in this fixed order, without app_key or time;
        // for type "movie", page 1, size 20 the string is "type=movie&page=1&size=20". The map's
        // own order does not matter, but this string's order does.
        val toSign = "type=$type&page=$page&size=$size"
        val sign = Encryption.getMd5(toSign, time)
        parms["sign"] = sign

        videomodel.getVideoHome(type, page, size, parms)
            .subscribe({ t: VideoRecommendDto? ->
                if (t?.code == 1) {
                    mView.getVideoHomeSuccess(t.data)
                } else {
                    mView.onError(t!!.message)
                }
            }, { t ->
                t.printStackTrace()
                // Reached on stream errors such as network or parsing failures; the stack trace is
                // printed and the view gets a generic message instead of the cause.
                mView.onError("网络状态不稳定,请稍后再试")
            })
    }

    /**
     * 专辑内容
     */
    fun getVspecialContent(special_id: String, page: Int, size: Int) {
        val time = System.currentTimeMillis()
        val parms: HashMap<String, String> = HashMap()
        parms["app_key"] = "starloop_android_phone"
        parms["time"] = "$time"
        parms["special_id"] = special_id
        parms["page"] = page.toString()
        parms["size"] = size.toString()
        // Signs special_id, page and size in that order, e.g. "special_id=12&page=1&size=20".
        val toSign = "special_id=$special_id&page=$page&size=$size"
        val sign = Encryption.getMd5(toSign, time)
        parms["sign"] = sign
        videomodel.getVspecialContent(special_id, page, size, parms)
            .subscribe({ t: VideoSpecialDto ->
                if (t.code == 1) {
                    // The whole DTO goes to the view here, not just its data field.
                    mView.getVideoSpecialContentSuccess(t)
                } else {
                    mView.onError(t.message)
                }
            }, { t ->
                t.printStackTrace()
                mView.onError("网络状态不稳定,请稍后再试")
            })
    }

    /**
     * 视频分类
     */
    fun getTypes(type: String, device: String) {
        val time = System.currentTimeMillis()
        val parms: HashMap<String, String> = HashMap()
        parms["app_key"] = "starloop_android_phone"
        parms["time"] = "$time"
        parms["type"] = type
        parms["device"] = device
        val toSign = "type=$type&device=$device"
        val sign = Encryption.getMd5(toSign, time)
        parms["sign"] = sign
        videomodel.getTypes(type, device, parms)
            .subscribe({ t: TypeDto ->
                when (t.code) {
                    1 -> {
                        mView.getTypesSuccess(t.data)
                    }
                    0 -> {
                        mView.onError(t.message)
                    }
                }
            }, { t ->
                t.printStackTrace()
                mView.onError("网络状态不稳定,请稍后再试")
            })
    }


    /**
     * 分类视频列表
     */
    fun getTypeList(category_id: Int, page: Int, size: Int) {
        val time = System.currentTimeMillis()
        val parms: HashMap<String, String> = HashMap()
        parms["app_key"] = "starloop_android_phone"
        parms["time"] = "$time"
        parms["page"] = page.toString()
        parms["size"] = size.toString()
        parms["category_id"] = category_id.toString()
        // Signing order is page, size, category_id; category 7, page 2, size 10 gives
        // "page=2&size=10&category_id=7". The model takes page and size before category_id, unlike
        // this method's own parameter order.
        val toSign = "page=$page&size=$size&category_id=${category_id}"
        val sign = Encryption.getMd5(toSign, time)
        parms["sign"] = sign
        videomodel.getTypeList(page, size, category_id, parms)
            .subscribe({ t: TypeListDto? ->
                if (t?.code == 1) {
                    mView.getTypeListSuccess(t.data)
                } else {
                    mView.onError(t!!.message)
                }
            }, { t ->
                t.printStackTrace()
                mView.onError("网络状态不稳定,请稍后再试")
            })
    }

    /**
     * 获取频道列表
     */
    fun getChannelList() {
        // Unsigned request style: no app_key, time or sign, just the json format flag and the
        // fixed Q-UA value shared by every unsigned request here.
        val parms: HashMap<String, String> = HashMap()
        parms["format"] = "json"
        parms["Q-UA"] = "PR=VIDEO&PT=JD&CHID=16011"
        videomodel.getChannelList(parms)
            .subscribe({ t: ChannelDto ->
                if (t.result.ret == 0) {
                    mView.getChannelSuccess(t)
                } else {
                    mView.onError(t.result.msg)
                }
            }, { t ->
                t.printStackTrace()
                mView.onError("网络状态不稳定,请稍后再试")
            })
    }

    /**
     * 获取视频列表
     */
    fun getVideoList(site: String, sortby: Int, fieldset: String, filter: String, page: Int, size: Int) {
        val parms: HashMap<String, String> = HashMap()
        parms["otype"] = "json"
        parms["Q-UA"] = "PR=VIDEO&PT=JD&CHID=16011"
        parms["site"] = site
        parms["page"] = page.toString()
        // This endpoint names the page size "pagesize", and it uses "otype" rather than "format"
        // for the json flag, unlike the cover and search requests.
        parms["pagesize"] = size.toString()
        parms["sortby"] = sortby.toString()
        parms["fieldset"] = fieldset
        parms["filter"] = filter
        videomodel.getVideoList(parms)
            .subscribe({ t: VideoDto ->
                if (t.result.ret == 0) {
                    mView.getVideoListSuccess(t)
                } else {
                    mView.onError(t.result.msg)
                }
            }, { t ->
                t.printStackTrace()
                mView.onError("网络状态不稳定,请稍后再试")
            })
    }

    /**
     * 获取封面基本信息
     */
    fun get_cover_basic(cid: String) {
        val parms: HashMap<String, String> = HashMap()
        parms["format"] = "json"
        parms["Q-UA"] = "PR=VIDEO&PT=JD&CHID=16011"
        parms["cid"] = cid
        parms["start_type"] = "head"
        // The number of videos requested with the cover info is fixed at 10 and starts from the
        // head of the list.
        parms["video_num"] = "10"
        parms["video_filter"] = "all"
        videomodel.getCoverBasic(parms).subscribe({ t: CoverBasicDto ->
            if (t.result.ret == 0) {
                mView.getCoverBasicSuccess(t)
            } else {
                mView.onError(t.result.msg)
            }
        }, { t ->
            t.printStackTrace()
            mView.onError("网络状态不稳定,请稍后再试")
        })
    }

    /**
     * 获取封面视频列表
     */
    fun getCoverVideos(cid: String, page: Int) {
        val parms: HashMap<String, String> = HashMap()
        parms["format"] = "json"
        parms["Q-UA"] = "PR=VIDEO&PT=JD&CHID=16011"
        parms["cid"] = cid
        parms["start_type"] = "head"
        // Cover video pages are fixed at 100 entries; the caller's page number is sent as
        // page_start.
        parms["page_size"] = "100"
        parms["video_filter"] = "all"
        parms["page_start"] = page.toString()
        videomodel.getCoverVideos(parms).subscribe({ t: CoverVideosDto ->
            if (t.result.ret == 0) {
                mView.getCoverVideosSuccess(t)
            } else {
                mView.onError(t.result.msg)
            }
        }, { t ->
            t.printStackTrace()
            mView.onError("网络状态不稳定,请稍后再试")
        })
    }

    /**
     * 视频关键词搜索
     */
    fun getSearchVideo(key: String, page_size: Int, page_num: Int) {
        val parms: HashMap<String, String> = HashMap()
        parms["format"] = "json"
        parms["Q-UA"] = "PR=VIDEO&PT=JD&CHID=16011"
        parms["key"] = key
        parms["tabid"] = "0"
        parms["search_type"] = "1"
        parms["pay_filter"] = "0"
        parms["page_size"] = page_size.toString()
        parms["page_num"] = page_num.toString()
        // The search model method returns a stream of VideoSearchDto handled like the other
        // unsigned endpoints.
        videomodel.get_search_video(parms).subscribe({ t: VideoSearchDto ->
            if (t.result.ret == 0) {
                mView.getVideoSearchSuccess(t)
            } else {
                mView.onError(t.result.msg)
            }
        }, { t ->
            mView.onError("网络状态不稳定,请稍后再试")
            // Unlike the other handlers, this one logs only the throwable's localized message
            // under the tag "TAG" and prints no stack trace.
            Log.e("TAG", " ${t.localizedMessage}")
        })
    }



    /**
     * 获取筛选器信息
     */
    fun getFilter(channel_ids_selector: String, filter_selector: String) {
        val parms: HashMap<String, String> = HashMap()
        parms["format"] = "json"
        parms["Q-UA"] = "PR=VIDEO&PT=JD&CHID=16011"
        // Only the channel selector is URL-encoded, using the single-argument URLEncoder.encode
        // and the platform's default charset; filter_selector is sent exactly as given.
        val  selector = URLEncoder.encode(channel_ids_selector)
        parms["channel_selector"]=selector
        parms["filter_selector"]=filter_selector

        videomodel.getFilter(parms).subscribe({ t: FilterDto ->
            if (t.result.ret == 0) {
                mView.getFilterSuccess(t)
            } else {
                mView.onError(t.result.msg)
            }
        }, { t ->
            t.printStackTrace()
            mView.onError("网络状态不稳定,请稍后再试")
        })
    }

    /**
     * 收藏状态查询
     */
    fun isCollected(user_id: String, type: String, value: String) {
        val time = System.currentTimeMillis()
        val parms: HashMap<String, String> = HashMap()
        parms["app_key"] = "starloop_android_phone"
        parms["time"] = "$time"
        parms["user_id"] = user_id
        parms["type"] = type
        parms["value"] = value
        // The same signing string is built by isCollected, collectionCancel and collect; user
        // "u1", type "video", value "abc" gives "user_id=u1&type=video&value=abc".
        val toSign = "user_id=${user_id}&type=${type}&value=$value"
        val sign = Encryption.getMd5(toSign, time)
        parms["sign"] = sign
        videomodel.isCollected(user_id, type, value, parms).subscribe({ t: CodeMessageDto? ->
            if (t?.code == 1) {
                mView.isCollectedSuccess(t)
            }
        }, { t ->
            t.printStackTrace()
            mView.onError("网络状态不稳定,请稍后再试")
        })
    }

    /**
     * 取消收藏
     */
    fun collectionCancel(user_id: String, type: String, value: String) {
        val time = System.currentTimeMillis()
        val parms: HashMap<String, String> = HashMap()
        parms["app_key"] = "starloop_android_phone"
        parms["time"] = "$time"
        parms["user_id"] = user_id
        parms["type"] = type
        parms["value"] = value
        val toSign = "user_id=${user_id}&type=${type}&value=$value"
        val sign = Encryption.getMd5(toSign, time)
        parms["sign"] = sign
        // Signed the same way as isCollected; a code-1 response goes to collectedCancelSuccess
        // with the whole CodeMessageDto.
        videomodel.collectionCancel(user_id, type, value, parms)
            .subscribe({ t: CodeMessageDto? ->
                if (t?.code == 1) {
                    mView.collectedCancelSuccess(t)
                } else {
                    mView.onError(t!!.message)
                }
            }, { t ->
                t.printStackTrace()
                mView.onError("网络状态不稳定,请稍后再试")
            })
    }

    /**
     * 收藏
     */
    fun collect(user_id: String, type: String, value: String) {
        val time = System.currentTimeMillis()
        val parms: HashMap<String, String> = HashMap()
        parms["app_key"] = "starloop_android_phone"
        parms["time"] = "$time"
        parms["user_id"] = user_id
        parms["type"] = type
        parms["value"] = value
        val toSign = "user_id=${user_id}&type=${type}&value=$value"
        val sign = Encryption.getMd5(toSign, time)
        parms["sign"] = sign
        // Mirrors collectionCancel with the same parameters and signature; success goes to
        // collectSuccess and any other code sends the server message to onError.
        videomodel.collect(user_id, type, value, parms).subscribe({ t: CodeMessageDto? ->
            if (t?.code == 1) {
                mView.collectSuccess(t)
            } else {
                mView.onError(t!!.message)
            }
        }, { t ->
            t.printStackTrace()
            mView.onError("网络状态不稳定,请稍后再试")
        })
    }
}
