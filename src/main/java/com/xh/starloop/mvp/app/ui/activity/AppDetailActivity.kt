/*
 * Shows one app's details, asks a connected device over UDP to download that app, and then polls
 * the device for its progress. The screen opens in one of two ways, chosen by INT_TYPE in the
 * BUNDLE extra. With 1, the app record itself is passed and the views are filled at once. With 2,
 * a list entry is passed, its value goes to AppPresenter, and getAppContentSuccess fills the views
 * when the content arrives. The download button sends action 500 and starts a Runnable that makes
 * the main-thread Handler send a 501 status query every 3 seconds. Replies reach the listener
 * registered with UdpSingleton for 501, which rewrites the button text on the UI thread.
 */
package com.xh.starloop.mvp.app.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.MotionEvent
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.xh.starloop.R
import com.xh.starloop.UdpSingleton
import com.xh.starloop.glide.GlideImageLoader
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.app.adapter.AppGridImageAdapter
import com.xh.starloop.mvp.app.contract.AppContract
import com.xh.starloop.mvp.app.model.dto.AppContentDto
import com.xh.starloop.mvp.app.model.dto.AppDto
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.model.dto.AppSearchDto
import com.xh.starloop.mvp.app.presenter.AppPresenter
import com.xh.starloop.mvp.hardware.model.ActionDto
import com.xh.starloop.mvp.hardware.model.AppSearchFeedBackDto
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.util.BytesUtils
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.util.WifiManagerUtils
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_app_detail.*

import java.net.DatagramPacket
import java.net.InetAddress

import kotlin.text.Charsets

/**
 * @function: app详情
 */
class AppDetailActivity : BaseAppCompatActivity(), View.OnClickListener, OnBannerListener, AppContract.IView {

    //1：推荐app进入 2：一级列表进入
    private var type: Int = 0
    //推荐列表传过来的app详情
    private var app: AppRecommendationDto.AppRecommendation.App? = null
    /**
     * Stays null for entry type 1. For type 2 it stays null until getAppContentSuccess stores the
     * loaded content, and the download and "more" handlers check it before use.
     */
    private var appContent: AppContentDto.AppContent? = null

