/*
 * Models a filter response as nested data classes that Gson fills from JSON: a result status
 * beside a list of per-channel filters. Each channel filter carries a map of multi-choice filter
 * groups and a flat single filter list, and every group and list holds the same Channel option
 * type.
 */
package com.xh.starloop.mvp.video.model.dto

import com.google.gson.annotations.SerializedName

data class FilterDto(
    val result: ResultDto,
    val data: Filters
) {

    data class Filters(val channel_filters: List<ChannelFilter>) {
        data class ChannelFilter(
            val channel_id: String,
            val multi_filter: MultFilterMap,
            val single_filter: SingleFilter
        ) {
            data class MultFilterMap(val filter_map: Filter) {
                data class Filter(
                    @SerializedName("地区") val area: List<Channel>,
                    @SerializedName("年份") val time: List<Channel>,
                    @SerializedName("排序") val orderBy: List<Channel>,
                    @SerializedName("类型") val type: List<Channel>,
                    @SerializedName("资费") val vip: List<Channel>,
                    @SerializedName("年龄") val yearOld: List<Channel>,
                    @SerializedName("性别") val sex: List<Channel>,
                    @SerializedName("明星") val star: List<Channel>,
                    @SerializedName("看点") val Foucs: List<Channel>,
                    @SerializedName("等级") val level: List<Channel>,
                    @SerializedName("英雄") val hero: List<Channel>,
                    @SerializedName("解说") val commentator: List<Channel>,
                    @SerializedName("奖项") val awards: List<Channel>
                )
            }

            data class Channel(
                val chi_name: String,
                val index_id: Int,
                val index_type: Int,
                val list_route_type: Int,
                val pattern: String,
                val show_order: Int,
                val sortby: String
            )

            data class SingleFilter(val filters: List<Channel>)
        }
    }
}
