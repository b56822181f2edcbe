package com.xh.starloop.util

import android.content.Context

object FileUtils {
    /** The text of an asset file (UTF-8), e.g. loc.json. */
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
