/*
 * Shows the pages of one resume as images, with per-page review comment counts once the resume has
 * been reviewed. onCreate reads the "resumeId" and "resumeStatus" extras and starts LoadPagesTask
 * on a background thread. The task first calls fetchReviewStatus to copy the server's review
 * result into the stored Resume record. It then finds each page's PNG on external storage, or
 * fetches it through downloadPage, and builds the list labels. imagePaths, pageCounts and
 * pageLabels are filled on that thread and read on the main thread after onPostExecute runs:
 * several pages become a clickable list, a single page is embedded as a fragment, and a failure
 * shows a toast.
 */
package com.SyleNex.course.advanced.resume;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.Resume;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumePageListActivity extends CAFragmentActivity {

    private RelativeLayout backIcon;

    private ListView pageList;

    private RelativeLayout loadingLayout;

    /**
     * Stays null when the extra is absent; the value "-1" makes LoadPagesTask stop before any
     * server or disk access.
     */
    private String resumeId;

    /**
     * Defaults to 0 and is raised to 2 when fetchReviewStatus sees a "reviewed" status. A value of
     * 1 selects the plain page views; any other value selects the comment views.
     */
    private int resumeStatus = 0;

    /**
     * Absolute image paths in page order, so index i holds page i and is shown as page number i +
     * 1; appended by doInBackground and by downloadPage.
     */
    private ArrayList<String> imagePaths;
    /**
     * Comment count per page, filled only when the resume is reviewed and has stored comments; it
     * may be shorter than imagePaths.
     */
    private ArrayList<Integer> pageCounts;

    private PageListAdapter adapter;

    private LoadPagesTask loadTask;

    /**
     * downloadPage appends the user id and the page filename to this prefix to form the download
     * URL.
     */
    public static final String DOWNLOAD_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Resume/";
    /**
     * Backs the list adapter; one label per entry of imagePaths, in the same order.
     */
    private ArrayList<String> pageLabels;

    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_pagelist);

        pageList = findViewById(R.id.pageList);
        backIcon = findViewById(R.id.backIcon);
        loadingLayout = findViewById(R.id.loading_layout);
        refreshLayout = findViewById(R.id.pullToRefreshInLoading);
        // Queued with View.post so the spinner is switched on after the view is attached, not
        // during setContentView.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Dims the icon to 0.7 while it is pressed or dragged and restores it on any other action;
        // returning false lets the click listener below still receive the tap.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Without extras, resumeId stays null and resumeStatus stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("resumeId")) {
                resumeId = extras.getString("resumeId");
            }
            if (extras.containsKey("resumeStatus")) {
                resumeStatus = extras.getInt("resumeStatus");
            }
        }

        imagePaths = new ArrayList<>();
        pageCounts = new ArrayList<>();
        pageLabels = new ArrayList<>();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // On API 11 and later, the thread pool executor lets this task run alongside other
        // AsyncTasks instead of waiting on the default serial queue.
        loadTask = new LoadPagesTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interrupt stops the page loop at its next isCancelled check; a cancelled
        // AsyncTask gets onCancelled instead of onPostExecute, so no result is shown.
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    // Asks the server whether the resume has been reviewed and stores its comments if so.
    private void fetchReviewStatus() {
        // Runs on the background thread from doInBackground. resumeId is sent both as "timestamp"
        // and as "id", together with the page count from the stored record.
        Resume resume = Resume.get(resumeId);
        int pages = resume.getTotalPages();
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("resume", "true"));
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            params.add(new CAServerParameter("status", "reviewed"));
            params.add(new CAServerParameter("timestamp", resumeId));
            params.add(new CAServerParameter("totalPages", pages + ""));
            params.add(new CAServerParameter("id", resumeId));

            // Offline, nothing is requested and the stored record and resumeStatus are left as
            // they were.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                String result = CAServerInterface.callPHPActionSync(this, "getResumeData", params);
                JSONObject resultObject = new JSONObject(result);
                // Requires a top-level "success" key and "status" equal to 1, then reads the inner
                // success object. For example,
                // {"status":1,"success":{"STATUS":"reviewed","COMMENTS":{"page_1":[...]}}} stores
                // the COMMENTS object and sets the record's status to 2.
                if (resultObject.has("success")) {
                    if (resultObject.getInt("status") == 1) {
                        resultObject = resultObject.getJSONObject("success");
                        if (resultObject.has("STATUS")) {
                            if ("reviewed".equals(resultObject.getString("STATUS"))) {
                                if (resultObject.has("COMMENTS")) {
                                    resume.setComments(resultObject.getJSONObject("COMMENTS").toString());
                                    resume.setStatus(2);
                                    Resume.update(resume);
                                }
                                // Set even when COMMENTS is absent, so the page labels then rely
                                // on whatever comments are already stored.
                                resumeStatus = 2;
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Background loader whose result code drives onPostExecute: 1 means every page was checked, 0
     * means a page was missing offline or failed to download, 2 means the task was cancelled and nothing is shown,
     * and -1 (the "-1" id) shows the generic server toast.
     */
    private class LoadPagesTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            if (isCancelled()) {
                return 2;
            }

            // The "-1" id returns -1, which onPostExecute turns into the generic server toast.
            if("-1".equals(resumeId))
                return -1;

            fetchReviewStatus();

            Resume resume = Resume.get(resumeId);
            int pages = resume.getTotalPages();

            // Page i uses the file Resume_<id>_<i>.png. For id "abc" with 3 pages, these are
            // Resume_abc_0.png through Resume_abc_2.png. With 0 pages the loop is skipped and the
            // task returns 1 with an empty list.
            for (int i = 0; i < pages; i++) {
                if (isCancelled()) {
                    return 2;
                }
                boolean imageAvailable = true;
                String filename = "Resume_" + resumeId + "_" + i + ".png";
                // Looks only in HelloEnglish/Resume under external storage, the same folder
                // downloadPage writes to.
                String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
                File mainDir = new File(extStorage, "/HelloEnglish/");

                if (mainDir.exists()) {
                    String pathString = mainDir.getAbsolutePath();
                    File subDir = new File(pathString, "/Resume/");
                    if (subDir.exists()) {
                        String imagePath = subDir.getAbsolutePath() + "/" + filename;
                        File file = new File(imagePath);
                        if (file.exists()) {
                            imagePaths.add(file.getAbsolutePath());
                        } else {
                            imageAvailable = false;
                        }
                    } else
                        imageAvailable = false;
                } else
                    imageAvailable = false;

                // A missing page is downloaded when online; offline, the task stops at the first
                // missing page with result 0.
                if (!imageAvailable) {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        downloadPage(filename);
                        // downloadPage appends a path only when the download succeeds, so after
                        // page i the list must hold i + 1 entries. A shorter list means this page
                        // failed; the task returns 0, and the earlier pages stay unused.
                        if (imagePaths.size() != i + 1) {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                }
            }

            // Comments are keyed "page_1", "page_2" and so on (one-based), each an array. For 3
            // pages with {"page_1":[a,b],"page_3":[c]}, pageCounts becomes [2,0,1].
            String fetchedComments = Resume.get(resumeId).getComments();
            if (resumeStatus == 2 && fetchedComments != null && !fetchedComments.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(fetchedComments);
                    for (int i = 0; i < imagePaths.size(); i++) {
                        String pageKey = "page_" + (i + 1);
                        if (object.has(pageKey)) {
                            JSONArray pageObject = object.getJSONArray(pageKey);
                            pageCounts.add(pageObject.length());
                        } else {
                            pageCounts.add(0);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure can leave pageCounts short; the label loop then uses 0 for
                    // each page it lacks.
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < imagePaths.size(); i++) {
                Log.i("ResumeVision", "imagepath = " + imagePaths.get(i));

                // Reviewed resumes format the resume_page string with the page number and its
                // comment count; others get a plain "Page n".
                if (resumeStatus == 2) {
                    if (pageCounts.size() > i) {
                        pageLabels.add(String.format(Locale.US, getResources().getString(R.string.resume_page), i + 1, pageCounts.get(i)));
                    } else {
                        pageLabels.add(String.format(Locale.US, getResources().getString(R.string.resume_page), i + 1, 0));
                    }
                } else {
                    pageLabels.add("Page " + (i + 1));
                }
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The loading layout is hidden 500 ms later whatever the result.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);

            // A result of 1 with no pages does not match here and falls through to the generic
            // server toast below. More than one page shows the list; exactly one page skips the
            // list and embeds that page directly.
            if (status == 1 && imagePaths.size() > 0) {
                if (imagePaths.size() > 1) {
                    adapter = new PageListAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, pageLabels);
                    pageList.setAdapter(adapter);
                    pageList.setOnItemClickListener(adapter);

                    pageList.setVisibility(View.VISIBLE);
                    findViewById(R.id.resume).setVisibility(View.GONE);
                    findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
                } else {
                    pageList.setVisibility(View.GONE);
                    findViewById(R.id.resume).setVisibility(View.GONE);
                    findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment fragment = null;
                    Bundle bundle = new Bundle();
                    // Status 1 uses the plain page fragment. Otherwise the comment fragment
                    // receives the page_1 comment array as a JSON string under "alpha".
                    if (resumeStatus == 1) {
                        fragment = new ResumePageFragment();
                    } else {
                        fragment = new ResumeCommentPageFragment();
                        String fetchedComments = Resume.get(resumeId).getComments();
                        try {
                            // Null comments are parsed as "{}", so the fragment then gets no
                            // "alpha" argument.
                            JSONObject object = new JSONObject(fetchedComments != null ? fetchedComments : "{}");
                            if (object.has("page_1")) {
                                JSONArray alphaArray = object.getJSONArray("page_1");
                                if (alphaArray != null) {
                                    bundle.putString("alpha", alphaArray.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    bundle.putString("imagePath", imagePaths.get(0));
                    bundle.putBoolean("isSinglePage", true);
                    fragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.fragmentContainer, fragment);
                    // Allowing state loss keeps the commit from throwing when the activity has
                    // already saved its state; the fragment may then be missing after a restore.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else if (status == 0) {
                // Result 0, a missing or failed page, shows the network error string with the
                // app's toast style and special-language font.
                String text = getString(R.string.network_error_1);
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(ResumePageListActivity.this, toast.getView(), typeface);
                }
                toast.show();
            } else if (status != 2) {
                // Shown for -1, and for a result of 1 with no pages; result 2 shows nothing.
                Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Hello-English server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(ResumePageListActivity.this, toast.getView(), typeface);
                }
                toast.show();
            }
        }
    }

    /**
     * Serves as both the list's data source and its click handler, over pageLabels.
     */
    private class PageListAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        public PageListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<String> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The base adapter inflates simple_list_item_1 and binds the label to text1. Colour,
            // alpha and size are reapplied on every call because views are recycled.
            View view = super.getView(position, convertView, parent);
            TextView label = view.findViewById(android.R.id.text1);
            label.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            label.setAlpha(0.87f);
            label.setTextSize(16f);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent;

            // Each viewer receives the full path list plus the tapped position, so it can open at
            // that page. The comment viewer also gets resumeId so it can look up the stored
            // comments.
            if (resumeStatus == 1) {
                intent = new Intent(ResumePageListActivity.this, ResumeViewActivity.class);
            } else {
                intent = new Intent(ResumePageListActivity.this, ResumeCommentViewActivity.class);
                intent.putExtra("resumeId", resumeId);
            }

            intent.putStringArrayListExtra("imagePath", imagePaths);
            intent.putExtra("itemPosition", i);
            ResumePageListActivity.this.startActivity(intent);
            ResumePageListActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Runs on the task's thread. It builds the URL as DOWNLOAD_PATH + user id + "/" + filename and
     * saves the image as HelloEnglish/Resume/<filename> on external storage.
     */
    private void downloadPage(String filename) {
        String downloadPath = DOWNLOAD_PATH + UserEarning.getUserId(getApplicationContext()) + "/" + filename;
        File file = null;
        try {
            URL url = new URL(downloadPath);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");

            String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            File mainDir = new File(extStorage, "/HelloEnglish/");
            // mkdir creates only this one level, so external storage itself must already exist.
            if (!mainDir.exists()) {
                mainDir.mkdir();
            }
            String pathString = mainDir.getAbsolutePath();
            File subDir = new File(pathString, "/Resume/");
            if (!subDir.exists()) {
                subDir.mkdir();
            }

            String imagePath = subDir.getAbsolutePath() + "/" + filename;
            file = new File(imagePath);
            // An existing file is deleted first so the new download replaces it rather than mixing
            // with old bytes.
            if (file.exists()) {
                file.delete();
            }

            if (file.createNewFile()) {
                file.createNewFile();
            }

            Log.i("ResumeOnline", "file = " + file);

            // The body is copied in 1024-byte chunks until read returns no more data. The running
            // count and getContentLength, which is -1 when the server sends no length, are only
            // logged.
            FileOutputStream f = new FileOutputStream(file);
            try {
                InputStream in = c.getInputStream();
                try {
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    int counter = 0;
                    int totalLength = c.getContentLength();
                    while ((len1 = in.read(buffer)) > 0) {
                        f.write(buffer, 0, len1);
                        counter += len1;
                        Log.i("ResumeOnline", counter + " : " + totalLength);
                    }
                } finally {
                    in.close();
                }
            } finally {
                // The connection is released and the file closed even if reading fails, before the
                // catch blocks below delete the file.
                c.disconnect();
                f.close();
            }

            // Reached only after the whole body was written without an exception; doInBackground
            // relies on this append to detect success.
            imagePaths.add(file.getAbsolutePath());
        } catch (MalformedURLException e) {
            Log.i("ResumeOnline", "failed 1");
            if (file != null) {
                file.delete();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            Log.i("ResumeOnline", "failed 2");
            e.printStackTrace();
        }
    }
}
