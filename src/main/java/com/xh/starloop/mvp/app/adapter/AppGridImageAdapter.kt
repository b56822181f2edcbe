/*
 * Shows recommended apps in a RecyclerView and sets each row's install button from the device's
 * reported app state. A 5 second Handler loop sends a 501 query to the device over UdpSingleton,
 * listing the package names collected by the constructor. A UDP listener registered in the
 * companion stores the parsed 501 reply and asks the adapter to redraw. Tapping install either
 * pushes a 500 download action to the device or opens HardwareControlActivity. The companion holds
 * the query state, so all adapter instances share one reply, one address and one package list.
 */
package com.xh.starloop.mvp.app.adapter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.xh.starloop.R
import com.xh.starloop.UdpSingleton
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.hardware.model.ActionDto
import com.xh.starloop.mvp.hardware.model.AppSearchFeedBackDto
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.WifiManagerUtils

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

import net.tsz.afinal.FinalBitmap

class AppGridImageAdapter(private val mContext: Context, private val mList: List<AppRecommendationDto.AppRecommendation.App>, internal var style: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mItemClickListener: MyItemClickListener? = null

    private var view: View? = null

    internal var desc: TextView? = null
    internal var img: ImageView? = null
    internal var name: TextView? = null
    private var installTxt: Button? = null


    /**
     * FinalBitmap instance that loads each row's icon from its URL into the ImageView.
     */
    private val finalBitMap: FinalBitmap

    init {
        finalBitMap = FinalBitmap.create(mContext)
        for (app in mList) {
            // Each package name is put in front of the existing text, and the text is never
            // cleared. For apps a and b it becomes "b,a,", and a second adapter adds its names in
            // front of that.
            packageNames = app.package_name + "," + packageNames
        }
        // Sets the shared instance that the UDP listener refreshes; the newest adapter replaces
        // any earlier one.
        appGridImageAdapter = this
        // Sets sendIpAddress, which is lateinit. It must run before searchAppStatus or
        // pushAppDownload, or they throw.
        sendIpAddress = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(mContext), "send_address")
    }

    fun notifyDataChanged() {
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        view = View.inflate(mContext, R.layout.item_app_type_layout, null)
        sendIpAddress = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(mContext), "send_address")
        // Each call posts the runnable again. Each run re-posts itself, so every post starts its
        // own 5 second chain while isContinu is true.
        mhd.post(runnable)
        return ViewHolder(view!!, mItemClickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        name = holder.itemView.findViewById(R.id.app_type_name)
        img = holder.itemView.findViewById(R.id.app_type_img)
        desc = holder.itemView.findViewById(R.id.app_type_desc)


        finalBitMap.display(img, mList[position].icon)
        if (desc != null) {
            desc!!.text = mList[position].description
        }
        if (name != null) {
            name!!.text = mList[position].title
        }

        installTxt = holder.itemView.findViewById(R.id.app_type_install)

        // 根据设备反馈的APP状态更新按钮文字
        if (appSearchFeedBackDto != null) {
            if (appSearchFeedBackDto != null && appSearchFeedBackDto!!.arg1 == 501) {
                if (appSearchFeedBackDto?.obj != null && appSearchFeedBackDto?.obj?.size!! > 0) {
                    for (dto in appSearchFeedBackDto?.obj!!) {
                        if (dto.packageName == mList[position].package_name) {
                            // The progress branch below always sets the text afterwards, so
                            // versionCode 0 with progress -1 still ends as "等待下载".
                            if (dto.versionCode == 0) {
                                if (installTxt != null)
                                    installTxt!!.text = "安装"
                            }
                            if (dto.progress == -1) {
                                if (installTxt != null)
                                    installTxt!!.text = "等待下载"
                            } else if (dto.progress == 100) {
                                if (installTxt != null)
                                    installTxt!!.text = "启动"
                            } else {
                                if (installTxt != null)
                                    // For example, progress 40 shows "已下载40%".
                                    installTxt!!.text = "已下载" + dto.progress + "%"
                            }
                        }
                    }

                }
            }
        }


    }

    override fun getItemCount(): Int {
        return mList.size
    }


    inner class ViewHolder(itemView: View, private val mListener: MyItemClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {


        override fun onClick(v: View) {
            if (mListener != null) {
                mListener.onItemClick(v, position, mList[adapterPosition])
            }
        }

        init {
            // At this point the adapter's view field is the view just inflated in
            // onCreateViewHolder, the same view as itemView.
            var install: Button? = view?.findViewById(R.id.app_type_install)
            install?.setOnClickListener {
                // Counts as connected only when the IS_CONNECT flag and a non-empty connect_name
                // are stored for the current Wi-Fi name.
                if (SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(mContext), "IS_CONNECT") && SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(mContext), "connect_name") != "") {
                    //设备已连接，推送下载
                    var dto = ActionDto(500)
                    dto.obj = mList.get(adapterPosition).download_url!!
                    // Joins package and title with a slash, for example "pkg/title".
                    dto.obj2 = "${mList.get(adapterPosition).package_name!!}/${mList.get(adapterPosition).title}"
                    pushAppDownload(dto)
                    // The label is set right away; a later 501 reply overwrites it on the next
                    // bind.
                    install!!.text = "安装中"
                    // The row tapped is the one the 501 replies redraw.
                    appGridImageAdapter = this@AppGridImageAdapter
                    mhd.post(runnable)
                } else {
                    //设备未连接，跳转到硬件控制界面
                    val intent = Intent(mContext, HardwareControlActivity::class.java)
                    // NEW_TASK is needed because mContext may not be an Activity. The second
                    // setFlags sets the same value again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("control_type", 0)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("push_data_string", "")
                    mContext.startActivity(intent)
                }

            }
            itemView.setOnClickListener(this)
        }
    }


    fun setItemClickListener(myItemClickListener: MyItemClickListener) {
        this.mItemClickListener = myItemClickListener
    }


    interface MyItemClickListener {
        fun onItemClick(view: View, position: Int, app: AppRecommendationDto.AppRecommendation.App)
    }

    fun pushAppDownload(actionDto: ActionDto) {

        // The user name may be null when no USER_MODEL is stored; it is passed on as null.
        val userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)

       // InetAddress.getByName resolves the stored address string, and sendMessage uses it as the
       // target for this message.
       UdpSingleton.SINGLETON.setIp(InetAddress.getByName(sendIpAddress))
        UdpSingleton.SINGLETON.sendMessage(actionDto,userModel?.name)
    }


    companion object {

        private lateinit var sendIpAddress: String

        private var appGridImageAdapter: AppGridImageAdapter? = null

        private var serverAddr: InetAddress? = null

        private var sendSocket = DatagramSocket()

        /**
         * Latest parsed 501 reply, shared by all rows and instances; it stays null until the first
         * reply parses.
         */
        private var appSearchFeedBackDto: AppSearchFeedBackDto? = null

        /**
         * Setting this to false ends the loop: the next run sends message 0, which removes the
         * pending runnable.
         */
        var isContinu = true

        /**
         * Each run sends message 1 for an immediate query and then schedules itself again after
         * 5000 ms.
         */
        var runnable: Runnable = object : Runnable {
            override fun run() {
                if (isContinu) {
                    mhd.sendEmptyMessage(1)
                    mhd.postDelayed(this, (5 * 1000).toLong())
                } else {
                    mhd.sendEmptyMessage(0)
                }
            }
        }
        var packageNames: String = ""
        /**
         * Handler() binds to the looper of the thread that first touches the companion.
         * handleMessage and the redraw posted by the listener run on that thread.
         */
        var mhd: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val what = msg.what
                // Any non-zero message sends a status query for every collected package; 0 removes
                // the pending runnable.
                if (what != 0) {
                    val dto = ActionDto(501)
                    dto.obj = packageNames
                    dto.arg1 = 501
                    searchAppStatus(dto)
                } else {
                    this.removeCallbacks(runnable)
                }
            }
        }

        /**
         * Keeps the device's 501 reply for the install buttons and redraws the adapter on the main
         * thread. A 501 query that came back to this phone (no device address stored) holds text in
         * obj, not a list, and is passed over.
         */
        private val listener = object : UdpSingleton.ReturnDatagramPacketListener {
            override fun returnData(datagramPacket: DatagramPacket) {
                try {
                    // Decodes a fixed slice of the packet as UTF-8 JSON. A parse failure keeps the
                    // previous reply and skips the redraw.
                    appSearchFeedBackDto = Gson().fromJson(String(datagramPacket.data, 50, datagramPacket.length - 71, Charsets.UTF_8), AppSearchFeedBackDto::class.java)
                } catch (e: JsonSyntaxException) {
                    return
                }
                mhd.post { appGridImageAdapter?.notifyDataChanged() }
            }
        }

        init {
            // Runs once when the companion is first used, so one listener for code 501 is
            // registered per process.
            UdpSingleton.SINGLETON.registListener(501, listener)
        }

        /**
         * Builds a new Handler or Runnable only when the stored one is null. It posts nothing, so
         * it does not start the loop itself.
         */
        fun starLoop() {
            if (null == mhd) {
                mhd = object : Handler() {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        val what = msg.what
                        if (what != 0) {
                            Log.e("TAG", ">>>查询APP状态")

                            val dto = ActionDto(501)
                            dto.obj = packageNames
                            dto.arg1 = 501
                            searchAppStatus(dto)
                        } else {
                            this.removeCallbacks(runnable)
                        }
                    }
                }
            }
            if (null == runnable) {
                runnable = object : Runnable {
                    override fun run() {
                        if (isContinu) {
                            mhd.sendEmptyMessage(1)
                            mhd.postDelayed(this, (5 * 1000).toLong())
                        } else {
                            mhd.sendEmptyMessage(0)
                        }
                    }
                }
            }
        }

        /**
         * 向设备发送查询APP状态的请求
         *
         */
        fun searchAppStatus(actionDto: ActionDto) {

            val userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)

            // Uses the same shared address as pushAppDownload, so queries go to the device stored
            // for the Wi-Fi name read at the last adapter init or view creation.
            UdpSingleton.SINGLETON.setIp(InetAddress.getByName(sendIpAddress))
            UdpSingleton.SINGLETON.sendMessage(actionDto,userModel?.name)

        }

    }
}
