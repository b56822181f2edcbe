/*
 * Forwards each music request to Network.service and applies io_main to the returned Observable
 * before handing it back. The class keeps no state. Every method passes its arguments straight
 * through, along with the caller's map. So callers choose when to subscribe and how to handle
 * results or errors.
 */
package com.xh.starloop.mvp.music.model

import com.xh.starloop.io_main
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialImageResponBean
import com.xh.starloop.net.Network

import io.reactivex.Observable

import java.util.HashMap

class MusicModel {
    fun getMusicTypes(
        type: String,
        device: String,
        map: HashMap<String, String>
    ): Observable<TypeDto> {
        return Network.service.getTypes(type, device, map)
            .io_main()
    }

    /**
     * page and size are Strings here and in getMusicSpecialContent, but Ints in getTypeList and
     * searchMusic.
     */
    fun getMusicRecommendation(
        page: String,
        size: String,
        map: HashMap<String, String>
    ): Observable<MusicRecommenDto> {
        return Network.service.getMusicRecommendation(page, size, map)
            .io_main()
    }

    fun getMusicSpecialImage(
        type: String,
        special_id: Int,
        map: HashMap<String, String>
    ): Observable<MusicSpecialImageResponBean> {
        return Network.service.getMusicSpecialImage(type, special_id, map)
            .io_main()
    }

    /**
     * special_id is an Int while page and size are Strings, and all three go to the service in the
     * order given.
     */
    fun getMusicSpecialContent(
        page: String,
        size: String,
        special_id: Int,
        map: HashMap<String, String>
    ): Observable<MusicSpecialContentDto> {
        return Network.service.getMusicSpecialContent(page, size, special_id, map)
            .io_main()
    }

    fun getTypeList(
        page: Int,
        size: Int,
        category_id: Int,
        map: HashMap<String, String>
    ): Observable<TypeListDto> {
        // The service takes category_id first, so the arguments are reordered. getTypeList(1, 20,
        // 5, m) calls getTypeList(5, 1, 20, m).
        return Network.service.getTypeList(category_id, page, size, map)
            .io_main()
    }

    /**
     * isCollected, collect and collectionCancel share the same user_id, type and value parameters
     * and the same CodeMessageDto result. Only the service call differs.
     */
    fun isCollected(
        user_id: String,
        type: String,
        value: String,
        map: HashMap<String, String>
    ): Observable<CodeMessageDto> {
        return Network.service.isCollected(user_id, type, value, map)
            .io_main()
    }

    fun collect(
        user_id: String,
        type: String,
        value: String,
        map: HashMap<String, String>
    ): Observable<CodeMessageDto> {
        return Network.service.collect(user_id, type, value, map)
            .io_main()
    }

    fun collectionCancel(
        user_id: String,
        type: String,
        value: String,
        map: HashMap<String, String>
    ): Observable<CodeMessageDto> {
        return Network.service.collectionCancel(user_id, type, value, map)
            .io_main()
    }

    /**
     * The keyword is forwarded as given, with no trimming or empty check.
     */
    fun searchMusic(
        keyword: String,
        page:Int,
        size:Int,
        map: HashMap<String, String>
    ): Observable<MusicSearchResultDto> {
        return Network.service.searchMusic(keyword, page, size, map)
            .io_main()
    }
}
