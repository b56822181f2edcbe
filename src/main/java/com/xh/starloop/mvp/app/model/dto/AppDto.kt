/*
 * Holds a list response: status code, message, a dataTotal count and a list of App records.
 */
package com.xh.starloop.mvp.app.model.dto

data class AppDto(
    val code: Int,
    val message: String,
    val dataTotal: Int,
    val data: List<App>
) {
    /**
     * Has the same 14 fields as AppContentDto.AppContent but in a different order, so positional
     * construction and componentN() differ between the two types.
     */
    data class App(
        val id: Int,
        val package_name: String,
        val title: String,
        val icon: String,
        val type: Int,
        val img_x: String,
        val version: String,
        val lowest_support_version: String,
        val download_url: String,
        val download_num: Int,
        val description: String,
        val content: String,
        val size: String,
        val images: List<String>
    )
}
