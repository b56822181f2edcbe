/*
 * Serializable, mutable record of one photo: its original and compressed paths, its source and its
 * crop and compress flags.
 */
package com.xh.starloop.mvp.usercenter.model

import java.io.Serializable

data class PhotoImgModel(var originalPath: String//原图路径
                    , var compressPath: String
                    , var fromType: FromType, var cropped: Boolean, var compressed: Boolean) : Serializable {

    enum class FromType {
        CAMERA,
        OTHER
    }
}
