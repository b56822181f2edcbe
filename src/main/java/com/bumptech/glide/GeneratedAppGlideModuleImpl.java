package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.xh.starloop.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, written by hand in the place where Glide looks it up by name (the
 * annotation processor is not used): Glide's request managers are the app's GlideRequests, with
 * Glide's default components and no manifest modules.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /** Glide makes it by reflection, with the application context. */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
