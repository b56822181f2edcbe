package com.xh.starloop.mvp.usercenter.model.dto

/**
 * A device kind offered by ChooseDeviceActivity: its name, icon and what adding it opens (0 and 1 scan
 * a code, 2 sets the device up over Bluetooth).
 */
data class DeviceTypeEntity(
    val name: String,
    val imageId: Int,
    val type: Int
)
