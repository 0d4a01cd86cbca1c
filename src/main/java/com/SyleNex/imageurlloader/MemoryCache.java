/*
 * Keeps a running byte total of the stored bitmaps and, on each put, drops entries from the map's
 * oldest end until the total fits the limit.
 */
package com.SyleNex.imageurlloader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded images by URL, held up to a quarter of the heap; the least recently used go first.
 */
public class MemoryCache {
    /**
     * Access order (the third argument, true) makes iteration start at the least recently read or
     * written entry, which put evicts first.
     */
    public Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    public long size = 0;
    public long limit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String id) {
        return cache.get(id);
    }

    public void put(String id, Bitmap bitmap) {
        if (id == null || bitmap == null) {
            return;
        }
        synchronized (cache) {
            // Replacing a key subtracts the old bitmap's bytes, so size stays the sum of what is
            // held.
            Bitmap old = cache.put(id, bitmap);
            if (old != null) {
                size -= old.getByteCount();
            }
            size += bitmap.getByteCount();
            Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
            // A single bitmap larger than the limit is itself evicted, because the loop keeps
            // removing entries until the total fits.
            while (size > limit && it.hasNext()) {
                size -= it.next().getValue().getByteCount();
                it.remove();
            }
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
            size = 0;
        }
    }
}
