/*
 * A three-level location tree: each Province holds Areas, each Area holds Cities, and every level
 * carries a name and a code.
 */
package com.xh.starloop.model.dto

import java.io.Serializable

data class LocationModel(
    val data: List<Province>
) :
    Serializable {
    data class Province(
        val name: String,
        val code: String,
        val children: List<Area>
    ): Serializable {

        data class Area(
            val name: String,
            val code: String,
            val children: List<City>
        ): Serializable {

            /**
             * City is the leaf level, so unlike Province and Area it has no children list.
             */
            data class City(
                val name: String,
                val code: String
            ): Serializable
        }
    }
}
