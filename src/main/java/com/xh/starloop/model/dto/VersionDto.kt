/*
 * Carries the fields of a version-check reply, one property for each reply field.
 */
package com.xh.starloop.model.dto

data class VersionDto(
        val version:String
        ,val version_code: String
        ,val content: String
        ,val url: String
        ,val code: Int
        ,val status_code: Int
        ,val is_show_shop: Int

)
