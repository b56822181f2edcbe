package com.xh.starloop.model

/**
 * Generic over the item type; an empty result is an empty list, since data is non-null.
 */
data class ListResponse<T>(
    val code: Int,
    val data: List<T>,
    val message: String
)
