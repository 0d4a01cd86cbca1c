/*
 * Loads bitmaps into ImageViews off the UI thread, from app drawables, from a file under internal
 * storage, or by downloading to that file, and puts each decoded bitmap into a shared memory
 * cache. loadBitmap asks cancelPotentialWork whether the view already has work for the same name;
 * if not, it gives the view a FetchedDrawable that shows the placeholder and weakly points to a
 * new ImageLoadTask. That drawable links view and task: onPostExecute sets the bitmap only if the
 * view's drawable still points to that task, so a view reused for a newer request ignores stale
 * results.
 */
package com.SyleNex.practice.NewsFeed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.imageurlloader.ImageCache;

import java.lang.ref.WeakReference;

public class ImageFetcher {

    /**
     * Used for resources, the files directory and connectivity checks; if it is null, the task
     * returns no bitmap.
     */
    public Context context;

    /**
     * When true, the image name is looked up as a drawable resource of this package instead of a
     * file.
     */
    public boolean fromLocalResource = false;
    /**
     * Target size; both nonzero selects loadBitmapFromFile or a scaled resource decode, otherwise
     * downloadBitmap or a full-size decode is used.
     */
    public int width, height;
    /**
     * Shown while a load runs; set it before loadBitmap.
     */
    public Bitmap placeHolder;
    /**
     * Shared singleton from ImageCache.getInstance; each constructor calls initCache with its own
     * size on the same instance.
     */
    public ImageCache cache;

    /**
     * Read only on the downloadBitmap path.
     */
    public float ratioWidth;
    public float ratioHeight;

    /**
     * In loadBitmapFromFile this is appended to the files directory with no separator added, e.g.
     * "/img/" and "a.png" give filesDir + "/img/a.png"; downloadBitmap uses it as given.
     */
    public String savePath;
    public String downloadPath;

    /**
     * Leaves paths and ratios unset; use setSavePath and setDownloadPath before loading from
     * files.
     */
    public ImageFetcher(Context ctx, int cacheSize) {
        this.context = ctx;
        cache = ImageCache.getInstance();
        cache.initCache(cacheSize);
    }

    public ImageFetcher(Context ctx, String savePath, String downloadPath, float ratioWidth,  float ratioHeight, int cacheSize) {
        this.context = ctx;
        this.savePath = savePath;
        this.downloadPath = downloadPath;
        this.ratioHeight = ratioHeight;
        this.ratioWidth = ratioWidth;
        cache = ImageCache.getInstance();
        cache.initCache(cacheSize);
    }

