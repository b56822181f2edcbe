/*
 * Immutable value holding three strings: created_at, image and jump.
 */
package com.xh.starloop.model

data class ImageJumpBean(
    val created_at: String,
    val image: String,
    val jump: String,
)
