/*
 * Immutable value of four strings: created_at, details, image and title.
 */
package com.xh.starloop.model

data class StoreItemBean(
    val created_at: String,
    val details: String,
    val image: String,
    val title: String,
)
