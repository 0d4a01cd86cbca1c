/*
 * Shows an edited resume as swipeable page images fetched from the server into external storage,
 * and lets the user approve it or ask for changes. onCreate wires the views and reads the resume,
 * title and view-only flag from the intent extras. On Android M and later it then runs a
 * read-then-write storage permission chain that ends in loadResumePreview. That method downloads
 * each page on a background thread, adds the local paths to resumePages, and then on the UI thread
 * attaches a ResumePagerAdapter built over that list. The settings panel starts a whole-file
 * download, tracked through progressDialog and the cancelled flag. Approve and change requests go
 * through ResumeUpdateTask, and a successful request finishes the activity with a result intent.
 */
package com.SyleNex.course.advanced.list.resumeservice;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.resume.CAViewPager;
import com.SyleNex.course.advanced.resume.SwipeListener;
import com.SyleNex.database.entity.ResumeService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SwipeListener so page views can switch pager swiping off and on through swipeState.
 */
public class EditedResumePreviewActivity extends CAFragmentActivity implements SwipeListener {
    public CAViewPager pager;
    public RelativeLayout backLayout, loadingLayout;
    public TextView titleText;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Both request codes are passed to requestPermissions and matched in
     * onRequestPermissionsResult. Keeping them distinct tells the read step of the chain apart
     * from the write step.
     */
    public static final int REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS = 11156;
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 11155;
    /**
     * Local absolute paths of the downloaded page images, in page order. downloadPageImage appends
     * to it on the worker thread, and the pager adapter is created only after that download loop
     * returns.
     */
    public ArrayList<String> resumePages;
    public ResumePagerAdapter pagerAdapter;
    public ResumeService resume;
    /**
     * Page the pager is moved to when the adapter is attached. loadResumePreview sets the title
     * only when this is 0; otherwise the title changes only when onPageSelected runs.
     */
    public int pageIndex = 0;
    public FirebaseAnalytics analytics;
    public RelativeLayout footer;
    public TextView requestButton;
    public TextView confirmButton;
    public LinearLayout footerShadow;
    public ImageView settingIcon;
    public RelativeLayout settingLayout;
    public TextView downloadResumeButton;
    public ProgressDialog progressDialog;
    /**
     * Scale of the progress dialog and the total that page shares are cut from.
     */
    public int maxProgress = 100;
    /**
     * Integer share of maxProgress for one page. For example, 3 pages give 100 / 3 = 33.
     */
    public int percentPerPage = 0;
    /**
     * Running sum of the finished pages' shares; each page's progress starts from this value.
     */
    public int downloadedPercent = 0;
    /**
     * Most recent change or approve request. sendResumeAction cancels it before starting another.
     */
    public ResumeUpdateTask updateTask;
    public TextView downloadText;
    /**
     * When true, the footer with the request and confirm buttons stays hidden after loading.
     */
    public boolean isView = false;
    /**
     * Set by the progress dialog's cancel listener and polled by the read loop in
     * downloadResumeFile, which then stops and deletes the partial file. showDownloadDialog resets
     * it for each new download.
     */
    public boolean cancelled = false;

