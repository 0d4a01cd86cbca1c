/*
 * A lazily created, process-wide singleton that wraps an LruCache of bitmaps sized in bytes.
 * initCache must run first: until then adds are dropped and lookups return null.
 */
package com.SyleNex.imageurlloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The image memory cache that every ImageFetcher shares.
 */
public class ImageCache {
    public static ImageCache instance;
    public LruCache<String, Bitmap> memoryCache;

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Makes the cache, of cacheSizeMb megabytes, on first use; later calls keep the cache there
     * is.
     */
    public synchronized void initCache(int cacheSizeMb) {
        if (memoryCache == null) {
            // The limit is in bytes because sizeOf returns each bitmap's byte count; e.g. 4 MB
            // gives 4 * 1024 * 1024 = 4194304 bytes.
            memoryCache = new LruCache<String, Bitmap>(cacheSizeMb * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
        }
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, so a second bitmap under the same key is ignored
        // rather than replacing the first.
        if (memoryCache != null && key != null && bitmap != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (memoryCache == null || key == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    public void purgeCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }
}
