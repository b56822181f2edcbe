/*
 * Serializable holder for an action code, five integer arguments and one string payload.
 */
package com.xh.starloop.mvp.hardware.model

import java.io.Serializable

data class FeedBackDto(
    var action: Int,
    var arg1: Int,
    var age2: Int,
    var arg3: Int,
    var arg4: Int,
    var minVersion: Int,
    var obj: String
) : Serializable {
}
