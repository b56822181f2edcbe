/*
 * Shows the signed-in user's networked devices in a refreshable single-column list. The user is
 * read from shared preferences, and getDevices sends a signed request and rebuilds the adapter
 * from the reply. Devices are fetched on create, on pull-to-refresh, and on resume when the global
 * DEVICEUPDATE flag is set. Tapping a device opens its settings screen with that device and the
 * whole list; the add row opens device selection.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.xh.starloop.R
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.io_main
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.usercenter.adapter.DeviceAdapter
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity
import com.xh.starloop.net.Network
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.LoadingView
import com.xh.starloop.view.MyDividerItemDecoration

import io.reactivex.functions.Consumer

import java.io.Serializable

class DeviceActivity:BaseAppCompatActivity(), View.OnClickListener {
    lateinit var adapter:DeviceAdapter
    private lateinit var userModel:UserModel
    /**
     * Starts as an empty list and is replaced by each successful response; item clicks read it to
     * pass the full list on.
     */
    lateinit var devices:List<DeviceEntity.MyDevice>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        baseSetContentView(R.layout.activity_device_layout)
        findViewById<ImageView>(R.id.device_title_back).setOnClickListener(this)

        // The stored user supplies the id that every device request sends as user_id.
        userModel = SharedPreferencesUtils.getObject("USER_MODEL",UserModel::class.java) as UserModel
        if (userModel!=null){
            getDevices(userModel.id)
        }

        devices = ArrayList()
        // A span count of 1 lays the grid out as a single vertical column.
        val gridLayoutManager  = GridLayoutManager(this,1)
        //添加分割线
        findViewById<RecyclerView>(R.id.device_rv).addItemDecoration(MyDividerItemDecoration(this,
            GridLayoutManager.VERTICAL,30,R.color.white))
        gridLayoutManager.isAutoMeasureEnabled=true
        findViewById<RecyclerView>(R.id.device_rv).layoutManager = gridLayoutManager
        findViewById<RelativeLayout>(R.id.device_add_device).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@DeviceActivity,ChooseDeviceActivity::class.java))
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.device_refresh).setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light)
        findViewById<SwipeRefreshLayout>(R.id.device_refresh).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                if (userModel!=null){
                    getDevices(userModel.id)
                }
            }

        })
    }

    override fun onClick(v: View) {
        // Compares the clicked view with the back button instance, because this listener is
        // registered only on the back button.
        if (v==findViewById<ImageView>(R.id.device_title_back)){
           super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag after fetching, so one flag set causes one reload. If the flag is
        // already set on first start, onCreate and onResume both fetch.
        if (StarLoopApplication.DEVICEUPDATE){
            getDevices(userModel.id)
            StarLoopApplication.DEVICEUPDATE=false
        }
    }

    /**
     * 获取用户配网过的设备
     */
    private fun getDevices(user_id:Int){

        // The same millisecond timestamp is sent as time and used to build the sign, so both must
        // come from this one value.
        val time=System.currentTimeMillis()
        val params = java.util.HashMap<String, String>()
        params["app_key"] = "YOUR_APP_KEY"
        params["time"]=time.toString()
        params["user_id"]=user_id.toString()
        // For user 42, the signed string is "user_id=42".
        val sign=Encryption.getMd5("user_id="+user_id,time)
        params["sign"]=sign

        io_main(Network.service.getNewDevices(params))
            .subscribe(object :Consumer<DeviceEntity> {
                override fun accept(entity: DeviceEntity) {
                    // The loading view and refresh spinner are stopped before the code is checked,
                    // so they end even when the code is not 200.
                    findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done)
                    val refresh = findViewById<SwipeRefreshLayout>(R.id.device_refresh)
                    refresh?.isRefreshing = false
                    if (entity.code == 200){
                        // Raises a global flag for other screens after a successful response,
                        // whether or not any devices came back.
                        StarLoopApplication.USER__DEVICE_UPDATE=true
                        //成功
                        if (entity.data!=null&&!entity.data.equals("[]")){
                            //有设备
                            devices=entity.data
                            // A new adapter is built on each success from a mutable copy, so the
                            // list on screen is fully replaced.
                            adapter= DeviceAdapter(this@DeviceActivity,devices.toMutableList())
                            findViewById<RecyclerView>(R.id.device_rv).adapter=adapter
                            adapter.setOnItemClickListener(object :DeviceAdapter.OnItemClickListener{
                                override fun onItemClick(view: View, position: Int, data: DeviceEntity.MyDevice) {
                                     startActivity(Intent(this@DeviceActivity,DeviceSettingActivity::class.java).apply {
                                         putExtra("data",data)
                                         // Passes the whole list as a Serializable extra next to
                                         // the tapped device.
                                         putExtra("list",devices as Serializable)
                                     })
                                }

                            })
                        }
                    }
                }
            },object :Consumer<Throwable>{
                override fun accept(e: Throwable?) {
                    // Failure stops the spinner and loading view just as success does, then shows
                    // the network error toast.
                    e?.printStackTrace()
                    //刷新设备列表失败
                    val refresh = findViewById<SwipeRefreshLayout>(R.id.device_refresh)
                    refresh?.isRefreshing = false
                    findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done)
                    ToastUtils.showToast(this@DeviceActivity,resources.getString(R.string.net_error_info))
                }

            })
    }
}
