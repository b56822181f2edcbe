package com.xh.starloop.model

/**
 * Every field is a read-only, non-null String; use copy() to change one.
 */
data class StoreItemBean(
    val created_at: String,
    val details: String,
    val image: String,
    val title: String,
)