    /**
     * Back first closes an open settings panel. Only when the panel is hidden does it leave the
     * activity, with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (settingLayout.getVisibility() == View.VISIBLE) {
            settingLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_edited_resume);

        pager = (CAViewPager) findViewById(R.id.pager);
        backLayout = (RelativeLayout) findViewById(R.id.backIcon);
        titleText = (TextView) findViewById(R.id.title);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        downloadText = (TextView) findViewById(R.id.downloadText);
        footerShadow = findViewById(R.id.footer_shadow);
        footer = findViewById(R.id.footer);
        requestButton = findViewById(R.id.request_button);
        confirmButton = findViewById(R.id.confirm_button);
        settingLayout = findViewById(R.id.settingLayout);
        downloadResumeButton = findViewById(R.id.downloadResume);
        loadingLayout = findViewById(R.id.loading_layout);
        refreshLayout = findViewById(R.id.pullToRefreshInLoading);

        // Logs one event named after this activity each time it is created, when an analytics
        // instance is available.
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        if (null != analytics) {
            analytics.logEvent("EditedResumePreviewActivity", null);
        }

        if (CAUtility.isTablet(this)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // Posting defers setRefreshing until the layout has a message loop turn, so the refresh
        // indicator is shown while loading.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // The footer stays hidden until loadResumePreview decides whether actions are allowed for
        // this resume.
        footerShadow.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        settingIcon.setVisibility(View.VISIBLE);

        // Dims the back control only while it is pressed or dragged. Returning false lets the
        // click listener below still receive the tap.
        backLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backLayout.setAlpha(0.7f);
                } else {
                    backLayout.setAlpha(1.0f);
                }
                return false;
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // "resume" is the parcelable to preview; "title" and "isView" are optional.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("resume")) {
                resume = bundle.getParcelable("resume");
            }
            if (bundle.containsKey("title")) {
                titleText.setText(bundle.getString("title"));
            }
            if (bundle.containsKey("isView")) {
                isView = bundle.getBoolean("isView");
            }
        }

        // With no resume there is nothing to show, so the activity closes at once. The return
        // skips the listeners and the download setup below, which read resume.
        if (resume == null) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return;
        }

        // Same press-dimming pattern as the back control. Returning false keeps the click handler
        // working.
        requestButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    requestButton.setAlpha(0.5f);
                } else {
                    requestButton.setAlpha(1.0f);
                }
                return false;
            }
        });

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRequestDialog();
            }
        });

        confirmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    confirmButton.setAlpha(0.5f);
                } else {
                    confirmButton.setAlpha(1.0f);
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action type 1 approves the resume. ResumeUpdateTask adds the comment only for
                // type 0, so this text is not sent.
                sendResumeAction(1, "no comments");
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        // Hides the panel and checks the connection first. The progress dialog is created on the
        // UI thread before the worker thread starts, because downloadResumeFile reports into
        // progressDialog.
        downloadResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.GONE);

                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    showDownloadDialog();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadResumeFile();
                        }
                    });
                    thread.start();
                } else {
                    String message = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (null != typeface) {
                        CAUtility.setFontToAllTextView(EditedResumePreviewActivity.this, toast.getView(), typeface);
                    }
                    toast.show();
                }

            }
        });

        // An empty click listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the touch area behind it that would close it.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Any touch on this area closes the settings panel. Returning false lets the touch
        // continue to the views that handle it.
        findViewById(R.id.touchScreen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                settingLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // The loading overlay is hidden half a second after creation. loadResumePreview shows it
        // again after its own half-second delay.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 500);

        // Consumes taps on the loading overlay so the controls beneath it cannot be used while it
        // is showing.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        resumePages = new ArrayList<>();

        // Below M, storage permissions come with installation, so the preview loads directly. From
        // M on, the permission chain calls loadResumePreview once both permissions are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkReadPermission();
        } else {
            loadResumePreview();
        }
    }

    /**
     * An empty grant array leaves the chain stopped and nothing loads. A read grant moves on to
     * the write check, and a write grant loads the preview. On a denial, if the system says an
     * explanation can be shown, the rationale dialog appears; otherwise the settings dialog points
     * to the app's settings page. Unknown request codes go to the superclass.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS:
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWritePermission();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showPermissionRationaleDialog(R.string.perm_readexternal_why_we_need_message);
                    } else {
                        showPermissionSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
                    }
                }
                break;
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS:
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadResumePreview();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                    } else {
                        showPermissionSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called through SwipeListener. Passing false stops the pager from changing pages, and true
     * allows it again.
     */
    @Override
    public void swipeState(boolean state) {
        pager.setPagingEnabled(state);
    }

