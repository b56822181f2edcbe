/*
 * Binds NetDeviceDto items to rows that show name, slNo and a connect button, and keeps one
 * selected device through SharedPreferencesUtils under the current Wi-Fi name. A row counts as
 * connected only when the stored send_address, connect_name and IS_CONNECT values all match it. A
 * button click either clears those three values or overwrites them with the clicked row, then
 * redraws every row. Taps on a whole row go to an OnItemClickListener.
 */
package com.xh.starloop.mvp.hardware.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.starloop.R
import com.xh.starloop.mvp.usercenter.model.dto.NetDeviceDto
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.WifiManagerUtils

class DeviceCollectAdapter(val context: Context, val list: List<NetDeviceDto>) : RecyclerView.Adapter<DeviceCollectAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var sendIpAddress = ""

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_device_collect_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name?.text = list[position].name
        holder.no?.text = list[position].slNo

        if (SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(context), "send_address") == list[position].addrdss.replace("/", "") &&
            SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(context), "connect_name") == list[position].name &&
            SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(context), "IS_CONNECT")
        ) {
            holder.button?.text = "已连接"
        } else {
            holder.button?.text = "连接"
        }

        holder.button?.setOnClickListener {
            sendIpAddress = list[position].addrdss.replace("/", "")
            // Storage is read again at click time instead of trusting the label, so the toggle
            // follows the stored state even if it changed after binding.
            if (SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(context), "send_address") == list[position].addrdss.replace("/", "") &&
                SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(context), "connect_name") == list[position].name &&
                SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(context), "IS_CONNECT")
            ) {
                holder.button?.text = "连接"
                SharedPreferencesUtils.putBoolean(WifiManagerUtils.getWifiName(context), "IS_CONNECT", false)
                SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(context), "send_address", "")
                SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(context), "connect_name", "")
            } else {
                // Overwriting all three values makes this the only row that matches, so any row
                // shown as connected before no longer passes the test.
                holder.button?.text = "已连接"
                SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(context), "send_address", sendIpAddress)
                SharedPreferencesUtils.putBoolean(WifiManagerUtils.getWifiName(context), "IS_CONNECT", true)
                SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(context), "connect_name", list[position].name)
            }

            // All rows are rebound because the click can change whether another row matches the
            // stored values, not just this one.
            notifyDataSetChanged()
        }

        val index = holder.adapterPosition
        // The row listener is attached only if one exists at bind time, so rows bound before
        // setOnItemClickListener have none until they are rebound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(MyOnClickListener(position, list[index]))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name: TextView? = null
        internal var img: ImageView? = null
        internal var no: TextView? = null
        internal var button: Button? = null

        init {
            name = itemView.findViewById(R.id.device_collect_name)
            img = itemView.findViewById(R.id.adapter_device_icon)
            no = itemView.findViewById(R.id.device_collect_no)
            button = itemView.findViewById(R.id.device_btn_collect)
        }
    }

    private inner class MyOnClickListener(private val position: Int, private val data: NetDeviceDto) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // The non-null assertion holds because this listener is created only when
            // onItemClickListener is set, and the setter never clears it.
            onItemClickListener!!.onItemClick(v, position, data)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: NetDeviceDto)
    }
}
