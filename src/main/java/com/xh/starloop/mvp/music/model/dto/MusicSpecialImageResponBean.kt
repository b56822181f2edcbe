/*
 * Holds a music special image response: status code, message and one set of three image strings.
 */
package com.xh.starloop.mvp.music.model.dto

data class MusicSpecialImageResponBean(
    var code: Int,
    var message: String,
    var data: MusicSpecialImage
)
{
    data class MusicSpecialImage(
          var img_bg: String,
          var img_x: String,
          var img_y: String
    )
}
