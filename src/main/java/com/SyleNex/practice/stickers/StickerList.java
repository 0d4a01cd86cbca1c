/*
 * Activity that shows the stickers of one category, named by the "category" intent extra, in a
 * grid and lets the user share them. onCreate reads the sticker JSON for that category from
 * preferences into stickersArray, sets up an LRU bitmap cache, and then attaches StickerAdapter.
 * The adapter binds each cell as a text sticker or an image sticker. Images load on a thread pool
 * through BitmapWorkerTask, which tries the memory cache, then local files, then the server. An
 * AsyncDrawable placed in each ImageView points back to its task, so a recycled cell can cancel a
 * stale load. Share buttons send text, or an image saved to MediaStore, through ACTION_SEND to a
 * single target package, asking for the storage permission at runtime on API 23 and above.
 */
package com.SyleNex.practice.stickers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerList extends CAActivity {

    /**
     * Server prefix; loadImage appends the sticker's file name to it when the file is not found
     * locally.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH+"English-App/Stickers/";
    /**
     * Relative to getFilesDir(); downloaded images live under this path plus "images/".
     */
    public static final String SAVE_PATH = "/Stickers/";

    public GridView gridView;
    /**
     * Starts empty, so the grid shows no cells when loadStickers finds no matching category.
     */
    public JSONArray stickersArray = new JSONArray();
    public RelativeLayout backLayout;
    public TextView titleView;
    /**
     * Both values are set in onCreate before any load runs and are passed to the download helpers.
     */
    public float density = 0f;
    public float widthDp = 0f;
    public String category;

    /**
     * Keyed by the image path string taken from the sticker JSON, with sizes counted in kilobytes.
     */
    public LruCache<String, Bitmap> memoryCache;
    public Bitmap placeholderBitmap;
    /**
     * Holds strong references to loaded bitmaps; onPostExecute trims it to those still in
     * memoryCache.
     */
    public ArrayList<Bitmap> loadedBitmaps=new ArrayList<>();

    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made by
     * shareToWhatsapp.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 19881;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        gridView = (GridView) findViewById(R.id.stickerGridView);
        backLayout = (RelativeLayout) findViewById(R.id.backIcon);
        titleView = (TextView) findViewById(R.id.ListTitle);
        category= getIntent().getStringExtra("category");
        titleView.setText(category);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        density  = getResources().getDisplayMetrics().density;
        widthDp = outMetrics.widthPixels / density;
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes; for example a 256 MB heap
        // gives 262144 KB and a 32768 KB cache.
        final int memClass = (int) (Runtime.getRuntime().maxMemory()/1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        // getByteCount is width times height times bytes per pixel, so a 200x200 ARGB_8888 bitmap
        // counts as 160000 bytes, or 156 KB.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };


        // setupBackButton needs backLayout from findViewById above, and loadStickers must fill
        // stickersArray before refreshAdapter so that the first getCount sees the stickers.
        setupBackButton();
        loadStickers(category);
        refreshAdapter();
    }

    /**
     * Keeps the existing entry when the key is already cached. It is called from doInBackground on
     * a worker thread; android.util.LruCache synchronizes its own get and put.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            Log.d("Cache","puting key: "+key);
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so reaching the next
     * line means the package is present.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Does anything only on API 23 and above; the image share listener handles older versions
     * inline. When the permission is missing it only requests it and returns, so the user has to
     * tap share again after granting. Otherwise it inserts the bitmap into MediaStore and sends
     * the resulting URI, together with a caption, to the target package.
     */
    public final void shareToWhatsapp(final Bitmap bitmap) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permission!= PackageManager.PERMISSION_GRANTED){
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                if(isAppInstalled("com.whatsapp")){

                    String message = "Get fun stickers from Hello English App: https://share.example/stickers";
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    createCameraDirectory();
                    // insertImage returns the new item's URI as a string, or null when the insert
                    // fails; on null the share ends with no message.
                    String pathofBmp= MediaStore.Images.Media.insertImage(getContentResolver(),
                            bitmap,null,null);
                    Log.d("QW","Path is : " + pathofBmp);
                    if (pathofBmp == null) {
                        return;
                    }
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
                    // One specific category title gets its own caption; every other category gets
                    // the default message.
                    if(category.equals("Republic Day wishes")){
                        share.putExtra(Intent.EXTRA_TEXT, "Happy Republic Day! Get fun stickers from Hello English App : https://share.example/stickers");
                    }
                    else{
                        share.putExtra(Intent.EXTRA_TEXT, message);
                    }

                    // Restricting the intent to one package skips the system chooser.
                    share.setPackage("com.whatsapp");
                    this.startActivity(share);
                } else{
                    Toast toast = Toast.makeText(getApplicationContext(), "No Whatsapp", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(typeface != null) {
                        CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
                    }
                    toast.show();
                }
            }
        }
    }

    /**
     * Expects the layout structure that showLoadingDiv also relies on: child 0 is a RelativeLayout
     * whose child 0 is a SwipeRefreshLayout. Any other structure fails the casts. Stopping the
     * spinner is posted to the refresh layout's queue, while the container is hidden at once.
     */
    public void hideLoadingDiv(LinearLayout myLayout) {
        final RelativeLayout topLayout = (RelativeLayout) myLayout.getChildAt(0);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) topLayout.getChildAt(0);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        Log.d("Load","hideLaoding");
        myLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the worker thread from doInBackground. A null, empty or literal "null" name returns
     * null without any I/O. For "a.png" it first reads filesDir/Stickers/images/a.png, and only
     * when that gives null and the device is online does it fetch BASE_PATH plus "a.png", passing
     * the same local path to the helper.
     */
    public final Bitmap loadImage(String path) {
        Bitmap bmp = null;
        String imagePath = StickerList.this.getFilesDir() + SAVE_PATH + "images/";
        String fileName = path;
        if (!("null".equals(fileName) || fileName == null || fileName.isEmpty())) {
            bmp = CAUtility.downloadIconFromFiles(imagePath + fileName, widthDp, density);
            if (bmp == null && CAUtility.isConnectedToInternet(StickerList.this)) {
                bmp = CAUtility.downloadIconFromServer(StickerList.BASE_PATH + fileName, imagePath + fileName, widthDp, density);
            }
        }
        return bmp;
    }

    /**
     * Reads the "STICKERS_DATA" preference, defaulting to an empty array, and looks for entries
     * whose "title" equals the category. The loop does not stop at a match, so when titles repeat
     * the last match wins. A JSONException, such as an entry without "title", ends the scan and
     * keeps whatever was found before it.
     */
    public final void loadStickers(String category){
        JSONArray stickersCategory=null;
        try {
            stickersCategory  = new JSONArray(Preferences.get(getApplicationContext(), "STICKERS_DATA", "[]"));
            JSONObject temp  = null;
            for (int j=0; j<stickersCategory.length();j++) {
                temp = stickersCategory.getJSONObject(j);
                String name  = temp.getString("title");

                if (name.equals(category)) {
                    stickersArray = temp.getJSONArray("stickers");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("YU","The JSOArray is "+stickersArray);
    }


    /**
     * Makes sure DCIM/Camera exists on external storage before an image is inserted into
     * MediaStore; the result of mkdirs is not checked.
     */
    public void createCameraDirectory() {

        File sdcardDir = Environment.getExternalStorageDirectory();
        if(sdcardDir !=null){
            File picFolder = new File(sdcardDir, "DCIM/Camera");
            if(!picFolder.exists()){
                picFolder.mkdirs();
            }
        }
    }

    /**
     * Creates the adapter only on the first call; later calls only notify it so the grid rebinds
     * from the current stickersArray.
     */
    public final void refreshAdapter() {

        if (gridView.getAdapter() == null) {
            StickerAdapter adapter = new StickerAdapter();
            gridView.setAdapter(adapter);
        } else {
            ((StickerAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Records the analytics event and then goes through onBackPressed so the same exit animation
     * runs.
     */
    public final void setupBackButton() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAMixPanel.track("Game List: Back Press", "", "");
                StickerList.this.onBackPressed();
            }
        });
    }

    /**
     * Shown after a denial when the system says no rationale should be shown. Its only button
     * opens this app's details page in Settings, falls back to the general applications screen if
     * that activity is missing, and then finishes this activity. The dialog cannot be cancelled,
     * so the button is the only way out.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(R.string.perm_write_external_storage_go_to_settings_message);

        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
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

        builder.create();

        // Any exception thrown by show is logged and swallowed, so the activity keeps running
        // without the dialog.
        try{

            builder.show();
            Log.d("Build","TRY 2");
        }
        catch (Exception e){
            Log.d("Build","CATCH  2");

        }
    }

    /**
     * Shown after a denial when the system says a rationale should be shown. The button only
     * dismisses it; the permission is asked for again on the next share tap.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showWhyWeNeedPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(R.string.perm_write_external_storage_why_we_need_message);

        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        try{
            Log.d("Build","TRY 1");
            builder.show();
        }
        catch (Exception e){
            Log.d("Build","CATCH 1");
        }
    }

    /**
     * Only the first result is checked because a single permission is requested. An empty result
     * array, which happens when the request is interrupted, leads to no dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionSettingsDialog();
                    } else {
                        showWhyWeNeedPermissionDialog();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the left-in, right-out animation replaces the
        // default transition for the exit.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * One grid cell per element of stickersArray; the adapter reads the activity's fields
     * directly.
     */
    public class StickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stickersArray.length();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject stickerObj = null;
            try {
                 stickerObj = stickersArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return stickerObj;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.griditem_sticker, parent, false);
                holder = new ViewHolder();
                holder.stickerImage = (ImageView) convertView.findViewById(R.id.stickerImage);
                holder.stickerText = (TextView) convertView.findViewById(R.id.stickerText);
                holder.expandedText = (TextView) convertView.findViewById(R.id.expndedTextView);
                holder.explanationLayout = (LinearLayout)convertView.findViewById(R.id.explainationLayout);
                holder.expandButton = (ImageView)convertView.findViewById(R.id.expandImageView);
                holder.shareButton = (TextView)convertView.findViewById(R.id.shareImageView);
                holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.stickerItemMainLayout);
                holder.loadingLayout = (LinearLayout)convertView.findViewById(R.id.loading_lessons);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The image path shows the spinner again from onPreExecute; text stickers leave it
            // hidden.
            hideLoadingDiv(holder.loadingLayout);

            // The position stored here is what BitmapWorkerTask compares with its own position, so
            // a result for a view that has since been reused for another cell is not shown there.
            holder.stickerImage.setTag(position);
            holder.explanationLayout.setVisibility(View.GONE);
            // Disabled until there is something to share: text binding enables it at once, and
            // image binding enables it when the bitmap arrives.
            holder.shareButton.setEnabled(false);
            holder.expandButton.setRotation(0);
            holder.expandedText.setTag(position);
            holder.explanationLayout.setTag(position);
            final JSONObject sticker = getItem(position);
            Log.d("SF","position: "+position+" stickerObj is : "+sticker);
            try {
                String type = sticker.getString("type");
                // A type other than "text" or "image" leaves the cell in the reset state, with
                // nothing bound to it.
                if(type.equals("text")){
                    bindTextSticker(holder,sticker);
                }
                else if (type.equals("image")){
                    bindImageSticker(holder,sticker,position);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Applied after binding so that the text views filled above also get the special
            // typeface.
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if(typeface != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), convertView, typeface);
            }

            if(CAUtility.isTablet(getApplicationContext())) {
                CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
            }
            return convertView;
        }

        /**
         * Shows the text view and hides the image, then enables sharing. The expand arrow is shown
         * only when an "explanation" key exists. shareText is built once per bind, and the
         * listener below captures it.
         */
        public final void bindTextSticker(final ViewHolder holder, JSONObject sticker) {
            String stickerText =null;
                try{
                    holder.stickerText.setVisibility(View.VISIBLE);
                    holder.stickerImage.setVisibility(View.GONE);
                    stickerText = sticker.getString("text");
                    holder.stickerText.setText(stickerText);
                    holder.shareButton.setEnabled(true);
                    if (sticker.has("explanation")) {
                        try {
                            String explanation = sticker.getString("explanation");
                            holder.expandedText.setText(explanation);
                            holder.expandButton.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        holder.expandButton.setVisibility(View.GONE);
                    }
                    holder.itemLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String shareText = stickerText + "\r\nGet fun stickers from Hello English App : https://share.example/stickers";

            // Listeners are set again on every bind, so a recycled cell always acts on the sticker
            // it currently shows. The arrow turns 180 degrees while the explanation is open.
            holder.expandButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick (View v){

                    if(holder.explanationLayout.getVisibility() == View.VISIBLE){
                        holder.expandButton.setRotation(0);
                        holder.explanationLayout.setVisibility(View.GONE);
                        }
                    else{
                        holder.explanationLayout.setVisibility(View.VISIBLE);
                        holder.expandButton.setRotation(180);
                    }
                }

            });
            // Text sharing sends plain text to the target package and needs no storage permission,
            // so it works the same on every API level.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("QW","shareButton Clicked");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    if(isAppInstalled("com.whatsapp")) {
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setPackage("com.whatsapp");

                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(whatsappIntent);
                    }
                    else {
                        Toast toast = Toast.makeText(getApplicationContext(), "No Whatsapp", Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if(typeface != null) {
                            CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
                        }
                        toast.show();
                    }

                }
            });

        }

        /**
         * Hides the text view, shows the image view and starts the image load. The share listener
         * reads the bitmap from the ImageView at click time, not at bind time.
         */
        public final void bindImageSticker(final ViewHolder holder, JSONObject sticker, int position) {
            holder.stickerText.setVisibility(View.GONE);
           if (sticker.has("explanation")) {
                try {
                    String explanation = sticker.getString("explanation");
                    holder.expandedText.setText(explanation);
                    holder.expandButton.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                holder.expandButton.setVisibility(View.GONE);
            }
            holder.stickerImage.setVisibility(View.VISIBLE);
            try {
                loadImageAsync(sticker.getString("image"), holder.stickerImage, holder.itemLayout, position,holder.loadingLayout,holder);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("QW","shareButton Clicked");
                    // While a load is still pending, the drawable is the AsyncDrawable, a
                    // BitmapDrawable holding placeholderBitmap, so the cast works; a null bitmap
                    // ends the click here.
                    Bitmap bitmap= ((BitmapDrawable)holder.stickerImage.getDrawable()).getBitmap();
                    if(bitmap==null)
                        return;
                    Intent share ;

                    // On API 23 and above, shareToWhatsapp first checks the runtime storage
                    // permission. Below that the permission is granted at install, so the same
                    // save and send steps run inline.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shareToWhatsapp(bitmap);
                    }else {
                        Log.d("QW","shareButton  bitmap is "+bitmap);
                        share= new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        if(isAppInstalled("com.whatsapp")){
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            createCameraDirectory();
                            String pathofBmp= MediaStore.Images.Media.insertImage(getContentResolver(),
                                    bitmap,null,null);
                            Log.d("QW","Path is : " + pathofBmp);
                            if (pathofBmp == null) {
                                return;
                            }
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathofBmp));
                            if(category.equals("Republic Day wishes")){
                                share.putExtra(Intent.EXTRA_TEXT, "Happy Republic Day! Get fun stickers from Hello English App : https://share.example/stickers");
                            }
                            else{
                                share.putExtra(Intent.EXTRA_TEXT, "Get fun stickers from Hello English App: https://share.example/stickers");
                            }

                            share.setPackage("com.whatsapp");
                            startActivity(share);
                        }  else{
                            Toast toast = Toast.makeText(getApplicationContext(), "No Whatsapp", Toast.LENGTH_SHORT);
                            CAUtility.setToastStyling(toast, getApplicationContext());
                            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                            if(typeface != null) {
                                CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
                            }
                            toast.show();
                        }
                    }
                }
            });

            holder.expandButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick (View v){
                    if(holder.explanationLayout.getVisibility() == View.VISIBLE){
                        holder.expandButton.setRotation(0);
                        holder.explanationLayout.setVisibility(View.GONE);
                    }
                    else{
                        holder.explanationLayout.setVisibility(View.VISIBLE);
                        holder.expandButton.setRotation(180);
                    }
                }
            });
        }

        /**
         * When shouldStartLoad says no, the view keeps its current drawable and no task is made.
         * Otherwise the AsyncDrawable is installed before the task runs, so a later bind can find
         * the task through getLoadingTask.
         */
        public final void loadImageAsync(String path, ImageView imageView, LinearLayout itemLayout, int position,LinearLayout loadingLayout, ViewHolder holder) {
            if (shouldStartLoad(path, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView, itemLayout, position,loadingLayout,holder);

                final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), placeholderBitmap, task);
                // the drawable keeps a reference to its loading task
                imageView.setImageDrawable(asyncDrawable);
                // execute task in parallel with other tasks
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            }
        }



        /**
         * Returns false only when the view's pending task already targets the same path. Any other
         * pending task is cancelled. Because imageUrl is set inside doInBackground, a task that
         * has not started running yet reports null and never counts as the same work.
         */
        public  boolean shouldStartLoad(String emoticonUrl, ImageView imageView){
            final BitmapWorkerTask bitmapWorkerTask = getLoadingTask(imageView);

            if (bitmapWorkerTask != null) {
                final String bitmapEmoticonUrl = bitmapWorkerTask.getImageUrl(bitmapWorkerTask);
                if (bitmapEmoticonUrl == emoticonUrl) {
                    // The same work is already in progress
                    return false;
                } else {
                    // Cancel previous task because it is not relevant anymore
                    bitmapWorkerTask.cancel(true);
                }
            }
            return true;
        }

        /**
         * Gives null when the view is null, when its drawable is not an AsyncDrawable (for example
         * after setImageBitmap has replaced it), or when the task has been garbage collected.
         */
        public final BitmapWorkerTask getLoadingTask(ImageView imageView) {

            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AsyncDrawable) {
                    AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                    return asyncDrawable.getTask();
                }
            }

            return null;
        }

        /**
         * The ImageView and item layout are held weakly, so a pending task does not keep those
         * views alive; the holder and loading layout are held strongly.
         */
        public  class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
            public WeakReference<ImageView> imageViewRef;
            public WeakReference<LinearLayout> layoutRef;
            public LinearLayout loadingLayout;
            public ViewHolder holder;
            public String imageUrl = null;
            public int position;

            public BitmapWorkerTask(ImageView imageView, LinearLayout itemLayout, int position,LinearLayout loadingLayout, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
                this.loadingLayout = loadingLayout;
                imageViewRef = new WeakReference<ImageView>(imageView);
                layoutRef = new WeakReference<LinearLayout>(itemLayout);
            }

            // Load image in background, from memory cache, files or server.
            @Override
            public Bitmap doInBackground(String... params) {
                // Set before the cancel check so that getImageUrl reports the path even for a task
                // that stops early.
                imageUrl = params[0];
                if (isCancelled()) {
                    return null;
                }

                // The path doubles as the cache key, so a sticker shown again is served from
                // memory without touching disk or network.
                Bitmap bmp = getBitmapFromMemCache(imageUrl);
                if (bmp == null) {
                    bmp = loadImage(imageUrl);
                    if (bmp != null)
                        addBitmapToMemoryCache(String.valueOf(params[0]), bmp);
                }
                return bmp;
            }

            public  String getImageUrl(BitmapWorkerTask bitmapWorkerTask) {
                return  bitmapWorkerTask.imageUrl;
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    // Drops bitmaps that the LRU has already evicted, then keeps a reference to
                    // the new one.
                    loadedBitmaps.retainAll(memoryCache.snapshot().values());
                    loadedBitmaps.add(bitmap);
                    final ImageView imageView = imageViewRef.get();
                    final LinearLayout itemLayout = layoutRef.get();
                    if (imageView != null) {
                        Log.d("OOPS","Tag: "+imageView.getTag()+" Position: "+position);
                        // A mismatch means the view now shows another position. The bitmap is then
                        // not shown, but it stays cached for when that position is bound again.
                        if ((Integer)imageView.getTag() == position) {
                            // Height becomes the larger side plus 10 dp; for example a 300x200
                            // bitmap at density 2 gives 300 + 20 = 320 pixels.
                            imageView.getLayoutParams().height= Math.max(bitmap.getHeight(), bitmap.getWidth()) + CAUtility.dpToPx(10, StickerList.this);
                            imageView.requestLayout();

                            imageView.setImageBitmap(bitmap);
                            holder.shareButton.setEnabled(true);
                            itemLayout.setVisibility(View.VISIBLE);
                            Log.d("Load","dieloadingDiv is callled");
                            hideLoadingDiv(loadingLayout);
                        }
                    }
                } else {
                    // A null result means the name was empty or the load from both file and server
                    // failed. The spinner is hidden only if the view still shows this position.
                    final ImageView imageView = imageViewRef.get();
                    if (imageView != null && (Integer)imageView.getTag() == position) {
                        hideLoadingDiv(loadingLayout);
                    }
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                Log.d("Load","showLaodingDiv is callled");
                showLoadingDiv(loadingLayout);
            }
        }

        /**
         * Holds its task weakly, so the drawable does not keep a finished or cancelled task alive;
         * getTask returns null once the task has been collected.
         */
        public  class AsyncDrawable extends BitmapDrawable {
            public final WeakReference<BitmapWorkerTask> taskRef;

            public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
                super(res, bitmap);
                taskRef = new WeakReference<>(bitmapWorkerTask);
            }

            public BitmapWorkerTask getTask() {
                return taskRef.get();
            }

        }

        /**
         * Cached in the cell's tag so getView can skip findViewById on recycled views.
         */
        public class ViewHolder {
            public ImageView stickerImage,expandButton;
            public TextView stickerText,expandedText;
            public TextView shareButton;
            public LinearLayout explanationLayout;
            public LinearLayout itemLayout,loadingLayout;

        }

    }

    /**
     * Shows the container at once but starts the spinner only after 100 ms. It relies on the same
     * child structure as hideLoadingDiv.
     */
    public void showLoadingDiv(LinearLayout myLayout) {
        myLayout.setVisibility(View.VISIBLE);
        final RelativeLayout topLayout = (RelativeLayout) myLayout.getChildAt(0);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)topLayout.getChildAt(0);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 100);
    }

}
