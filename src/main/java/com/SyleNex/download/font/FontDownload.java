/*
 * Lets the user download, unpack and install the font zip for the current course, then restarts
 * the app at LauncherActivity. onCreate finds the course and builds the download URL and local zip
 * path. If the zip is already on disk, it skips straight to unpacking. onStart starts and binds
 * CADownloadService, and onStop unbinds it. While bound, the activity is the download's listener
 * and shows its progress. When the activity stops mid-download, it hands the download a broadcast
 * intent for FontDownloadedReceiver, so the unpacking and a notification can still happen after
 * the activity is gone. onDownloadFinished unzips on a worker thread and then opens
 * LauncherActivity.
 */
package com.SyleNex.download.font;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.Locale;

public class FontDownload extends CAActivity implements CADownloadService.DownloadStateListener {

    /**
     * Remote folder for font archives. downloadUrl is this plus the archive name. SAVE_PATH is
     * relative to getFilesDir() and holds both the zip and its unpacked files.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Resources/";
    public static final String SAVE_PATH = "/Fonts/";

    /**
     * These three are set only in onCreate, from the first course whose id matches the current
     * course. If no course matches they stay null and the activity finishes.
     */
    private String fontName;
    private String downloadUrl;
    private String localZipPath;

    private LinearLayout downloadLayout;
    private LinearLayout progressLayout;

    /**
     * String resource of the course name, inserted into the download label by showDownloadView.
     */
    private int courseNameResId;

