/*
 * Narrows Glide's request manager so every request builder it hands out is a GlideRequest and
 * every stored option set is a GlideOptions. The as method is the single place builders are
 * created. The asBitmap, asGif, asDrawable, asFile, load and download overrides call the base
 * class and cast its result, which holds because the base class builds those requests through as.
 * setRequestOptions wraps plain RequestOptions so stored defaults keep the GlideOptions type.
 */
package com.xh.starloop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * 自定义 RequestManager，所有请求返回 GlideRequest，默认选项统一为 GlideOptions。
 */
public class GlideRequests extends RequestManager {

    /**
     * Passes the Glide instance, lifecycle, tree node and context unchanged to the base class,
     * which ties this manager's requests to that lifecycle.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Creates every typed builder, so each cast in the methods below relies on this returning
        // a GlideRequest; new requests share this manager's glide and context.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * 添加应用于所有请求的默认options。
     */
    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Merges the given options into the current defaults and returns this same manager, so the
        // cast only narrows the type for chaining.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * 设置应用于所有请求的默认options。
     */
    @NonNull
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces rather than merges the defaults; whatever is stored passes through
        // setRequestOptions below and so ends up as GlideOptions.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The listener applies to every later request from this manager; the returned object is
        // this manager, cast for chaining.
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    /**
     * 将模型加载到Bitmap中
     */
    @NonNull
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // The base asBitmap goes through as(Bitmap.class), which here returns a GlideRequest, so
        // the cast holds; asGif and asDrawable below work the same way.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * 将模型加载到GifDrawable中
     */
    @NonNull
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    /**
     * 将模型加载到Drawable中
     */
    @NonNull
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * 加载为Drawable
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload in the base class is asDrawable().load(model), so the result is the
        // GlideRequest built by as.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * 加载为Drawable
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * 加载为Drawable
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String s) {
        return (GlideRequest<Drawable>) super.load(s);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    /**
     * 通过资源Id加载图片
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        // The annotations limit callers to drawable or raw resource ids; the boxed Integer is what
        // picks this overload over load(Object).
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @CheckResult
    @Override
    @Deprecated
    public GlideRequest<Drawable> load(@Nullable URL url) {
        // Only narrows the return type of the deprecated base overload; the suppression stops the
        // override's own deprecation warning.
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Catch-all for models without a typed overload; Glide picks a loader by the object's
        // runtime class.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        // download(model) below is this request plus load(model), so both return the downloaded
        // File.
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * 设置请求options，非GlideOptions时包装为GlideOptions。
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Options already of the subclass type are stored as given; anything else is copied onto
        // fresh GlideOptions defaults, so the stored options are always GlideOptions.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }
}
