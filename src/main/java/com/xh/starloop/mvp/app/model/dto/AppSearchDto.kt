/*
 * Models a search response with the same code, message, dataTotal and data fields as the
 * recommendation response, but the response itself is Serializable along with each result.
 */
package com.xh.starloop.mvp.app.model.dto

import java.io.Serializable

data class AppSearchDto(
    val code: Int,
    val message: String,
    val dataTotal: Int,
    val data: List<AppSearch>
):Serializable{
    /**
     * Unlike the recommended App, every field here is non-null, and images is a concrete ArrayList
     * rather than a List.
     */
    data class AppSearch(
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
        val description: String,
        val content: String,
        val images: ArrayList<String>
    ):Serializable
}
