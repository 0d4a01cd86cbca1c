/*
 * Loads a fixed set of six sticker images, from app files or else from a server, and lists them,
 * each with a share button. onCreate measures screen width in dp and density, sizes an in-memory
 * LruCache, installs the adapter, and starts one LoadImageTask per name in parallel. Each task
 * loads its bitmap on a worker thread, then appends it to bitmaps on the UI thread and refreshes
 * the list, so rows appear in completion order, not in imageNames order. From Android M on,
 * sharing goes through shareBitmap, which checks storage write permission first; a denial is
 * answered in onRequestPermissionsResult with a rationale dialog or a settings dialog.
 */
package com.SyleNex.practice.stickers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class StickersMenu extends CAActivity {
    /**
     * Remote image URL prefix; loadBitmap appends the image name to it.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Stickers/";
    /**
     * Local images are kept under getFilesDir() + SAVE_PATH + "images/".
     */
    public static final String SAVE_PATH = "/Stickers/";
    public ListView stickersList;
    /**
     * Keyed by image name and sized in kilobytes through the sizeOf override in onCreate.
     */
    public LruCache<String, Bitmap> memoryCache;
    public String[] imageNames = {
            "bandar.jpg",
            "mario.jpg",
            "mickey.png",
            "scooby.png",
            "tweety.jpg",
            "winie.jpg"
    };

    /**
     * Set in onCreate before any download starts, then passed to the CAUtility image loaders.
     */
    public float density = 0, screenWidthDp = 0;

    /**
     * Keeps the first bitmap stored under a key; later bitmaps for the same key are ignored.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            Log.d("Cache", "puting key: "+key);
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * The adapter's backing data; it only grows, and only on the UI thread in onPostExecute.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own storage permission
     * request.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 19881;

    /**
     * Does nothing below Android M; the adapter only calls it from M on. If permission is missing,
     * it only requests it and returns without sharing.
     */
    public final void shareBitmap(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            }
            else {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("image/jpeg");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // Writes the bitmap into the media store and returns its content URI as a string,
                // or null on failure, in which case nothing is shared.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                if (path == null) {
                    return;
                }
                Uri imageUri = Uri.parse(path);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared Via Hello English : http://www.google.com");
                // Limits the send intent to one fixed app package instead of showing a chooser.
                shareIntent.setPackage("com.whatsapp");
                startActivity(shareIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_menu);
        stickersList = (ListView) findViewById(R.id.choose_stickers_list);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;
        screenWidthDp = outMetrics.widthPixels / density;

        // maxMemory() is in bytes, so this is kilobytes; a 256 MB heap gives 262144 KB and a cache
        // of 32768 KB, in the same unit sizeOf reports.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };

        // The adapter is installed before downloads start, so each finished task normally only has
        // to notify it.
        initAdapter();

        downloadStickers();
    }

    public final void downloadStickers() {
        for (int i = 0; i < imageNames.length; i++) {
            LoadImageTask m = new LoadImageTask();
            Log.d("Stickers", "inside downlaodStickers - image :"+imageNames[i]);
            // The thread pool executor runs the six tasks in parallel rather than one after
            // another.
            m.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageNames[i]);
        }
    }

    public final Bitmap loadBitmap(String imageName) {
        Bitmap img = null;

        String filePath = getFilesDir() + SAVE_PATH + "images/" + imageName;

        // A null name, an empty name or the literal text "null" is skipped, and the method returns
        // null.
        if (!"null".equals(imageName) && imageName != null && !imageName.isEmpty()) {
            img = CAUtility.downloadIconFromFiles(filePath, screenWidthDp, density);


            // The server is used only when the image is not already in local files and a network
            // connection is present; the file path is passed along as well.
            if (img == null) {
                // Image is not in the file storage
                if (CAUtility.isConnectedToInternet(this)) {
                    // Network is available, download the image and save it to storage
                    img = CAUtility.downloadIconFromServer(BASE_PATH + imageName, filePath, screenWidthDp, density);
                }
            }
        }

        // Null when the name was skipped, the file was not found offline, or the download returned
        // nothing.
        return img;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... params) {
            // A task cancelled before it runs returns early; AsyncTask then calls onCancelled
            // instead of onPostExecute.
            if (isCancelled()) {
                return null;
            }
            Bitmap b = loadBitmap(params[0]);
            if (b != null) {
                // Called from the worker thread; LruCache synchronises its own methods.
                addBitmapToMemoryCache(String.valueOf(params[0]), b);
            }
            return b;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed load adds no row, but the list is still refreshed.
            if (bitmap != null) bitmaps.add(bitmap);
            refreshList();
        }

    }

    public final void refreshList() {
        // onCreate already installed an adapter, so the else branch only runs if it has been
        // removed.
        if (stickersList.getAdapter() != null) {
            ((StickersListAdapter) stickersList.getAdapter()).notifyDataSetChanged();
        } else {
            StickersListAdapter adapter = new StickersListAdapter();
            stickersList.setAdapter(adapter);
        }
    }

    public final void initAdapter() {
        StickersListAdapter adapter = new StickersListAdapter();
        stickersList.setAdapter(adapter);
    }

    public class StickersListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bitmaps.size();
        }

        @Override
        public Bitmap getItem(int position) {
            return bitmaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_sticker_selecter_row, parent, false);
                if (CAUtility.isTablet(getApplicationContext()))
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                holder = new ImageViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.stickerIV);
                holder.shareButton = (Button) convertView.findViewById(R.id.shareButton);

                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            // Looks up the row's bitmap by position in the list that tasks append to.
            final Bitmap image = getItem(position);

            holder.image.setImageBitmap(image);
            // The listener is set again on every bind so a recycled row shares the bitmap for its
            // current position.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap image = getItem(position);

                    // From M on, storage permission is granted at run time, so sharing goes
                    // through shareBitmap's check; older versions share directly here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shareBitmap(image);
                    } else {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        shareIntent.setType("image/jpeg");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(), image, null, null);
                        Log.d("PATH", "Path is : " + position + ";" + path);
                        if (path == null) {
                            return;
                        }
                        Uri imageUri = Uri.parse(path);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared Via Hello English : http://www.google.com");
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    }
                }
            });

            return convertView;
        }

        public class ImageViewHolder {
            public ImageView image;
            public Button shareButton;
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only a denial is handled; a grant does nothing further, and an empty result
                // array from an interrupted request is ignored.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // The rationale check returns true when the user denied without choosing never
                    // to be asked again; otherwise the permission can only be turned on from the
                    // system settings.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showWhyWeNeedPermissionDialog();
                    } else {
                        showSettingsDialog();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The Material dialog theme needs API 21, so the annotation limits this method to Lollipop and
     * later; it is only reached from the M-and-later permission flow.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showSettingsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.perm_write_external_storage_go_to_settings_message);
        dialogBuilder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // Opens this app's own settings page and falls back to the general app list if
                    // that screen is missing; the activity then finishes in either case.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);

                }
                finish();
            }
        });
        dialogBuilder.create();
        // Any exception from showing the dialog is only logged.
        try {
            dialogBuilder.show();
            Log.d("Build","TRY 2");
        } catch (Exception e) {
            Log.d("Build","CATCH  2");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showWhyWeNeedPermissionDialog() {

        // Only explains the need for the permission; the user has to tap share again to be asked
        // once more.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.perm_write_external_storage_why_we_need_message);
        dialogBuilder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create();
        try {
            Log.d("Build","TRY 1");
            dialogBuilder.show();
        } catch (Exception e) {
            Log.d("Build","CATCH 1");
        }
    }
}
