/*
 * Wraps a response code, message and list of Type entries.
 */
package com.xh.starloop.model.dto

import java.io.Serializable

class TypeDto(var code: Int, var message: String, var data: List<Type>) {
    /**
     * Only Type implements Serializable; the outer TypeDto does not, so it cannot be
     * Java-serialized.
     */
    data class Type(
            var id: Int,
            var title: String,
            var type: String,
            var description: String,
            var img_x: String,
            var img_style: Int,
            var action: String,
            var cat_type: String,
            var value: String,
    ) : Serializable
}
