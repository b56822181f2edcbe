package com.xh.starloop

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Entry point of the app's Glide API: GlideApp.with(context) gives that context's GlideRequests,
 * which Glide builds through the factory of com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
object GlideApp {
    @JvmStatic
    fun with(context: Context): GlideRequests = Glide.with(context) as GlideRequests
}
