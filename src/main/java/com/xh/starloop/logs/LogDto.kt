/*
 * Pairs an integer code with a text message as one value.
 */
package com.xh.starloop.logs

data class LogDto(
    val code: Int,
    val message: String
)
