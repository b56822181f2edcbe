/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation in which each
 * method is one request whose response is converted to the declared type and delivered through an
 * RxJava Observable. Paths are relative and resolve against the Retrofit base URL, except in
 * downloadApkFile, which takes a full URL. Every other method takes a query map whose entries go
 * onto the URL, separate from any body. GET methods send only query parameters, form-encoded POSTs
 * put their @Field arguments in the body, and the two multipart methods send an avatar part or log
 * parts.
 */
package com.xh.starloop.net

import com.xh.starloop.logs.LogDto
import com.xh.starloop.model.ImageJumpBean
import com.xh.starloop.model.ListResponse
import com.xh.starloop.model.StoreItemBean
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.model.dto.VersionDto
import com.xh.starloop.mvp.app.model.dto.AppContentDto
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.model.dto.AppSearchDto
import com.xh.starloop.mvp.hardware.model.VoiceBagListDto
import com.xh.starloop.mvp.login.model.dto.LoginCommonBean
import com.xh.starloop.mvp.login.model.dto.LoginDto
import com.xh.starloop.mvp.login.model.dto.RegisterDto
import com.xh.starloop.mvp.login.model.dto.ResetPswDto
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialImageResponBean
import com.xh.starloop.mvp.music.model.dto.MusicSpecialsResponBean
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto
import com.xh.starloop.mvp.usercenter.model.dto.CreateVoiceBagDto
import com.xh.starloop.mvp.usercenter.model.dto.DeviceDto
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity
import com.xh.starloop.mvp.usercenter.model.dto.DeviceInfo
import com.xh.starloop.mvp.usercenter.model.dto.DeviceRusult
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.model.dto.PhotoImgDto
import com.xh.starloop.mvp.usercenter.model.dto.Response
import com.xh.starloop.mvp.usercenter.model.dto.ScanQRDto
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto
import com.xh.starloop.mvp.usercenter.model.dto.VoiceRecordEntity
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Returning Observable needs an io.reactivex call adapter on the Retrofit builder; with the
 * standard adapter nothing is sent until subscription, and each new subscription sends the request
 * again.
 */
interface ApiService {

    /**
     * The first six calls share the i-tvbin path prefix and each adds the static header
     * channel:bird; all their parameters come from the map, so the caller must put every required
     * query key into it.
     */
    @GET("i-tvbin/qtv_video/channel_list/get_channel_list")
    @Headers("channel:bird")
    fun getChannelList(@QueryMap map: HashMap<String, String>): Observable<ChannelDto>

    @GET("i-tvbin/qtv_video/video_list/get_video_list")
    @Headers("channel:bird")
    fun get_video_list(@QueryMap map: HashMap<String, String>): Observable<VideoDto>

    @GET("i-tvbin/qtv_video/cover_details/get_cover_videos")
    @Headers("channel:bird")
    fun get_cover_videos(@QueryMap map: HashMap<String, String>): Observable<CoverVideosDto>

    @GET("i-tvbin/qtv_video/cover_details/get_cover_basic")
    @Headers("channel:bird")
    fun get_cover_basic(@QueryMap map: HashMap<String, String>): Observable<CoverBasicDto>

    @GET("i-tvbin/qtv_video/channel_filter/get_filter")
    @Headers("channel:bird")
    fun get_filter(@QueryMap map: HashMap<String, String>): Observable<FilterDto>

    @GET("i-tvbin/qtv_video/search/get_search_video")
    @Headers("channel:bird")
    fun get_search_video(@QueryMap map: HashMap<String, String>): Observable<VideoSearchDto>

    /**
     * Form fields go URL-encoded into the body while the map still goes onto the URL, so a key
     * present in both is sent twice, once in each place.
     */
    @FormUrlEncoded
    @POST("api/v1/login")
    fun login(@Field("type") loginType: String,
              @Field("value") loginTypeValue: String,
              @Field("password") password: String,
              @QueryMap map: HashMap<String, String>): Observable<LoginDto>

    @FormUrlEncoded
    @POST("api/v1/sms/check")
    fun checkCode(@Field("phone") phone: String,
                  @Field("code") code: String,
                  @Field("type") type: String,
                  @QueryMap map: HashMap<String, String>): Observable<LoginCommonBean>

    /**
     * Asks about an account using the same type and value pair that login sends.
     */
    @FormUrlEncoded
    @POST("api/v1/isRegister")
    fun checkIsRegist(@Field("type") loginType: String,
                      @Field("value") loginValue: String,
                      @QueryMap map: HashMap<String, String>): Observable<LoginCommonBean>

    @FormUrlEncoded
    @POST("api/v1/sms/send")
    fun getCode(@Field("phone") phone: String,
                @Field("type") type: String,
                @QueryMap map: HashMap<String, String>): Observable<LoginCommonBean>

