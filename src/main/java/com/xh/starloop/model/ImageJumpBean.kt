package com.xh.starloop.model

/**
 * All three fields are read-only, non-null Strings, so each must be supplied.
 */
data class ImageJumpBean(
    val created_at: String,
    val image: String,
    val jump: String,
)
