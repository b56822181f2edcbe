/*
 * Finds "_starloop._tcp." services on the local network with NsdManager and lists each resolved
 * device in a single-column RecyclerView. The listener built in discoverService resolves every
 * service it finds and posts a NetDeviceDto to the handler mhd. mhd drops duplicates by addrdss,
 * appends the rest to netDevices and refreshes the adapter. Discovery runs between onResume and
 * onPause, and the refresh button stops it, empties the list and starts it again. onCreate must
 * create mhd and the adapter before onResume first calls discoverService.
 */
package com.xh.starloop.mvp.hardware.ui.activity

import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R
import com.xh.starloop.mvp.hardware.adapter.DeviceCollectAdapter
import com.xh.starloop.mvp.usercenter.model.dto.NetDeviceDto
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.view.LoadingView
import com.xh.starloop.view.MyDividerItemDecoration

/**
 * 设备收藏等 展示局域网内所有的设备信息
 */
class DeviceCollectActivity : BaseAppCompatActivity(), View.OnClickListener {

    /**
     * The adapter is given this exact list object, so entries are added and cleared in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private lateinit var netDevices: MutableList<NetDeviceDto>
    private lateinit var adapter: DeviceCollectAdapter
    private lateinit var nsdManager: NsdManager;
    /**
     * Null until the first discoverService call, and set back to null when a start fails, so
     * onPause and refresh only stop a listener that is registered.
     */
    private var discoveryListener: NsdManager.DiscoveryListener? = null;
    private lateinit var mhd: Handler;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_collect_layout)
        netDevices = ArrayList<NetDeviceDto>()
        nsdManager = getSystemService(Context.NSD_SERVICE) as NsdManager

        findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing);

        // A Handler built with no Looper binds to the Looper of the thread that creates it, here
        // the thread running onCreate, so handleMessage runs there and not on the NSD callback
        // thread.
        mhd = object : Handler() {

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // The first resolved device ends the loading state, even when it turns out to be a
                // duplicate.
                findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done);
                val dto = msg.obj as NetDeviceDto;
                var isNew = true;
                // Linear scan by addrdss: if a device with the same addrdss arrives twice, the
                // second one is not added and the adapter is not notified.
                for (device in netDevices) {
                    if (device.addrdss.equals(dto.addrdss)) {
                        isNew = false;
                    }
                }
                if (isNew) {
                    netDevices.add(dto)
                    adapter.notifyDataSetChanged()
                }

            }

        }

        initToolbar()

        // A span count of 1 makes the grid a plain vertical list.
        val manager = GridLayoutManager(this@DeviceCollectActivity, 1)
        findViewById<RecyclerView>(R.id.device_collect_rv).addItemDecoration(MyDividerItemDecoration(this@DeviceCollectActivity, GridLayoutManager.VERTICAL, 2, R.color.line_color))
        manager.isAutoMeasureEnabled = true
        findViewById<RecyclerView>(R.id.device_collect_rv).layoutManager = manager
        adapter = DeviceCollectAdapter(this@DeviceCollectActivity, netDevices)
        findViewById<RecyclerView>(R.id.device_collect_rv).adapter = adapter

    }

    override fun onResume() {
        super.onResume()
        // A new listener is registered on every resume; the previous one was stopped in onPause.
        discoverService()

    }

    override fun onPause() {
        super.onPause()
        discoveryListener?.let { nsdManager.stopServiceDiscovery(it) };
    }

    private fun initToolbar() {
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).text = "设备联网"
        findViewById<LinearLayout>(R.id.toolbar_layout_heart).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).text = "刷新"
        findViewById<TextView>(R.id.toolbar_layout_commplent).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).setTextColor(resources.getColor(R.color.gray_000000))
        findViewById<TextView>(R.id.toolbar_layout_commplent).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
    }


    /**
     * when compares the clicked view by equality with the views looked up by id.
     */
    override fun onClick(v: View?) {
        when (v) {
           findViewById<LinearLayout>(R.id.toolbar_layout_back_img) -> {
               // Back opens HardwareControlActivity explicitly and then finishes this screen.
               startActivity(Intent(this@DeviceCollectActivity, HardwareControlActivity::class.java))
               finish()
            }
            findViewById<TextView>(R.id.toolbar_layout_commplent)->{
                // Stopping before discoverService keeps the old listener from running next to the
                // new one. The list is emptied before any new results arrive.
                discoveryListener?.let { nsdManager.stopServiceDiscovery(it) };
                findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing);
                netDevices.clear();
                adapter.notifyDataSetChanged()
                discoverService();

            }
        }
    }

    private fun discoverService() {
        // Each call builds a fresh listener and stores it, so a later stop targets exactly this
        // registration.
        discoveryListener = object : NsdManager.DiscoveryListener {

            override fun onDiscoveryStarted(serviceType: String) {
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                Thread.sleep(120);
                nsdManager.resolveService(serviceInfo,object : NsdManager.ResolveListener {

                    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                        // One resolve runs at a time: a service refused because another resolves
                        // is resolved again, as if it had just been reported.
                        if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                            onServiceFound(serviceInfo)
                        }
                    }

                    override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
                        // The host string is passed for both address fields, so duplicate checks
                        // on addrdss compare hosts.
                        val dto = NetDeviceDto("",serviceInfo.getServiceName().toString() + "", serviceInfo.getHost().toString() + "", serviceInfo.getHost().toString() + "" , serviceInfo.getPort());
                        val msg = Message();
                        msg.obj = dto;
                        // Posting through mhd keeps netDevices and the adapter off the NSD
                        // callback thread.
                        mhd.sendMessage(msg);
                    }
                });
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
        };

        // Both DNS-SD discovery and the resolves above report through the listeners in this
        // method.
        nsdManager.discoverServices("_starloop._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is acted on at release and navigates the same way as the toolbar back
        // button; super.onKeyUp still runs afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP){
            startActivity(Intent(this@DeviceCollectActivity, HardwareControlActivity::class.java))
            finish()
        }
        return super.onKeyUp(keyCode, event)
    }


}
