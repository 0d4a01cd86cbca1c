/*
 * Downloads images for plain ImageView widgets on a background pool and caches them in memory and
 * on disk. DisplayImage notes the wanted URL per view, uses a memory hit directly, and otherwise
 * submits a PhotoLoader. That loader reads the cache file or downloads into it, stores the bitmap
 * in memory and posts an ImageViewUpdater to the UI thread. Before fetching, after fetching and
 * before drawing, isRequestStale drops results for views that have since been given a different
 * URL.
 */
package com.SyleNex.imageurlloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public MemoryCache memoryCache = new MemoryCache();
    public FileCache fileCache;
    /**
     * Latest URL per view. Weak keys avoid holding on to discarded views, and the map is
     * synchronized because loaders and the UI thread share it.
     */
    public Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    public ExecutorService executor;
    /**
     * Shared by all views and replaced on each DisplayImage call; shown when a finished load has
     * no bitmap.
     */
    public int placeholderResId = R.drawable.ic_launcher;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        // Caps concurrent loads at five; extra tasks queue.
        executor = Executors.newFixedThreadPool(5);
    }

    public void DisplayImage(String url, int defaultResId, final ImageView imageView) {
        placeholderResId = defaultResId;
        // Putting the URL first supersedes any earlier queued request for the same view.
        viewUrls.put(imageView, url);
        final Bitmap bitmap = memoryCache.get(url);
        // Requires the view's context to be an Activity; any other context makes this cast throw.
        Activity activity = (Activity) imageView.getContext();
        if (bitmap != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        } else {
            queuePhoto(url, imageView);
            // A zero id skips the placeholder, leaving the view unchanged until the load
            // completes.
            if (defaultResId != 0) {
                final int resId = defaultResId;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageResource(resId);
                    }
                });
            }
        }
    }

    public final void queuePhoto(String url, ImageView imageView) {
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        executor.submit(new PhotoLoader(p));
    }

    /**
     * Tries the cache file first and downloads only when it is missing or does not decode; returns
     * null on any download or decode error.
     */
    public final Bitmap fetchBitmap(String url) {
        File f = fileCache.getFile(url);

        Bitmap b;
        try {
            InputStream is = new FileInputStream(f);
            b = BitmapFactory.decodeStream(is);
            is.close();
        } catch (FileNotFoundException e1) {
            b = null;
            e1.printStackTrace();
        } catch (IOException e1) {
            b = null;
            e1.printStackTrace();
        }

        if (b != null) {
            return b;
        }

        try {
            Bitmap bitmap = null;
            URL imageURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
            // Connect and read timeouts of 30000 ms make a stalled server end in the null return
            // rather than blocking a pool thread without limit.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream is = connection.getInputStream();
            // The inner finally closes the network stream and disconnects whether or not the copy
            // succeeds; a copy error still reaches the outer catch.
            try {
                OutputStream os = new FileOutputStream(f);
                Utils.CopyStream(is, os);
                os.close();
            } finally {
                is.close();
                connection.disconnect();
            }
            // Decoding from the saved file leaves the image cached on disk for the next call with
            // this URL.
            InputStream fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
            return null;
        }
    }

    public class PhotoToLoad {
        public String url;
        public ImageView view;

        public PhotoToLoad(String u, ImageView v) {
            url = u;
            view = v;
        }
    }

    public class PhotoLoader implements Runnable {
        public PhotoToLoad request;

        public PhotoLoader(PhotoToLoad photoToLoad) {
            request = photoToLoad;
        }

        @Override
        public void run() {
            // A view rebound while this task was queued makes the download unnecessary.
            if (isRequestStale(request)) {
                return;
            }

            Bitmap bitmap = fetchBitmap(request.url);

            // Stored before the second stale check so the result still serves later requests for
            // this URL.
            memoryCache.put(request.url, bitmap);
            if (isRequestStale(request)) {
                return;
            }

            ImageViewUpdater updater = new ImageViewUpdater(bitmap, request);
            Activity a = (Activity) request.view.getContext();
            a.runOnUiThread(updater);
        }
    }


    public class ImageViewUpdater implements Runnable {
        public Bitmap bitmap;
        public PhotoToLoad request;

        public ImageViewUpdater(Bitmap b, PhotoToLoad p) {
            bitmap = b;
            request = p;
        }

        @Override
        public void run() {
            // Repeated on the UI thread because the view may have been rebound after this was
            // posted.
            if (isRequestStale(request)) {
                return;
            }

            if (bitmap != null) {
                request.view.setImageBitmap(bitmap);
            } else {
                request.view.setImageResource(placeholderResId);
            }
        }
    }

    public boolean isRequestStale(PhotoToLoad request) {
        String tag = viewUrls.get(request.view);
        // Stale when the view has no entry or maps to a different URL, e.g. a view that asked for
        // A and then B rejects the result for A.
        if (tag == null || !tag.equals(request.url)) {
            return true;
        }
        return false;
    }

    /**
     * Empties both caches, so later requests go back to the network.
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

}
