/*
 * Holds an action code, two integers and a list of per-package version and progress entries.
 */
package com.xh.starloop.mvp.hardware.model

data class AppSearchFeedBackDto(
    var action: Int,
    var arg1: Int,
    var age2: Int,
    var obj: List<AppSearchFeedBack>
) {
    data class AppSearchFeedBack(
        var packageName: String,
        var versionCode: Int,
        var progress: Int
    )
}
