/*
 * Loads images from URLs into CACircularImageView widgets off the UI thread, with a memory cache
 * and a file cache in front of the network. DisplayImage records in viewUrls the URL each view
 * should show, then either shows a memory-cached bitmap at once or queues a CircularPhotoLoader on
 * a five-thread pool. The loader fetches from the file cache or the network, stores the result in
 * memory and hands it to a CircularViewUpdater on the UI thread. isRequestStale checks a request
 * against viewUrls at each of these steps, so a view reused for another URL does not get the older
 * image.
 */
package com.SyleNex.imageurlloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CACircularImageView;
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

public class CircularImageLoader {
    public MemoryCache memoryCache = new MemoryCache();
    public FileCache fileCache;
    /**
     * Holds the latest URL requested for each view. Weak keys let discarded views drop out of the
     * map, and the synchronized wrapper is needed because worker threads and the UI thread both
     * read it.
     */
    public Map<CACircularImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<CACircularImageView, String>());
    public ExecutorService executor;
    /**
     * Overwritten by every DisplayImage call, so one value serves all views; the updater shows it
     * when a load yields no bitmap.
     */
    public int placeholderResId = R.drawable.ic_launcher;

    public CircularImageLoader(Context context) {
        fileCache = new FileCache(context);
        // At most five downloads run at once; further requests wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
    }

    public void DisplayImage(String url, int defaultResId, final CACircularImageView imageView) {
        placeholderResId = defaultResId;
        // Registering the URL first makes any older pending request for this view stale before
        // anything else happens.
        viewUrls.put(imageView, url);
        final Bitmap bitmap = memoryCache.get(url);
        // The view's context must be an Activity, otherwise this cast throws ClassCastException.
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
            // With a zero id no placeholder is set, so the view keeps its current content until
            // the load finishes.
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

    public final void queuePhoto(String url, CACircularImageView imageView) {
        CircularPhotoToLoad p = new CircularPhotoToLoad(url, imageView);
        executor.submit(new CircularPhotoLoader(p));
    }

    /**
     * Returns the bitmap from the cache file if it decodes; otherwise downloads the URL into that
     * file and decodes it, returning null if any step fails.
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

        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            Bitmap bitmap = null;
            URL imageURL = new URL(url);
            connection = (HttpURLConnection) imageURL.openConnection();
            // Connecting and reading each wait up to 30000 ms before throwing, which ends in the
            // null return below.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            is = connection.getInputStream();
            // The response is written to the cache file first and decoded from there, so the next
            // call for this URL is served from disk.
            os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            os.close();
            InputStream fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
            return null;
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip closing
            // the other or the disconnect.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public class CircularPhotoToLoad {
        public String url;
        public CACircularImageView view;

        public CircularPhotoToLoad(String u, CACircularImageView v) {
            url = u;
            view = v;
        }
    }

    public class CircularPhotoLoader implements Runnable {
        public CircularPhotoToLoad request;

        public CircularPhotoLoader(CircularPhotoToLoad photoToLoad) {
            request = photoToLoad;
        }

        @Override
        public void run() {
            // Skips the download when the view was rebound to another URL while this task waited
            // in the queue.
            if (isRequestStale(request)) {
                return;
            }

            Bitmap bitmap = fetchBitmap(request.url);

            // Caching comes before the second stale check, so the fetched bitmap is kept for later
            // requests even if this view no longer wants it.
            memoryCache.put(request.url, bitmap);
            if (isRequestStale(request)) {
                return;
            }

            CircularImageLoader.CircularViewUpdater updater = new CircularImageLoader.CircularViewUpdater(bitmap, request);
            Activity a = (Activity) request.view.getContext();
            a.runOnUiThread(updater);
        }
    }


    public class CircularViewUpdater implements Runnable {
        public Bitmap bitmap;
        public CircularPhotoToLoad request;

        public CircularViewUpdater(Bitmap b, CircularPhotoToLoad p) {
            bitmap = b;
            request = p;
        }

        @Override
        public void run() {
            // Checked again on the UI thread because DisplayImage may have rebound the view after
            // this updater was posted.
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

    public boolean isRequestStale(CircularPhotoToLoad request) {
        String tag = viewUrls.get(request.view);
        // Example: a view asked for A, then for B. viewUrls now maps it to B, so the request for A
        // is stale and returns early. A null tag means the view is not in the map.
        if (tag == null || !tag.equals(request.url)) {
            return true;
        }
        return false;
    }

    /**
     * After this call, every URL is fetched from the network again.
     */
    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

}
