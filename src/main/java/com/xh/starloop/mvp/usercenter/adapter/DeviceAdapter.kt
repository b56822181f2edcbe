/*
 * Shows the user's devices as rows with nickname, online state, an icon picked from the device
 * series and an unfollow button for bound devices. The unfollow button reads the stored user at
 * click time and sends a signed delete request. On a 200 reply the adapter removes the device from
 * its own list, sets an application-wide update flag and redraws every row. Row taps go to the
 * item listener, which has to be set before rows bind, because binding attaches a row handler only
 * when one exists.
 */
package com.xh.starloop.mvp.usercenter.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.io_main
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity
import com.xh.starloop.mvp.usercenter.model.dto.DeviceRusult
import com.xh.starloop.net.Network
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils

import io.reactivex.functions.Consumer

import java.util.HashMap

/**
 * The list is mutable because a successful unfollow removes entries from it, so any caller holding
 * the same list sees those removals.
 */
class DeviceAdapter(val context: Context,val list:MutableList<DeviceEntity.MyDevice>):RecyclerView.Adapter<DeviceAdapter.ViewHolder>(){

    /**
     * Stays null until setOnItemClickListener is called; the setter takes a non-null value, so
     * once set it cannot be cleared.
     */
    private var onItemClickListener: DeviceAdapter.OnItemClickListener? = null




    fun setOnItemClickListener(onItemClickListener: DeviceAdapter.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }


    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
         internal var name:TextView?=itemView.findViewById(R.id.device_collect_name)
        internal var img:ImageView?=itemView.findViewById(R.id.device_item_img)
        internal var no:TextView?=itemView.findViewById(R.id.device_collect_no)
        internal var button:Button?=itemView.findViewById(R.id.device_btn_collect)

        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view:View=LayoutInflater.from(parent.context).inflate(R.layout.adapter_device_layout,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder?.name?.text=list[position].nickname

        // Only the exact string "1" counts as online; any other value, including an empty one,
        // takes the offline text and grey colour.
        if(list[position].is_online=="1"){  //在线
            holder?.no?.text=context.resources.getString(R.string.device_online)
            holder?.no?.setTextColor(Color.parseColor("#22a3f9"))
        }else{
            holder?.no?.text=context.resources.getString(R.string.device_offline)
            holder?.no?.setTextColor(Color.parseColor("#999999"))
        }
        // The match is a case-sensitive substring check, so a series such as "XSbar2" gets the
        // soundbar icon, while any series containing neither word gets the other icon.
        if(list[position].goods_series.contains("Soundbar")||list[position].goods_series.contains("Sbar")){
           //sound bar
            holder.img!!.setImageResource(R.mipmap.user_sbar_icon)
        }else{
            //sbox
            holder.img!!.setImageResource(R.mipmap.user_sbox_icon)
        }

        // Only the exact value "0" hides the button. Both branches set visibility so that a
        // recycled row never keeps the state of the device it showed before.
        if(list[position].is_bind=="0"){ //未绑定 隐藏--取消关注按钮
            holder.button!!.visibility=View.GONE
        }else{
            holder.button!!.visibility=View.VISIBLE
        }

        // The click reads the saved user when tapped rather than at bind time. If no user model is
        // stored, the tap does nothing.
        holder?.button?.setOnClickListener {   //取消关注
            var userModel:UserModel?=SharedPreferencesUtils.getObject("USER_MODEL",UserModel::class.java)
            if(userModel!=null){unfollowDevice(userModel.id,list[position].device_sn)}
        }

        if (onItemClickListener != null)
            holder.itemView.setOnClickListener(MyOnClickListener(position,list[position]))


    }

    //取消关注设备
    private fun unfollowDevice(userId:Int,deviceSn:String){
         // The same timestamp is sent as the time parameter and passed to the signer, so both
         // sides sign over one value.
         val time=System.currentTimeMillis()
        var map= HashMap<String,Any>()
        map.put("app_key","starloop_android_phone")
        map.put("time",time.toString())
        map.put("user_id",userId.toString())
        map.put("device_sn",deviceSn)
        // Only user_id and device_sn, in that order, plus the time go into the signature; app_key
        // is sent but not signed.
        val sign = Encryption.getMd5("user_id=$userId&device_sn=$deviceSn", time)
        map.put("sign",sign)

        Network.service.deletDevice(userId,deviceSn,map)
            .io_main()
            .subscribe(Consumer<DeviceRusult> {
                // Any other code is dropped without a message, and the list stays as it was.
                if(it.code==200){
                    ToastUtils.showToast(context,it.message.toString())
                    StarLoopApplication.USER__DEVICE_UPDATE=true
                    var mydevice:DeviceEntity.MyDevice?=null
                    // If several entries share the serial, the loop keeps the last match, so only
                    // that one is removed.
                    for(device in list){
                         if(device.device_sn==deviceSn){
                            mydevice=device
                        }
                    }
                    if (mydevice!=null){
                        list.remove(mydevice)
                    }

                    // A full refresh rebinds every row, which rebuilds the click handlers with the
                    // positions that hold after the removal.
                    notifyDataSetChanged()
                }
            },Consumer<Throwable> {
                // On a failed request the list is left untouched; only the stack trace and a
                // generic toast result.
                it.printStackTrace()
                ToastUtils.showToast(context,"网络状态不稳定,请稍后再试")
            })
    }


    override fun getItemCount(): Int {
        return list.size
    }

    // 自己的OnItemClickListener
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int,data: DeviceEntity.MyDevice)
    }

    private inner class MyOnClickListener(private val position: Int,private val data: DeviceEntity.MyDevice) :View.OnClickListener {
        override fun onClick(v: View) {
            // The !! holds because this class is created only while a listener is set, and the
            // listener cannot be reset to null.
            onItemClickListener!!.onItemClick(v,position,data)
        }
    }
}
