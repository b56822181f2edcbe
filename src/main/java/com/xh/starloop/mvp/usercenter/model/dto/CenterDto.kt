/*
 * Mutable data holder for a name, author, integer state and image string.
 */
package com.xh.starloop.mvp.usercenter.model.dto

data class CenterDto(
    var name: String,
    var author: String,
    var state: Int,
    var img: String
)
