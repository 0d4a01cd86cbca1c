/*
 * Lazily creates one shared player cache in the app's files directory under "TipVideoCache",
 * evicting least recently used content past 200 MB.
 */
package com.SyleNex.Videos;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class VideoCache {
    public static SimpleCache instance = null;
    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes.
     */
    private static final long cacheSize = 200L * 1024 * 1024;

    /**
     * Reuses the one instance, as a SimpleCache directory may be opened by only one instance at a
     * time.
     */
    public static SimpleCache getInstance(Context context) {
        if (VideoCache.instance == null) {
            VideoCache.instance = new SimpleCache(
                    new File(context.getFilesDir(), "TipVideoCache"),
                    new LeastRecentlyUsedCacheEvictor(cacheSize)
            );
        }
        return VideoCache.instance;
    }
}
