/*
 * Describes a device by image, name, serial number, address and port, with identity resting on
 * slNo alone.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

class NetDeviceDto(
    var img: String,
    var name: String,
    var slNo: String,
    var addrdss: String,
    var port: Int
) : Serializable{
    /**
     * Devices with equal slNo are equal even if other fields differ; null or other types compare
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        return when(other){
            is NetDeviceDto -> other.slNo == slNo
            else -> super.equals(other)
        }
    }

    // Devices are identified by serial number only, matching equals
    override fun hashCode(): Int {
        return slNo.hashCode()
    }
}
