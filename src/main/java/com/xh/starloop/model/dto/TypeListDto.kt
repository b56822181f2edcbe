/*
 * Wraps a response code, message, total count and a list of TypeList entries.
 */
package com.xh.starloop.model.dto

import java.io.Serializable

data class TypeListDto(
    val code: Int,
    val message: String,
    val dataTotal: Int,
    var data: List<TypeList>
) : Serializable {
    /**
     * Every field is nullable, so callers must handle any value being absent.
     */
    data class TypeList(
        var id: Int?,
        var title: String?,
        var type: String?,
        var action: String?,
        var value: String?,
        var description: String?,
        var img: String?,
        var img_x: String?,
        var img_y: String?,
        var sort: Int?
    ) : Serializable
}
