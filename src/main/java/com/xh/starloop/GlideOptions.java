package com.xh.starloop;

import com.bumptech.glide.request.RequestOptions;

/**
 * The default request options of GlideRequests.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
