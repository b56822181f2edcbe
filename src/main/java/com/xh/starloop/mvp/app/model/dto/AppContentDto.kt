/*
 * Holds a single-item response: status code, message and one nested AppContent record with an
 * app's details. Data classes supply value equality and copy().
 */
package com.xh.starloop.mvp.app.model.dto

data class AppContentDto(
    val code: Int,
    val message: String,
    val data: AppContent
) {
    /**
     * All fields are non-null constructor parameters, so a caller building one must supply every
     * value.
     */
    data class AppContent(
        val id: Int,
        val title: String,
        val package_name: String,
        val icon: String,
        val img_x: String,
        val type: Int,
        val version: String,
        val lowest_support_version: String,
        val size: String,
        val download_url: String,
        val download_num: Int,
        val images: List<String>,
        val description: String,
        val content: String
    )
}