    /*
     * Download service.
     */
    private boolean serviceBound;
    private CADownloadService downloadService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @SuppressWarnings("all")
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes the service hands back its own ServiceBinder, which gives direct
            // access to the service object.
            CADownloadService.ServiceBinder mLocalBinder = (CADownloadService.ServiceBinder) binder;
            downloadService = mLocalBinder.getService();
            serviceBound = true;
            // Download service is bound.
            if (downloadService.isDowloading(downloadUrl)) {
                CADownload download = downloadService.getDownload(downloadUrl);
                float progress = 0;
                try {
                    // Percentage done, for example 3 of 12 units gives 25. If anything here
                    // throws, progress stays 0 and the progress view is still shown.
                    progress = (float) ((download.getDownloadedSize()) * 100 / download.getDownloadSize());
                } catch (Throwable t) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }
                showProgress(progress);
                // While the activity is visible it handles completion itself. So the broadcast
                // intent that onStop sets is cleared, and this listener takes over.
                download.setDownloadListener(FontDownload.this);
                download.setDownloadedBroadcastIntent(null);
            } else {
                showDownloadView();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            downloadService = null;
        }
    };
    private Button downloadButton;
    private TextView downloadText;
    private TextView progressText;
    private ProgressBar progressBar;
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the download button triggers anything. Other views using this listener are
            // ignored.
            if(v == downloadButton) {
                startDownload();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_font);

        downloadLayout = findViewById(R.id.download_layout);
        progressLayout = findViewById(R.id.progress_layout);

        Defaults defaults = Defaults.getInstance(this);
        for(Object[] course: CAAvailableCourses.COURSES) {
            if(course[CAAvailableCourses.INDEX_COURSE_ID] == defaults.courseId) {
                fontName = (String) course[CAAvailableCourses.INDEX_FROM_LANGUAGE];
                courseNameResId = (int) course[CAAvailableCourses.INDEX_LANGUAGE_RES_ID];
                // For example, a font name of "Hindi" gives "font_hindi.zip". Locale.US keeps the
                // lowercasing the same on every device locale, such as Turkish, where 'I'
                // lowercases differently.
                String fileName = "font_" + fontName.toLowerCase(Locale.US) + ".zip";
                downloadUrl = BASE_PATH + fileName;
                localZipPath = SAVE_PATH + fileName;
                break;
            }
        }

        if(downloadUrl == null || localZipPath == null) {
            finish();
        } else {
            String localZipFile = getFilesDir() + localZipPath;
            File localZip = new File(localZipFile);
            // An archive left from an earlier download is unpacked right away, with no network
            // step. onDownloadFinished ignores its argument, so null is accepted.
            if(localZip.exists()) {
                onDownloadFinished(null);
                Preferences.put(this, "OVERRIDE_FONT", true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The service is started as well as bound, on Oreo and later as a foreground service, so
        // it is running by the time the binding connects.
        Intent downloadService = new Intent(this, CADownloadService.class);
        if(CAUtility.isOreo()) {
            startForegroundService(downloadService);
        } else {
            startService(downloadService);
        }
        bindService(downloadService, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // A download still in progress is detached from this activity. Its completion
            // broadcast then tells FontDownloadedReceiver where the zip is, where to unpack it,
            // and which notification to show. The catch-all keeps onStop from failing when any
            // step throws, such as unbinding a service that never connected; the failure is
            // printed only in debug mode.
            CADownload download = downloadService != null ? downloadService.getDownload(downloadUrl) : null;
            if (download != null) {
                download.setDownloadListener(null);
                Intent downloadedIntent = new Intent(this, FontDownloadedReceiver.class);
                downloadedIntent.putExtras(getIntent().getExtras());
                downloadedIntent.putExtra("WHERE_TO_UNZIP", getFilesDir() + SAVE_PATH);
                downloadedIntent.putExtra("ZIP_FILE_PATH", getFilesDir() + localZipPath);

                Intent launcherIntent = new Intent(this, LauncherActivity.class);
                // Tapping the finished notification opens LauncherActivity on top of its declared
                // parent stack. FLAG_UPDATE_CURRENT refreshes any existing PendingIntent with
                // request code 0.
                PendingIntent notificationIntent = TaskStackBuilder.create(this).addParentStack(LauncherActivity.class).addNextIntent(launcherIntent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                downloadedIntent.putExtra("NOTIFICATION_INTENT", notificationIntent);
                downloadedIntent.putExtra("NOTIFICATION_TITLE", getString(R.string.app_name_final));
                String notificationMessage = getString(R.string.notification_downloaded_font_message);
                downloadedIntent.putExtra("NOTIFICATION_MESSAGE", String.format(Locale.US, notificationMessage, fontName));

                download.setDownloadedBroadcastIntent(downloadedIntent);
            }

            unbindService(serviceConnection);
            stopService(new Intent(this, CADownloadService.class));
        } catch (Throwable t) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
    }

    /**
     * Does nothing until the service is bound. The button is disabled so a second tap cannot queue
     * the same URL again. Tapping the progress notification reopens this screen with its original
     * intent. OVERRIDE_FONT is set as soon as the download is queued.
     */
    private void startDownload() {
        if(serviceBound && downloadService != null) {
            downloadButton.setEnabled(false);
            String title = getString(R.string.app_name_final);
            String messageFormat = getString(R.string.notification_downloading_font_message);
            String message = String.format(Locale.US, messageFormat, fontName);
            PendingIntent notificationIntent = TaskStackBuilder.create(this).addParentStack(FontDownload.class).addNextIntent(getIntent()).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            downloadService.addDownload(downloadUrl, localZipPath, this, title, message, notificationIntent);
            Preferences.put(this, "OVERRIDE_FONT", true);
        }
    }

    /**
     * Views are looked up again on every call, so this also works when it is reached from
     * onDownloadFailed after a failure. The condensed typefaces are applied only when there is no
     * special-language typeface.
     */
    private void showDownloadView() {
        downloadLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        downloadButton = findViewById(R.id.download_button);
        downloadButton.setEnabled(true);
        downloadButton.setOnClickListener(buttonClickListener);
        downloadText = findViewById(R.id.text_1);

        String course = getString(courseNameResId);
        String downloadLabel = String.format(Locale.US, getString(R.string.download_font), fontName, course);
        downloadText.setText(downloadLabel);
        if(Defaults.getSpecialLanguageTypeface(this) == null) {
            Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
            downloadButton.setTypeface(typeface);

            Typeface normalTypeface = Typeface.create ( "sans-serif-condensed", Typeface.NORMAL );
            downloadText.setTypeface(normalTypeface);
        }


    }

    /**
     * The value is rounded for both the bar and the label, for example 42.6 becomes 43 and "43%".
     */
    private void showProgress(float progressValue) {
        downloadLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setProgress(Math.round(progressValue));
        progressText = findViewById(R.id.progress_text);
        progressText.setText(Math.round(progressValue) + "%");
    }

    @Override
    public void onDownloadStarted() {
        showProgress(0f);
    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {
        // This relies on showProgress having already set progressText and progressBar, either
        // through onDownloadStarted or the resume path in onServiceConnected.
        progressText.setText(Math.round(progress) + "%");
        progressBar.setProgress(Math.round(progress));
    }

    private Runnable unzipTask = new Runnable() {
        @Override
        public void run() {
            // Unzipping runs off the UI thread. Only the launch of LauncherActivity is posted back
            // with runOnUiThread.
            FileUnzipper fileUnzipper = new FileUnzipper(getFilesDir() + localZipPath, getFilesDir() + SAVE_PATH, false);
            fileUnzipper.unzip();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launchLauncherActivity();
                }
            });
        }
    };

    @Override
    public void onDownloadFinished(CADownload download) {
        // Reached when a download completes, or from onCreate when the zip already exists. The
        // "installing" text stays on screen until the unzip thread launches LauncherActivity.
        String messageFormat = getString(R.string.installing_font);
        String message = String.format(Locale.US, messageFormat, fontName);
        TextView textView = findViewById(R.id.progress_text_2);
        textView.setText(message);
        new Thread(unzipTask).start();
    }

    @Override
    public void onDownloadFailed(Throwable throwable) {
        // The failure state arrives as the throwable's message. A cancelled download fails
        // silently. A network failure gets its own message, and any other failure gets the generic
        // one. After a non-cancel failure the download button is shown again so the user can
        // retry.
        String reason = throwable.getLocalizedMessage();
        if(!reason.equals("STATE_FAIL_CANCELLED")) {
            String messageToShow = getString(R.string.downloadable_lesson_download_failed_other);
            if(reason.equals("STATE_FAIL_NETWORK")) {
                messageToShow = getString(R.string.network_error_1);
            }
            Toast toast = Toast.makeText(this, messageToShow, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, this);
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if(typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
            showDownloadView();
        }
    }

    private void launchLauncherActivity() {
        Intent activityToOpen = new Intent(this, LauncherActivity.class);

        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
        // LauncherActivity starts as the only one. This screen also finishes itself.
        activityToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(activityToOpen);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