    /**
     * First link of the permission chain, and a no-op below M. If read access is already granted
     * it goes straight to the write check; otherwise the chain resumes in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void checkReadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (result != PackageManager.PERMISSION_GRANTED) {
                // Permission is not available. Request for the permission
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS);
            } else {
                // Read External Storage Permission is available.
                checkWritePermission();
            }
        }
    }

    /**
     * Second link of the chain. An existing grant loads the preview at once; otherwise the request
     * result decides, through onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void checkWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result != PackageManager.PERMISSION_GRANTED) {
                // Permission is not available. Request for the permission
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
            } else {
                // Write External Storage Permission is available.
                loadResumePreview();
            }
        }
    }

    /**
     * Runs on the worker thread started by loadResumePreview. For each page index from 0 up to the
     * total it names a file Resume_<resumeId>_<index>.png, makes sure the folders exist, recreates
     * the file empty and lets downloadPageImage fill it. With no resume or zero pages, the UI
     * thread hides the overlay, shows a toast and hides the settings icon, since there is nothing
     * to download.
     */
    public final void downloadResumePages() {
        if (resume == null || resume.editedResumeTotalpages == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }, 500);
                    Toast.makeText(getApplicationContext(), "No resume available", Toast.LENGTH_SHORT).show();
                    settingIcon.setVisibility(View.GONE);
                }
            });
            return;
        }

        try {
            // Integer division, so for example 100 / 3 pages gives 33 per page. This guard keeps a
            // negative page count from reaching the division.
            if (resume.editedResumeTotalpages > 0) {
                percentPerPage = maxProgress / resume.editedResumeTotalpages;
            }
            for (int i = 0; i < resume.editedResumeTotalpages; i++) {
                // Checked between pages, so a destroyed activity stops the loop before the next
                // page is fetched.
                if (CAUtility.isActivityDestroyed(EditedResumePreviewActivity.this)) {
                    return;
                }
                String fileName = "Resume_" + resume.resumeId + "_" + i + ".png";

                // Folders are made one level at a time with mkdir. The second level is created
                // only if the first exists, and a page is skipped when either folder is missing.
                String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                File folder = new File(extStorageDirectory, "/HelloEnglish/");
                if (!folder.exists()) {
                    folder.mkdir();
                }
                File folder1 = null;
                if (folder.exists()) {
                    folder1 = new File(folder.getAbsolutePath(), "/Resume/");
                    if (!folder1.exists()) {
                        folder1.mkdir();
                    }
                }
                if (folder1 != null && folder1.exists()) {
                    String filePath = folder1.getAbsolutePath() + "/" + fileName;
                    File file = new File(filePath);
                    // Deleting and then creating the file leaves an empty file for the page;
                    // downloadPageImage repeats the same reset before writing.
                    file.delete();
                    file.createNewFile();

                    // When offline, the page is skipped and its path never enters resumePages, so
                    // the pager shows fewer pages.
                    if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                        downloadPageImage(fileName, i);
                    }
                }
            }
        } catch (Throwable throwable) {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            throwable.printStackTrace();
        }
    }

    /**
     * Fetches one page from editedResumeImage with the position and ".png" appended, so position 2
     * appends "2.png". It streams the body in 1 KB chunks into the named file. Only a fully read
     * page adds its path to resumePages and advances downloadedPercent. A bad URL or I/O failure
     * deletes the file, and the page is left out.
     */
    public final void downloadPageImage(String fileName, int position) {
        File file = null;
        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        // Starting from downloadedPercent means a page that yields no bytes leaves the running
        // total unchanged.
        int progress = downloadedPercent;
        try {
            // Copied once so the whole page uses one share value.
            int filePercentage = percentPerPage;
            Log.i("ResumeOnline ", "filePercentage = " + filePercentage);
            URL url = new URL(resume.editedResumeImage + position + ".png");
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");

            String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            File folder = new File(extStorageDirectory, "/HelloEnglish/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            File folder1 = new File(folder.getAbsolutePath(), "/Resume/");
            if (!folder1.exists()) {
                folder1.mkdir();
            }
            String filePath = folder1.getAbsolutePath() + "/" + fileName;
            file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) file.createNewFile();
            Log.i("ResumeOnline", "file = " + file);

            fos = new FileOutputStream(file);

            is = c.getInputStream();

            int fileLength = c.getContentLength();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            int total = 0;
            // read returns -1 at end of stream, so the loop ends there; a 0 result would also end
            // it.
            while ((len1 = is.read(buffer)) > 0) {
                // Checked on every chunk. A destroyed activity closes both streams, deletes the
                // partial file and returns without recording the page.
                if(CAUtility.isActivityDestroyed(EditedResumePreviewActivity.this)) {
                    fos.close();
                    is.close();
                    file.delete();
                    return;
                }
                fos.write(buffer, 0, len1);
                total += len1;
                Log.i("ResumeOnline ", "uploadingPercentage = "+ downloadedPercent);
                // Adds the page's share scaled by the fraction read. For example, with
                // downloadedPercent 33, a share of 33 and half the file read: 50.0 * 33 / 100 =
                // 16.5, the int cast gives 16, and progress is 49.
                progress = downloadedPercent + (int) ((float) (total * 100) / fileLength * filePercentage / 100.0f);
                Log.i("ResumeOnline", total + " : " + fileLength);
                Log.i("ResumeOnline ", "localFilePercentage = " + progress);
            }
            fos.close();
            is.close();
            // Recorded only after the whole body is written. Pages are fetched one after another,
            // so list order matches page order.
            resumePages.add(file.getAbsolutePath());
            // The page's final value becomes the starting point for the next page's share.
            downloadedPercent = progress;

        } catch (final MalformedURLException e) {
            Log.i("ResumeOnline", "failed 1");
            if (null != file) {
                file.delete();
            }
            e.printStackTrace();
        } catch (final IOException e) {
            if (null != file) {
                file.delete();
            }
            Log.i("ResumeOnline", "failed 2");
            e.printStackTrace();
        } finally {
            // Streams already closed on success are closed again here. closeQuietly swallows any
            // IOException so the finally block cannot throw, and an opened connection is released.
            closeQuietly(fos);
            closeQuietly(is);
            if (null != c) {
                c.disconnect();
            }
        }
    }

    /**
     * Ignores null and swallows the IOException from close, for use in finally blocks.
     */
    private void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Shows the percentage as text, for example "42%". The update is posted to the UI thread so a
     * worker thread can call it.
     */
    public void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText(String.valueOf(progress) + "%");
            }
        });
    }

    /**
     * Runs on the worker thread started by the download button. It fetches the whole file at
     * editedResumePath into a ResumeService folder under external storage and reports each chunk
     * through downloadProgress. With no resume or no valid path, the UI thread dismisses the
     * dialog and shows a toast instead.
     */
    public final void downloadResumeFile() {
        if (resume == null || !CAUtility.isValidString(resume.editedResumePath)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "No resume available", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        File file = null;
        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // The local name is the last path segment of the URL string; for example a path ending
            // in "/x/resume.pdf" gives "resume.pdf".
            String fileName = new File(resume.editedResumePath).getName();
            String url = resume.editedResumePath;
            URL file_url = new URL(url);
            c = (HttpURLConnection) file_url.openConnection();
            c.setRequestMethod("GET");

            String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            File folder = new File(extStorageDirectory, "/HelloEnglish/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            File folder1 = new File(folder.getAbsolutePath(), "/ResumeService/");
            if (!folder1.exists()) {
                folder1.mkdir();
            }
            String filePath = folder1.getAbsolutePath() + "/" + fileName;
            file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) file.createNewFile();

            fos = new FileOutputStream(file);

            is = c.getInputStream();

            int fileLength = c.getContentLength();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            int total = 0;
            while ((len1 = is.read(buffer)) > 0) {
                try {
                    // A destroyed activity or a user cancel closes the streams, deletes the
                    // partial file and returns. Anything thrown by the check or the closes is
                    // caught here and printed only in debug mode.
                    if(CAUtility.isActivityDestroyed(EditedResumePreviewActivity.this) || cancelled) {
                        fos.close();
                        is.close();
                        file.delete();
                        return;
                    }
                } catch (Throwable throwable) {
                    if (CAUtility.isDebugModeOn) {
                        throwable.printStackTrace();
                    }
                }

                fos.write(buffer, 0, len1);
                total += len1;
                // Whole-file percentage. For example, 2048 of 8192 bytes gives 204800 / 8192 = 25.
                int progress = (int) ((float) (total * 100) / fileLength);
                downloadProgress(progress, file.getAbsolutePath());

            }
            fos.close();
            is.close();
            // After the stream ends, reporting 100 makes downloadProgress dismiss the dialog and
            // show the saved path.
            downloadProgress(100, file.getAbsolutePath());
            // Success returns here and a cancel returns inside the loop. The dismissal after the
            // try therefore runs only after a caught MalformedURLException or IOException.
            return;
        } catch (final MalformedURLException e) {
            if (null != file) {
                file.delete();
            }
            e.printStackTrace();
        } catch (final IOException e) {
            if (null != file) {
                file.delete();
            }
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
            if (null != c) {
                c.disconnect();
            }
        }
        // After a failure the partial file has been deleted; this only closes the dialog, with no
        // message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * When online, it shows the overlay after half a second and downloads every page on a worker
     * thread. Then, on the UI thread, it hides the overlay, sets the title, attaches the adapter
     * and decides whether to show the footer. When offline, it hides the overlay and shows a
     * network toast, and no adapter is attached.
     */
    public final void loadResumePreview() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }, 500);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadResumePages();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            }, 500);

                            // With 3 pages the title reads "Page 1/3". With one page, or none, it
                            // reads "Resume preview".
                            if (pageIndex == 0) {
                                if (resumePages.size() > 1) {
                                    titleText.setText("Page " + (pageIndex + 1) + "/" + resumePages.size());
                                } else {
                                    titleText.setText("Resume preview");
                                }
                            }

                            // Keeps up to four pages on each side of the current one alive, so
                            // nearby swipes do not rebuild their fragments.
                            pager.setOffscreenPageLimit(4);
                            pagerAdapter = new ResumePagerAdapter(getSupportFragmentManager());
                            pager.setAdapter(pagerAdapter);
                            // The same adapter object listens for page changes so it can update
                            // the title.
                            pager.addOnPageChangeListener(pagerAdapter);
                            pager.setCurrentItem(pageIndex);

                            // The footer is hidden when requestCount equals 3 or the screen is
                            // view-only. Otherwise it is shown only when the resume has pages.
                            if (resume.requestCount == 3 || isView) {
                                footerShadow.setVisibility(View.GONE);
                                footer.setVisibility(View.GONE);
                            } else if (resume != null && resume.editedResumeTotalpages > 0) {
                                footerShadow.setVisibility(View.VISIBLE);
                                footer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
            thread.start();
        } else {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);

            String message = getString(R.string.network_error_1);
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (null != typeface) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
    }

    /**
     * Action type 0 sends a change request with the comment, and type 1 approves. When offline, a
     * toast is shown and nothing is sent. The overlay appears after half a second and stays until
     * the task finishes.
     */
    public final void sendResumeAction(int actionType, String comment) {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }, 500);
            // Cancelling the earlier task means its onPostExecute does not run, so only the newest
            // request can finish the activity.
            if (null != updateTask) {
                updateTask.cancel(true);
            }
            updateTask = new ResumeUpdateTask();
            // The thread pool executor lets this run alongside other AsyncTasks. The two arguments
            // are read back by position in doInBackground.
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, actionType, comment);
        } else {
            String message = getString(R.string.network_error_1);
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (null != typeface) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
    }

    /**
     * Sends the action to the server off the UI thread. It returns the action type on success and
     * -1 on any failure.
     */
    public class ResumeUpdateTask extends AsyncTask<Object, Void, Integer> {
        @Override
        public Integer doInBackground(Object... objects) {
            // The boxed Integer is cast and unboxed. objects[1] must be a String or the cast
            // fails.
            int actionType = (int) objects[0];
            String comment = (String) objects[1];
            try {
                // The request always carries the flag, the user id under "email" and the
                // paymentId. A type 0 request adds the comment; any other type adds status
                // "approved".
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                nameValuePairs.add(new CAServerParameter("resume_service", "true"));
                nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                nameValuePairs.add(new CAServerParameter("paymentId", resume.paymentId));
                if (actionType == 0) {
                    nameValuePairs.add(new CAServerParameter("comment", comment));
                } else {
                    nameValuePairs.add(new CAServerParameter("status", "approved"));
                }
                // The connection is checked again here, because it may have dropped since
                // sendResumeAction checked it.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    String requestType = "UpdateResumeServiceStatus";
                    if (actionType == 0) {
                        requestType = "RequestForChange";
                    }
                    // A synchronous call, allowed because doInBackground runs off the UI thread.
                    String result = CAServerInterface.callPHPActionSync(EditedResumePreviewActivity.this, requestType, nameValuePairs);

                    JSONObject jsonObject = new JSONObject(result);
                    // Success is judged only by a "success" key in the reply. For a change request
                    // its value is stored as submittedTime, and the updated resume is saved
                    // through ResumeService.update. A missing key, no connection, or an I/O or
                    // JSON error falls through to -1.
                    if (jsonObject.has("success")) {
                        if (actionType == 0) {
                            resume.submittedTime = jsonObject.optString("success");
                        }
                        ResumeService.update(resume);
                        return actionType;
                    }
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return -1;
        }

        @Override
        public void onPostExecute(Integer result) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            if (result != -1) {
                Intent returnIntent = new Intent();
                if (result == 0) {
                    returnIntent.putExtra("type", "request");
                    returnIntent.putExtra("submittedTime", resume.submittedTime);
                } else {
                    returnIntent.putExtra("type", "approve");
                }
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Error, Please try again.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (null != typeface) {
                    CAUtility.setFontToAllTextView(EditedResumePreviewActivity.this, toast.getView(), typeface);
                }
                toast.show();
            }
        }
    }

    /**
     * Builds the change-request dialog from the alert_edittext layout and turns its text field
     * into a multi-line comment box. Submitting sends action type 0 with the typed text.
     */
    public final void showRequestDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View newView = inflater.inflate(R.layout.alert_edittext, null);

        if (CAUtility.isTablet(this)) {
            CAUtility.setFontSizeToAllTextView(this, newView);
        }

        AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
        dialog1.setView(newView);
        dialog1.setInverseBackgroundForced(true);
        final AlertDialog dialog = dialog1.create();

        TextView textView = newView.findViewById(R.id.queryDialogText);
        textView.setText(getString(R.string.popup_request_again_title));
        final EditText editTextTag = newView.findViewById(R.id.queryDialogPhoneNumber);
        // Shows five lines and grows to at most ten, then scrolls inside the field.
        // IME_FLAG_NO_ENTER_ACTION lets Enter insert a new line instead of acting.
        editTextTag.setSingleLine(false);
        editTextTag.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        editTextTag.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editTextTag.setLines(5);
        editTextTag.setMaxLines(10);
        editTextTag.setVerticalScrollBarEnabled(true);
        editTextTag.setMovementMethod(ScrollingMovementMethod.getInstance());
        editTextTag.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        editTextTag.setHint("Enter here");

        TextView cancelButton = newView.findViewById(R.id.queryCancelButtonDialog);
        final TextView submitButton = newView.findViewById(R.id.querySubmitButtonDialog);

        // Submit starts disabled and dimmed. The watcher below enables it whenever the text is
        // non-empty and disables it again when the text is cleared.
        submitButton.setEnabled(false);
        submitButton.setAlpha(.3f);
        editTextTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence characterSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence characterSequence, int start, int before, int count) {
                int length = characterSequence.length();
                if (length > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setAlpha(1f);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(.3f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Empty text shows a toast. When offline, the dialog stays open so the typed text is kept.
        // Otherwise the dialog closes and the text is sent as a change request; text of only
        // spaces counts as non-empty.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = editTextTag.getText().toString();
                if (comment == null || "".equals(comment) || comment.isEmpty()) {
                    Toast toast = Toast.makeText(EditedResumePreviewActivity.this, "Empty text", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, EditedResumePreviewActivity.this);
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(EditedResumePreviewActivity.this);
                    if (null != typeface) {
                        CAUtility.setFontToAllTextView(EditedResumePreviewActivity.this, toast.getView(), typeface);
                    }
                    toast.show();
                } else {
                    if (!CAUtility.isConnectedToInternet(EditedResumePreviewActivity.this)) {
                        Toast toast = Toast.makeText(EditedResumePreviewActivity.this, R.string.network_error_1, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, EditedResumePreviewActivity.this);
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(EditedResumePreviewActivity.this);
                        if (null != typeface) {
                            CAUtility.setFontToAllTextView(EditedResumePreviewActivity.this, toast.getView(), typeface);
                        }
                        toast.show();
                    } else {
                        dialog.dismiss();
                        sendResumeAction(0, editTextTag.getText().toString());
                    }
                }
            }
        });

        // Showing a dialog for a destroyed activity is skipped.
        if (!CAUtility.isActivityDestroyed(EditedResumePreviewActivity.this))
            dialog.show();
    }

    /**
     * Creates one ResumePageFragment per entry in resumePages and passes its path as the
     * "imagePath" argument. The count is read from the list each time, and the adapter also
     * updates the title as pages change.
     */
    public class ResumePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        public ResumePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return resumePages.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = new ResumePageFragment();
            Bundle args = new Bundle();
            args.putString("imagePath", resumePages.get(position));
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Positions start at 0, so position 1 of 3 shows "Page 2/3". With a single page, the title
         * from loadResumePreview stays.
         */
        @Override
        public void onPageSelected(int position) {
            if (resumePages.size() > 1) {
                titleText.setText("Page " + (position + 1) + "/" + resumePages.size());
            }
        }
    }

    /**
     * A dialog that cannot be dismissed except by its button. It explains why the permission is
     * needed and does not request it again, so the preview stays unloaded.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionRationaleDialog(int messageResId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        dialog.setCancelable(false);
        dialog.setMessage(messageResId);
        dialog.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Opens this app's details settings page. If no activity handles that, it falls back to the
     * list of applications. In both cases it then finishes this activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionSettingsDialog(int messageResId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        dialog.setCancelable(false);
        dialog.setMessage(messageResId);
        dialog.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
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
                EditedResumePreviewActivity.this.finish();
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * A horizontal bar from 0 to maxProgress, shown only while the activity is alive. The theme
     * argument 5 is passed as it stands. Called on the UI thread before the download thread
     * starts, so the dialog and the reset cancelled flag exist before any progress arrives.
     */
    public final void showDownloadDialog() {
        progressDialog = new ProgressDialog(this, 5);
        progressDialog.setMessage("Downloading ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(maxProgress);
        if (!CAUtility.isActivityDestroyed(EditedResumePreviewActivity.this))
            progressDialog.show();

        cancelled = false;

        // Cancelling the dialog sets the flag that the download loop checks on its thread between
        // chunks.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                cancelled = true;
            }
        });
    }

    /**
     * Called from the download thread and posted to the UI thread. At 100 it closes the dialog and
     * shows where the file was saved.
     */
    public void downloadProgress(final int p, final String filepath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(p);
                if (p == 100) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Resume has been downloaded at " + filepath, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
