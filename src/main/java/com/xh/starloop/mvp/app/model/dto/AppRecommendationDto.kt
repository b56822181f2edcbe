/*
 * Models a response holding a status code, a message, a total count and a list of recommendation
 * groups, each group with its own list of apps; as data classes, these types compare by value and
 * support copy.
 */
package com.xh.starloop.mvp.app.model.dto

import java.io.Serializable

data class AppRecommendationDto(
    val code: Int,
    val message: String,
    val dataTotal: Int,
    val data: List<AppRecommendation>
) {
    data class AppRecommendation(
        val id: Int?,
        val title: String?,
        val description: String?,
        val img_style: Int?,
        val sort: Int,
        val apps: List<App>
    ) {
        /**
         * Only this nested type is Serializable, so a single app can be serialized on its own,
         * while the group and response around it cannot; all of its fields are nullable.
         */
        data class App(
            val id: Int?,
            val package_name: String?,
            val title: String?,
            val icon: String?,
            val type: Int?,
            val img_x: String?,
            val version: String?,
            val lowest_support_version: String?,
            val download_url: String?,
            val download_num: Int?,
            val description: String?,
            val content: String?,
            val size: String?,
            val images: List<String>?
        ):Serializable
    }
}