    /**
     * info is sent as one string field, so any structure inside it must already be serialized by
     * the caller.
     */
    @FormUrlEncoded
    @POST("api/v1/register")
    fun regist(@Field("type") type: String,
               @Field("value") value: String,
               @Field("phone") phone: String,
               @Field("password") password: String,
               @Field("info") info: String,
               @QueryMap map: HashMap<String, String>): Observable<RegisterDto>


    /**
     * restPassword and resetPassword post identical fields to the same path and differ only in the
     * response type: LoginCommonBean here versus ResetPswDto below.
     */
    @FormUrlEncoded
    @POST("api/v1/resetPassword")
    fun restPassword(@Field("phone") phone: String,
                     @Field("code") code: String,
                     @Field("type") type: String,
                     @Field("password") password: String,
                     @QueryMap map: HashMap<String, String>): Observable<LoginCommonBean>

    @FormUrlEncoded
    @POST("api/v1/resetPassword")
    fun resetPassword(@Field("phone") phone: String,
                     @Field("code") code: String,
                     @Field("type") type: String,
                     @Field("password") password: String,
                     @QueryMap map: HashMap<String, String>): Observable<ResetPswDto>

    /**
     * Int field values are written in their toString form, so user_id 42 becomes user_id=42 in the
     * body.
     */
    @FormUrlEncoded
    @POST("api/v1/user/info")
    fun getUserInfo(@Field("user_id") user_id: Int,
                    @QueryMap map: HashMap<String, String>): Observable<UserInfoDto>

    @FormUrlEncoded
    @POST("api/v1/user/edit")
    fun editUserInfo(@Field("user_id") user_id: Int,
                     @Field("name") name: String,
                     @Field("introduction") introduction: String,
                     @Field("gender") gender: String,
                     @Field("birthday") birthday: String,
                     @Field("signature") signature: String,
                     @Field("region") region: String,
                     @QueryMap map: HashMap<String, String>): Observable<UserInfoDto>

    @Multipart
    @POST("api/v1/user/avatar")
    fun updateAvatar(@Part avatar: MultipartBody.Part,
                     @QueryMap map: HashMap<String, String>): Observable<PhotoImgDto>

    /**
     * A plain GET, so type becomes a query parameter; if the map also holds a type key, both
     * values go onto the URL.
     */
    @GET("api/v1/version/check")
    fun checkVersion(@Query("type") type: Int,
                     @QueryMap map: HashMap<String, String>): Observable<VersionDto>

    @FormUrlEncoded
    @POST("api/v1/media/getMusicRecommendation")
    fun getMusicRecommendation(@Field("page") page: String,
                               @Field("size") size: String,
                               @QueryMap map: HashMap<String, String>): Observable<MusicRecommenDto>

    /**
     * page and size are Strings here but Ints in most other paged calls; both end up as the same
     * text on the wire.
     */
    @FormUrlEncoded
    @POST("api/v1/media/getMusicSpecialContent")
    fun getMusicSpecialContent(@Field("page") page: String,
                               @Field("size") size: String,
                               @Field("special_id") special_id: Int,
                               @QueryMap map: HashMap<String, String>): Observable<MusicSpecialContentDto>
    /**
     * getMusicSpecialImage and getSpecialImage below hit the same path with the same fields and
     * only choose different response types.
     */
    @FormUrlEncoded
    @POST("api/v1/media/getSpecialImage")
    fun getMusicSpecialImage(@Field("type") type: String,
                               @Field("special_id") special_id: Int,
                               @QueryMap map: HashMap<String, String>): Observable<MusicSpecialImageResponBean>


    @FormUrlEncoded
    @POST("api/v1/media/getMusicSpecials")
    fun getMusicSpecials(@Field("page") page: String,
                         @Field("size") size: String,
                         @QueryMap map: HashMap<String, String>): Observable<MusicSpecialsResponBean>

    @FormUrlEncoded
    @POST("api/v1/media/getTypes")
    fun getTypes(@Field("type") type: String,
                 @Field("device") device: String,
                 @QueryMap map: HashMap<String, String>): Observable<TypeDto>

    @FormUrlEncoded
    @POST("api/v1/media/getTypeList")
    fun getTypeList(@Field("category_id") category_id: Int,
                    @Field("page") page: Int,
                    @Field("size") size: Int,
                    @QueryMap map: HashMap<String, String>): Observable<TypeListDto>

    @FormUrlEncoded
    @POST("api/v1/media/getVideoHome")
    fun getVideoHome(@Field("type") type: String,
                     @Field("page") page: Int,
                     @Field("size") size: Int,
                     @QueryMap map: HashMap<String, String>): Observable<VideoRecommendDto>

    @FormUrlEncoded
    @POST("api/v1/media/getCoverContent")
    fun getCoverContent(@Field("video_id") video_id: String,
                        @QueryMap map: HashMap<String, String>): Observable<CoverBasicDto>

