/*
 * Generic wrapper pairing an integer code and message with a list of T.
 */
package com.xh.starloop.model

data class ListResponse<T>(
    val code: Int,
    val data: List<T>,
    val message: String
)
