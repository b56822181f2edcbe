/*
 * Shows a pull-to-refresh list of voice bags loaded from the server. From the list the user can
 * delete a bag through the API, or apply one by sending its data over UDP to the device address
 * saved for the current Wi-Fi network. onCreate reads the send address and the user model,
 * onViewCreated wires the refresh gesture and the list layout, and onResume starts getBagList.
 * Each successful load refills voiceBags and builds a new adapter. Each row's button label comes
 * from the per-network preferences "bagid" and "bagisyy", and applying a bag writes both of them.
 */
package com.xh.starloop.mvp.usercenter.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mcxtzhang.commonadapter.rv.CommonAdapter
import com.mcxtzhang.commonadapter.rv.ViewHolder
import com.xh.starloop.R
import com.xh.starloop.UdpSingleton
import com.xh.starloop.io_main
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.hardware.model.ActionDto
import com.xh.starloop.mvp.hardware.model.VoiceBagListDto
import com.xh.starloop.mvp.usercenter.ui.view.SwipeMenuLayout
import com.xh.starloop.net.Network
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.util.WifiManagerUtils
import com.xh.starloop.view.MyDividerItemDecoration

import java.net.DatagramSocket
import java.net.InetAddress
import java.util.ArrayList

class AllVoiceBagFragment : Fragment() {
    /**
     * The page stays at 1; loading more items is done by raising size instead of moving to another
     * page.
     */
    private val page = 1
    /**
     * Starts at 20 and grows by 5 on each pull-to-refresh, so the first refresh asks for 25 items
     * and the next for 30. It is never reduced while this instance lives.
     */
    private var size = 20
    private var serverAddr: InetAddress? = null
    /**
     * Read once in onCreate under the current Wi-Fi name, so a later change of network is not
     * picked up until the fragment is created again.
     */
    private var sendIpAddress: String = ""
    /**
     * Replaced by a new adapter on every load that returns code 1.
     */
    var mAdapter: CommonAdapter<VoiceBagListDto.VoiceBagList>? = null
    /**
     * The same list instance is handed to each new adapter; getBagList clears and refills it in
     * place rather than replacing it.
     */
    var voiceBags: MutableList<VoiceBagListDto.VoiceBagList> = ArrayList()
    /**
     * Delete only runs when this is non-null.
     */
    var userModel: UserModel? = null
    /**
     * Shared by all row click handlers and re-read from holder.layoutPosition at click time,
     * because the position a row was bound at can change after removals.
     */
    var commonPos = -1
    private var sendSocket: DatagramSocket? = null
    /**
     * Shared by all rows and overwritten in convert. When a bag's model is not "0" to "5", the row
     * keeps the suffix left by the previously bound row.
     */
    var modelStr = "(3.1)"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendIpAddress =
                SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(activity), "send_address")
        sendSocket = DatagramSocket()
        // Loaded from the "USER_MODEL" preference.
        userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_item_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.voice_bag_refresh_layout).let { mVoiceSwipeRefresh ->
            mVoiceSwipeRefresh.setOnRefreshListener {
                // Size is raised before the reload, so each pull asks for five more items than the
                // last request.
                size += 5
                getBagList(page, size)
            }
        }
        // A grid with a span count of 1 lays the items out as a single column.
        val layoutManager = GridLayoutManager(activity, 1)
        view.findViewById<RecyclerView>(R.id.voice_bag_recyclerView).apply {
            addItemDecoration(
                MyDividerItemDecoration(activity, 1, 2, R.color.line_color)
            )
            layoutManager.isAutoMeasureEnabled = true
        }
        // The adapter is attached later, in getBagList, after the first successful response.
        view.findViewById<RecyclerView>(R.id.voice_bag_recyclerView).layoutManager = layoutManager
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume with the current size, and the spinner stays on until
        // getBagList's success or error handler turns it off.
        getBagList(page, size)
        view?.apply {
            val mVoiceSwipeRefresh =
                    findViewById<SwipeRefreshLayout>(R.id.voice_bag_refresh_layout)
            mVoiceSwipeRefresh.isRefreshing = true
        }
    }

    //删除音效包
    fun delVoiceBag(user_id: Int, bag_id: Int) {
        val timestamp = System.currentTimeMillis()
        val signObj = "bag_id=$bag_id&user_id=$user_id"
        // The signed string and the time parameter must use the same timestamp. The fields in signObj
        // must also be the ones sent with it, here bag_id and user_id.
        val sign = Encryption.getMd5(signObj, timestamp)
        // These are the signed fields plus the key, the timestamp and the signature.
        val params = hashMapOf(
            "app_key" to "YOUR_APP_KEY",
            "time" to "$timestamp",
            "user_id" to "$user_id",
            "bag_id" to "$bag_id",
            "sign" to sign
        )
        // The success result is ignored. The row is removed locally before this response arrives,
        // so a failed delete only prints the trace and the row stays hidden until the next reload.
        Network.getService().delBag(user_id, bag_id, params)
            .io_main()
            ?.subscribe({
            }, {
                it.printStackTrace()
            }
            )
    }

    //发送数据
    fun saveVoiceOrder(bagData: String) {
        // Reads the user again from preferences instead of the userModel field; its name may be
        // null.
        val userModel = SharedPreferencesUtils.getObject(
            "USER_MODEL",
            UserModel::class.java
        )
        // Sets the destination on the shared UdpSingleton, so this send and any later sends go to
        // the address stored for this network.
        UdpSingleton.SINGLETON.ip =
                InetAddress.getByName(sendIpAddress)
        // Action 201 with arg1 set to 1 carries the bag's data string as obj.
        val dto = ActionDto(201)
        dto.obj = bagData
        dto.arg1 = 1
        UdpSingleton.SINGLETON.sendMessage(dto, userModel?.name)
    }

    private fun getBagList(page: Int, size: Int) {
        // A separate timestamp is taken per request; the signature and the "time" parameter below
        // must both use it.
        val timestamp = System.currentTimeMillis()
        val signObj = "page=$page&size=$size"
        // The signed string holds the same page and size values that are sent as parameters.
        val sign = Encryption.getMd5(signObj, timestamp)
        val params = hashMapOf(
            "app_key" to "YOUR_APP_KEY",
            "time" to "$timestamp",
            "page" to "$page",
            "size" to "$size",
            "sign" to sign
        )
        Network.getService().getAllBagList(page, size, params)
            .io_main()
            ?.subscribe({
                // The spinner is stopped before the code is checked, so it stops for any response
                // code.
                view?.apply {
                    val mVoiceSwipeRefresh =
                            findViewById<SwipeRefreshLayout>(R.id.voice_bag_refresh_layout)
                    mVoiceSwipeRefresh.isRefreshing = false
                }
                // Only code 1 changes the list; any other code leaves the previous list and
                // adapter in place.
                when (it.code) {
                    1 -> {
                        // Clears the shared list in place before adding the new data, so a
                        // repeated load does not duplicate rows.
                        voiceBags.removeAll(voiceBags)
                        voiceBags.addAll(it.data)
                        // A new adapter is built on every load, which resets the scroll position
                        // when it is attached below.
                        mAdapter = object :
                            CommonAdapter<VoiceBagListDto.VoiceBagList>(
                                context, voiceBags,
                                R.layout.item_cst_swipe
                            ) {

                            override fun convert(
                                holder: ViewHolder,
                                voiceBag: VoiceBagListDto.VoiceBagList
                            ) {
                                (holder.itemView as SwipeMenuLayout).setIos(true)
                                    .isLeftSwipe = false;
                                // Maps the model code to a suffix; for example, "3" gives
                                // "(5.1MAX)".
                                when (voiceBag.model) {
                                    "0" -> {
                                        modelStr = "(3.1)"
                                    }
                                    "1" -> {
                                        modelStr = "(3.1MAX)"
                                    }
                                    "2" -> {
                                        modelStr = "(5.1)"
                                    }
                                    "3" -> {
                                        modelStr = "(5.1MAX)"
                                    }
                                    "4" -> {
                                        modelStr = "(7.1)"
                                    }
                                    "5" -> {
                                        modelStr = "(7.1MAX)"
                                    }
                                }
                                // For example, a bag named "Rock" with model "1" is shown as
                                // "Rock(3.1MAX)".
                                holder.setText(R.id.item_voice_bag_name, voiceBag.bag_name + modelStr)
                                holder.setText(R.id.voice_bag_time, voiceBag.publish_name)
                                holder.setText(R.id.fbr, "发布: ")
                                // When the activity is missing or finishing, the button label is
                                // not set and a recycled holder keeps its old text.
                                if (activity != null) {
                                    if (!activity!!.isFinishing) {
                                        // "已应用" is shown only when "bagisyy" is true for this
                                        // network and the stored "bagid" equals this bag's id as a
                                        // string; every other case shows "应用".
                                        if (SharedPreferencesUtils.getBoolean(
                                                WifiManagerUtils.getWifiName(activity),
                                                "bagisyy"
                                            )
                                        ) {
                                            if (SharedPreferencesUtils.getString(
                                                    WifiManagerUtils.getWifiName(
                                                        activity
                                                    ), "bagid"
                                                ) == voiceBag.bag_id.toString()
                                            ) {
                                                holder.setText(R.id.device_btn_collect, "已应用")
                                            } else {
                                                holder.setText(R.id.device_btn_collect, "应用")
                                            }
                                        } else {
                                            holder.setText(R.id.device_btn_collect, "应用")
                                        }
                                    }
                                }

                                //删除音效包
                                holder.setOnClickListener(R.id.btnDelete
                                ) { v ->
                                    commonPos = holder.layoutPosition
                                    // Both the position bound and a loaded user are required; a
                                    // stale position of -1 from a row being removed is rejected
                                    // here.
                                    if (commonPos >= 0 && commonPos < mDatas.size && userModel != null) {
                                        // Sends the delete request for the bag at the clicked
                                        // position.
                                        delVoiceBag(
                                            userModel!!.id,
                                            mDatas[commonPos]!!.bag_id
                                        ) //调用删除接口
                                        // Removal and notification happen right after the request
                                        // is issued, without waiting for the server's reply.
                                        mDatas.removeAt(commonPos)
                                        mAdapter?.let { it.notifyItemRemoved(commonPos) }
                                    }
                                }


                                //应用弹框
                                holder.setOnClickListener(R.id.voice_rl,
                                    View.OnClickListener {
                                        if (activity != null) {
                                            if (!activity!!.isFinishing) {
                                                // The "取消" label sits on the positive button and
                                                // "确定" on the negative one, so the confirm logic
                                                // lives in the negative handler.
                                                AlertDialog.Builder(activity)
                                                    .setTitle("提示")
                                                    .setMessage("是否确认应用该音效包?")
                                                    .setPositiveButton(
                                                        "取消"
                                                    ) { dialog, which -> dialog.dismiss() }
                                                    .setNegativeButton(
                                                        "确定"
                                                    ) { dialog, _ ->
                                                        dialog.dismiss()
                                                        // The position is taken again when the user
                                                        // confirms, since rows may have moved while the
                                                        // dialog was open.
                                                        commonPos = holder.layoutPosition
                                                        if (commonPos >= 0 && commonPos < mDatas.size) {
                                                            saveVoiceOrder(mDatas.get(commonPos)!!.data)
                                                            // Preferences are written after the UDP send and
                                                            // keyed by the current Wi-Fi name, so each network
                                                            // remembers its own applied bag.
                                                            SharedPreferencesUtils.putString(
                                                                WifiManagerUtils.getWifiName(activity),
                                                                "bagid",
                                                                mDatas.get(commonPos)!!.bag_id.toString()
                                                            )
                                                            SharedPreferencesUtils.putBoolean(
                                                                WifiManagerUtils.getWifiName(activity),
                                                                "bagisyy", true
                                                            )
                                                        }
                                                        // A full refresh makes every row rebind and re-read
                                                        // the preferences, so the "已应用" label moves to the
                                                        // new bag. This runs even when the position check
                                                        // fails.
                                                        mAdapter!!.notifyDataSetChanged()
                                                    }.create().show()
                                            }
                                        }

                                    })

                                //应用弹框
                                holder.itemView.findViewById<Button>(R.id.device_btn_collect)
                                    .setOnClickListener(
                                        View.OnClickListener {
                                            if (activity != null) {
                                                if (!activity!!.isFinishing) {
                                                    AlertDialog.Builder(activity)
                                                        .setTitle("提示")
                                                        .setMessage("是否确认应用该音效包?")
                                                        .setPositiveButton(
                                                            "取消"
                                                        ) { dialog, which -> dialog.dismiss() }
                                                        .setNegativeButton(
                                                            "确定"
                                                        ) { dialog, _ ->
                                                            dialog.dismiss()
                                                            // Read again at confirm time for the same reason as
                                                            // in the row handler.
                                                            commonPos = holder.layoutPosition
                                                            if (commonPos >= 0 && commonPos < mDatas.size) {
                                                                saveVoiceOrder(mDatas[commonPos]!!.data)
                                                                SharedPreferencesUtils.putString(
                                                                    WifiManagerUtils.getWifiName(
                                                                        activity
                                                                    ), "bagid", mDatas[commonPos]!!.bag_id.toString()
                                                                )
                                                                SharedPreferencesUtils.putBoolean(
                                                                    WifiManagerUtils.getWifiName(
                                                                        activity
                                                                    ), "bagisyy", true
                                                                )
                                                            }
                                                            // Relabels every row after applying.
                                                            mAdapter!!.notifyDataSetChanged()
                                                        }.create().show()
                                                }
                                            }
                                        })
                            }

                        }
                        view?.apply {
                            findViewById<RecyclerView>(R.id.voice_bag_recyclerView).adapter =
                                    mAdapter
                        }
                    }
                }
            },
                {
                    // On a network error the spinner is stopped and a toast is shown only if the
                    // fragment still has a view and an activity.
                    it.printStackTrace()
                    view?.findViewById<SwipeRefreshLayout>(R.id.voice_bag_refresh_layout)?.isRefreshing = false
                    activity?.let { ToastUtils.showToast(it, it.getString(R.string.net_error_info)) }
                }
            )
    }
}
