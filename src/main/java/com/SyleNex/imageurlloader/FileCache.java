package com.SyleNex.imageurlloader;

import android.content.Context;

import java.io.File;

/**
 * Disk copies of downloaded images, one file per URL in the app's cache folder.
 */
public class FileCache {
    public File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "imageurlloader");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The file that holds (or will hold) the image of this URL, named by the URL's hash.
     */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
