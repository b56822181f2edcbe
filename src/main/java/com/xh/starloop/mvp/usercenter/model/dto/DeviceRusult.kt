/*
 * Holds a status, code and message with no payload, serializable as one object.
 */
package com.xh.starloop.mvp.usercenter.model.dto

import java.io.Serializable

data class DeviceRusult(
    val status: String,
    val code: Int,
    val message: String
) :Serializable
