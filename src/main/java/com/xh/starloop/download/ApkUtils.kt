package com.xh.starloop.download

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * The installed app's version, compared with the server's to offer an update.
 */
object ApkUtils {

    fun getVersionName(context: Context?): String {
        if (context == null) return ""
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun getVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
}
