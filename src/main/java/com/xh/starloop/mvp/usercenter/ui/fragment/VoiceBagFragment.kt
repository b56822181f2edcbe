/*
 * Shows the stored user's sound-effect bags from the server as a one-column list with
 * swipe-to-delete, and applies a chosen bag by sending its data to a device over UDP. onCreate
 * reads the user and the device address kept under the current Wi-Fi name. onResume and
 * pull-to-refresh call getBagList, which signs the request and, on code 1, refills voiceBags and
 * builds a new adapter. Row actions call delVoiceBag or saveVoiceOrder. Applying a bag stores its
 * id and the "bagisyy" flag under the Wi-Fi name, and binding reads these back to label the
 * applied row.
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
import java.util.HashMap

class VoiceBagFragment:Fragment(){
    /**
     * Replaced by a new adapter on every successful load. The delete listener uses it to announce
     * a removed row, and the apply dialogs use it to relabel every row.
     */
    var mAdapter: CommonAdapter<VoiceBagListDto.VoiceBagList>? = null
    private var sendSocket: DatagramSocket? = null
    private var serverAddr: InetAddress? = null
    var userModel: UserModel? = null
    /**
     * Passed to each adapter as its mDatas, so deletes act on this same list. It is cleared and
     * refilled on each successful load, so the server's list replaces any local removals.
     */
    var voiceBags : MutableList<VoiceBagListDto.VoiceBagList> = ArrayList()

    private var page = 1
    private var size = 20

    private var sendIpAddress = ""

    /**
     * Shared by all row listeners. Each listener sets it from holder.layoutPosition just before
     * use.
     */
    var commonPos = -1
    /**
     * Suffix added to a bag's name. It is a fragment field, not per row, so every bind reads
     * whatever was last assigned.
     */
    var modelStr = "(3.1)"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Looked up with the Wi-Fi name as the preferences file key, so each network keeps its own
        // device address. It is read once here, not on each send.
        sendIpAddress = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(activity),"send_address")
        sendSocket = DatagramSocket()
        // Null when no user is stored; then neither onResume nor refresh loads anything.
        userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_item_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.voice_bag_refresh_layout)
                .setOnRefreshListener {
                    // page stays 1 while size grows by 5 on each pull, so the same first page is
                    // asked for larger: 20, then 25, then 30.
                    size += 5
                    userModel?.let {
                        getBagList(it.id,page,size)
                    }
                }
        val manager = GridLayoutManager(activity, 1)
        view.findViewById<RecyclerView>(R.id.voice_bag_recyclerView)
                .addItemDecoration(MyDividerItemDecoration(activity, 1, 2, R.color.line_color))
        // Lets the grid manager measure its children when the RecyclerView wraps its content.
        manager.isAutoMeasureEnabled = true
        view.findViewById<RecyclerView>(R.id.voice_bag_recyclerView).layoutManager = manager
    }

    override fun onResume() {
        super.onResume()
        // The list loads only when a stored user exists. The spinner shown here is cleared when the
        // answer or the failure comes.
        userModel?.let {
            getBagList(it.id,page,size)
            view!!.findViewById<SwipeRefreshLayout>(R.id.voice_bag_refresh_layout).isRefreshing = true
        }
    }

    /**
     * Sends the signed list request and, on success, rebuilds the adapter and attaches it. The
     * spinner is cleared on every answer and on failure.
     */
    private fun getBagList(user_id:Int,page:Int,size:Int){
        val timestamp = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = timestamp.toString() + ""
        map["page"] = page.toString()
        map["size"] = size.toString()
        map["user_id"] = user_id.toString()
        // The signed text lists page, user_id and size in this fixed order and shares the
        // timestamp sent as "time". Any change to the query values must be made in both places.
        val sign = Encryption.getMd5("page=" + page + "&user_id=" + user_id + "&size=" + size, timestamp)
        map["sign"] = sign
        Network.getService().getBagList(user_id,page,size,map)
                .io_main()
                .subscribe({
                    // The view is gone when the fragment was left before the answer came.
                    view?.findViewById<SwipeRefreshLayout>(R.id.voice_bag_refresh_layout)?.isRefreshing = false
                    // Only code 1 updates the list; any other code just stops the spinner and
                    // leaves the current rows.
                    when(it.code){
                        1->{
                            voiceBags.clear()
                            voiceBags.addAll(it.data)
                            mAdapter = object:CommonAdapter<VoiceBagListDto.VoiceBagList>(context, voiceBags, R.layout.item_cst_swipe){
                                override fun convert(holder: ViewHolder, voiceBag: VoiceBagListDto.VoiceBagList) {
                                    // The row layout's root must be a SwipeMenuLayout, or this
                                    // cast throws while binding.
                                    holder.itemView.let {
                                        (it as SwipeMenuLayout).setIos(true).setLeftSwipe(true)
                                    }
                                    // Only model values "0" to "5" set the suffix. For any other
                                    // value the when changes nothing, so the row shows the suffix
                                    // the previous bind left.
                                    when(voiceBag.model){
                                        "0"->{
                                            modelStr = "(3.1)"
                                        }
                                        "1"->{
                                            modelStr = "(3.1MAX)"
                                        }
                                        "2"->{
                                            modelStr = "(5.1)"
                                        }
                                        "3"->{
                                            modelStr = "(5.1MAX)"
                                        }
                                        "4"->{
                                            modelStr = "(7.1)"
                                        }
                                        "5"->{
                                            modelStr = "(7.1MAX)"
                                        }
                                    }
                                    holder.setText(R.id.item_voice_bag_name, voiceBag.bag_name+modelStr)
                                    holder.setText(R.id.voice_bag_time,voiceBag.created_at)
                                    // When the activity is gone or finishing, the button label is
                                    // not set, and a recycled row keeps its earlier text.
                                    if(activity!=null&&!activity!!.isFinishing){
                                        // The row shows "已应用" (applied) only when the flag is true
                                        // and the stored bagid equals this bag's id. Otherwise it
                                        // shows "应用" (apply).
                                        if(SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(activity),"bagisyy")){
                                            if(SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(activity),"bagid") == voiceBag.bag_id.toString()){
                                                holder.setText(R.id.device_btn_collect,"已应用")
                                            }else{
                                                holder.setText(R.id.device_btn_collect,"应用")
                                            }
                                        }else{
                                            holder.setText(R.id.device_btn_collect,"应用")
                                        }
                                    }
                                    //右侧删除菜单
                                    holder .setOnClickListener<View>(R.id.btnDelete, object: View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // The position is read at click time, not at bind
                                            // time, so it reflects rows removed since this row was
                                            // bound. The range check drops positions no longer in
                                            // the list.
                                            commonPos=holder.layoutPosition
                                            userModel?.let {
                                                if (commonPos >= 0 && commonPos < mDatas.size && userModel!=null){
                                                    // The delete request is sent and the row is removed
                                                    // right away. The server's answer is not awaited,
                                                    // and a failure is only printed.
                                                    delVoiceBag(it.id,mDatas.get(commonPos).bag_id)
                                                    mDatas.removeAt(commonPos)
                                                    mAdapter?.notifyItemRemoved(commonPos)
                                                }
                                            }
                                        }
                                    })
                                    // Tapping the row body asks for confirmation. The positive
                                    // button "确定" applies the bag.
                                    holder .setOnClickListener<View>(R.id.voice_rl, object: View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            if(activity!=null&&!activity!!.isFinishing) {
                                                AlertDialog.Builder(activity)
                                                        .setTitle("提示")
                                                        .setMessage("是否确认应用该音效包?")
                                                        .setNegativeButton("取消") { dialog, whichButton ->
                                                            dialog.dismiss()
                                                        }
                                                        .setPositiveButton("确定") { dialog, whichButton ->
                                                            dialog.dismiss()
                                                            commonPos = holder.layoutPosition
                                                            if (commonPos >= 0 && commonPos < mDatas.size) {
                                                                // Applying sends the bag data to the device, then
                                                                // stores bagid and the flag under the Wi-Fi name.
                                                                // notifyDataSetChanged then rebinds every row, so
                                                                // the old "已应用" label moves to this bag.
                                                                saveVoiceOrder(mDatas[commonPos].data)
                                                                SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(activity),"bagid",mDatas[commonPos].bag_id.toString())
                                                                SharedPreferencesUtils.putBoolean(WifiManagerUtils.getWifiName(activity),"bagisyy",true)
                                                                mAdapter!!.notifyDataSetChanged()
                                                            }
                                                        }
                                                        .create().show()
                                            }
                                        }
                                    })
                                    // Same confirmation as a row tap, but the labels are placed
                                    // the other way round: the negative button carries "确定" and
                                    // applies the bag, and the positive one cancels.
                                    holder
                                            .itemView.findViewById<Button>(R.id.device_btn_collect)
                                            .setOnClickListener(object:View.OnClickListener{
                                                override fun onClick(v: View?) {
                                                    if(activity!=null&&!activity!!.isFinishing) {
                                                        AlertDialog.Builder(activity)
                                                                .setTitle("提示")
                                                                .setMessage("是否确认应用该音效包?")
                                                                .setPositiveButton("取消") { dialog, whichButton ->
                                                                    dialog.dismiss()
                                                                }
                                                                .setNegativeButton("确定") { dialog, whichButton ->
                                                                    dialog.dismiss()
                                                                    commonPos = holder.layoutPosition
                                                                    if (commonPos >= 0 && commonPos < mDatas.size) {
                                                                        saveVoiceOrder(mDatas[commonPos].data)
                                                                        SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(activity),"bagid",mDatas[commonPos].bag_id.toString())
                                                                        SharedPreferencesUtils.putBoolean(WifiManagerUtils.getWifiName(activity),"bagisyy",true)
                                                                        mAdapter!!.notifyDataSetChanged()
                                                                    }
                                                                }
                                                                .create().show()
                                                    }
                                                }
                                            })
                                }
                            }
                            // The adapter is attached only if the fragment still has its view when
                            // the answer arrives.
                            view?.findViewById<RecyclerView>(R.id.voice_bag_recyclerView)?.adapter = mAdapter
                        }
                    }
                },{
                    // On a network or parsing error, the spinner stops and a toast shows; the
                    // current list stays as it was.
                    it.printStackTrace()
                    view?.findViewById<SwipeRefreshLayout>(R.id.voice_bag_refresh_layout)?.isRefreshing = false
                    activity?.let { ToastUtils.showToast(it, it.getString(R.string.net_error_info)) }
                })
    }

    /**
     * Asks the server to delete one bag. The sign covers bag_id then user_id with the same
     * timestamp as "time". The result is ignored and errors are only printed.
     */
    fun delVoiceBag(user_id:Int,bag_id:Int){
        val timestamp = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = timestamp.toString() + ""
        map["user_id"] = user_id.toString()
        map["bag_id"] = bag_id.toString()
        val sign = Encryption.getMd5("bag_id=" + bag_id + "&user_id=" + user_id, timestamp)
        map["sign"] = sign
        Network.getService().delBag(user_id,bag_id,map)
                .io_main()
                .subscribe({
                },{it.printStackTrace()})
    }

    //向设备发送音效包数据
    fun saveVoiceOrder(bagData:String) {
        // The user is read again from preferences, not from the field; a null user passes a null
        // name to sendMessage.
        var user = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        // InetAddress.getByName resolves the stored address on the calling thread, and here that
        // thread is the click's. If the host cannot be resolved, it throws UnknownHostException,
        // which nothing here catches.
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(sendIpAddress))
        // The target is set on the line before, so the message goes to the stored address. The bag
        // data travels in obj, and arg1 is 1.
        val dto = ActionDto(201)
        dto.obj = bagData
        dto.arg1 = 1
        UdpSingleton.SINGLETON.sendMessage(dto,user?.name)
    }
}
