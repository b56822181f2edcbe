/*
 * Wraps each remote video request in an Observable for the presenter layer. Methods forward their
 * arguments to one of two services: Network for home, category, special, keyword search and
 * collection calls, and TXNetwork for channel, list, filter, cover and video search calls. Each
 * result passes through io_main before it is returned. The model keeps no state, so calls may be
 * made in any order, and the extra map in every method is forwarded unchanged alongside the typed
 * parameters.
 */
package com.xh.starloop.mvp.video.model

import com.xh.starloop.io_main
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.net.Network
import com.xh.starloop.net.TXNetwork

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.ResponseBody

class VideoModel {
    fun getVideoHome(
        type:String,
        page:Int,
        size: Int,
        map: HashMap<String, String>
    ):Observable<VideoRecommendDto>{
        return io_main(Network.service.getVideoHome(type,page,size,map))
    }

    fun getTypes(
        type:String,
        device:String,
        map: HashMap<String, String>
    ):Observable<TypeDto>{
        return io_main(Network.service.getTypes(type,device,map))
    }

    fun getTypeList(
        page:Int,
        size: Int,
        category_id:Int,
        map: HashMap<String, String>
    ):Observable<TypeListDto>{
        // The service takes category_id first, so this order differs from this method's own
        // parameter list; swapping them would send the page number as the category.
        return io_main(Network.service.getTypeList(category_id,page,size,map))
    }


    fun getChannelList(
        map: HashMap<String, String>
    ): Observable<ChannelDto> {
        // The TXNetwork methods take only the map, so the caller must place every query value for
        // these calls in it.
        return io_main(TXNetwork.service.getChannelList(map))
    }

    fun getVideoList(
        map: HashMap<String, String>
    ):Observable<VideoDto>{
        return io_main(TXNetwork.service.get_video_list(map))
    }

    fun getFilter(
        map: HashMap<String, String>
    ):Observable<FilterDto>{
        return io_main(TXNetwork.service.get_filter(map))
    }

    fun getCoverBasic(
        map: HashMap<String, String>
    ):Observable<CoverBasicDto>{
        return io_main(TXNetwork.service.get_cover_basic(map))
    }

    fun getCoverVideos(
        map: HashMap<String, String>
    ):Observable<CoverVideosDto>{
        return io_main(TXNetwork.service.get_cover_videos(map))
    }

    fun getVspecialContent(
        special_id:String,
        page:Int,
        size: Int,
        map: HashMap<String, String>
    ): Observable<VideoSpecialDto> {
        return io_main(Network.service.getVspecialContent(special_id,page,size,map))
    }

    /**
     * Unlike the other methods, this one yields the raw ResponseBody and leaves parsing to the
     * subscriber.
     */
    fun getSearchList(
        keyword:String,
        map: HashMap<String, String>
    ):Observable<ResponseBody>{
        return io_main(Network.service.getSearchList(keyword,map))
    }

    fun get_search_video(
        map: HashMap<String, String>
    ): Observable<VideoSearchDto>{
        return io_main(TXNetwork.service.get_search_video(map))
    }


    /**
     * isCollected, collect and collectionCancel share one signature: user_id, type and value
     * identify the item, and each reply arrives as a CodeMessageDto.
     */
    fun isCollected(
        user_id:String,
        type: String,
        value: String,
        map: HashMap<String, String>
    ):Observable<CodeMessageDto>{
        return io_main(Network.service.isCollected(user_id,type,value,map))
    }

    fun collect(
        user_id:String,
        type: String,
        value: String,
        map: HashMap<String, String>
    ):Observable<CodeMessageDto>{
        return io_main(Network.service.collect(user_id,type,value,map))
    }

    fun collectionCancel(
        user_id:String,
        type: String,
        value: String,
        map: HashMap<String, String>
    ):Observable<CodeMessageDto>{
        return io_main(Network.service.collectionCancel(user_id,type,value,map))
    }
}