    //一级列表传过来的实体类
    private var commonType: TypeListDto.TypeList? = null
    /**
     * Package name used in each 501 query and matched against each reply entry. It stays empty for
     * type 2 until the content has loaded.
     */
    private var packageNames: String = ""
    /**
     * Device address read from SharedPreferences under the current Wi-Fi name. Both UDP send
     * methods resolve it with InetAddress.getByName.
     */
    private var ipAdress: String = ""
    /**
     * Read by the polling Runnable on each run. Once false, the next run stops the chain instead
     * of posting itself again.
     */
    private var isContinu = true
    override fun onResume() {
        super.onResume()
        // The value is read again on every resume, so a return to this screen picks up the address
        // stored for the Wi-Fi network joined at that time.
        ipAdress = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this), "send_address")
    }

    /**
     * Refreshed on each press of the download button; nothing else in this class reads it.
     */
    private var userModel: UserModel? = null
    /**
     * Scratch buffer shared by both fields in initContentData. It holds the content first and then
     * the description.
     */
    private var conten = ""
    private var user: UserModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_app_detail)
        // Read once here; the send methods read the user again on each call.
        user = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        //1:推荐里边的应用进入 2：应用一级列表进入
        type = intent.getBundleExtra("BUNDLE").getInt("INT_TYPE")
        // Any INT_TYPE other than 1 or 2 fills no views.
        when (type) {
            1 -> {
                app = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as AppRecommendationDto.AppRecommendation.App
                // The !! throws if the passed app has no package name, which would end onCreate
                // before the UDP listener and click listeners are set.
                packageNames = app?.package_name!!
                ipAdress  = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this), "send_address")
                // Must run after app is assigned, because it reads app and, through the banner
                // call, app!!.images.
                initContentData()
            }
            2 -> {
                commonType = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as TypeListDto.TypeList
                // toInt throws NumberFormatException if the entry's value is not a whole number.
                // The views stay empty until the presenter calls back.
                presenter.getAppContent(commonType!!.value!!.toInt())
            }
        }
        // The listener is keyed by action 501, once per screen. onDestroy unregisters the same key.
        UdpSingleton.SINGLETON.registListener(501, listener)
        app_detail_download_button.setOnClickListener(this)
        app_detail_abstract_more.setOnClickListener(this)
        app_detail_update_more_text.setOnClickListener(this)
        app_detail_activity_back_img.setOnClickListener(this)
        // Slides the relayout panel out of view as the user scrolls down the page, and back into
        // view as they scroll up. isTop, isButtom and isAnimation keep a second animation from
        // starting while one runs.
        scv.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Saves the touch-down position so each later move can be measured from
                        // it.
                        currentY = event!!.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        //上滑
                        if (event!!.y - currentY < 0) {
                            // An upward move of any size brings the panel back, but only when it
                            // is fully hidden and no animation is running.
                            if (isButtom && !isAnimation && !isTop) {
                                // Animates from the hidden offset (76.655 dp, converted to pixels
                                // by ScreenUtils.dip2px) back to 0.
                                val anim = ObjectAnimator.ofFloat(relayout, "translationY", ScreenUtils.dip2px(this@AppDetailActivity, 76.655f).toFloat(), 0f)
                                //设置动画持续时间
                                anim.duration = 200
                                //动画开始
                                anim.start()
                                //监听动画执行过程
                                anim.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationCancel(animation: Animator?) {
                                    }

                                    // Once the panel finishes sliding in, only a downward swipe
                                    // can move it again.
                                    override fun onAnimationEnd(animation: Animator?) {
                                        isTop = true
                                        isButtom = false
                                        isAnimation = false
                                    }

                                    override fun onAnimationRepeat(animation: Animator?) {
                                    }

                                    override fun onAnimationStart(animation: Animator?) {
                                        isAnimation = true
                                        isTop = true
                                    }
                                })
                            }
                        }
                        //下滑
                        else if (event.y - currentY > 100) {
                            // A downward move must be more than 100 pixels from the touch-down
                            // point. Smaller moves leave the panel where it is.
                            if (isTop && !isAnimation && !isButtom) {
                                val anim = ObjectAnimator.ofFloat(relayout, "translationY", 0f, ScreenUtils.dip2px(this@AppDetailActivity, 76.655f).toFloat())
                                //设置动画持续时间
                                anim.duration = 200
                                //动画开始
                                anim.start()
                                //监听动画执行过程
                                anim.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationCancel(p0: Animator?) {
                                    }

                                    // Marks the panel as hidden so the next upward move can bring
                                    // it back.
                                    override fun onAnimationEnd(p0: Animator?) {
                                        isButtom = true
                                        isTop = false
                                        isAnimation = false
                                    }

                                    override fun onAnimationRepeat(p0: Animator?) {
                                    }

                                    override fun onAnimationStart(p0: Animator?) {
                                        isAnimation = true
                                        isButtom = true
                                    }

                                })
                            }
                        }
                        // Moves return false so the scroll view still scrolls.
                        return false
                    }
                }
                // Every action other than a move, ACTION_DOWN included, is reported as consumed.
                return true
            }
        })
    }

    /**
     * Y position of the last ACTION_DOWN on the scroll view.
     */
    var currentY: Float = 0f
    /**
     * True while the panel sits at translation 0. Starts true because the panel is laid out there.
     */
    var isTop = true
    var isButtom = false
    /**
     * Set while a panel animation runs, so that touch moves start no second animation.
     */
    var isAnimation = false


    /**
     * <li>方法名：initContentData</li>
     * <li>返回类型：void</li>
     */
    private fun initContentData() {
        Glide.with(this).load(app?.icon).into(app_detail_img)
        app_detail_name.text = app?.title
        // For example, size "12M" and download_num 300 display "12M | 300次下载".
        app_detail_xzl.text = app?.size + " | " + app?.download_num + "次下载"
        app_detail_company.text = app?.title
        if (app?.content != null) {
            conten = app?.content!!
            // Keeps the first 100 characters: a 250-character content shows characters 0 to 99
            // until "more" is tapped. The cut is made before HTML parsing, so tags count toward
            // the 100.
            if (conten.length > 100) {
                conten = conten.substring(0, 100)
            }
        } else {
            conten = ""
        }
        // Content is shown as HTML; the description below is shown as plain text.
        app_detail_txt.text = Html.fromHtml(conten)
        if (app?.description != null) {
            conten = app?.description!!
            if (conten.length > 100) {
                conten = conten.substring(0, 100)
            }
        } else {
            conten = ""
        }
        app_detail_update_txt.text = conten
        // The banner's images and click listener are set up in this same chained call, which ends
        // with start().
        app_detail_banner.setImages(app!!.images).setImageLoader(GlideImageLoader()).setOnBannerListener(this).start()
    }

    /**
     * <li>方法名：onStart</li>
     * <li>返回类型：void</li>
     */
    override fun onStart() {
        // Banner autoplay runs only while the screen is visible; onStop pauses it.
        super.onStart()
        app_detail_banner!!.startAutoPlay()
    }

    /**
     * 方法名：onStop</p>
     */
    override fun onStop() {
        super.onStop()
        app_detail_banner!!.stopAutoPlay()
    }

    /**
     * The view is compared by identity against the synthetic view properties, so each branch
     * matches exactly one button.
     */
    override fun onClick(view: View) {
        when (view) {
        //更多简介
            app_detail_abstract_more -> {
                // Both "more" controls hide for good, so the full text is shown only once.
                app_detail_abstract_more.visibility = View.GONE
                app_detail_icon_more.visibility = View.GONE
                when (type) {
                    1 -> {
                        app_detail_txt.text = Html.fromHtml(if (app!!.content != null) app?.content else "")
                    }
                    2 -> {
                        // Does nothing visible when appContent is still null, apart from hiding
                        // the controls.
                        app_detail_txt.text = Html.fromHtml(if (appContent?.content != null) appContent?.content else "")
                    }
                }
            }
        //更多更新日志
            app_detail_update_more_text -> {
                app_detail_update_more_text.visibility = View.GONE
                app_detail_update_icon_more.visibility = View.GONE
                when (type) {
                    1 -> {
                        app_detail_update_txt.text = if (app?.description != null) app?.description else ""
                    }
                    2 -> {
                        app_detail_update_txt.text = if (appContent?.description != null) appContent?.description else ""
                    }
                }
            }
        //左上角返回箭头
            app_detail_activity_back_img -> super.onBackPressed()
        //下载按钮
            app_detail_download_button -> {
                // Connection state is read per Wi-Fi name, so a device marked connected on one
                // network does not count on another.
                userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
                var isConnect = SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(this), "IS_CONNECT")
                var connectName = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this), "connect_name")
                // Both a connected flag and a non-empty device name are required. Otherwise the
                // user is sent to HardwareControlActivity.
                if (isConnect && connectName != "") {
                    when (type) {
                    //推荐应用进入
                        1 -> {
                            var actionDto = ActionDto(500)
                            // The !! throws if the app has no download URL, and then no request is
                            // sent.
                            actionDto.obj = app?.download_url!!
                            // obj2 is built as "package/title", for example
                            // "com.example.demo/Demo".
                            actionDto.obj2 = app?.package_name!! + "/" + app?.title
                            pushAppDownload(actionDto)
                            // Status polling starts 3 seconds after the download request goes out.
                            mhd?.postDelayed(runnable, 3000)
                        }
                    //一级菜单: nothing to push until the content has loaded
                        2 -> if (appContent != null) {
                            var actionDto = ActionDto(500)
                            actionDto.obj = appContent?.download_url!!
                            actionDto.obj2 = appContent?.package_name!! + "/" + appContent?.title
                            pushAppDownload(actionDto)
                            mhd?.postDelayed(runnable, 3000)
                        }
                    }
                } else {
                    val intent = Intent(this, HardwareControlActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("control_type", 0)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("push_data_string", "")
                    // control_type 0 and an empty push_data_string are passed.
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Polling loop: each run either posts a query and schedules itself again, or ends the chain.
     */
    private var runnable = object : Runnable{
        override fun run() {
            // While true, a 1 message goes to the handler, which builds and sends the 501 query.
            if (isContinu) {
                mhd?.sendEmptyMessage(1)
                mhd?.postDelayed(this, 3000)
            } else {
                // Message 0 makes the handler remove any pending runs of this Runnable.
                mhd?.sendEmptyMessage(0)
            }
        }
    }


    /**
     * Banner taps are accepted and ignored.
     */
    override fun OnBannerClick(position: Int) {
    }

    /**
     * Created during construction on the main thread, so its messages and delayed Runnables run on
     * the main thread.
     */
    private var mhd: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> removeCallbacks(runnable)
                else -> {
                    // Each poll sends a new 501 action with arg1 also set to 501; the reply
                    // listener checks that value.
                    var actionDto = ActionDto(501)
                    // The query asks for this screen's own app.
                    actionDto.obj = packageNames
                    actionDto.arg1 = 501
                    searchAppStatus(actionDto)
                }
            }
        }
    }

    /**
     * Called for every datagram that UdpSingleton routes to key 501. It takes out the JSON body
     * and updates the download button for the entry that matches packageNames.
     */
    var listener = object : UdpSingleton.ReturnDatagramPacketListener {
        @SuppressLint("SetTextI18n")
        override fun returnData(datagramPacket: DatagramPacket?) {
            // 71 bytes is the fixed part of a packet: 50 bytes before the JSON body and 21 after
            // it.
            if (datagramPacket!!.length < 71) {
                return
            }
            // Body length is read from the four bytes at indexes 1 to 4.
            val lenth = BytesUtils.bytesToInt2(datagramPacket.data.copyOfRange(1, 5), 0)
            // Negative lengths, and lengths longer than the bytes actually received, are dropped,
            // so both slices below stay in range. A 101-byte packet allows lengths up to 30.
            if (lenth < 0 || lenth > datagramPacket.length - 71) {
                return
            }
            // Keeps only the bytes this packet declares; the rest of the receive buffer is
            // ignored. With length 30 the array is 101 bytes.
            val byteArray = datagramPacket.data.copyOfRange(0, 71 + lenth)
            // Strips the 50-byte head and 21-byte tail. With length 30 this takes indexes 50 to
            // 79, which is exactly the 30 body bytes.
            val bytes = byteArray.copyOfRange(50, byteArray.size - 21)
            var jsonValue = String(bytes, Charsets.UTF_8)
            // A 501 query that came back to this phone (no device address stored) holds text in obj,
            // not a list, and is passed over.
            appSearchFeedBackDto = try { Gson().fromJson<AppSearchFeedBackDto>(jsonValue, AppSearchFeedBackDto::class.java) } catch (e: JsonSyntaxException) { null }
            // A null result here means the JSON could not be parsed; such packets are ignored.
            if (appSearchFeedBackDto != null) {
                // Only replies to the 501 status query that carry at least one entry change the
                // screen.
                if (appSearchFeedBackDto?.arg1 == 501 && appSearchFeedBackDto?.obj != null && appSearchFeedBackDto?.obj?.size!! > 0) {
                    // This runs on UdpSingleton's receive thread; the button changes on the main thread.
                    runOnUiThread {
                    // Reads the shared field appSearchFeedBackDto when the UI thread runs this
                    // block, not when the packet arrived.
                    for (back in appSearchFeedBackDto?.obj!!) {
                        if (back.packageName == packageNames){
                            if (back.versionCode == 0){
                                app_detail_download_button.text = "立即安装"
                            }
                            // Progress -1 shows waiting, 100 shows the launch label, and any other
                            // value shows a percentage such as "已下载45%".
                            when(back.progress){
                                -1->{
                                    app_detail_download_button.text = "等待下载"
                                }
                                100->{
                                    app_detail_download_button.text = "点击启动"
                                }
                                else->{
                                    app_detail_download_button.text = "已下载" + back.progress + "%"
                                }
                            }
                        }
                    }
                    }
                }
            }
        }
    }


    /**
     * Last parsed status reply. It is written on the receive thread and read on the UI thread.
     */
    private var appSearchFeedBackDto: AppSearchFeedBackDto? = null

    /**
     * @function: 获取应用状态
     */
    fun searchAppStatus(actionDto: ActionDto) {
        // The user name read here is passed with the message to UdpSingleton.
        var user: UserModel? = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        // The target IP is set on the shared singleton before every send, so each send goes to the
        // address stored for the current network.
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(ipAdress))
        UdpSingleton.SINGLETON.sendMessage(actionDto, user?.name)
    }

    /**
     * @function: 应用下载
     */
    private fun pushAppDownload(actionDto: ActionDto) {
        // Same send path as searchAppStatus. Only the action passed in differs (500 for a download
        // request).
        var user: UserModel? = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(ipAdress))
        UdpSingleton.SINGLETON.sendMessage(actionDto, user?.name)
    }

    /**
     * 方法描述：初始化Presenter
     */
    private var presenter: AppPresenter = AppPresenter(this)

    /**
     *
     * 方法描述：加载失败回调函数
     *
     * @param errorMsg
     */
    override fun onError(errorMsg: String) {
        // Presenter failures appear only as a toast; the views keep whatever they showed before.
        ToastUtils.showToast(this, errorMsg)
    }

    /**
     *
     * 方法描述：加载类型列表成功回调，如手语操控、功能设置
     *
     * @param types
     */
    override fun getTypesSuccess(types: List<TypeDto.Type>) {
    }

    /**
     *
     * 方法描述：加载二级信息列表成功回调，如精选应用、APP推荐
     *
     * @param typeLists
     */
    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {
    }

    /**
     *
     * 方法描述：获取App推荐列表成功回调
     *
     * @param appRecommendations
     */
    override fun getAppRecommendationSuccess(appRecommendations: List<AppRecommendationDto.AppRecommendation>) {
    }

    /**
     *
     * 方法描述：获取App列表成功回调
     *
     * @param apps
     */
    override fun getAppSuccess(apps: List<AppDto.App>) {
    }

    /**
     *
     * 方法描述：搜索App成功回调
     *
     * @param apps
     */
    override fun searchAppSuccess(apps: List<AppSearchDto.AppSearch>) {
    }

    /**
     * Pointer-capture changes are accepted and ignored.
     */
    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

    /**
     *
     * 方法描述：获取App详细页面内容成功回调
     *
     * @param appContent
     */
    override fun getAppContentSuccess(appContent: AppContentDto.AppContent) {
        // The icon loads as a Bitmap into a SimpleTarget and is set on the view once Glide
        // delivers it.
        Glide.with(this).asBitmap().load(appContent.icon).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
            ) {
                app_detail_img.setImageBitmap(resource)
            }
        })
        app_detail_name.text = appContent.title
        app_detail_xzl.text = appContent.size + " | " + appContent.download_num + "次下载"
        app_detail_company.text = appContent.title
        app_detail_txt.text = Html.fromHtml(if (appContent.content != null) appContent.content else "")
        // Unlike entry type 1, content and description are shown in full here, without the
        // 100-character cut.
        app_detail_update_txt.text = appContent.description
        app_detail_banner.setImages(appContent.images).setImageLoader(GlideImageLoader()).setOnBannerListener(this).start()
        // Storing the content lets the download and "more" handlers work for entry type 2.
        this.appContent = appContent
        // From this point, status replies for this package update the button.
        packageNames = appContent.package_name
    }

    /**
     * Tears down in a fixed order: stops UDP replies, stops polling, and ends presenter callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Uses the same key and listener object that onCreate registered.
        UdpSingleton.SINGLETON.unregistListener(501, listener)
        // The next poll sees this and stops.
        isContinu = false
        // A content request still running no longer calls into this screen.
        presenter.detachView()
    }
}
