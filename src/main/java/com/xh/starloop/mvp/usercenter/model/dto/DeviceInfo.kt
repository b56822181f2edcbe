/*
 * Holds a device record as three nested data classes: an envelope with a numeric code and message
 * wraps one device, which wraps one update entry. All three are Serializable, so Java
 * serialization of the envelope writes the whole tree without a NotSerializableException.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

data class DeviceInfo(
    val code: Int,
    val message: String,
    val data: MyDeviceInfo
) : Serializable {

    /**
     * Only is_default is a var and can be changed in place; any other field change needs copy().
     */
    data class MyDeviceInfo(
        val device_sn: String,
        val nickname: String,
        val device_name: String,
        val goods_series: String,
        val device_color: String,
        val img: String,
        val device_mac: String,
        val ip: String,
        val is_online: String,
        val device_version: String,
        val created_at: String,
        val is_bind: String,
        val is_login: String,
        val network_name: String,
        val binded_name: String,
        var is_default: String,
        val update: UpdateEntity
    ) : Serializable {

        /**
         * Versions, flags and statuses are all strings, so callers must compare or parse them as
         * text.
         */
        data class UpdateEntity(
            val id: String,
            val sku: String,
            val title: String,
            val from_version: String,
            val is_all: String,
            val to_version: String,
            val md5: String,
            val url: String,
            val flag: String,
            val remark: String,
            val description: String,
            val attribute: String,
            val is_force: String,
            val package_status: String,
            val created_at: String,
            val updated_at: String,
            val package_type: String,
            val status_str: String,
            val has_new: String
        ) : Serializable
    }
}
