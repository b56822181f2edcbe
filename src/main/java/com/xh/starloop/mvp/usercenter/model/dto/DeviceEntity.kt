/*
 * Holds a code, a message and a list of MyDevice entries whose online, bind and login states are
 * kept as strings.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

data class DeviceEntity(
    val code: Int,
    val message: String,
    val data: List<MyDevice>
) :Serializable{
    /**
     * is_login is the only var, so it alone can change after construction.
     */
    data class MyDevice(
        val device_sn: String,
        val goods_series: String,
        val is_online: String,
        val device_color: String,
        val img: String,
        val nickname: String,
        val device_name: String,
        val created_at: String,
        val is_bind: String,
       var  is_login: String
    ):Serializable

}
