/*
 * Shows a screen for booking a live class with a teacher on a chosen topic. onCreate reads the
 * intent extras and fills the topic spinner, either from the course snippets after the current
 * position or from lesson titles. It then loads the screen's JSON config, from a stored preference
 * or a built-in default, and starts TeacherLoadTask, which reads the teacher list from the
 * database and, when online, asks once for a forced teacher and course sync. CreditsReceiver
 * reloads the teachers after a sync broadcast and refreshes the credit text after a credits
 * broadcast. Tapping a teacher's book button clicks ctaButton, which fetches credits;
 * onCreditsUpdate then opens the slot chooser or shows a trial toast. The state shared across
 * these steps is selectedTeacher, selectedTopic, selectedTopicId, snippetIds, isDemo and isBooked.
 */
package com.SyleNex.popups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CAFlowLayout;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.course.advanced.service.PremiumTeacherListDownload;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.proMode.CANextTaskUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.SyleNex.teachers.ChooseTeacherSlotActivity;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CASessionInfoPopup extends CAActivity implements P2CreditsUpdateListener {
    public RecyclerView teacherList;
    /**
     * Assigned on a background thread by TeacherLoadTask.doInBackground and read on the UI thread
     * in populateTeacherListView once onPostExecute runs.
     */
    public ArrayList<TeacherListDB> teachers;
    public String topicText = "";
    public boolean isCancelled = false;
    public CreditsReceiver creditsReceiver;
    /**
     * Request code. A RESULT_OK for it in onActivityResult replays a ctaButton click.
     */
    public static final int OFFLINE_AD_PHONE_NUMBER = 23234;
    public List<String> topicList = new ArrayList<String>();
    public String selectedTopic = "";
    public String calledFrom = "";
    /**
     * -1 means no "position" extra was given. onCreate then replaces it with the first incomplete
     * snippet. populateTopics uses a value of 0 or more to choose snippet titles over lesson
     * titles.
     */
    public int snippetPosition = -1;
    /**
     * Set in onResume once the daily task "LC-" plus selectedTopicId is complete. While true, the
     * teacher rows' book buttons do nothing.
     */
    public boolean isBooked = false;
    /**
     * The screen size in dp, computed in onCreate as pixels divided by density. playVideo
     * multiplies the width back by density to get pixels.
     */
    public float screenHeightDp = 0;
    public float density = 0;
    public float screenWidthDp = 0;
    public VideoView videoView;
    /**
     * Starts from the "selectedTopicId" extra. buildSnippetList then overwrites it with the first
     * snippet id whenever snippets are found, and the spinner updates it by index into snippetIds.
     * It is sent to both the slot chooser and the profile screen.
     */
    public int selectedTopicId = 0;
    /**
     * Runs parallel to the spinner entries in snippet mode, so index i holds the id of spinner
     * item i. In lesson mode it stays empty, so lookups by position throw and are caught, which
     * leaves selectedTopicId unchanged.
     */
    public JSONArray snippetIds = new JSONArray();
    /**
     * Sent as the "location" parameter of every analytics event here. The "location" extra
     * overrides it.
     */
    public String location = "session_popup";
    public boolean isHomework = false;
    /**
     * Picks the row label in TeacherListAdapter: "BOOK A DEMO" when true, "BOOK SESSION"
     * otherwise.
     */
    public boolean isDemo = false;
    /**
     * Makes sure the forced sync in TeacherLoadTask.onPostExecute is queued at most once for each
     * instance of this activity, even though the receiver starts new load tasks.
     */
    public boolean syncStarted = false;
    public TextView creditText;
    public RelativeLayout creditInfoLayout;
    public TextView topicNameText;
    public RelativeLayout spinnerLayout;
    public Spinner topicSpinner;
    public ProgressBar teacherProgress;
    public RelativeLayout bookedLayout;
    public TextView classBookedText;
    public LinearLayout buttonLayout;
    public TextView teacherHeading;
    public NestedScrollView scrollContainer;
    public LinearLayout shadowLayout;
    public Button ctaButton;
    /**
     * The parsed screen config. It stays null if parsing in onCreate fails.
     */
    public JSONObject adData;
    public String videoUrl;
    public TextView text1;
    public TextView text2;
    public ImageView topImage;
    public RelativeLayout topImageLayout;
    public ArrayAdapter<String> topicAdapter;
    /**
     * Only the latest task is kept. Every place that starts one cancels the previous task first,
     * so a stale load cannot repopulate the list afterwards.
     */
    public TeacherLoadTask loadTask;
    public Button laterButton;
    public RelativeLayout topicDropDown;
    /**
     * Set to the first teacher on each load and replaced when a row's book button is tapped.
     * onCreditsUpdate passes it to openSlotList.
     */
    public TeacherListDB selectedTeacher;

    /**
     * Wires ctaButton, which is the single entry point for booking. The rows' book buttons and
     * onActivityResult reach it through callOnClick or performClick. onCreate installs this
     * listener only when the config has a non-empty teacherCTAText; without it those programmatic
     * clicks start no booking.
     */
    public final void chanegUIForCounsellorPopup(){
        Log.d("CTAButton","chanegUIForCounsellorPopup ");
        shadowLayout.setVisibility(View.GONE);
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CTAButton","Onclic ");
                try {
                    // The returned info is discarded, and any exception is ignored so that saving
                    // the skip and fetching credits still run.
                    CANextTaskUtility.getNextTaskInfo(getApplicationContext(), "live_class_screen", "false", snippetPosition);
                }catch (Exception e){

                }

                saveSkipSnippet(snippetPosition);
                // The result arrives asynchronously in onCreditsUpdate, which hides the loading
                // layout again and decides where to go.
                fetchCreditsWithLoading();

            }
        });
    }
    /**
     * Called when the root view is tapped. Playback is stopped before finishing so the player does
     * not keep running while the activity closes.
     */
    public final void exitPopup() {
        topImage.setVisibility(View.VISIBLE);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        finish();
    }

    /**
     * Passes this activity as the P2CreditsUpdateListener, so the reply comes back to
     * onCreditsUpdate.
     */
    public final void fetchCreditsWithLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        P2CreditsManager.shared().fetch(this);
    }

    public final void showNextTask(){
        // Computed before the homework check, so the utility is queried even when the result is
        // not used.
        JSONObject nextTaskInfo =   CANextTaskUtility.getNextTaskInfo(getApplicationContext(), "live_class_screen", "false", snippetPosition);
        if(isHomework){
            // In homework mode this goes back to the previous screen instead of launching a task.
            onBackPressed();
        }else {
            try {
                // A missing "taskNumber" or "taskType" throws JSONException, which is logged, and
                // no task is launched.
                int taskNumber = nextTaskInfo.getInt("taskNumber");
                int taskType = nextTaskInfo.getInt("taskType");
                int screenOrientaion = getResources().getConfiguration().orientation;
                Log.d("SESSIONPOPUP","ShowInterstitial ");

                // The current orientation is passed on so the launched task can match the screen.
                wrapperUtility.launchTask(CASessionInfoPopup.this, taskType, taskNumber, 0, 1, false, false, "true", "",
                        1000, -1, null, screenOrientaion, true, true);
            }catch (JSONException e){
                Log.d("SESSIONPOPUP","Catcch ");
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Plays a video stored under the resources base path, then brings the cover image and play
     * controls back when playback ends. The path is built as the base path plus "English-App/"
     * plus the given name.
     */
    public final void playVideo(String videoUrl) {
        final String filePath = Defaults.RESOURCES_BASE_PATH + "English-App/" + videoUrl;
        Log.d("PLAYVIDEO", "filePath is " + filePath);
        videoView.stopPlayback();
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(filePath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    // Sizing example for a portrait phone 360 dp wide at density 3: the view box
                    // is 1080 x 600 px. For a 1920 x 1080 video, scaledHeight is 1080*1080/1920 =
                    // 607. Because 600 < 1080, the height stays 600 and the width becomes
                    // 1920*600/1080 = 1066, using integer division throughout.
                    int videoViewWidth = (int) (screenWidthDp * density);
                    int videoViewHeight = (int) (200 * density);
                    if(CASessionInfoPopup.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        // In landscape only half the screen width is used as the starting width.
                        videoViewWidth = videoViewWidth / 2;
                    }
                    // A video reporting a width of 0 throws ArithmeticException here. The catch
                    // then skips resizing, but playback still starts below.
                    int scaledHeight = videoViewWidth * videoHeight / videoWidth;
                    // The height stays fixed at 200 dp unless that is at least as large as the
                    // width, which happens only on very narrow boxes. In that case the width is
                    // kept and the height follows the video's aspect ratio.
                    if (videoViewHeight < videoViewWidth) {
                        videoViewWidth = videoWidth * videoViewHeight / videoHeight;
                    } else {
                        videoViewHeight = scaledHeight;
                    }
                    videoView.getLayoutParams().width = videoViewWidth;
                    videoView.getLayoutParams().height = videoViewHeight;
                } catch (Exception e) {

                }
                // The cover image and play controls are hidden only once the video is ready, so
                // they stay visible while it loads.
                topImage.setVisibility(View.GONE);
                findViewById(R.id.playButton).setVisibility(View.GONE);
                findViewById(R.id.playShadow).setVisibility(View.GONE);
                Log.d("PLAYVIDEO", "inside onPrepared " + filePath);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("PLAYVIDEO", "inside onCompletion " + filePath + ":");
                // Resets the screen to its pre-play state so that a tap on the cover image can
                // start the video again.
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                topImage.setVisibility(View.VISIBLE);
                findViewById(R.id.playButton).setVisibility(View.VISIBLE);
                findViewById(R.id.playShadow).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Registered in onCreate for three actions: the credits update, the teacher list sync and the
     * course list sync. Only the credits action is handled by name; every other action falls into
     * the reload branch.
     */
    public class CreditsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "P2CreditsManager.ActionCreditsDidUpdate".equals(intent.getAction())) {
                int creditsRemaining = 0;
                int creditsTotal = 0;
                P2Credit credit = P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
                if (credit != null) {
                    creditInfoLayout.setVisibility(View.VISIBLE);
                    // Remaining credit is max minus taken. For example, max 4 and taken 1 gives 3
                    // remaining, which is shown through the format string as "3" and "4".
                    creditsRemaining = credit.max - credit.taken;
                    creditsTotal = credit.max;
                } else {
                    creditInfoLayout.setVisibility(View.GONE);
                }
                String creditString = "";
                // When no credit exists, remaining stays 0, so the no-class text is set even
                // though its layout is hidden. The same three-way choice is repeated in onResume.
                if (creditsRemaining == 0) {
                    creditString = creditString + getString(R.string.no_class_remaining);
                    creditText.setText(creditString);
                } else if (creditsRemaining == 1) {
                    creditString = creditString + getString(R.string.one_class_remaining);
                    creditText.setText(creditString);
                } else {
                    String infoString = getString(R.string.info_class_remaining);
                    creditText.setText(String.format(Locale.US, infoString, creditsRemaining + "", creditsTotal + ""));
                }
            } else {
                // Teacher or course list synced: reload the teachers
                Log.d("PremiumPlanFetch", "onREceive PlansSyncReceiver ");
                // Cancel before replacing, so that only the newest load fills the list.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new TeacherLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Returns the spinner entries for up to count snippets after snippetPosition in the current
     * course, and rebuilds snippetIds alongside so both lists share the same indexes. Each entry
     * reads as position, a dot, then the description, for example "12. Greetings".
     */
    public final JSONArray buildSnippetList(int count) {
        JSONArray pricingLsit = new JSONArray();
        // Reset first, so that a "More" reload does not append to the ids of the earlier, shorter
        // list.
        snippetIds = new JSONArray();
        try {
            ArrayList<Snippet> snippets = Snippet.getSnippetsListAfterPosition(null, Defaults.getInstance(getApplicationContext()).courseId, 0, snippetPosition, count);
            for (int i = 0; i < snippets.size(); i++) {
                Snippet snippet = snippets.get(i);
                snippetIds.put(snippet.id);
                Log.d("DebugSnippetlan", i + " mSnip is " + snippet);

                pricingLsit.put(snippet.position + ". " + snippet.desc);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // The first snippet becomes the default topic. With no snippets getInt(0) throws, and
            // selectedTopicId keeps whatever value it had.
            selectedTopicId = snippetIds.getInt(0);
            Log.d("BookClassCheck", "Inistial " + selectedTopicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pricingLsit;
    }

    /**
     * Builds the spinner entries. With a snippet position it uses buildSnippetList. Otherwise it
     * uses lesson titles around the user's current level. A "More" entry is appended when count is
     * positive.
     */
    public final JSONArray populateTopics(int count) {
        JSONArray pricingLsit = new JSONArray();
        if (snippetPosition >= 0) {
            pricingLsit = buildSnippetList(count);
        } else {
            Defaults defaults = Defaults.getInstance(getApplicationContext());
            Log.d("TiocsInfO", "popuplateTopicsArray " + calledFrom);
            int currentLevel = 0;
            if (!TextUtils.isEmpty(calledFrom) && (calledFrom.contains("lesson") ||
                    calledFrom.contains("lesson") ||
                    calledFrom.contains("cuttingchai") ||
                    calledFrom.contains("jumblebee") || calledFrom.contains("conversationgame"))) {
                try {
                    // The level is the part after the first run of dashes, so "lesson-7" gives 7.
                    // A value with no dash part, or a non-number, throws and falls back to the
                    // stored current day, which defaults to 1.
                    currentLevel = Integer.valueOf(String.valueOf(calledFrom).split("[-]+")[1]);
                } catch (Exception e) {
                    currentLevel = Preferences.get(getApplicationContext(), "USER_CURRENTDAY", 1);
                }
            } else {
                currentLevel = Preferences.get(getApplicationContext(), "USER_CURRENTDAY", 1);
            }
            Log.d("TiocsInfO", "level is " + currentLevel);
            // Below level 5 it lists lessons 1 to 5. Otherwise it lists the current lesson and the
            // four before it, newest first; for example, level 9 gives 9, 8, 7, 6 and 5. Lessons
            // that are not found are skipped, so fewer than five titles can appear.
            if (currentLevel < 5) {
                for (int i = 1; i <= 5; i++) {
                    Lesson lessonObj = Lesson.get(i, defaults.courseId.intValue(), 0);
                    if (lessonObj != null) {
                        Log.d("TiocsInfO", "NOT NULL");
                        pricingLsit.put(lessonObj.getLessonTitle());
                    } else {
                        Log.d("TiocsInfO", "IS NULL");
                    }
                }
            } else {
                for (int i = currentLevel; i > (currentLevel - 5); i--) {
                    Lesson lessonObj = Lesson.get(i, defaults.courseId.intValue(), 0);
                    if (lessonObj != null) {
                        Log.d("TiocsInfO", "LSEE NOT NULL");
                        pricingLsit.put(lessonObj.getLessonTitle());
                    } else {
                        Log.d("TiocsInfO", "ELSE IS NULL");
                    }
                }
            }
        }
        // The "More" handler calls this with -1, so the expanded list gets no second "More" entry.
        if (count > 0) {
            pricingLsit.put("More");
        }
        return pricingLsit;
    }

    /**
     * Applies the top image, the two texts and the button layout from adData. Colors are looked up
     * by resource name. Every error is swallowed by the single outer catch, so one bad key skips
     * everything after it.
     */
    public final void applyOfflineAdConfig() {
        try {
            // The image part is applied only when "ImageBGColor" is present. A missing "Path" then
            // throws and ends the method.
            if (adData.has("TopImage")) {
                JSONObject topImageObj = adData.getJSONObject("TopImage");
                if (topImageObj.has("ImageBGColor")) {
                    String colorName = topImageObj.getString("ImageBGColor");
                    String topImagePath = topImageObj.getString("Path");
                    boolean isBanner = topImageObj.optBoolean("isBanner");
                    String scaleType = topImageObj.optString("scaleType", "");
                    Log.d("OfflineAdsServer", "scaleType is " + scaleType);
                    Log.d("OffLineAdsTM", "bgColor: " + colorName);
                    // getIdentifier returns 0 for an unknown name. ContextCompat.getColor then
                    // throws, and the outer catch skips all remaining steps.
                    int id = getResources().getIdentifier(colorName, "color", getPackageName());
                    Log.d("OffLineAdsTM", "id: " + id);

                    topImageLayout.setBackgroundColor(ContextCompat.getColor(CASessionInfoPopup.this, id));
                    // The image is loaded from the "OfflineAds/" folder under the same base path
                    // that playVideo uses.
                    String downlaodPath = Defaults.RESOURCES_BASE_PATH + "English-App/" + "OfflineAds/" + topImagePath;
                    Log.d("REvampOfflineAsd", "downlaodPath is " + downlaodPath);
                    if (isBanner) {
                        Glide.with(getApplicationContext())
                                .load(downlaodPath)
                                .into(topImage);
                    } else {
                        Glide.with(getApplicationContext())
                                .load(downlaodPath)
                                .into(topImage);
                    }
                    // An absent or unrecognized scaleType leaves the scale type already set on the
                    // view unchanged.
                    if (!TextUtils.isEmpty(scaleType)) {
                        if (scaleType.equals("FIT_XY")) {
                            topImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        } else if (scaleType.equals("FIT_CENTER")) {
                            topImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        } else if (scaleType.equals("CENTER")) {
                            topImage.setScaleType(ImageView.ScaleType.CENTER);

                        } else if (scaleType.equals("CENTER_CROP")) {
                            topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        } else if (scaleType.equals("CENTER_INSIDE")) {
                            topImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        } else if (scaleType.equals("FIT_END")) {
                            topImage.setScaleType(ImageView.ScaleType.FIT_END);

                        } else if (scaleType.equals("FIT_START")) {
                            topImage.setScaleType(ImageView.ScaleType.FIT_START);
                        }

                    }
                }

            }
            if (adData.has("Text1")) {
                JSONObject textObj = adData.getJSONObject("Text1");
                if (textObj.has("color")) {
                    int id = getResources().getIdentifier(textObj.getString("color"), "color", getPackageName());
                    text1.setTextColor(ContextCompat.getColor(CASessionInfoPopup.this, id));
                }
                if (textObj.has("alpha")) {
                    long alpha = textObj.getLong("alpha");
                }
                // The text view becomes visible only when a "text" key exists; otherwise it keeps
                // its layout visibility.
                if (textObj.has("text")) {
                    text1.setVisibility(View.VISIBLE);
                    String topText = textObj.getString("text");

                    text1.setText(topText);
                }
            }
            if (adData.has("Text2")) {
                JSONObject textObj = adData.getJSONObject("Text2");
                if (textObj.has("color")) {
                    int id = getResources().getIdentifier(textObj.getString("color"), "color", getPackageName());
                    text2.setTextColor(ContextCompat.getColor(CASessionInfoPopup.this, id));
                }
                if (textObj.has("alpha")) {
                    long alpha = textObj.getLong("alpha");
                }
                if (textObj.has("text")) {
                    text2.setVisibility(View.VISIBLE);
                    String topText = textObj.getString("text");
                    text2.setText(topText);
                }
            }
            Log.d("FiOffNew", "textComplet is " + topicText);
            // More than 30 characters stacks the buttons vertically; anything shorter puts them
            // side by side.
            if (topicText.length() > 30) {
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            // The 300 px minimum height is set after 400 ms on the main thread, once the first
            // layout has run.
            handler.postDelayed(new Runnable() {
                public void run() {
                    scrollContainer.setMinimumHeight(300);
                }
            }, 400);
        } catch (Exception e) {

        }
    }

    /**
     * Each event here is sent to both analytics channels. Failures are swallowed and printed only
     * in debug mode.
     */
    public final void sendBookClickEvent(boolean isTrial) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("location", location);
            params.put("isTrialPeriod", isTrial + "");
            CAUtility.event(getApplicationContext(), "LiveClassBookCLicked", params);
            CAAnalyticsUtility.sendEvent("Premium", "LiveClassBookCLicked", params.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public final void sendBookingScreenEvent() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("location", location);
            CAUtility.event(getApplicationContext(), "LiveClassBookingScreenShown", params);
            CAAnalyticsUtility.sendEvent("Premium", "LiveClassBookingScreenShown", params.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public final void sendSkipClickEvent() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("location", location);
            CAUtility.event(getApplicationContext(), "LiveClassSkipCLicked", params);
            CAAnalyticsUtility.sendEvent("Premium", "LiveClassSkipCLicked", params.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends "SN-" plus the position to the stored JSON array of clicked snippets. Each call
     * appends another entry, so the same position can appear more than once. A stored value that
     * is not valid JSON throws, and nothing is saved.
     */
    public final void saveSkipSnippet(int postion){
        String mSnippetJsonStr = Preferences.get(getApplicationContext(),"KEY_NEXT_TASK_SNIPPETS_CLICKED","[]");
        try {
            JSONArray mSnippetJson = new JSONArray(mSnippetJsonStr);
            mSnippetJson.put("SN-"+postion);
            Preferences.put(getApplicationContext(),"KEY_NEXT_TASK_SNIPPETS_CLICKED",mSnippetJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With the default "{}", getInt("taskType") throws, so nothing is marked and the exception
        // is only printed.
        String hwInfoString = Preferences.get(getApplicationContext(), "KEY_EXTRA_TASK_HW_INFO", "{}");
        JSONObject hwInfoObj = null;
        try {
            hwInfoObj = new JSONObject(hwInfoString);
            int taskType = hwInfoObj.getInt("taskType");
            int taskNumber = hwInfoObj.getInt("taskNumber");
            // Mark the homework snippet task as done when it is the skipped one
            if(taskType == 49 && postion == taskNumber) {
                hwInfoObj.put("taskCompleted",true);
                Preferences.put(getApplicationContext(),"KEY_EXTRA_TASK_HW_INFO",hwInfoObj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter on each load. It resets selectedTeacher to the first teacher, so a
     * sync reload drops any earlier row choice. A null or empty list leaves the current adapter in
     * place.
     */
    public final void populateTeacherListView(){
        if (teachers != null && teachers.size() > 0) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            teacherList.setLayoutManager(mLayoutManager);
            selectedTeacher = teachers.get(0);
            TeacherListAdapter mAdapter = new TeacherListAdapter(teachers);
            teacherList.setAdapter(mAdapter);
            // The list sits inside a NestedScrollView, so nested scrolling is turned off and the
            // outer view does the scrolling.
            teacherList.setNestedScrollingEnabled(false);
            teacherList.setHasFixedSize(false);
        }
    }

    /**
     * Fills the spinner from a JSON array of titles and does nothing on a null or empty array.
     * With isMore true it reuses the existing topicAdapter, which needs an earlier call with
     * isMore false, as made in onCreate.
     */
    public final void showTopicList(JSONArray pricingLsit, boolean isMore) {
        if ((pricingLsit != null) && (pricingLsit.length() > 0)) {
            topicDropDown.setVisibility(View.VISIBLE);
            topicList = new ArrayList<String>();

            for (int i = 0; i < pricingLsit.length(); i++) {
                try {
                    String topicListTitle = pricingLsit.getString(i);
                    topicList.add(topicListTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("MoreeTopics", "shouldRefresh " + isMore + ":" + topicList.size());
            if (isMore) {
                topicAdapter.clear();
                topicAdapter.addAll(topicList);
                topicAdapter.notifyDataSetChanged();
            } else {
                topicAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, topicList);
                topicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                topicSpinner.setAdapter(topicAdapter);
            }
            // The listener is reinstalled on every call, including calls made from inside
            // TopicSelectedListener itself.
            topicSpinner.setOnItemSelectedListener(new TopicSelectedListener());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ClassCall", "onActivityResult " + requestCode + ":" + resultCode);
        // 512 is the request code used for both the slot chooser and the teacher profile. A
        // successful result from either closes this screen with the back animation.
        if (requestCode == 512 && resultCode == RESULT_OK) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (requestCode == OFFLINE_AD_PHONE_NUMBER && resultCode == RESULT_OK) {
            // callOnClick exists only from API 15 on; older versions use performClick.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                ctaButton.callOnClick();
            } else {
                ctaButton.performClick();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
        sendBookingScreenEvent();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped first. If the normal back handling throws, the activity still
        // finishes, with the same animation.
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For example, a width of 1080 px at density 3 gives screenWidthDp = 360.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        setContentView(R.layout.activity_session_info);

        density = getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("location")) {
                location = bundle.getString("location");
            }
            if (bundle.containsKey("calledFrom")) {
                calledFrom = bundle.getString("calledFrom");
            }
            if (bundle.containsKey("position")) {
                snippetPosition = bundle.getInt("position");
                Log.d("DebugSnippetlan", "postion is " + snippetPosition);
            }
            if (bundle.containsKey("isHW")) {
                isHomework = bundle.getBoolean("isHW");
            }
            if (bundle.containsKey("selectedTopicId")) {
                selectedTopicId = bundle.getInt("selectedTopicId");
            }
        }
        Log.d("DEpplinkHandle", "position is " + snippetPosition);
        // With no usable position extra, the first incomplete snippet of the course is used. If
        // that lookup throws, the value stays -1 and topics fall back to lesson titles.
        if (snippetPosition < 0) {
            try {
                snippetPosition = Snippet.getFirstIncompleteSnippet(null, Defaults.getInstance(getApplicationContext()).courseId, 0);
                Log.d("DEpplinkHandle", "After posiyiin " + snippetPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        creditInfoLayout = (RelativeLayout) findViewById(R.id.classesCreditInfo);
        creditText = (TextView) findViewById(R.id.classesCreditTV);
        topicNameText = (TextView) findViewById(R.id.topicNameTV);
        spinnerLayout = (RelativeLayout) findViewById(R.id.spinnerRL);
        teacherProgress = (ProgressBar) findViewById(R.id.teacherProgressBar);
        bookedLayout = (RelativeLayout) findViewById(R.id.alreadyBookedRL);
        classBookedText = (TextView) findViewById(R.id.classedBookedTV);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        shadowLayout = (LinearLayout) findViewById(R.id.shadowLL);

        // A single receiver instance is registered for all three actions, so the one unregister
        // call in onDestroy removes all of them.
        if (creditsReceiver == null) {
            creditsReceiver = new CreditsReceiver();
            IntentFilter intentFilter = new IntentFilter("com.syleNex.teacherList.sync");
            IntentFilter intentCreditFilter = new IntentFilter("P2CreditsManager.ActionCreditsDidUpdate");
            IntentFilter planFilter = new IntentFilter("com.syleNex.courseList.sync");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(creditsReceiver, intentFilter);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(creditsReceiver, intentCreditFilter);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(creditsReceiver, planFilter);
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        topicSpinner = (Spinner) findViewById(R.id.spinnerTopics);
        teacherList = (RecyclerView) findViewById(R.id.teachersRV);
        videoView = (VideoView) findViewById(R.id.videoView);

        // Started before the config is parsed. onPostExecute touches only buttonLayout,
        // teacherProgress and creditInfoLayout, which are all assigned above.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new TeacherLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            String offlineAdFormat;
            offlineAdFormat = "{ \"TopImage\": { \"ImageBGColor\": \"white\", \"Path\": \"platinum_demo.png\", \"alpha\": \"0.70\", \"isBanner\": true }, \"showTopics\": true, \"topics\": [\"Topic1\", \"topic2\", \"TOPIC3\", \"4thTopic\"], \"videoUrl\": \"Hello%20English%20Proplatinum.mp4\", \"Text1\": { \"text\": \"Practice this lesson now in a 30 minute video call with an expert teacher\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"RightButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"Try it for free\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"android:\\/\\/app.example\\/conversation\\/116\" }, \"SecondaryButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" }, \"PrimaryButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"Try it for free\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"android:\\/\\/app.example\\/conversation\\/116\" }, \"LeftButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" }, \"teacherListHeading\": \"Available Teachers\", \"teacherCTAText\": \"Book Now\", \"planInfo\": \"Plans Starting from 800\\/month\" }";
            // Course 19 gets a different built-in default string; the other keys are the same as
            // in the general default.
            if (Defaults.getInstance(getApplicationContext()).courseId == 19) {
                offlineAdFormat = "{ \"TopImage\": { \"ImageBGColor\": \"white\", \"Path\": \"platinum_demo.png\", \"alpha\": \"0.70\", \"isBanner\": true }, \"showTopics\": true, \"topics\": [\"Topic1\", \"topic2\", \"TOPIC3\", \"4thTopic\"], \"videoUrl\": \"Hello%20English%20Proplatinum.mp4\", \"Text1\": { \"text\": \"अभी एक्सपर्ट टीचर के साथ 30 मिनट की वीडियो call पर इस लेसन को प्रैक्टिस करें\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"RightButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"Try it for free\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"android:\\/\\/app.example\\/conversation\\/116\" }, \"SecondaryButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" }, \"PrimaryButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"Try it for free\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"android:\\/\\/app.example\\/conversation\\/116\" }, \"LeftButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" }, \"teacherListHeading\": \"अभी available टीचर्स \", \"teacherCTAText\": \"Book Now\", \"planInfo\": \"Plans Starting from 800\\/month\" }";
            }
            String teacherOfflineAd = Preferences.get(getApplicationContext(), "KEY_LIVE_CLASS_INFO_DATA", "{}");
            JSONObject offlineAdObj;
            try {
                offlineAdObj = new JSONObject(teacherOfflineAd);
            } catch (JSONException e) {
                offlineAdObj = new JSONObject();
            }
            // A stored non-empty object replaces the default completely, and keys are not merged.
            // "{}" and invalid stored JSON keep the default.
            if (offlineAdObj.length() > 0) {
                offlineAdFormat = offlineAdObj.toString();
            }
            adData = new JSONObject(offlineAdFormat);
            Log.d("SEssionInffofo", "adDatObj is " + adData);
            // An absent "videoUrl" gives "", and then no video is scheduled further down.
            videoUrl = adData.optString("videoUrl", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        teacherHeading = (TextView) findViewById(R.id.teacherHeading);
        ctaButton = (Button) findViewById(R.id.ctaButton);
        laterButton = (Button) findViewById(R.id.laterButton);
        topicDropDown = (RelativeLayout) findViewById(R.id.topicDropDownRL);
        // The later button records the skip, sends the event and then moves on to the next task,
        // in that order.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSkipSnippet(snippetPosition);
                sendSkipClickEvent();
               showNextTask();
            }

        });

        Log.d("SessionAdDebug", "adDataObj in offline is " + adData);
        // Five topics are shown first, followed by a "More" entry.
        int topicCount = 5;

        JSONArray pricingLsit = populateTopics(topicCount);

        try {
            // The first entry becomes the initial topic. With an empty list the lookup throws and
            // selectedTopic stays "".
            selectedTopic = pricingLsit.getString(0);
            topicNameText.setText(selectedTopic);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        showTopicList(pricingLsit, false);
        String headerTextStr = adData.optString("teacherListHeading", "");
        if (!TextUtils.isEmpty(headerTextStr)) {
            teacherHeading.setText(headerTextStr + "");
        }
        String ctaText = adData.optString("teacherCTAText", "");
        // The CTA button is shown and wired only when the config supplies its text.
        if (!TextUtils.isEmpty(ctaText)) {
            ctaButton.setText(ctaText + "");
            ctaButton.setVisibility(View.VISIBLE);
            chanegUIForCounsellorPopup();
        }
        // These views must be assigned before applyOfflineAdConfig runs below and before the
        // delayed video runnable fires.
        topImageLayout = (RelativeLayout) findViewById(R.id.topImageLL);
        topImage = (ImageView) findViewById(R.id.topImageView);
        text1 = (TextView) findViewById(R.id.text1TV);
        text2 = (TextView) findViewById(R.id.text2TV);
        scrollContainer = (NestedScrollView) findViewById(R.id.offlineAdDialogListContainer);
        Log.d("OfflineAdsEvamp", "videoUrl is " + videoUrl);
        if (CAUtility.isValidString(videoUrl)) {
            Handler mainHandler = new Handler();
            // Playback starts after 1000 ms. The tap handlers for the cover image and the top area
            // are installed only then, so taps before that do nothing video-related.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo(videoUrl);
                    topImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoView.setVisibility(View.VISIBLE);
                            playVideo(videoUrl);
                            findViewById(R.id.playShadow).setVisibility(View.GONE);
                            findViewById(R.id.playButton).setVisibility(View.GONE);
                            topImage.setVisibility(View.GONE);
                        }
                    });

                    // Tapping the top area toggles play and pause
                    topImageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("VideoClick", "topImageLL click ");
                            if (videoView != null && videoView.isPlaying()) {
                                Log.d("VideoClick", "iff");
                                videoView.pause();
                                findViewById(R.id.playShadow).setVisibility(View.VISIBLE);
                                findViewById(R.id.playButton).setVisibility(View.VISIBLE);
                            } else {
                                Log.d("VideoClick", "ELSE");
                                videoView.start();
                                findViewById(R.id.playShadow).setVisibility(View.GONE);
                                findViewById(R.id.playButton).setVisibility(View.GONE);
                            }

                        }
                    });
                }
            }, 1000);
        }
        // The play controls start hidden. playVideo's completion listener shows them again when
        // the video ends.
        findViewById(R.id.playShadow).setVisibility(View.GONE);
        findViewById(R.id.playButton).setVisibility(View.GONE);

        applyOfflineAdConfig();

        // Tapping the root view closes the popup through exitPopup.
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopup();
            }
        });

    }

    @Override
    public void onCreditsUpdate(@NonNull Set<P2Credit> credits, @Nullable String errorMessage) {
        P2Credit credit = P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        if (credit != null && credit.left() > 0) {
            sendBookClickEvent(false);
            openSlotList(selectedTeacher);
        } else {
            if (CAProUtility.isInTrialPeriod(getApplicationContext())) {
                sendBookClickEvent(true);
                CAUtility.showToast(getString(R.string.class_notbooked_trial));
            } else {
                openSlotList(selectedTeacher);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback, unregisters the shared receiver and cancels the load so that no callback
        // reaches this destroyed screen.
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (creditsReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(creditsReceiver);
            creditsReceiver = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if ((selectedTopicId > 0) && new DailyTask(getApplicationContext()).isTaskCompleted("LC-" + selectedTopicId)) {
            isBooked = true;
        }
        if (isBooked) {
            topicNameText.setVisibility(View.VISIBLE);
            spinnerLayout.setVisibility(View.GONE);
            bookedLayout.setVisibility(View.VISIBLE);
            classBookedText.setText(getString(R.string.class_booked));
            buttonLayout.setVisibility(View.GONE);
            findViewById(R.id.shadowLL).setVisibility(View.VISIBLE);
        } else {
            topicNameText.setVisibility(View.GONE);
            spinnerLayout.setVisibility(View.VISIBLE);
            bookedLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            findViewById(R.id.shadowLL).setVisibility(View.GONE);
        }
        int creditsRemaining = 0;
        int creditsTotal = 0;
        P2Credit credit = P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);

        if (credit != null) {
            creditInfoLayout.setVisibility(View.VISIBLE);
            // Computed the same way as in CreditsReceiver: for example, max 5 and taken 5 gives 0
            // and shows the no-class text.
            creditsRemaining = credit.max - credit.taken;
            creditsTotal = credit.max;
        } else {
            creditInfoLayout.setVisibility(View.GONE);
        }
        String creditString = "";
        if (creditsRemaining == 0) {
            creditString = creditString + getString(R.string.no_class_remaining);
            creditText.setText(creditString);
        } else if (creditsRemaining == 1) {
            creditString = creditString + getString(R.string.one_class_remaining);
            creditText.setText(creditString);
        } else {
            String infoString = getString(R.string.info_class_remaining);
            creditText.setText(String.format(Locale.US, infoString, creditsRemaining + "", creditsTotal + ""));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Logs the teacher tap and opens the slot chooser for one class. Analytics failures are
     * swallowed, and nothing is launched without a teacher.
     */
    public void openSlotList(TeacherListDB teacher) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("TeacherHelloCode", teacher.helloCode);
            params.put("analyticsVersion", "v2");
            CAUtility.event(this, "TeacherInListClicked", params);
            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, "TeacherInListClicked");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        if (teacher == null) {
            return;
        }
        Intent intent = new Intent(this, ChooseTeacherSlotActivity.class);
        // This sets the count on the passed teacher object itself before it is put into the
        // intent.
        teacher.numberofClasses = 1;
        intent.putExtra("calledFrom", "upcoming");
        intent.putExtra("item", teacher);
        intent.putExtra("callFromSlot", true);
        intent.putExtra("topicName", selectedTopic);
        Log.d("TopicNameDebug", "Case Session " + selectedTopicId + ";" + selectedTopic);
        intent.putExtra("topicIdFromList", selectedTopicId);
        intent.putExtra("snippetPos", snippetPosition);
        // Uses request code 512, so a RESULT_OK from the slot chooser closes this screen in
        // onActivityResult.
        startActivityForResult(intent, 512);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Keeps selectedTopic and selectedTopicId in step with the spinner. Picking "More" replaces
     * the list with the longer one and selects its first entry.
     */
    public class TopicSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            selectedTopic = parent.getItemAtPosition(pos).toString();
            try {
                // Works only because snippetIds has the same indexes as the spinner items. In
                // lesson mode this throws and the id is left as it was.
                selectedTopicId = snippetIds.getInt(pos);
                Log.d("BookClassCheck", "selectedtID " + selectedTopicId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "More" loads the full topic list into the spinner
            if (selectedTopic.equals("More")) {
                // In snippet mode this rebuilds snippetIds for the longer list, so indexes stay
                // aligned. In lesson mode it returns the same titles without "More".
                JSONArray pricingLsit = populateTopics(-1);
                showTopicList(pricingLsit, true);
                // Moving the selection to 0 can fire onItemSelected again, which then sets
                // selectedTopicId from the first entry.
                topicSpinner.setSelection(0);
                selectedTopic = topicAdapter.getItem(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Reads the stored teacher list off the main thread, then shows it. It also triggers one
     * forced sync, whose broadcasts make CreditsReceiver run a new instance of this task.
     */
    public class TeacherLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                teachers = TeacherListDB.getList();
                // Any exception, including a null list, is treated the same as an empty result.
                return teachers.size() > 0;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                int creditsRemaining = 0;

                P2Credit credit = P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
                buttonLayout.setVisibility(View.GONE);
                teacherProgress.setVisibility(View.GONE);
                populateTeacherListView();
                // The demo flag follows the first teacher, which populateTeacherListView has just
                // made selectedTeacher.
                if (selectedTeacher.isDemoAvailable == 1) {
                    isDemo = true;
                } else {
                    isDemo = false;
                }
                if (credit != null) {
                    creditInfoLayout.setVisibility(View.VISIBLE);
                    creditsRemaining = credit.max - credit.taken;
                }
                // Any remaining paid credit turns the demo off; for example, max 5 and taken 2
                // leaves 3, so the rows read "BOOK SESSION".
                if (creditsRemaining > 0) {
                    isDemo = false;
                }

            } else if (syncStarted) {
                teacherProgress.setVisibility(View.GONE);
            }
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                // Runs whether or not the load succeeded, but only once per activity. Both
                // downloads get the force flag.
                if (!syncStarted) {
                    syncStarted = true;
                    teacherProgress.setVisibility(View.VISIBLE);
                    Intent intent = new Intent();
                    intent.putExtra("isForceSync", true);
                    PremiumTeacherListDownload.enqueueWork(getApplicationContext(), intent);
                    PremiumCourseListDownloadService.enqueueWork(getApplicationContext(), intent);
                }
            }
        }
    }

    /**
     * Shows one row per teacher, with a booking label, demo pricing, slots, rating and
     * specialities. The row opens the teacher's profile and the label starts a booking through
     * ctaButton.
     */
    public class TeacherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<TeacherListDB> mValues;

        public TeacherListAdapter(ArrayList<TeacherListDB> items) {
            mValues = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View v = null;
            switch (viewType) {
                // getItemViewType always returns 1, so this is the only branch reached; any other
                // type would return a null holder.
                case 1: // The teacher item shown in the list
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_teacher_item, parent, false);
                    viewHolder = new ViewHolder(v);
                    break;
                default:
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) { // Teacher list item
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    // Uses the holder's adapter position rather than the position argument to pick
                    // the teacher.
                    viewHolder.mItem = mValues.get(holder.getAdapterPosition());
                    // Hidden first, because recycled holders can still show an earlier teacher's
                    // price.
                    viewHolder.demoPrice.setVisibility(View.GONE);
                    if (isDemo) {
                        viewHolder.profile.setText("BOOK A DEMO");
                        // Demo pricing is shown only when the demo class type is "2" and the
                        // teacher has a demo price.
                        if ("2".equalsIgnoreCase(CAUtility.getDemoClassType())) {
                            if (CAUtility.isValidString(viewHolder.mItem.demoPrice)) {
                                String demo = viewHolder.mItem.demoPrice;
                                String regularPrice = viewHolder.mItem.classPrice;
                                String currProfile = viewHolder.mItem.currency;
                                if (CAUtility.isValidString(regularPrice)) {
                                    float demoPriceF = Float.valueOf(demo).floatValue();
                                    float regularPriceF = Float.valueOf(regularPrice).floatValue();
                                    // For example, currency "$", regular "500" and demo "99" give
                                    // "$500 $99 Demo Price", with "$500" colored and struck
                                    // through. If the demo price is not lower, it shows "$ 99 Demo
                                    // Price", with a space and the unrounded string.
                                    if (demoPriceF < regularPriceF) {
                                        String regular = currProfile + Math.round(regularPriceF);
                                        String allPrice = regular + " " + currProfile + Math.round(demoPriceF) + " Demo Price";
                                        SpannableString ss1 = new SpannableString(allPrice);
                                        ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CASessionInfoPopup.this, R.color.ca_blue)), 0, regular.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE); // set color
                                        ss1.setSpan(new StrikethroughSpan(), 0, regular.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        viewHolder.demoPrice.setText(ss1);
                                    } else {
                                        String allPrice = currProfile + " " + demo + " Demo Price";
                                        viewHolder.demoPrice.setText(allPrice);
                                    }
                                }
                                // Made visible even when the regular price is invalid; in that
                                // case no text is set on it in this method.
                                viewHolder.demoPrice.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        viewHolder.profile.setText("BOOK SESSION");
                    }
                    viewHolder.profile.setEnabled(true);
                    viewHolder.mView.setEnabled(true);
                    viewHolder.exp.setText(viewHolder.mItem.totalExp + " experience");
                    viewHolder.slot.setVisibility(View.GONE);
                    viewHolder.profile.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                    if (CAUtility.isValidString(viewHolder.mItem.slotCount)) {
                        // A slot count of "0" shows a red "No slot" and disables both the label
                        // and the row. An invalid slot count keeps the green label and leaves the
                        // slot text hidden.
                        if ("0".equalsIgnoreCase(viewHolder.mItem.slotCount)) {
                            viewHolder.profile.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
                            viewHolder.profile.setText("No slot");
                            viewHolder.profile.setEnabled(false);
                            viewHolder.mView.setEnabled(false);
                        } else {
                            viewHolder.slot.setText(viewHolder.mItem.slotCount + " slots available");
                            viewHolder.exp.setText(viewHolder.mItem.totalExp + " experience");
                            viewHolder.slot.setVisibility(View.VISIBLE);
                        }
                    }
                    viewHolder.name.setText(viewHolder.mItem.name);
                    viewHolder.location.setText(viewHolder.mItem.city + ", " + viewHolder.mItem.country);
                    // The status color is set here, but the view is hidden further down
                    // regardless.
                    if (viewHolder.mItem.isOnline == 0) {
                        viewHolder.onlineStatus.setColorFilter(ContextCompat.getColor(CASessionInfoPopup.this, R.color.grey_7));
                    } else {
                        viewHolder.onlineStatus.setColorFilter(ContextCompat.getColor(CASessionInfoPopup.this, R.color.ca_green));
                    }
                    if (CAUtility.isValidString(viewHolder.mItem.speciality)) {
                        viewHolder.speciality.setText(viewHolder.mItem.speciality);
                        viewHolder.speciality.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.speciality.setVisibility(View.GONE);
                    }
                    if (CAUtility.isValidString(viewHolder.mItem.teacherType)) {
                        viewHolder.type.setText(viewHolder.mItem.teacherType);
                        viewHolder.type.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.type.setVisibility(View.GONE);
                    }
                    if (viewHolder.mItem.reviews > 0) {
                        viewHolder.reviews.setText("(" + viewHolder.mItem.reviews + ")");
                        viewHolder.reviews.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.reviews.setVisibility(View.GONE);
                    }

                    viewHolder.onlineStatus.setVisibility(View.GONE);
                    // Rating bar width grows with the rating value
                    String rating = viewHolder.mItem.rating;
                    // The width is reset before a new rating is applied, because holders are
                    // recycled.
                    viewHolder.ratingLayout.getLayoutParams().width = 0;
                    viewHolder.ratingRootLayout.setVisibility(View.GONE);
                    if (CAUtility.isValidString(rating) && !"-1".equalsIgnoreCase(rating)) {
                        float ratingF = Float.valueOf(rating).floatValue();
                        if (ratingF > 0) {
                            Log.i("TeacherListTesting", "2c = " + ratingF);
                            // For example, a rating of 4.5 at density 2 gives a bar 4.5 * 10 * 2 =
                            // 90 px wide. A rating of "-1" or 0 keeps the rating hidden.
                            viewHolder.ratingLayout.getLayoutParams().width = (int) (ratingF * 10 * CAUtility.getDensity(getApplicationContext()));
                            viewHolder.ratingRootLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    viewHolder.classCount.setText(viewHolder.mItem.classesTaken);
                    viewHolder.specialities.setVisibility(View.GONE);
                    // Chips from a recycled holder are removed before new ones are added, which
                    // avoids duplicates.
                    viewHolder.specialities.removeAllViews();
                    if (CAUtility.isValidString(viewHolder.mItem.speciality)) {
                        String specialitesStr = viewHolder.mItem.speciality;
                        // Each comma-separated part becomes its own chip, with spaces kept exactly
                        // as they appear in the string.
                        String[] mItems = specialitesStr.split(",");
                        if (mItems != null && mItems.length > 0) {
                            for (int i = 0; i < mItems.length; i++) {
                                LinearLayout lineerLayout = (LinearLayout) LayoutInflater.from(viewHolder.specialities.getContext())
                                        .inflate(R.layout.speciality_item_list, viewHolder.specialities, false);
                                TextView specialalityTV = (TextView) lineerLayout.getChildAt(0);
                                specialalityTV.setText(mItems[i]);
                                viewHolder.specialities.addView(lineerLayout);
                            }
                            viewHolder.specialities.setVisibility(View.VISIBLE);
                        }
                    }
                    Glide.with(CASessionInfoPopup.this)
                            .load(viewHolder.mItem.image)
                            .placeholder(R.drawable.avataar_profile)
                            .circleCrop()
                            .into(viewHolder.image);

                    // A row tap opens the teacher's public profile with the current topic. It uses
                    // request code 512, so a successful result closes this screen.
                    viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("friendName", viewHolder.mItem.name);
                            bundle.putBoolean("isCalledFromSearch", true);
                            bundle.putString("helloCode", viewHolder.mItem.helloCode);
                            bundle.putBoolean("calledFromPractice", true);
                            bundle.putString("transitionName", "sender_image");
                            bundle.putInt("selectedPage", 1);
                            bundle.putString("avatarName", viewHolder.mItem.image);
                            bundle.putString("topicName", selectedTopic);
                            bundle.putInt("topicIdFromList", selectedTopicId);
                            Intent intent = new Intent(CASessionInfoPopup.this, UserPublicProfile.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 512);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });
                    viewHolder.profile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignored once the class is booked. Otherwise this row becomes
                            // selectedTeacher, isDemo follows its demo flag, and the shared
                            // ctaButton path fetches credits and books.
                            if (!isBooked) {
                                selectedTeacher = viewHolder.mItem;
                                if (selectedTeacher.isDemoAvailable == 1) {
                                    isDemo = true;
                                } else {
                                    isDemo = false;
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    ctaButton.callOnClick();
                                } else {
                                    ctaButton.performClick();
                                }
                            }
                        }
                    });

            }
        }

        @Override
        public int getItemViewType(int position) {
                return 1; // This is teacher item
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Replaces the list and redraws every row.
         */
        public void refreshValues(ArrayList<TeacherListDB> items) {
            mValues = items;
            notifyDataSetChanged();
        }

        /**
         * Looks up every row view once when the holder is created, so binding only sets values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;

            public TextView name;
            public ImageView image;
            public TextView profile;
            public TextView type;
            public TextView demoPrice;
            public TextView location;
            public TextView speciality;
            public TextView exp;
            public LinearLayout ratingLayout;
            public ImageView onlineStatus;
            public TextView reviews;
            public TextView nativelanguage;
            public TextView classCount;
            public TextView priceCount;
            public TextView timeTitle;
            public TextView timeCount;
            public TeacherListDB mItem;
            public LinearLayout detailsLayout;
            public ImageView detailsIcon;
            public RelativeLayout ratingRootLayout;
            public CAFlowLayout specialities;
            public TextView slot;
            public TextView details;
            public RelativeLayout selectedLayout;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                profile = (TextView) view.findViewById(R.id.profile);
                type = (TextView) view.findViewById(R.id.type);
                details = (TextView) view.findViewById(R.id.details);
                detailsIcon = (ImageView) view.findViewById(R.id.detailsIcon);
                detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLayout);

                name = (TextView) view.findViewById(R.id.userNameTeacher);
                location = (TextView) view.findViewById(R.id.userLocationTeacher);
                image = (ImageView) view.findViewById(R.id.userImageTeacher);
                speciality = (TextView) view.findViewById(R.id.speciality);
                exp = (TextView) view.findViewById(R.id.exp);
                ratingLayout = (LinearLayout) view.findViewById(R.id.ratingLayout);
                onlineStatus = (ImageView) view.findViewById(R.id.onlineStatus);
                reviews = (TextView) view.findViewById(R.id.reviews);
                nativelanguage = (TextView) view.findViewById(R.id.nativeLanguage);
                classCount = (TextView) view.findViewById(R.id.classCount);
                priceCount = (TextView) view.findViewById(R.id.priceCount);
                timeTitle = (TextView) view.findViewById(R.id.timeTitle);
                timeCount = (TextView) view.findViewById(R.id.timeCount);
                specialities = (CAFlowLayout) view.findViewById(R.id.specialities);
                ratingRootLayout = (RelativeLayout) view.findViewById(R.id.ratingRootLayout);
                selectedLayout = (RelativeLayout) view.findViewById(R.id.selectedLayout);
                demoPrice = view.findViewById(R.id.demoPrice);
                slot = view.findViewById(R.id.slot);
            }
        }
    }
}