    /**
     * collect, collectionCancel and isCollected take the same user_id, type and value fields and
     * share CodeMessageDto, so one set of arguments can drive all three; user_id is a String here,
     * while getCollectionList takes an Int.
     */
    @FormUrlEncoded
    @POST("api/v1/media/collect")
    fun collect(@Field("user_id") user_id: String,
                @Field("type") type: String,
                @Field("value") value: String,
                @QueryMap map: HashMap<String, String>): Observable<CodeMessageDto>

    @FormUrlEncoded
    @POST("api/v1/media/collectionCancel")
    fun collectionCancel(@Field("user_id") user_id: String,
                         @Field("type") type: String,
                         @Field("value") value: String,
                         @QueryMap map: HashMap<String, String>): Observable<CodeMessageDto>

    /**
     * Same fields as collect, but this call only reads the state, which arrives in CodeMessageDto.
     */
    @FormUrlEncoded
    @POST("api/v1/media/isCollected")
    fun isCollected(@Field("user_id") user_id: String,
                @Field("type") type: String,
                @Field("value") value: String,
                @QueryMap map: HashMap<String, String>): Observable<CodeMessageDto>

    @FormUrlEncoded
    @POST("api/v1/media/collectionList")
    fun getCollectionList(@Field("user_id") user_id: Int,
                          @Field("type") type: String,
                          @Field("page") page: String,
                          @Field("size") size: String,
                          @QueryMap map: HashMap<String, String>): Observable<CollectionListDto>

    @FormUrlEncoded
    @POST("api/v1/media/getVspecialContent")
    fun getVspecialContent(@Field("special_id") special_id: String,
                           @Field("page") page: Int,
                           @Field("size") size: Int,
                           @QueryMap map: HashMap<String, String>): Observable<VideoSpecialDto>

    /**
     * Returns the raw ResponseBody without conversion; the caller parses it and must close it, or
     * read it fully, so the connection is released.
     */
    @FormUrlEncoded
    @POST("api/v1/media/getSearchList")
    fun getSearchList(@Field("keyword") keyword: String,
                      @QueryMap map: HashMap<String, String>): Observable<ResponseBody>


    /**
     * Also raw: the app list is left unparsed for the caller.
     */
    @FormUrlEncoded
    @POST("api/v1/media/getApps")
    fun getApps(@Field("type") type: String,
                @QueryMap map: HashMap<String, String>): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("api/v1/media/getAppContent")
    fun getAppContent(@Field("id") id: Int,
                      @QueryMap map: HashMap<String, String>): Observable<AppContentDto>

    @FormUrlEncoded
    @POST("api/v1/media/getAppRecommendation")
    fun getAppRecommendation(@Field("page") page: Int,
                             @Field("size") size: Int,
                             @QueryMap map: HashMap<String, String>): Observable<AppRecommendationDto>

    @FormUrlEncoded
    @POST("api/v1/media/searchMusic")
    fun searchMusic(@Field("keyword") keyword: String,
                    @Field("page") page: Int,
                    @Field("size") size: Int,
                    @QueryMap map: HashMap<String, String>): Observable<MusicSearchResultDto>

    @FormUrlEncoded
    @POST("api/v1/media/searchApp")
    fun searchApp(@Field("keyword") keyword: String,
                  @Field("page") page: Int,
                  @Field("size") size: Int,
                  @QueryMap map: HashMap<String, String>): Observable<AppSearchDto>
    /**
     * getHome parses into the same VideoRecommendDto as getVideoHome but uses a different path and
     * sends no type field.
     */
    @FormUrlEncoded
    @POST("api/v1/media/getHome")
    fun getHome(@Field("page") page: Int,
                @Field("size") size: Int,
                @QueryMap map: HashMap<String, String>): Observable<VideoRecommendDto>


    @FormUrlEncoded
    @POST("api/v1/media/getSpecialImage")
    fun getSpecialImage(@Field("type") type: String,
                        @Field("special_id") special_id: Int,
                        @QueryMap map: HashMap<String, String>): Observable<MusicRecommenDto>

    /**
     * data and model are sent as plain strings, so any encoding inside them is up to the caller.
     */
    @FormUrlEncoded
    @POST("api/v1/sound/createBag")
    fun createBag(@Field("user_id")  user_id: Int,
                  @Field("name")  name: String,
                  @Field("data")  data: String,
                  @Field("model")  model: String,
                  @QueryMap map: HashMap<String, String>): Observable<CreateVoiceBagDto>

    @FormUrlEncoded
    @POST("api/v1/sound/getBagList")
    fun getBagList(@Field("user_id")  user_id: Int,
                  @Field("page")  page: Int,
                  @Field("size")  size: Int,
                  @QueryMap map: HashMap<String, String>): Observable<VoiceBagListDto>


