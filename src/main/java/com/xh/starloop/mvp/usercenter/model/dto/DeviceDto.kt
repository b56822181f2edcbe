/*
 * Carries a code, a message and a list of Device records as one response.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

data class DeviceDto(
    val code: Int,
    val message: String,
    val data: List<Device>
) :Serializable{
    /**
     * Also Serializable, or serializing the outer object would fail on its list.
     */
    data class Device(
        val device_id: Int,
        val device_sn: String,
        val device_name: String,
        val device_color: String,
        val created_at: String
    ):Serializable
}
