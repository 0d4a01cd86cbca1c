/*
 * Loads the user's live-class history from the server, lists it, and lets each row open a video
 * link or download and open a class document. onCreate starts LoadHistoryTask, which calls the
 * "getLiveClassHistory" server action, appends one map per class to historyItems, and returns code
 * 0, 1 or 2; onPostExecute uses that code to show the error view, the list or the empty-history
 * view. Each row's download button first passes checkStoragePermissions and then calls
 * downloadAndOpenDocument. That method opens an already saved file at once, or downloads it on a
 * worker thread whose listener callbacks move to the UI thread and drive the shared
 * progressDialog. Permission results chain from write to read in onRequestPermissionsResult.
 */
package com.SyleNex.goldMode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.livequiz.LiveQuizDownloadService;
import com.SyleNex.settings.CommonWebViewActivity;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CALiveClassHistory extends CAFragmentActivity {
    /**
     * Request codes passed to requestPermissions, so onRequestPermissionsResult can tell the write
     * request from the read request.
     */
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 19884;
    public static final int REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS = 19885;
    public RecyclerView historyList;
    /**
     * Screen density used to turn a rating into a pixel width in onBindViewHolder.
     */
    public float density;
    /**
     * Filled by LoadHistoryTask on a background thread, then handed to the adapter as its backing
     * list. Each map holds id, data (a JSON string), files (a JSONObject or null), startTime,
     * status and date. Every task run appends to this same list; nothing here clears it.
     */
    public ArrayList<HashMap<String, Object>> historyItems;
    /**
     * Absolute path of the most recently requested document; a later tap overwrites it.
     */
    public String filePath;
    /**
     * Replaced by showProgressDialog at each download start, updated by progress callbacks, and
     * dismissed on finish, failure or onDestroy.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide animation when leaving, matching the right_in/left_out
        // transition used when opening the video screen.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class_history);
        historyList = findViewById(R.id.historyList);
        density = CAUtility.getDensity(this);
        historyItems = new ArrayList<HashMap<String, Object>>();
        // The first load starts without a connectivity check; if it fails, onPostExecute shows
        // errorLayout, whose tryAgain button is wired below.
        LoadHistoryTask task = new LoadHistoryTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry runs only when a connection exists. It shows the spinner and hides the
                // error view until onPostExecute settles the screen again.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    LoadHistoryTask task = new LoadHistoryTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    findViewById(R.id.errorLayout).setVisibility(View.GONE);
                } else {
                    CAUtility.showToast(CALiveClassHistory.this, getString(R.string.network_error_1));
                }
            }
        });
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so a visible
        // download dialog is dismissed here.
        if (null != progressDialog
                && progressDialog.isShowing()) {
            if (!CAUtility.isActivityDestroyed(this)) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Asks the platform map first and falls back to "application/" plus the extension; "pdf"
     * resolves through the map, while an unknown "xyz" becomes "application/xyz".
     */
    private static String getMimeType(String extension) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "application/" + extension;
    }

    public final void downloadAndOpenDocument(String url, String id, String date, String teacherName) {
        // Anything that does not end in one of the four office extensions, including a URL with a
        // query string, falls back to pdf. The MIME type is looked up from this extension.
        String extension = "pdf";
        if (url.endsWith("doc")) {
            extension = "doc";
        } else if (url.endsWith("docx")) {
            extension = "docx";
        } else if (url.endsWith("ppt")) {
            extension = "ppt";
        } else if (url.endsWith("pptx")) {
            extension = "pptx";
        }
        // Documents are saved under a subfolder of the public Documents directory; mkdirs is
        // harmless when the folder already exists, and its result is not checked.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File dir = new File(file, "Hello English Gold");
        dir.mkdirs();
        // With teacher "T", id "42" and a pdf URL, the name is "T_<dd.MM.yyyy date>_42.pdf". The
        // same class therefore always maps to the same file, and that is what lets the exists
        // check below reuse a saved download.
        String fileName = teacherName + "_" + date + "_" + id + "." + extension;
        File file1 = new File(dir, fileName);
        filePath = file1.getAbsolutePath();
        // The inner callbacks need an effectively final copy, and the field may be overwritten if
        // another row is tapped before this download ends.
        final String docPath = filePath;
        // A file already at that path is opened straight away with no network call.
        if (file1.exists()) {
            // A viewer app reads the document through the app's FileProvider (file_paths.xml).
            Uri path = FileProvider.getUriForFile(this, getPackageName(), file1);
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setDataAndType(path, getMimeType(extension));
            // The read-grant flag lets the external viewer open the content URI; without it, the
            // viewer cannot read the FileProvider file.
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(pdfOpenintent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No Application available to view " + extension, Toast.LENGTH_SHORT).show();
            }
        } else {
            final String finalExtension = extension;
            // The download runs off the UI thread. Each listener callback posts its UI work
            // through runOnUiThread because it may arrive on this worker thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CAUtility.downloadFileFromServer(url, docPath, new LiveQuizDownloadService.DownloadListener() {
                        @Override
                        public void startDownload(final int contentLength) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(contentLength);
                                }
                            });
                        }

                        @Override
                        public void progress(final int percentage, int downloadedKBytes) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Guards against a progress report arriving when no dialog has
                                    // been created yet.
                                    if (null != progressDialog) {
                                        progressDialog.setProgress(percentage);
                                    }
                                }
                            });
                        }

                        @Override
                        public void finishDownload() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != progressDialog) {
                                        progressDialog.dismiss();
                                    }
                                    Uri path = FileProvider.getUriForFile(CALiveClassHistory.this, getPackageName(), new File(docPath));
                                    Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                                    pdfOpenintent.setDataAndType(path, getMimeType(finalExtension));
                                    pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {
                                        startActivity(pdfOpenintent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(CALiveClassHistory.this, "No Application available to view " + finalExtension, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                        @Override
                        public void failedDownload() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != progressDialog) {
                                        progressDialog.dismiss();
                                    }
                                    new File(docPath).delete();
                                    CAUtility.showToast(CALiveClassHistory.this, getString(R.string.network_error_1));
                                }
                            });
                        }
                    });
                }
            });
            thread.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS: {
                if (null != grantResults && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Write granted, now make sure read is granted too
                    checkReadStoragePermission();
                } else {
                    // Permission Denied
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                    } else {
                        // user denied flagging NEVER ASK AGAIN
                        // GO TO SETTINGS
                        showSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                    }
                }
                break;
            }
            case REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS: {
                // Nothing runs on a grant; the user taps the download button again, and
                // checkStoragePermissions then returns true.
                if (null != grantResults && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                } else {
                    // Permission Denied
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showPermissionRationaleDialog(R.string.perm_readexternal_why_we_need_message);
                    } else {
                        // user denied flagging NEVER ASK AGAIN
                        // GO TO SETTINGS
                        showSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final boolean checkReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when both write and read are held, or below Android M. For example, if
     * write is granted and read is missing, the read request starts and false is returned, so the
     * caller skips the download.
     */
    public final boolean checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
                return false;
            }
            return checkReadStoragePermission();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showSettingsDialog(@StringRes int strId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(strId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                try {
                    //Open the specific App Info page:
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    //Open the generic Apps page:
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);

                }
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Builds a fresh horizontal dialog for each download and stores it in progressDialog. The
     * cancel listener is empty, so cancelling only hides the dialog; the download thread keeps
     * running, and finishDownload still opens the file.
     */
    public final void showProgressDialog(int maxValue) {
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(maxValue);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        progressDialog.setMessage("Downloading...");
        // Showing a dialog on a destroyed activity fails, so it is shown only while the activity
        // is alive.
        if (!CAUtility.isActivityDestroyed(this)) {
            progressDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionRationaleDialog(@StringRes int strId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(strId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Formats epoch milliseconds as dd.MM.yyyy in the device's default time zone; the pattern is
     * fixed to Locale.US so the digits stay ASCII.
     */
    public static String getDate(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        return format.format(date);
    }

    /**
     * Binds the maps built by LoadHistoryTask; every row uses the single live_class_history_item
     * layout.
     */
    public class LiveClassHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public boolean isInitialized = false;
        public List<HashMap<String, Object>> items;

        public LiveClassHistoryAdapter(List<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v;

            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            v = inflater.inflate(R.layout.live_class_history_item, viewGroup, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The row text lives in a JSON string under "data". A parse failure leaves an empty
            // object, so every optString below returns "" and the row shows blanks.
            final HashMap<String, Object> item = items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            String data = (String) item.get("data");
            final String id = (String) item.get("id");
            final String date = (String) item.get("date");
            JSONObject dataObject = new JSONObject();
            try {
                dataObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String image = dataObject.optString("image");
            String subtitle = dataObject.optString("subtitle");
            String name = dataObject.optString("teacherName");
            final String rating = dataObject.optString("rating");
            final String teacherName = name;
            // Glide refuses a destroyed activity, so binding stops before the image load.
            if (CAUtility.isActivityDestroyed(CALiveClassHistory.this)) {
                return;
            }
            if (CAUtility.isValidString(image)) {
                Glide.with(CALiveClassHistory.this)
                        .asBitmap()
                        .load(image)
                        .into(itemViewHolder.imageView);
            } else {
                // Clearing drops any image a recycled holder still shows from an earlier row.
                Glide.with(CALiveClassHistory.this).clear(itemViewHolder.imageView);
            }
            itemViewHolder.titleView.setText(subtitle);
            itemViewHolder.nameView.setText(name);
            itemViewHolder.dateView.setText(date);

            // Holders are recycled, so both buttons are hidden first and shown again only when
            // this row has the matching link.
            itemViewHolder.playButton.setVisibility(View.GONE);
            itemViewHolder.downloadButton.setVisibility(View.GONE);
            // The width is rating × 50 × density / 5 pixels, which is 10 dp per rating point and
            // 50 dp at 5. For example, rating "4" at density 2 gives 4 × 50 × 2 / 5 = 80 px. An
            // empty rating leaves the width at 0.
            float ratings = 0;
            if(CAUtility.isValidString(rating)) {
                ratings = Float.valueOf(rating);
                ratings = ratings * 50 * density / 5;
            }
            itemViewHolder.ratingLayout.getLayoutParams().width = Math.round(ratings);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            try {
                // "files" comes from optJSONObject and may be null; optString then throws, the
                // catch below swallows it, and both buttons stay hidden.
                final JSONObject filesObject = (JSONObject) item.get("files");
                final String videoLink = filesObject.optString("videoLink");
                final String docUrl = filesObject.optString("doc");
                if (CAUtility.isValidString(videoLink)) {
                    itemViewHolder.playButton.setVisibility(View.VISIBLE);
                    itemViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CALiveClassHistory.this, CommonWebViewActivity.class);
                            // The video link is passed under both the "url" and "data" extras of
                            // the web view screen.
                            intent.putExtra("url", videoLink);
                            intent.putExtra("data", videoLink);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });
                }
                if (CAUtility.isValidString(docUrl)) {
                    itemViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    itemViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When a permission is missing, this call starts the request and
                            // returns false, so nothing downloads until the user taps again.
                            if (checkStoragePermissions()) {
                                downloadAndOpenDocument(docUrl, id, date, teacherName);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up each row view once per holder; the itemView field holds the same view as the
         * base class's field.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public TextView nameView;
            public ImageView imageView;
            public TextView titleView;
            public LinearLayout ratingLayout;
            public ImageView downloadButton;
            public ImageView playButton;
            public TextView dateView;

            public ItemViewHolder(View view) {
                super(view);
                itemView = view;
                nameView = itemView.findViewById(R.id.name);
                imageView = itemView.findViewById(R.id.image);
                titleView = itemView.findViewById(R.id.title);
                ratingLayout = itemView.findViewById(R.id.ratingLayout);
                downloadButton = itemView.findViewById(R.id.downloadFile);
                playButton = itemView.findViewById(R.id.playButton);
                dateView = itemView.findViewById(R.id.date);
            }
        }

    }

    /**
     * Result codes: 0 means the request, parsing or the "success" key failed; 1 means at least one
     * item was loaded; 2 means "success" was present but no item was added.
     */
    public class LoadHistoryTask extends AsyncTask<Void, Void, Integer> {

        @Override
        public Integer doInBackground(Void... voids) {
            int successCode = 0;
            ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
            // Sends the user's id from UserEarning as the "email" parameter along with the
            // "teacher" flag.
            nameValuePairs.add(new CAServerParameter("teacher", "true"));
            nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            try {
                String output = CAServerInterface.callPHPActionSync(CALiveClassHistory.this, "getLiveClassHistory", nameValuePairs);
                JSONObject result = new JSONObject(output);
                // A response without "success" leaves the code at 0, which shows the error view.
                if (result.has("success")) {
                    JSONArray historyItmes = result.optJSONArray("success");
                    for (int i = 0; i < historyItmes.length(); i++) {
                        // A failing entry is skipped while the remaining entries are still read.
                        try {
                            JSONObject jsonObject = historyItmes.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("id", jsonObject.optString("id"));
                            map.put("data", jsonObject.optString("data"));
                            map.put("files", jsonObject.optJSONObject("files"));
                            String startTime = jsonObject.optString("classStartTime");
                            String status = jsonObject.optString("status");
                            // Keeps the text before the first space of classStartTime, the date
                            // portion when the server sends "date time".
                            String[] timeArray = startTime.split(" ");
                            if (timeArray != null && timeArray.length > 0) {
                                map.put("startTime", timeArray[0]);
                            } else {
                                map.put("startTime", startTime);
                            }
                            map.put("status", status);
                            // Converts the GMT start time to local milliseconds, then to the
                            // dd.MM.yyyy text shown in the row.
                            long localTimeFromGMT = CAUtility.getLocalTimeFromGMT(startTime);
                            map.put("date", getDate(localTimeFromGMT));
                            historyItems.add(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    successCode = 1;
                    // A "success" array that is empty, or whose entries all failed, yields 2 and
                    // the no-classes view instead of an empty list.
                    if(historyItems.size() == 0) {
                        successCode = 2;
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return successCode;
        }

        @Override
        public void onPostExecute(Integer successCode) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (successCode == 2) {
                findViewById(R.id.noPreviousClasses).setVisibility(View.VISIBLE);
            } else if (successCode == 1) {
                findViewById(R.id.errorLayout).setVisibility(View.GONE);
                findViewById(R.id.noPreviousClasses).setVisibility(View.GONE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CALiveClassHistory.this);
                historyList.setLayoutManager(linearLayoutManager);
                LiveClassHistoryAdapter historyAdapter = new LiveClassHistoryAdapter(historyItems);
                historyList.setAdapter(historyAdapter);
            } else {
                findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
            }
        }
    }
}
