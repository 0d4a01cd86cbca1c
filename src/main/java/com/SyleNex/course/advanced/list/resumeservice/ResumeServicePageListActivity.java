/*
 * Loads the page images of one paid resume service and shows them, taking each page from the
 * HelloEnglish/Resume folder on external storage or downloading it when it is absent. onCreate
 * reads the intent extras, looks up the ResumeService record and starts PageLoadTask on a
 * background thread. The task, helped by downloadPage, fills imagePaths, pageCounts and
 * pageLabels, and onPostExecute reads them on the UI thread. A resume with several pages gets a
 * tappable list that opens a viewer activity, while a single page is shown straight away in a
 * fragment.
 */
package com.SyleNex.course.advanced.list.resumeservice;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.course.advanced.resume.SwipeListener;
import com.SyleNex.database.entity.ResumeService;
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

public class ResumeServicePageListActivity extends CAFragmentActivity implements SwipeListener {
    /**
     * Base URL for page images; downloadPage appends the user id and the page file name to it.
     */
    public static final String DOWNLOAD_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/ResumeService/";

    public ListView pageList;
    public PageAdapter pageAdapter;
    /**
     * Stays 0 when the extra is absent; 1 picks the plain viewers, 2 turns on per-page comment
     * counts, and any value other than 1 picks the comment viewers.
     */
    public int resumeStatus = 0;
    public String resumeId;
    public PageLoadTask loadTask;
    /**
     * One absolute path per page in page order, so index i is page i + 1; PageLoadTask and
     * downloadPage both append to it.
     */
    public ArrayList<String> imagePaths;
    /**
     * Row texts for the list, built in the same order as imagePaths so a list position is also an
     * image index.
     */
    public ArrayList<String> pageLabels;
    public RelativeLayout backIcon;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Number of comments per page, read from the comments JSON only when resumeStatus is 2.
     */
    public ArrayList<Integer> pageCounts;
    public String paymentId;
    public ResumeService resumeService;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_pagelist);

        pageList = (ListView) findViewById(R.id.pageList);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted so the spinner is switched on after the layout has been attached and measured.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // The empty listener makes the loading overlay clickable, so it swallows taps instead of
        // letting them reach the views beneath it.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Dims the back icon while it is pressed or dragged; returning false leaves the event
        // unconsumed so the click listener below still fires.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                return false;
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("resumeId")) {
                resumeId = extras.getString("resumeId");
            }
            if (extras.containsKey("resumeStatus")) {
                resumeStatus = extras.getInt("resumeStatus");
            }
            if (extras.containsKey("paymentId")) {
                paymentId = extras.getString("paymentId");
            }
        }
        // The task reads totalPages and comments from this record, so with no record (for instance
        // no paymentId extra) the activity closes before any loading starts.
        resumeService = ResumeService.get(paymentId);
        if (resumeService == null) {
            finish();
            return;
        }
        imagePaths = new ArrayList<>();
        pageCounts = new ArrayList<>();
        pageLabels = new ArrayList<>();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new PageLoadTask();
        // On Honeycomb and later the thread pool lets this task run alongside other AsyncTasks
        // rather than queue behind them on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }


    /**
     * Swipe state changes from SwipeListener are ignored here.
     */
    @Override
    public void swipeState(boolean isEnable) {

    }


    /**
     * Result codes: 1 means all pages were handled, 0 means a page was missing with no connection
     * or failed to download,
     * -1 means resumeId is "-1", and 2 means the task was cancelled. Only 2 shows no toast.
     */
    public class PageLoadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Walks page indexes 0 to totalPages - 1 and stops at the first page that is neither on
         * disk nor downloadable. When resumeStatus is 2 it then builds labels with comment counts.
         * With totalPages 0 the loop is skipped and 1 is returned with empty lists, which
         * onPostExecute shows as nothing and no toast.
         */
        @Override
        public Integer doInBackground(Void... params) {
            // Checked again before every page so a cancelled task stops between pages.
            if (isCancelled()) {
                return 2;
            }
            if ("-1".equals(resumeId)) {
                return -1;
            }
            int totalPages = resumeService.totalPages;
            for (int i = 0; i < totalPages; i++) {
                if (isCancelled()) {
                    return 2;
                }
                boolean exist = false;
                // Page files use a zero-based index, for example resumeId "7" and i 0 give
                // Resume_7_0.png, which is the name downloadPage saves under.
                String fileName = "Resume_" + resumeId + "_" + i + ".png";
                String successPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File SD = new File(successPath, "/HelloEnglish/");
                // A page only counts as cached when both the HelloEnglish and Resume folders exist
                // and the file itself exists.
                if (SD.exists()) {
                    String resumePath = SD.getAbsolutePath();
                    SD = new File(resumePath, "/Resume/");
                    if (SD.exists()) {
                        String imagePath = SD.getAbsolutePath() + "/" + fileName;
                        File imageFile = new File(imagePath);
                        if (imageFile.exists()) {
                            imagePaths.add(imageFile.getAbsolutePath());
                            exist = true;
                        }
                    }
                }
                if (!exist) {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        downloadPage(fileName);
                        // downloadPage appends a path only on success, so after page i the list
                        // must hold i + 1 entries. For example, if the third page (i = 2) fails,
                        // the size stays 2 and the task returns 0.
                        if (imagePaths.size() != i + 1) {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                }
            }
            String comment = resumeService.comments;
            // Comments are a JSON object keyed by one-based page names such as "page_1" and
            // "page_2", each holding an array whose length is the comment count. A parse error
            // leaves pageCounts short or empty.
            if (resumeStatus == 2 && comment != null && !comment.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(comment);
                    for (int i = 0; i < imagePaths.size(); i++) {
                        String page = "page_" + (i + 1);
                        if (jsonObject.has(page)) {
                            JSONArray jsonArray = jsonObject.getJSONArray(page);
                            pageCounts.add(jsonArray.length());
                        } else {
                            pageCounts.add(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < imagePaths.size(); i++) {
                Log.i("ResumeVision", "imagepath = " + imagePaths.get(i));
                if (resumeStatus == 2) {
                    // Pages without a count, because the key was missing or parsing stopped early,
                    // are labelled with 0 comments.
                    if (pageCounts.size() > i) {
                        pageLabels.add(String.format(Locale.US, getResources().getString(R.string.resume_page), i + 1, pageCounts.get(i)));
                    } else {
                        pageLabels.add(String.format(Locale.US, getResources().getString(R.string.resume_page), i + 1, 0));
                    }
                } else {
                    // Without comment mode the label is just the one-based page number, for
                    // example "Page 3".
                    pageLabels.add("Page " + (i + 1));
                }
            }
            return 1;
        }

        @Override
        public void onPostExecute(Integer result) {
            // The overlay is hidden half a second later whatever the result.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            // Only a successful load with at least one page shows content. Two or more pages show
            // the label list and hide the other views.
            if (result == 1 && imagePaths.size() > 0) {
                if (imagePaths.size() > 1) {
                    pageAdapter = new PageAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, pageLabels);
                    pageList.setAdapter(pageAdapter);
                    pageList.setOnItemClickListener(pageAdapter);
                    pageList.setVisibility(View.VISIBLE);
                    findViewById(R.id.resume).setVisibility(View.GONE);
                    findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
                } else {
                    pageList.setVisibility(View.GONE);
                    findViewById(R.id.resume).setVisibility(View.GONE);
                    findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment;
                    Bundle args = new Bundle();
                    // Status 1 uses the plain page fragment. Any other status uses the comment
                    // fragment and passes the "page_1" array as a JSON string under "alpha". Null
                    // comments parse as "{}", so no "alpha" argument is set.
                    if (resumeStatus == 1) {
                        fragment = new ResumePageFragment();
                    } else {
                        fragment = new ResumeCommentPageFragment();
                        String comment = resumeService.comments;
                        try {
                            JSONObject jsonObject = new JSONObject(comment == null ? "{}" : comment);
                            String page = "page_1";
                            if (jsonObject.has(page)) {
                                JSONArray jsonArray = jsonObject.getJSONArray(page);
                                if (jsonArray != null) {
                                    args.putString("alpha", jsonArray.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    args.putString("imagePath", imagePaths.get(0));
                    args.putBoolean("isSinglePage", true);
                    fragment.setArguments(args);
                    fragmentTransaction.add(R.id.fragmentContainer, fragment);
                    // The task can finish after the activity's state has been saved, when a plain
                    // commit would throw IllegalStateException.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } else if (result == 0) {
                String text = getString(R.string.network_error_1);
                Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface yup_typeface_2 = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (yup_typeface_2 != null) {
                    CAUtility.setFontToAllTextView(ResumeServicePageListActivity.this, toast.getView(), yup_typeface_2);
                }
                toast.show();
            } else if (result != 2) {
                Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Hello-English server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface yup_typeface_2 = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (yup_typeface_2 != null) {
                    CAUtility.setFontToAllTextView(ResumeServicePageListActivity.this, toast.getView(), yup_typeface_2);
                }
                toast.show();
            }
        }
    }

    /**
     * Fetches one page with a GET request from DOWNLOAD_PATH + userId + "/" + fileName. It writes
     * the page to the same HelloEnglish/Resume path that PageLoadTask checks and appends that path
     * to imagePaths only when the whole copy succeeds. On MalformedURLException or IOException the
     * partial file is deleted and imagePaths is left unchanged, which the caller reads as failure.
     * Runs on the task's background thread.
     */
    public final void downloadPage(String fileName) {
        URL url;
        File file = null;
        HttpURLConnection conn = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            String userId = UserEarning.getUserId(getApplicationContext());
            String urlString = DOWNLOAD_PATH + userId + "/" + fileName;
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            //set the path where we want to save the file
            String successPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File SD = new File(successPath, "/HelloEnglish/");
            // mkdir creates one level only, so the parent folder is created before the Resume
            // folder.
            if (!SD.exists()) {
                SD.mkdir();
            }
            String resumePath = SD.getAbsolutePath();
            SD = new File(resumePath, "/Resume/");
            if (!SD.exists()) {
                SD.mkdir();
            }
            String imagePath = SD.getAbsolutePath() + "/" + fileName;
            file = new File(imagePath);
            // Any earlier copy is replaced by a fresh empty file before writing.
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                file.createNewFile();
            }
            Log.i("ResumeOnline", "file = " + file);
            //Create a new file, to save the downloaded file
            fileOutput = new FileOutputStream(file);

            //Stream used for reading the data from the internet
            inputStream = conn.getInputStream();

            //this is the total size of the file which we are downloading
            int totalSize = conn.getContentLength();

            //variable to store total downloaded bytes
            int downloadedSize = 0;

            //create a buffer...
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // Copies in 1 KB chunks until the stream ends; the running total is only logged next
            // to the content length, which is -1 when the server does not send one.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                Log.i("ResumeOnline", downloadedSize + " : " + totalSize);
            }
            //close the output stream when complete //
            fileOutput.close();
            inputStream.close();
            // Reached only after both streams closed without an exception, so a listed path always
            // points to a complete copy.
            imagePaths.add(file.getAbsolutePath());
        } catch (final MalformedURLException e) {
            Log.i("ResumeOnline", "failed 1");
            if (file != null) {
                file.delete();
            }
            e.printStackTrace();
        } catch (final IOException e) {
            if (file != null) {
                file.delete();
            }
            Log.i("ResumeOnline", "failed 2");
            e.printStackTrace();
        } finally {
            // Closes whatever is still open after an error path; closing streams that were already
            // closed is harmless.
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when a page viewer is opened.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Supplies the page label rows and also handles taps on them, so one object serves as both
     * adapter and item click listener.
     */
    public class PageAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
        public PageAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the default simple_list_item_1 row and only restyles its text.
            View row = super.getView(position, convertView, parent);

            TextView textView = (TextView) row.findViewById(android.R.id.text1);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            textView.setAlpha(0.87f);
            textView.setTextSize(16);
            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            // Status 1 opens the plain viewer, and every other status opens the comment viewer,
            // which also gets resumeId. Both receive all page paths and the tapped position, which
            // matches an imagePaths index because labels and paths are built in the same order.
            if (resumeStatus == 1) {
                intent = new Intent(ResumeServicePageListActivity.this, ResumeServiceViewActivity.class);
            } else {
                intent = new Intent(ResumeServicePageListActivity.this, ResumeServiceCommentViewActivity.class);
                intent.putExtra("resumeId", resumeId);
            }
            intent.putStringArrayListExtra("imagePath", imagePaths);
            intent.putExtra("itemPosition", position);
            intent.putExtra("paymentId", paymentId);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so views of the destroyed activity are not
        // touched; the task itself stops at its next isCancelled check.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
