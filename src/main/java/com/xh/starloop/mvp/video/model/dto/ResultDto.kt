/*
 * Holds a response's status fields; being Serializable, it can go through Java serialization.
 */
package com.xh.starloop.mvp.video.model.dto

import java.io.Serializable

class ResultDto(
    val code: Int,
    val cost_time: Int,
    val msg: String,
    val ret: Int
) : Serializable