    /**
     * data is at once the resource name, the file name and the cache key; the memory cache is not
     * read here, only written after decoding.
     */
    public void loadBitmap(String data, ImageView imageView) {
        Log.i("DataTesting", "loadBitmap = imageName = " + data);
        if (cancelPotentialWork(data, imageView)) {
            final ImageLoadTask task = new ImageLoadTask(imageView);
            final FetchedDrawable fetchedDrawable = new FetchedDrawable
                    (context.getResources(), placeHolder, task);
            // Must come before execution so later calls find this task through the view's
            // drawable.
            imageView.setImageDrawable(fetchedDrawable);
            task.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR, data);
        }
    }

    /**
     * Decodes the saved file at width by height; if that gives null, the device is online and a
     * download path is set, it downloads to the same file and decodes once more. Errors are
     * swallowed and null is returned.
     */
    public final Bitmap loadBitmapFromFile(String imageName) {
        String savePath = this.context.getFilesDir() + this.savePath+imageName;
        Log.i("DataTesting", "if savePath = " + savePath);
        Bitmap bitmap = null;

        try {
            bitmap = CAUtility.getBitmap (savePath, this.width, this.height);
        } catch(Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        if(bitmap == null && CAUtility.isConnectedToInternet(context) && CAUtility.isValidString( this.downloadPath )) {

            String downloadPath = this.downloadPath + imageName;

            Log.i("DataTesting", "if downloadPath = " + downloadPath);
            try {
                // The second decode runs only when the download reports success.
                if(CAUtility.downloadFileFromServer(downloadPath, savePath)){
                    bitmap = CAUtility.getBitmap(savePath,this.width, this.height);
                }
            } catch(Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Tries the file at savePath + name with the ratio sizes, then the server if online, saving to
     * that same path. The literal "null" is refused because it is the default ImageLoadTask name.
     */
    public final Bitmap downloadBitmap(String name) {
        String fPath = savePath+name;
        Bitmap b = null;

        if("null".equals(name)) {
            return b;
        } else if(name == null || name.isEmpty()) {
            return b;
        } else if(context == null) {
            return null;
        }

        b = CAUtility.downloadIconFromFiles( fPath, ratioWidth, ratioHeight );
        if(b == null && CAUtility.isConnectedToInternet(context)) {
            name = downloadPath +name;
            if(context == null) {
                return null;
            }
            b = CAUtility.downloadIconFromServer( name, fPath, ratioWidth, ratioHeight );
        }
        return b;
    }

    /**
     * Both cache wrappers do nothing, or return null, when cache is null.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if(cache != null)
            cache.addBitmapToMemoryCache(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if(cache == null)
            return null;
        return cache.getBitmapFromMemCache(key);
    }

    public void setPlaceHolder(Bitmap bitmap) {
        this.placeHolder = bitmap;
    }

    public void purgeCache() { if(cache != null) cache.purgeCache(); }

    public void setToFetchFromLocalResource( boolean fromLocalResource ) {
        this.fromLocalResource = fromLocalResource;
    }

    public void setDimension( int width, int height ) {
        this.width = width;
        this.height = height;
    }

    /**
     * One task per request; the view is held weakly so a pending load does not keep it alive.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Stays "null" until doInBackground runs, so a queued task is seen as loading a different
         * name and gets cancelled by a new request.
         */
        public String imageName = "null";
        public final WeakReference<ImageView> imageViewRef;

        public ImageLoadTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // here param[0] is same as data
            imageName = params[0];
            Log.i("DataTesting", "imageName = " + imageName);

            if (isCancelled() || ImageFetcher.this.context == null) {
                return null;
            } else {
                Log.d("fromResource", String.valueOf(fromLocalResource));

                Log.i("DataTesting", "if rh = " +height+" rw = "+width);
                if(fromLocalResource) {
                    if(height != 0 && width != 0) {
                        bitmap = CAUtility.getBitmap(context.getResources(), context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()), width, height);
                    } else {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
                    }
                } else {
                    Log.i("DataTesting", "if rh = " +height+" rw = "+width);
                    if(height != 0 && width != 0) {
                        Log.i("DataTesting", "1. if rh = " + height + " rw = " + width);
                        bitmap = loadBitmapFor(ImageFetcher.this, imageName);
                    } else {
                        Log.i("DataTesting", "2. if rh = " + height + " rw = " + width);
                        bitmap = downloadBitmapFor(ImageFetcher.this, imageName);
                    }
                }
                if (bitmap != null) {
                    // Keyed by the requested name, the same value passed to loadBitmap.
                    addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final ImageLoadTask bitmapWorkerTask =
                        getAttachedTask(imageView);
                if (this == bitmapWorkerTask) {
                    if(imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Returns the name of the task passed in, not of this task.
         */
        public String getImageName(ImageLoadTask imageLoadTask) {
            return imageLoadTask.imageName;
        }
    }

    /**
     * Returns true when a new task should start. No attached task gives true; a different name
     * (case ignored) cancels the old task and gives true; the same name, e.g. "cat" loading and
     * "Cat" requested, gives false.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final ImageLoadTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.getImageName(bitmapWorkerTask);
            Log.i("DataTesting", "cancelPotentialWork bitmapData = "  + bitmapData+ " data = " + data);
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equalsIgnoreCase(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView or an existing task was
        // cancelled
        return true;
    }

    /**
     * Null when the view is null, its drawable is not a FetchedDrawable (as after setImageBitmap),
     * or the task has been collected.
     */
    public static ImageLoadTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof FetchedDrawable) {
                final FetchedDrawable fetchedDrawable = (FetchedDrawable) drawable;
                return fetchedDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Placeholder drawable that carries a weak reference to its task.
     */
    public static class FetchedDrawable extends BitmapDrawable {

        public final WeakReference<ImageLoadTask> taskRef;

        public FetchedDrawable(Resources resources, Bitmap bitmap,
                               ImageLoadTask task) {
            super(resources, bitmap);
            taskRef = new WeakReference<ImageLoadTask>(task);
        }

        public ImageLoadTask getTask() {
            return taskRef.get();
        }
    }

    public static ImageLoadTask getAttachedTask(ImageView imageView) {
        return getBitmapWorkerTask(imageView);

    }

    /**
     * Static helpers that call the instance loaders on the given fetcher.
     */
    public static Bitmap loadBitmapFor( ImageFetcher i, String name ) {
        return  i.loadBitmapFromFile( name );
    }

    public static Bitmap downloadBitmapFor( ImageFetcher i, String name ) {
        return  i.downloadBitmap(name);
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    public void setDownloadPath(String path) {
        downloadPath = path;
    }
}