    /**
     * Same path as getBagList, with the user_id field left out of the body.
     */
    @FormUrlEncoded
    @POST("api/v1/sound/getBagList")
    fun getAllBagList(
        @Field("page")  page: Int,
        @Field("size")  size: Int,
        @QueryMap map: HashMap<String, String>): Observable<VoiceBagListDto>

    /**
     * Unlike delBag, the ids go as Strings here; on the wire both forms are the same text.
     */
    @FormUrlEncoded
    @POST("api/v1/sound/collectBag")
    fun collectBag(@Field("user_id")  user_id: String,
                  @Field("bag_id")  bag_id: String,
                  @QueryMap map: HashMap<String, String>): Observable<CodeMessageDto>


    /**
     * delBag answers with the same CreateVoiceBagDto type as createBag.
     */
    @FormUrlEncoded
    @POST("api/v1/sound/delBag")
    fun delBag(@Field("user_id")  user_id: Int,
               @Field("bag_id")  bag_id: Int,
               @QueryMap map: HashMap<String, String>): Observable<CreateVoiceBagDto>

    @FormUrlEncoded
    @POST("api/v1/messages")
    fun getMessages(@Field("user_id")  user_id: Int,
               @QueryMap map: HashMap<String, String>): Observable<MessageDto>


    /**
     * The reply is a raw ResponseBody, so the caller decides how to read the result and must close
     * the body.
     */
    @FormUrlEncoded
    @POST("api/v1/message/state")
    fun updateMessageStatus(@Field("user_id")  user_id: Int,
                    @Field("msg_id")  msg_id: Int,
                    @Field("state")  state: Int,
                    @QueryMap map: HashMap<String, String>): Observable<ResponseBody>

    /**
     * The v1 device list is a form POST parsed into DeviceDto, while getNewDevices below is a GET
     * parsed into DeviceEntity.
     */
    @FormUrlEncoded
    @POST("api/v1/user/get-devices")
    fun getDevices(@Field("user_id")  user_id: Int,
                    @QueryMap map: HashMap<String, String>): Observable<DeviceDto>

    @FormUrlEncoded
    @POST("api/v1/user/scanQR")
    fun scanQR(@Field("user_id")  user_id: Int,
               @Field("encrypt_string")  encrypt_string: String?,
               @QueryMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<ScanQRDto>

    /**
     * A v2 path among v1 calls; the base URL is shared, so only the path prefix differs.
     */
    @FormUrlEncoded
    @POST("api/v2/user/setDefaultDevice")
    fun setDefaultDevice(@Field("user_id")  user_id: Int,
               @Field("device_sn")  device_sn: String,
               @QueryMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response>

    @FormUrlEncoded
    @POST("api/v1/user/del-device")
    fun deletDevice(@Field("user_id")  user_id: Int,
                    @Field("device_sn")  device_sn: String,
                    @QueryMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<DeviceRusult>


    @FormUrlEncoded
    @POST("api/v2/user/updateName")
    fun updateDeviceName(@Field("user_id")  user_id: Int,
               @Field("device_sn")  device_sn: String,
               @Field("name")  name: String,
               @QueryMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<Response>

    /**
     * The generic ListResponse<StoreItemBean> stays in the method's return type, so the converter
     * parses items of the right class; getImageJumpList does the same for ImageJumpBean.
     */
    @GET("api/v1/phoneApp/getImageDetailsList")
    fun getImageDetailsList(@QueryMap map: HashMap<String, String>): Observable<ListResponse<StoreItemBean>>

    @GET("api/v1/phoneApp/getImageJumpList")
    fun getImageJumpList(@QueryMap map: HashMap<String, String>): Observable<ListResponse<ImageJumpBean>>

    @Streaming
    @GET
    fun downloadApkFile(@Url fileUrl: String): Observable<ResponseBody>

    /**
     * Each map entry becomes one multipart part named by its key, with the RequestBody supplying
     * the content and media type.
     */
    @Multipart
    @POST("api/v1/deviceLogs/postLog")
    fun postLog(@PartMap body: HashMap<String, RequestBody>,@QueryMap map: HashMap<String, String>): Observable<LogDto>


    /**
     * The remaining v2 GETs read devices, voice records and device info purely from query
     * parameters.
     */
    @GET("api/v2/user/devices")
    fun getNewDevices(@QueryMap map: HashMap<String, String>): Observable<DeviceEntity>

    /**
     * The Any? map values are converted with toString, so numbers can be passed directly: page 1
     * becomes page=1.
     */
    @GET("api/v2/voice/list")
    fun getRecordList(@QueryMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<VoiceRecordEntity>

    @GET("api/v2/user/deviceInfo")
    fun getDeviceInfo(@QueryMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<DeviceInfo>

}
