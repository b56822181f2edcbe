/*
 * Serves as the home screen: it loads a banner from the network, lists devices found on the local
 * network through NSD service discovery, and sends its buttons to other screens. discoverService
 * starts a discovery whose listener resolves each service found and posts a NetDeviceDto to
 * MyHandler. MyHandler runs on the main thread and adds a clickable row unless an equal device is
 * already in netDevices. Pull-to-refresh stops the current discovery and clears the list and
 * views; two seconds later MyHandler starts discovery again. onDestroy disposes the banner request
 * and stops any discovery still running.
 */
package com.xh.starloop.home.ui.activity

import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.common.activity.WebViewActivity
import com.xh.starloop.mvp.app.ui.activity.StoreActivity
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.mvp.usercenter.model.dto.NetDeviceDto
import com.xh.starloop.net.Network
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.WifiManagerUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_new_main.*
import kotlinx.android.synthetic.main.item_device.view.*

import java.io.File
import java.lang.ref.WeakReference

class NewMainActivity : AppCompatActivity() {

    /**
     * Time of the last back press that showed the exit toast; zero until the first press.
     */
    private var exitTime: Long = 0
    private var disposable: Disposable? = null
    /**
     * Listener of the discovery now running, or null when none runs; refresh, onDestroy and
     * onStartDiscoveryFailed read it to decide whether stopServiceDiscovery may be called.
     */
    private var discoveryListener: NsdManager.DiscoveryListener? = null
    private lateinit var mHandler: MyHandler
    private val nsdManager: NsdManager by lazy {
        getSystemService(Context.NSD_SERVICE) as NsdManager
    }
    /**
     * Devices already shown in devicesList, kept in step with its views so MyHandler can skip a
     * device reported twice.
     */
    private val netDevices = ArrayList<NetDeviceDto>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtils.setStatusBarFullTransparent(this)
        setContentView(R.layout.activity_new_main)
        // Created on the main thread, so its messages are handled there and may touch views.
        mHandler = MyHandler(this)
        val newTime = System.currentTimeMillis()
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["app_key"] = "YOUR_APP_KEY"
        hashMap["time"] = "$newTime"
        // The signature is computed from the same time value that is sent as "time".
        hashMap["sign"] = Encryption.getMd5("", newTime)
        disposable = Network.service.getImageJumpList(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.code == 1) {
                    // Only a response with code 1 fills the banner, and it uses the first entry;
                    // errors go to the empty error callback and leave the banner unset.
                    Glide.with(this).load(response.data[0].image).into(bannerImage)
                    bannerImage.setOnClickListener {
                        val intent = Intent(this, WebViewActivity::class.java)
                        val bundle = Bundle().apply {
                            putString("BUNDLE", response.data[0].jump)
                        }
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("BUNDLE", bundle)
                        // The home-control view is passed as the shared view for the transition
                        // into the web page.
                        val builder = EasyTransitionOptions.makeTransitionOptions(
                            this,
                            newHomeControl
                        )
                        EasyTransition.startActivity(
                            intent,
                            builder
                        )
                    }
                }
            }, {

            })
        // Opens hardware control with type 0 and an empty push payload; device rows also reach
        // this screen through performClick.
        newHomeControl.setOnClickListener {
            val intent = Intent(this, HardwareControlActivity::class.java)
            intent.putExtra("control_type", 0)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("push_data_string", "")
            startActivity(intent)
        }
        // Discovery starts once here; later runs come only from refresh, through message 0.
        discoverService()
        swipeRefreshLayout.setOnRefreshListener {
            // Stop the running discovery before clearing, because discoverService() replaces
            // discoveryListener and the old listener could no longer be stopped. It is dropped once
            // stopped, so that onDestroy during the wait below does not stop it again. The list and
            // the views are cleared together so the duplicate check starts empty.
            discoveryListener?.let { nsdManager.stopServiceDiscovery(it) }
            discoveryListener = null
            devicesList.removeAllViews()
            netDevices.clear()
            // Message 0 arrives after 2000 ms to end the spinner and start a new discovery.
            mHandler.sendEmptyMessageDelayed(0, 2 * 1000)
        }

        // "btnId" carries the view id of the tab HomeActivity opens with
        btnSmartHome.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("btnId", R.id.navigation_smart_home)
            startActivity(intent)
        }

        btnHomePage.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("btnId", R.id.navigation_user)
            startActivity(intent)
        }

        btnMovieZone.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("btnId", R.id.navigation_video)
            startActivity(intent)
        }

        btnMusicZone.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("btnId", R.id.navigation_music)
            startActivity(intent)
        }

        btnAppStore.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("btnId", R.id.navigation_app)
            startActivity(intent)
        }

        // Opens a fixed support page in WebViewActivity with the same shared-view transition as
        // the banner.
        btnTeach.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            val bundle = Bundle().apply {
                putString("BUNDLE", "http://support.vendor.example/")
            }
            intent.putExtra("BUNDLE", bundle)
            val builder = EasyTransitionOptions.makeTransitionOptions(
                this,
                newHomeControl
            )
            EasyTransition.startActivity(
                intent,
                builder
            )
        }

        btnStore.setOnClickListener {
            val intent = Intent(this, StoreActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the subscription keeps the banner callback from running on a destroyed screen.
        disposable?.dispose()
        // Stops the current discovery, if one runs, so it does not keep reporting after the screen
        // is gone.
        discoveryListener?.let { nsdManager.stopServiceDiscovery(it) }
    }

    /**
     * Holds the activity only weakly, so a pending delayed message does not keep a closed screen
     * in memory; a message that arrives once the activity is collected, destroyed or finishing is
     * dropped.
     */
    class MyHandler(activity: NewMainActivity) : Handler() {
        private val wActivity: WeakReference<NewMainActivity>
        override fun handleMessage(msg: Message?) {
            val activity = wActivity.get()
            if (activity == null) {
            } else if (activity.isDestroyed || activity.isFinishing) {

            } else {
                // what 0 ends a refresh; what 1 carries a resolved NetDeviceDto in obj.
                when (msg?.what) {
                    0 -> {
                        activity.swipeRefreshLayout.isRefreshing = false
                        activity.discoverService()
                    }

                    1 -> {
                        val netDeviceDto = msg?.obj as NetDeviceDto
                        // Duplicates are judged by NetDeviceDto equality, so a device resolved
                        // again, as after a retry, adds no second row.
                        if (!activity.netDevices.contains(netDeviceDto)) {
                            activity.netDevices.add(netDeviceDto)
                            val deviceItem = LayoutInflater
                                .from(activity)
                                .inflate(R.layout.item_device, null).apply {
                                    itemName.text = netDeviceDto.name
                                    itemStatus.text = netDeviceDto.slNo
                                    setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            SharedPreferencesUtils.putString(
                                                WifiManagerUtils.getWifiName(activity),
                                                "send_address",
                                                netDeviceDto.addrdss.replace("/", "")
                                            )
                                            SharedPreferencesUtils.putBoolean(
                                                WifiManagerUtils.getWifiName(
                                                    activity
                                                ), "IS_CONNECT", true
                                            )
                                            SharedPreferencesUtils.putString(
                                                WifiManagerUtils.getWifiName(
                                                    activity
                                                ), "connect_name", netDeviceDto.name
                                            )
                                            // Choosing a row then opens hardware control the same
                                            // way the home-control button does.
                                            activity.newHomeControl.performClick()
                                        }
                                    })
                                }
                            activity.devicesList.addView(deviceItem)
                        }
                    }
                }
            }
        }

        init {
            wActivity = WeakReference<NewMainActivity>(activity)
        }
    }

    override fun onBackPressed() {
        // Example: a press at 0 ms shows the toast; a second press at 1500 ms exits; a press at
        // 2500 ms would only show the toast again and reset the timer.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            exitTime = System.currentTimeMillis()
        } else {
            //删除本地文件夹
            val file =
                File(Environment.getExternalStorageDirectory().toString() + "/starloop/")
            if (file.exists()) {
                // Only the direct children are deleted; a null listing, as when the path is not a
                // readable folder, is treated as empty.
                for (child in file.listFiles() ?: emptyArray()) {
                    child?.delete()
                }
            }
            super.onBackPressed()
        }
    }

    /**
     * 通过 NSD 搜索局域网内的设备服务
     */
    private fun discoverService() {
        // Each call makes a new listener and stores it before starting, so the stop calls
        // elsewhere reach the discovery started here.
        discoveryListener = object : NsdManager.DiscoveryListener {
            override fun onDiscoveryStarted(serviceType: String) {
            }

            override fun onServiceLost(serviceInfo: NsdServiceInfo) {
            }

            override fun onDiscoveryStopped(serviceType: String) {
            }

            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                // A discovery that failed to start is not registered and must not be stopped.
                if (discoveryListener === this) {
                    discoveryListener = null
                }
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                // Resolves are spaced out, since a resolve can fail while another is still
                // running. A resolve refused for that reason is asked again; other failures are
                // ignored, so that device simply is not listed.
                Thread.sleep(120)
                // The sleep above blocks the thread that delivers discovery callbacks, so each
                // service found waits at least 120 ms before its resolve starts.
                nsdManager.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                        // A retry calls onServiceFound again, which sleeps another 120 ms and
                        // starts a new resolve; a service refused again is retried again.
                        if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                            onServiceFound(serviceInfo)
                        }
                    }

                    // Runs off the main thread, so the device is handed to mHandler as message 1
                    // instead of being added to views here; host and ip both come from the same
                    // host string.
                    override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                        val sn = serviceInfo.serviceName
                        val host = serviceInfo.host.toString()
                        val ip = serviceInfo.host.toString()
                        val port: Int = serviceInfo.port
                        val dto = NetDeviceDto(
                            "",
                            sn, host, ip, port
                        )
                        mHandler.obtainMessage(1, dto).sendToTarget()
                    }
                })
            }
        }
        // Searches for DNS-SD services of type _starloop._tcp.; results arrive through the
        // listener above.
        nsdManager.discoverServices("_starloop._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener)
    }
    }
