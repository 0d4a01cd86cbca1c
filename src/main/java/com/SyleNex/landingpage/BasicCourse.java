/*
 * Shows one course's lessons as an expandable list of phases, where each phase after the first
 * starts at a test lesson (level_type 2). An IndexLoader run in the background delivers the lesson
 * array to onListLoaded. That method groups the lessons into phaseTitles and phaseMap, records
 * which phase and child hold the current lesson, and hands both to LessonListAdapter. The adapter
 * draws each row by its level_type and routes taps to onItemClick, which opens the activity for
 * that lesson, test or service. Local broadcasts, filtered by organization, trigger reloads or a
 * scroll to the current lesson. A scroll listener fades a go-to-current button in when the current
 * lesson is off screen and out when it is on screen.
 */
package com.SyleNex.landingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.call.CAScheduleCallActivity;
import com.SyleNex.course.advanced.coverletter.CoverLetterPageListActivity;
import com.SyleNex.course.advanced.recordfeedback.CARecordFeedbackActivity;
import com.SyleNex.course.advanced.resume.CAResumeActivity;
import com.SyleNex.course.advanced.resume.SampleResumePageListActivity;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.index.IndexLoader;
import com.SyleNex.premium.utility.topics.P2PrivateClassTopic;
import com.SyleNex.premium.utility.topics.P2PrivateClassTopicsFetchListener;
import com.SyleNex.premium.utility.topics.P2PrivateClassTopicsFetcher;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.SyleNex.tasks.testout.TaskTestOutStartScreen;
import com.SyleNex.teachers.teacherchathead.ChatHeadInstructionsPage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment also serves as the IndexLoader callback, so every finished load arrives at
 * onListLoaded. The organization field chooses which course index is loaded and which broadcasts
 * this instance answers.
 */
public class BasicCourse extends CAFragment implements IndexLoader.OnListLoadListener {

    private ExpandableListView levelList;
    private RelativeLayout goToCurrentLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout goToCurrentTextLayout;
    private IndexLoader loaderTask;
    private CASoundPlayer soundPlayer;
    private Bundle soundBundle;
    private JSONArray lessonsJson;
    /**
     * Written at the end of setVisibility and read by onListLoaded to decide whether to move the
     * host's slider strip. It keeps its old value when setVisibility returns early.
     */
    private boolean isVisible;
    /**
     * True until the fragment first becomes visible after its view is created. setVisibility
     * clears it and onDestroyView sets it again, so the load triggered by visibility runs at most
     * once per view.
     */
    public boolean isOnce = true;
    /**
     * True while the load started in onCreateView is running. While it is set, loadLessons
     * suppresses error dialogs and setVisibility does not start a second load. onListLoaded and
     * onDestroyView clear it.
     */
    public boolean isFetchingLessonList = false;
    /**
     * Together with isFadingOut, this stops repeated scroll callbacks from restarting an animation
     * that is already running. Starting one animation clears the other's flag.
     */
    private boolean isFadingIn;
    private boolean isFadingOut;
    /**
     * Created in onCreateView and passed to every IndexLoader. Snippet rows also read task
     * completion from it, and fetchLiveClassTopics reads the completed-task list from it.
     */
    private  DailyTask dailyTask;

    // Group (phase) names shown to the user, in list order
    private ArrayList<String> phaseTitles;

    // Ref for listAdapter
    LessonListAdapter lessonAdapter;

    /**
     * This phaseMap hashmap contains the data required for construction of each phase
     * HashMap :
     *
     * Key - Phase title, "Phase " + phaseNumber, phase numbers starting at 1,2,3...etc
     * Value - HashMap
     *              startIndex - Start index of phase in lesson list,
     *              endIndex - last index of phase/unit in lesson list
     *              phase - "Phase "+ phaseNumber
     *              phaseState - close/open
     *              isCurrentIndex - true/false
     *              array - JSONArray
     *
     */
    HashMap<String, HashMap<String, Object>> phaseMap;
    /**
     * Action names and extra keys shared with the senders of the local broadcasts handled below.
     * Every broadcast is checked against EXTRA_ORG, so only the fragment whose organization
     * matches reacts.
     */
    public static final String EXTRA_LEVEL_POSITION = "LEVEL_POSITION";
    public static final String ACTION_GOTO_CURRENT = "ACTION_GOTO_CURRENT";
    public static final String ACTION_LESSON_LEFT_UNCOMPLETED = "ACTION_LESSON_LEFT_UNCOMPLETED";
    public static final String ACTION_LESSON_UNLOCKED = "ACTION_LESSON_UNLOCKED";
    public static final String EXTRA_LESSON_NUMBER = "LESSON_NUMBER";
    public static final String EXTRA_ORG = "EXTRA_ORG";
    public static final String ACTION_REFRESH_LIST = "ACTION_REFRESH_LIST";
    public static final String EXTRA_UPDATE_ISLOCKED = "UPDATE_ISLOCKED";
    /**
     * Registered under four separate filters in onCreateView. Dispatch is by action string, and
     * any other action does nothing.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without EXTRA_ORG reads as organization 0.
            int organization = intent.getIntExtra(EXTRA_ORG, 0);

            if(ACTION_GOTO_CURRENT.equals(intent.getAction())) {
                gotoCurrentLevel(organization);
            } else if(ACTION_LESSON_LEFT_UNCOMPLETED.equals(intent.getAction())) {
                // A missing or zero lesson number is ignored and never reaches
                // onLessonLeftUncompleted.
                int lessonNumber = intent.getIntExtra(EXTRA_LESSON_NUMBER, 0);
                if(lessonNumber > 0) {
                    onLessonLeftUncompleted(lessonNumber, organization);
                }
            } else if (ACTION_LESSON_UNLOCKED.equals(intent.getAction())) {
                // An unlock only triggers a reload when the sender sets EXTRA_UPDATE_ISLOCKED to
                // true. A plain ACTION_LESSON_UNLOCKED does nothing.
                boolean updateIsLocked = intent.getBooleanExtra(EXTRA_UPDATE_ISLOCKED, false);
                if(updateIsLocked){
                    onListInvalidated(organization);
                }
            } else if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                // Refresh requests that arrive before the first result are dropped, because
                // onListLoaded starts a second load itself at that point.
                if(initialLoadDone) {
                    onListInvalidated(organization);
                }
            }
        }
    };
    /**
     * Restored from the "mOrganization" saved-state key in onCreateView and written back in
     * onSaveInstanceState. It is passed to IndexLoader and to every activity started from a row.
     */
    private int organization = 0;
    /**
     * Set by the first onListLoaded, which also starts one extra load that is allowed to show
     * errors. Later results see it already set and start nothing more.
     */
    private boolean initialLoadDone = false;
    /**
     * Position of the current lesson inside its phase's array, not inside the full lesson list. It
     * pairs with currentGroup for selection and for the visibility test while scrolling.
     */
    private int currentChildIndex;

    /**
     * Attached to both goToCurrentLayout and progressLayout, but it only acts when the tapped view
     * is goToCurrentLayout. A tap on the progress overlay is therefore taken without any effect.
     */
    View.OnClickListener goToCurrentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(v == goToCurrentLayout) {
                //Remove the text
                goToCurrentTextLayout.setVisibility(View.GONE);
                // Saving false keeps the hint text hidden from now on, both in onListLoaded and in
                // the fade listeners, because they all read this preference with a default of
                // true.
                if(!isAdded()) return;
                Preferences.put(getActivity(), "GOTO_LEVEL_TEXT_VISIBLE", false);

                //Auto scroll the list
                selectCurrentChild( true);
            }
        }
    };

    /**
     * Index of the phase that holds the current lesson. When a load contains no current lesson, it
     * keeps its previous value.
     */
    private int currentGroup = 0;

    /**
     * Installed on the list only in onListLoaded, so it never runs before data has been bound.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            //Figuring out whether the current lesson is visible
            boolean isCurrentVisible = false;
            try {
                // The flat indexes of the first and last visible rows are turned into packed
                // positions. A group header row unpacks to child -1, so a visible header of the
                // current group counts as lying before all of its children.
                long firstPackedPosition = levelList.getExpandableListPosition(firstVisibleItem);
                int visibleFirstGroupPosition = ExpandableListView.getPackedPositionGroup(firstPackedPosition);
                int visibleFirstChildPosition = ExpandableListView.getPackedPositionChild(firstPackedPosition);

                long lastPackedPosition = levelList.getExpandableListPosition(firstVisibleItem + visibleItemCount - 1);
                int visibleLastGroupPosition = ExpandableListView.getPackedPositionGroup(lastPackedPosition);
                int visibleLastChildPosition = ExpandableListView.getPackedPositionChild(lastPackedPosition);

                // When the current phase is expanded, the lesson row itself must be on screen.
                // When it is collapsed, seeing the phase header is enough.
                if (levelList.isGroupExpanded(currentGroup)) {
                    // Both visible ends fall in the same group, so the current child must lie
                    // between the two child indexes. For example, if rows 3 to 9 of group 1 are
                    // visible, current child 7 of group 1 counts as visible.
                    if (visibleFirstGroupPosition == visibleLastGroupPosition) {
                        // Single group
                        if (currentGroup == visibleFirstGroupPosition && currentChildIndex >= visibleFirstChildPosition && currentChildIndex <= visibleLastChildPosition) {
                            isCurrentVisible = true;
                        }
                    } else if (currentGroup >= visibleFirstGroupPosition && currentGroup <= visibleLastGroupPosition) {
                        // Multiple group
                        // When the ends fall in different groups, the child index is only
                        // compared against an end that lies in the current group. For example,
                        // if the first visible row is child 5 of the current group, the current
                        // lesson counts as visible when its index is at least 5.
                        boolean afterFirst = currentGroup > visibleFirstGroupPosition || currentChildIndex >= visibleFirstChildPosition;
                        boolean beforeLast = currentGroup < visibleLastGroupPosition || currentChildIndex <= visibleLastChildPosition;
                        if (afterFirst && beforeLast) {
                            isCurrentVisible = true;
                        }
                    }
                } else {
                    // A collapsed current phase counts as visible when its header lies anywhere
                    // between the first and last visible groups.
                    if (currentGroup >= visibleFirstGroupPosition && currentGroup <= visibleLastGroupPosition) {
                        isCurrentVisible = true;
                    }
                }

                // The go-to-current button is shown only while the current lesson is off screen.
                // Any exception raised above leaves the button as it was.
                if(isCurrentVisible) {
                    hideGoToCurrent();
                } else {
                    showGoToCurrent();
                }
            } catch (Exception e) { }
        }
    };

    /**
     * Dropping lessonsJson makes loadIfNeeded fetch again. Dropping the adapter makes the next
     * onListLoaded build a new adapter instead of updating one bound to an old view.
     */
    public void clearList() {
        lessonsJson = null;
        lessonAdapter = null;
    }

    /**
     * Ignores requests addressed to another organization. Otherwise it selects the current lesson
     * and expands its phase.
     */
    public void gotoCurrentLevel(int organization) {
        if(organization != this.organization) return;
        if(isAdded()) {
            selectCurrentChild(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores the organization before the loader is created further down, because the loader
        // is built with it.
        if(savedInstanceState != null) {
            organization = savedInstanceState.getInt("mOrganization");
        }

        View rootView = inflater.inflate(R.layout.fragment_basic_course, container, false);
        // Each isAdded check returns the bare inflated view if the fragment detaches partway
        // through setup. In that case no receiver is registered and no load is started.
        if(!isAdded())  return rootView;
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());

        levelList = rootView.findViewById(R.id.list_levels);
        goToCurrentLayout = rootView.findViewById(R.id.go_to_current_level);
        goToCurrentTextLayout = rootView.findViewById(R.id.go_to_current_level_text_layout);
        progressLayout = rootView.findViewById(R.id.progress_layout);

        // Both views share the listener, which ignores every view except goToCurrentLayout.
        goToCurrentLayout.setOnClickListener(goToCurrentClickListener);
        progressLayout.setOnClickListener(goToCurrentClickListener);

        FragmentActivity activity = getActivity();
        // Built before the first loadIndex call, because every IndexLoader receives this instance.
        dailyTask = new DailyTask(activity, Defaults.getInstance(activity));
        if(!isAdded()) return rootView;
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if(typeface != null) {
            if(!isAdded()) return rootView;
            CAUtility.setFontToAllTextView(getActivity(), rootView, typeface);
        }

        if(!isAdded()) return rootView;
        // On tablets, CAUtility enlarges the text of every TextView in the layout.
        if(CAUtility.isTablet(getActivity())) {
            if(!isAdded()) return rootView;
            CAUtility.setFontSizeToAllTextView(getActivity(), rootView);
        }

        if(!isAdded()) return rootView;
        // One receiver is registered under four filters. The single unregisterReceiver call in
        // onDestroyView removes all four registrations.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter(ACTION_GOTO_CURRENT);
        broadcastManager.registerReceiver(intentReceiver, intentFilter);
        intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        broadcastManager.registerReceiver(intentReceiver, intentFilter);
        intentFilter = new IntentFilter(ACTION_LESSON_LEFT_UNCOMPLETED);
        broadcastManager.registerReceiver(intentReceiver, intentFilter);
        intentFilter = new IntentFilter(ACTION_LESSON_UNLOCKED);
        broadcastManager.registerReceiver(intentReceiver, intentFilter);

        // The flag is set before the load starts, so loadLessons passes canShowErrorDialog as
        // false for this first request. The extra load that onListLoaded starts may then show
        // errors.
        isFetchingLessonList = true;
        loadLessons(null);
        initSoundPlayer();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            levelList.setPadding(0, 0, 0, 0);	// set padding as 0 in landscape mode
        }

        return rootView;

    }

    /**
     * Decides only whether the loader may show error dialogs. While the initial fetch is marked in
     * progress, errors are not shown; at any other time they are.
     */
    private void loadLessons(String instanceId) {
        if (isFetchingLessonList) {
            loadIndex(instanceId, false);
        } else {
            loadIndex(instanceId, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled here as well, because onDestroyView returns before cancelling once no
        // activity is attached.
        if(loaderTask != null) {
            loaderTask.cancel(true);
            loaderTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting these flags and clearing the list makes the next view created for this
        // fragment load from scratch, both on creation and on its first visibility.
        isOnce = true;
        isFetchingLessonList = false;
        clearList();
        if(getActivity() == null) return;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(intentReceiver);
        if(loaderTask != null) {
            loaderTask.cancel(true);
            loaderTask = null;
        }
        // soundPlayer is still null when initSoundPlayer returned early, and the catch absorbs
        // that case as well as any failure while releasing.
        try {
            soundPlayer.release();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onListLoadCancelled() {

    }

    /**
     * Called from the adapter's onChildClick with the tapped row and its position. It branches on
     * level_type: 3 opens a service activity chosen by snippet type; 0 may open an in-place
     * details panel; 2 opens a unit test or its downloader; anything else opens lesson details or
     * the task launcher. The row image's bitmap is read first because the colour extra is sampled
     * from it.
     */
    public void onItemClick(View clickedView, int groupPosition, int childPosition) {

        JSONObject json = lessonAdapter.getChild(groupPosition, childPosition);
        Bitmap baseBitmap = null;
        ImageView lessonImage = (ImageView) clickedView.findViewById(R.id.lessonImage);
        // If the row has no image yet, the default lesson drawable's bitmap is used instead, so a
        // bitmap is always available for the colour sample.
        if(lessonImage.getDrawable() != null) {
            baseBitmap = ((BitmapDrawable) lessonImage.getDrawable()).getBitmap();
        } else {
            if(!isAdded()) return;
            baseBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b2b_lesson)).getBitmap();
        }

        try {
            int lessonType = json.getInt("level_type");
            // Service rows carry a Snippet object, not a Level, under "level_snippet".
            if(lessonType == 3){
                Log.d("SnippHW","mOrganization is "+organization);
                Snippet snippet = (Snippet) json.get("level_snippet");
                // Each snippet type is checked in its own if statement, and every branch passes
                // the snippet id as a string along with the organization and title. A type that
                // matches none of them starts nothing.
                if(snippet.type.equals("mock_interview_service")){
                    if(!isAdded()) return;
                    Intent mockIntent = new Intent(getActivity(), CAScheduleCallActivity.class);
                    mockIntent.putExtra("callId", String.valueOf(snippet.id));
                    mockIntent.putExtra("organization", organization);
                    mockIntent.putExtra("title", snippet.title);
                    startActivity(mockIntent);
                    if(!isAdded()) return;
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if(snippet.type.equals("resume_feedback_service")){
                    if(!isAdded()) return;
                    Intent resumeFeedbackIntent = new Intent(getActivity(), CAResumeActivity.class);
                    resumeFeedbackIntent.putExtra("resumeId", String.valueOf(snippet.id));
                    resumeFeedbackIntent.putExtra("organization", organization);
                    resumeFeedbackIntent.putExtra("title", snippet.title);
                    startActivity(resumeFeedbackIntent);
                    if(!isAdded()) return;
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if(snippet.type.equals("record_and_get_reviewed_service")){
                    if(!isAdded()) return;
                    Intent recordIntent = new Intent(getActivity(), CARecordFeedbackActivity.class);
                    recordIntent.putExtra("recordId", String.valueOf(snippet.id));
                    recordIntent.putExtra("organization", organization);
                    recordIntent.putExtra("title", snippet.title);
                    startActivity(recordIntent);
                    if(!isAdded()) return;
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if(snippet.type.equals("resume_sample")){
                    if(!isAdded()) return;
                    Intent resumeIntent = new Intent(getActivity(), SampleResumePageListActivity.class);
                    resumeIntent.putExtra("resumeId", String.valueOf(snippet.id));
                    resumeIntent.putExtra("title", snippet.title);
                    resumeIntent.putExtra("organization", organization);
                    startActivity(resumeIntent);
                    if(!isAdded()) return;
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if(snippet.type.equals("cover_letter")){
                    if(!isAdded()) return;
                    Intent resumeIntent = new Intent(getActivity(), CoverLetterPageListActivity.class);
                    resumeIntent.putExtra("letterId", String.valueOf(snippet.id));
                    resumeIntent.putExtra("title", snippet.title);
                    resumeIntent.putExtra("organization", organization);
                    startActivity(resumeIntent);
                    if(!isAdded()) return;
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if(snippet.type.equals("live_class")){
                    if(!isAdded()) return;
                    boolean isNavigated = false;
                    // Topics are only available after fetchLiveClassTopics has finished. Until
                    // then, and on any fetch failure, the code goes straight to the teacher list
                    // below.
                    if(liveClassTopics != null && liveClassTopics.size() > 0){
                        // The topic is found through a probe object that carries only the snippet
                        // id, passed to contains and indexOf.
                        P2PrivateClassTopic currentTopic = new P2PrivateClassTopic();
                        currentTopic.id = snippet.id;
                        if(liveClassTopics.contains(currentTopic)){
                            P2PrivateClassTopic liveTopic = liveClassTopics.get(liveClassTopics.indexOf(currentTopic));
                            if(liveTopic.status.equalsIgnoreCase("Booked")){
                                if(!isAdded()) return;
                                Intent liveIntent = new Intent(getActivity(), ChatHeadInstructionsPage.class);
                                liveIntent.putExtra("teacherName", liveTopic.data.optString("title"));
                                liveIntent.putExtra("url", liveTopic.data.optString("link"));
                                // The start time is converted from GMT to local time by CAUtility
                                // and then passed as a long.
                                long startTime = CAUtility.getLocalTimeFromGMT(liveTopic.data.optString("startTime"));
                                String classInstruction = liveTopic.data.optString("classInstruction");
                                liveIntent.putExtra("topic", liveTopic.data.optString("title"));
                                liveIntent.putExtra("startTime", startTime);
                                liveIntent.putExtra("sessionId", liveTopic.data.optString("sessionId"));
                                if (CAUtility.isValidString(classInstruction)) {
                                    liveIntent.putExtra("classInstruction", classInstruction);
                                }
                                liveIntent.putExtra("isClass", true);
                                startActivity(liveIntent);
                                if(!isAdded()) return;
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                isNavigated = true;
                            }
                        }
                    }
                    // When the topic is not booked, not fetched or not found, the teacher list
                    // opens with this topic preselected and the snippet's position used as the
                    // lesson number.
                    if(!isAdded() || isNavigated) return;
                    int lessonNumber = snippet.position;
                    Intent lessonIntent = new Intent(getActivity(), TeacherListFragmentActivity.class);
                    lessonIntent.putExtra("organization", organization);
                    lessonIntent.putExtra("position", lessonNumber);
                    lessonIntent.putExtra("selectedTopicId", snippet.id);
                    lessonIntent.putExtra("location", "lesson_journey");
                    startActivity(lessonIntent);
                    if (!isAdded()) return;
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            } else {
                // Details are shown for organization 0 or for any lesson with more than one task.
                // For example, a single-task lesson in organization 3 skips the details and goes
                // straight to TaskLauncher.
                boolean showLessonDetails = false;

                if (organization == 0) {
                    showLessonDetails = true;
                }

                ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>) json.opt("levelTasks");
                if (levelTasks != null && levelTasks.size() > 1) {
                    showLessonDetails = true;
                }

                if (!isAdded()) return;
                // The animated in-place details panel is used only for normal lessons on devices
                // that can animate. It returns afterwards, so no activity is started.
                if(lessonType == 0 && DeviceUtility.canAnimate(getActivity()) && showLessonDetails) {

                    try {
                        Level level = (Level) json.get("level_lesson");
                        int lessonNumber = level.getLevelNumber();
                        // For organization 0, the lock state and the position in the list are also
                        // passed to the panel.
                        if (organization == 0) {
                            if (!isAdded()) return;
                            ((NewMainActivity) getActivity()).showLessonDetailsLayout(clickedView, lessonNumber, organization, level.isLocked(), childPosition);
                        } else {
                            if (!isAdded()) return;
                            ((NewMainActivity) getActivity()).showLessonDetailsLayout(clickedView, lessonNumber, organization);
                        }
                        return;
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }

                Intent lessonIntent = null;
                if (lessonType == 2) {

                    // The test's phase index picks a block of 25 lessons. For example, group 2
                    // covers lessons 51 to 75, and group 0 covers lessons 1 to 25.
                    int testNumber = groupPosition;

                    int firstLessonInUnit = testNumber * 25 + 1;
                    int lastLessonInUnit = testNumber * 25 + 25;
                    boolean isDownloadRequired = false;
                    if (!isAdded()) return;
                    // The list is indexed by lesson number minus one. When it is null or empty,
                    // the check is skipped and the test starts directly.
                    ArrayList<Lesson> allLessonList = Lesson.get(Defaults.getInstance(getActivity()).courseId, 0);

                    int nextLessonToDownload = firstLessonInUnit;
                    // The loop stops at the first lesson in the block that is missing or not
                    // downloaded. That lesson number is where the bulk downloader starts.
                    for (int lessonNumber = firstLessonInUnit; lessonNumber <= lastLessonInUnit; lessonNumber++) {
                        if (allLessonList != null && allLessonList.size() != 0) {
                            Lesson lesson = (Lesson) allLessonList.get(lessonNumber - 1);
                            if (lesson == null || !lesson.isDownloaded()) {
                                nextLessonToDownload = lessonNumber;
                                isDownloadRequired = true;
                                break;
                            }
                        }
                    }

                    if (isDownloadRequired) {
                        //Download Lesson
                        if (!isAdded()) return;
                        lessonIntent = new Intent(getActivity(), TaskBulkDownloader.class);
                        lessonIntent.putExtra("TASK_TYPE", 0);
                        lessonIntent.putExtra("TASK_NUMBER", nextLessonToDownload);
                        lessonIntent.putExtra("EXTRA_TEST", testNumber);
                    } else {
                        //Launch test
                        if (!isAdded()) return;
                        lessonIntent = new Intent(getActivity(), TaskTestOutStartScreen.class);
                        lessonIntent.putExtra("EXTRA_TEST", testNumber);
                    }
                } else {
                    // Every other type reads a Level from "level_lesson". A row without one throws
                    // a JSONException, which is caught at the end.
                    Level level = (Level) json.get("level_lesson");
                    int lessonNumber = level.getLevelNumber();
                    if (showLessonDetails) {
                        if (!isAdded()) return;
                        lessonIntent = new Intent(getActivity(), LessonDetails.class);
                        lessonIntent.putExtra("position", lessonNumber);
                        lessonIntent.putExtra("organization", organization);
                        lessonIntent.putExtra("isLock", level.isLocked());
                        lessonIntent.putExtra("positionInList", childPosition);
                        // These flags are set only on the details intent, not on the TaskLauncher
                        // intent.
                        lessonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        if (!isAdded()) return;
                        lessonIntent = new Intent(getActivity(), TaskLauncher.class);
                        lessonIntent.putExtra("TASK_NUMBER", lessonNumber);
                        // Only the first task decides the launcher's numeric TASK_TYPE. A type not
                        // in this chain adds no TASK_TYPE extra at all.
                        if (levelTasks != null && levelTasks.size() > 0) {
                            LevelTask levelTask = levelTasks.get(0);
                            if (levelTask.type.equals("conversation")) {
                                lessonIntent.putExtra("TASK_TYPE", 12);
                            } else if (levelTask.type.equals("sangria")) {
                                lessonIntent.putExtra("TASK_TYPE", 1);
                            } else if (levelTask.type.equals("taco")) {
                                lessonIntent.putExtra("TASK_TYPE", 2);
                            } else if (levelTask.type.equals("article")) {
                                lessonIntent.putExtra("TASK_TYPE", 20);
                            } else if (levelTask.type.equals("audio")) {
                                lessonIntent.putExtra("TASK_TYPE", 9);
                            } else if (levelTask.type.equals("video")) {
                                lessonIntent.putExtra("TASK_TYPE", 8);
                            } else if (levelTask.type.equals("sampleTraining")) {
                                lessonIntent.putExtra("TASK_TYPE", 11);
                            } else if (levelTask.type.equals("flip")) {
                                lessonIntent.putExtra("TASK_TYPE", 10);
                            } else if (levelTask.type.equals("succint")) {
                                lessonIntent.putExtra("TASK_TYPE", 13);
                            } else if (levelTask.type.equals("pronunciation")) {
                                lessonIntent.putExtra("TASK_TYPE", 14);
                            } else if (levelTask.type.equals("videohtml")) {
                                lessonIntent.putExtra("TASK_TYPE", 37);
                            }else if (levelTask.type.equals("dubbinggame")) {
                                lessonIntent.putExtra("TASK_TYPE", 38);
                            }else if (levelTask.type.equals("wordmemegame")) {
                                lessonIntent.putExtra("TASK_TYPE", 40);
                            }else if (levelTask.type.equals("speedgame")) {
                                lessonIntent.putExtra("TASK_TYPE", 41);
                            }else if (levelTask.type.equals("chatbot")) {
                                lessonIntent.putExtra("TASK_TYPE", 43);
                            }
                        }
                    }

                    // These extras are added to both the details intent and the launcher intent.
                    lessonIntent.putExtra("organization", organization);
                    lessonIntent.putExtra("position", lessonNumber);
                    lessonIntent.putExtra("description", level.getLevelName());
                    // The colour is the pixel at the horizontal centre, 5 pixels from the top. For
                    // example, on a bitmap 120 pixels wide it is the pixel at (60, 5).
                    lessonIntent.putExtra("color", baseBitmap.getPixel((int) (baseBitmap.getWidth() / 2), (int) 5));
                }

                startActivity(lessonIntent);
                if (!isAdded()) return;
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

    }

    /**
     * Runs for every finished load. It regroups the lessons, rebinds or updates the list, hides
     * the progress overlay, selects the current lesson, shows the go-to-current controls, and then
     * fetches live-class topics.
     */
    @Override
    public void onListLoaded(JSONArray jsonArray) {

        try {
            // The first result starts one more load that may show error dialogs. initialLoadDone
            // also enables refresh broadcasts from this point on.
            if(!initialLoadDone) {
                loadIndex(null, true);
                initialLoadDone = true;
            }
            lessonsJson = jsonArray;
            // Must run before the adapter step, because it rebuilds phaseTitles and phaseMap and
            // sets currentGroup and currentChildIndex.
            groupLessonsByPhase(lessonsJson);

            // A new adapter is created after clearList, and on the very first load. Otherwise the
            // existing adapter swaps in copies of the new data.
            if (lessonAdapter == null) {
                setupAdapter();
            } else {
                lessonAdapter.updateData(this.phaseTitles, this.phaseMap);
            }

            // The overlay is hidden 500 ms later, not immediately.
            setProgressVisibilityDelayed(View.GONE);

            isFetchingLessonList = false;

            // Passing true expands the current phase before its lesson row is selected.
            selectCurrentChild(true);

            if (isVisible) {
                try {
                    if(!isAdded()) return;
                    ((NewMainActivity) getActivity()).setSliderStrip(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The scroll listener is set only now, so its visibility checks always run against
            // bound data.
            levelList.setOnScrollListener(scrollListener);

            // The button is made visible directly here, not through the fade animation. The hint
            // text appears only until the user has tapped the button once.
            goToCurrentLayout.setVisibility(View.VISIBLE);
            if(!isAdded()) return;
            if(Preferences.get(getActivity(), "GOTO_LEVEL_TEXT_VISIBLE", true)) {
                goToCurrentTextLayout.setVisibility(View.VISIBLE);
            }

            // Runs on every load, so the live-class topics can change after each reload.
            fetchLiveClassTopics();

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mOrganization", organization);
    }

    /**
     * ignoreState is passed as the shouldExpandGroup argument of setSelectedChild, so true expands
     * the current phase first. Failures such as indexes from a stale grouping are caught and
     * printed only in debug mode.
     */
    private void selectCurrentChild(boolean ignoreState) {
        //Select the current level
        try {
            levelList.setSelectedChild(currentGroup, currentChildIndex, ignoreState);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps at most one loader: any running loader is cancelled before a new one starts. The new
     * loader runs on the thread pool with the instance id as its only parameter and reports back
     * through onListLoaded.
     */
    protected void loadIndex(String offlineDataInstanceId, boolean canShowErrorDialog) {

        if(loaderTask != null) {
            loaderTask.cancel(true);
        }

        if(!isAdded()) return;
        loaderTask = new IndexLoader(getActivity(), this, dailyTask, organization, false, 0, canShowErrorDialog);
        loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offlineDataInstanceId);
    }

    /**
     * Loads one sound and stores its id under "chat_send_sound" in soundBundle. It is skipped when
     * the fragment is not attached, which leaves soundPlayer null.
     */
    private void initSoundPlayer() {
        if(!isAdded()) return;
        soundPlayer = new CASoundPlayer(getActivity(), 1);
        soundBundle = new Bundle();

        soundBundle.putInt("chat_send_sound", soundPlayer.load(R.raw.flag_drop, 1));
    }

    /**
     * The adapter also serves as the child-click listener. Only the phase that holds the current
     * lesson is expanded.
     */
    private void setupAdapter() {

        if(!isAdded()) return;
        lessonAdapter = new LessonListAdapter(phaseTitles, phaseMap);
        levelList.setAdapter(lessonAdapter);
        levelList.setOnChildClickListener(lessonAdapter);

        levelList.expandGroup(currentGroup);

    }
    /**
     * Groups are phase titles, in list order, and children are the lesson JSON objects in each
     * phase's "array". Row types follow level_type, and recycled rows are reset field by field.
     */
    public class LessonListAdapter extends BaseExpandableListAdapter
            implements ExpandableListView.OnChildClickListener {

        HashMap<String, HashMap<String, Object>> phaseMap;
        ArrayList<String> groupNames;
        DisplayMetrics displayMetrics;
        JSONObject lessonImageMappings;
        Typeface condensedBoldTypeface, condensedTypeface;

        /**
         * Copies are taken so that reassigning the fragment's fields does not change this adapter
         * until updateData is called.
         */
        private LessonListAdapter(ArrayList<String> groupName, HashMap<String, HashMap<String, Object>> map) {
            phaseMap = new HashMap<>(map);
            groupNames = new ArrayList<>(groupName);
            lessonImageMappings = new JSONObject();
            try {
                if (!isAdded()) return;
                lessonImageMappings = CAUtility.getLessonImageMappings(getActivity());
                // Keeps only the "Lesson" section, which is keyed by level number. optJSONObject
                // gives null when that section is missing, and getChildView handles null.
                lessonImageMappings = lessonImageMappings.optJSONObject("Lesson");
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            displayMetrics = new DisplayMetrics();
            if (!isAdded()) return;
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Built once here and reused for every row's number and flag text.
            condensedBoldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
            condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        }

        @Override
        public JSONObject getChild(int groupPosition, int childPosition) {
            String tempPhaseName = groupNames.get(groupPosition);
            final HashMap<String, Object> groupInfo = phaseMap.get(tempPhaseName);
            JSONArray phaseLessons = (JSONArray) groupInfo.get("array");
            return phaseLessons.optJSONObject(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            try {
                String tempPhaseName = groupNames.get(groupPosition);
                final HashMap<String, Object> groupInfo = phaseMap.get(tempPhaseName);
                JSONArray phaseLessons = (JSONArray) groupInfo.get("array");
                return phaseLessons.optJSONObject(childPosition).hashCode();
            } catch (Exception e) { return 0; }
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            /*
                0 - Normal Lesson Item
                1 - Intro Lesson Item
                2 - Test Lesson item
             */
            try {
                return getChild(groupPosition, childPosition).optInt("level_type");
            } catch (Exception e) { }
            return 0;
        }

        @Override
        public int getChildTypeCount() {
            /*
                0 - Normal Lesson Item
                1 - Intro Lesson Item
                2 - Test Lesson item
                3 - Service (Snippet) Lesson item
             */
            return 5;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            LessonViewHolder holder;
            View view = convertView;
            int lessonType = getChildType(groupPosition, childPosition);
            // Only freshly inflated rows get the tablet text sizes and the holder tag. Recycled
            // rows already carry both.
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_index_lesson_new, parent, false);
                holder = new LessonViewHolder(view);
                view.setTag(holder);
                if(!isAdded()) return view;
                if(CAUtility.isTablet(getActivity())) {
                    CAUtility.setFontSizeToAllTextView(getActivity(), view);
                    holder.coinsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }
            }
            else {
                holder = (LessonViewHolder) view.getTag();
            }
            // Snippet rows paint contentView, so the colour is cleared here to keep a recycled row
            // from showing it under another type.
            if(holder.contentView!=null) {
                holder.contentView.setBackgroundResource(0);
            }
            JSONObject lesson = getChild(groupPosition, childPosition);

            // Service rows clear the image and hide the lock, coin, dots and status views, which
            // another type may have shown on this view.
            if (lessonType == 3) {

                holder.numberText.setTypeface(condensedBoldTypeface);
                holder.lessonImage.setImageResource(0);
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.statusIcon.setVisibility(View.GONE);

                holder.coinsText.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.dotsIcon.setVisibility(View.GONE);

            } else if (lessonType == 0) {

                holder.numberText.setTypeface(condensedBoldTypeface);

                if (!isAdded()) return view;
                // The alphabet icon is a placeholder. The second pass loads the mapped lesson
                // image into the same view.
                Glide.with(BasicCourse.this)
                        .load(R.drawable.alphabet_icon)
                        .override((int) (40 * displayMetrics.density))
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.lessonImage);

                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);

            } else if (lessonType == 2) {

                Typeface condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
                holder.coinsText.setTypeface(condensedTypeface);

                if (!isAdded()) return view;
                Glide.with(BasicCourse.this)
                        .load(R.drawable.shortcut_test_ball_icon)
                        .override((int) (40 * displayMetrics.density))
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.lessonImage);

                Glide.with(BasicCourse.this)
                        .load(R.drawable.shortut_test_side_icon)
                        .override((int) (24 * displayMetrics.density))
                        .into(holder.statusIcon);

                try {
                    if (!isAdded()) return view;
                    // The description is formatted with the first lesson number of the test's
                    // block of 25. For example, group 1 shows "26".
                    String lessonName1 = String.format(getActivity().getResources().getString(R.string.new_main_activity_lesson_shortcut_description), "" + (groupPosition * 25 + 1));
                    holder.descriptionText.setText(lessonName1);
                } catch (Exception e) { e.printStackTrace(); }

                if(!isAdded()) return view;
                final String lessonPrefix = getActivity().getString(R.string.new_main_activity_lesson_shortcut_title) ;
                holder.nameText.setText(lessonPrefix);

                holder.numberText.setTypeface(LessonListAdapter.this.condensedTypeface);
                holder.statusIcon.setVisibility(View.VISIBLE);

            }

            try {
                // Every row starts from the transparent selector background with the flag hidden.
                // Only the current lesson row changes these below.
                holder.outerContainer.setBackgroundResource(R.drawable.list_selector_transparent_5_black);
                holder.flagImage.setVisibility(View.GONE);
                ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>) lesson.opt("levelTasks");
                if (lessonType == 0) {

                    Level level = (Level) lesson.get("level_lesson");

                    holder.dotsIcon.setVisibility(View.GONE);
                    holder.lockIcon.setVisibility(View.GONE);
                    int resourceId = -1;
                    // Locked rows show the lock icon and a faded status icon. Unlocked rows show
                    // the completion-dot area and hide the status icon.
                    if (level.isLocked()) {
                        resourceId = R.drawable.ic_lock_outline_black_18dp;
                        holder.statusIcon.setAlpha((float) 0.25);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.unlockStatusLayout.setVisibility(View.GONE);
                        holder.lockIcon.setVisibility(View.VISIBLE);

                    } else {
                        resourceId = R.drawable.ic_lock_open_black_18dp;
                        holder.statusIcon.setAlpha((float) 0.25);
                        holder.statusIcon.setVisibility(View.GONE);
                        holder.unlockStatusLayout.setVisibility(View.VISIBLE);
                        holder.dotsIcon.setVisibility(View.VISIBLE);
                    }
                    holder.dotsIcon.setVisibility(View.VISIBLE);
                    // A lesson needs at least one task and can show up to three dots. Each dot is
                    // visible only when its task is completed, and a missing second or third task
                    // hides its dot.
                    Task task1 = level.getTasks()[0];
                    Task task2 = null;
                    if (level.getTasks().length > 1) task2 = level.getTasks()[1];
                    Task task3 = null;
                    if (level.getTasks().length > 2) task3 = level.getTasks()[2];
                    if (task1.isCompleted()) {
                        holder.greenDot1.setVisibility(View.VISIBLE);
                    } else {
                        holder.greenDot1.setVisibility(View.GONE);
                    }
                    if (task2 != null && task2.isCompleted()) {
                        holder.greenDot2.setVisibility(View.VISIBLE);
                    } else {
                        holder.greenDot2.setVisibility(View.GONE);
                    }
                    if (task3 != null && task3.isCompleted()) {
                        holder.greenDot3.setVisibility(View.VISIBLE);
                    } else {
                        holder.greenDot3.setVisibility(View.GONE);
                    }
                    boolean isTest = CAUtility.isDebugModeOn;

                    // The count is the total coins minus the coins earned. For example, a total of
                    // 30 with 12 earned shows "18".
                    int coinsLeft = Integer.parseInt(lesson.getInt("coinsTotal") - lesson.getInt("coinsEarned") + "");
                    if (coinsLeft > 0) {
                        holder.coinsText.setVisibility(View.VISIBLE);
                        holder.coinsText.setText("" + coinsLeft);
                    } else if (level.isNeededToBeDownloaded()) {
                        holder.coinsText.setVisibility(View.GONE);
                    } else {
                        holder.coinsText.setVisibility(View.VISIBLE);
                        holder.coinsText.setText("0");
                    }

                    if (resourceId > -1) {
                        if (!isAdded()) return view;
                        Glide.with(BasicCourse.this)
                                .load(resourceId)
                                .override((int) (24 * displayMetrics.density))
                                .into(holder.statusIcon);
                    } else {
                        holder.statusIcon.setImageBitmap(null);
                    }

                    holder.numberText.setText("");
                    // The level number is formatted with Locale.US, so the digits do not change
                    // with the device language.
                    String baseName = getString(R.string.lesson_details_lesson_number);
                    String lessonName = String.format(Locale.US, baseName, level.getLevelNumber());
                    holder.nameText.setText(lessonName);

                    holder.descriptionText.setText(level.getLevelName());
                    holder.descriptionText.setAlpha((float) 0.54);

                    JSONObject levelMapper;
                    int levelNumber = level.getLevelNumber();
                    // With no mapping section, an empty object is used, so optString falls back to
                    // "badge_png" and the name is resolved as below. With a section but no entry
                    // for this level, badge_png is loaded directly.
                    if(lessonImageMappings == null){
                        levelMapper = new JSONObject();
                    } else {
                        levelMapper = lessonImageMappings.optJSONObject(String.valueOf(levelNumber));
                    }

                    if(levelMapper != null){
                        String drawableName = levelMapper.optString("imagename", "badge_png");
                        if(CAUtility.isDebugModeOn) {
                            Log.d("425LEsson", levelNumber + " image: " + drawableName);
                        }
                        if (!isAdded()) return view;
                        // Turns the mapped image name into a drawable id at runtime, within the
                        // app's own package.
                        int drawableResourceId = getResources().getIdentifier(drawableName, "drawable", getActivity().getPackageName());

                        Glide.with(BasicCourse.this)
                                .load(drawableResourceId)
                                .override((int) (40 * displayMetrics.density))
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.lessonImage);
                    } else {
                        Glide.with(BasicCourse.this)
                                .load(R.drawable.badge_png)
                                .override((int) (40 * displayMetrics.density))
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.lessonImage);
                    }

                    // The number circle's colour cycles every five levels. For example, level 12
                    // gives 12 % 5 = 2, which is red.
                    if(levelNumber % 5 == 0){
                        holder.numberLayout.setBackgroundResource(R.drawable.circle_green);
                    } else if(levelNumber % 5 == 1){
                        holder.numberLayout.setBackgroundResource(R.drawable.circle_yellow);
                    } else if(levelNumber % 5 == 2){
                        holder.numberLayout.setBackgroundResource(R.drawable.circle_red);
                    } else if(levelNumber % 5 == 3){
                        holder.numberLayout.setBackgroundResource(R.drawable.circle_purple);
                    } else if(levelNumber % 5 == 4){
                        holder.numberLayout.setBackgroundResource(R.drawable.circle_light_blue);
                    }

                    // The current lesson row gets a translucent yellow background and a flag image
                    // carrying the level number in place of the plain number text.
                    if (lesson.getBoolean("isCurrentDay")) {
                        int bgColor = Color.parseColor("#80F8CE46");
                        holder.flagLayout.setVisibility(View.GONE);

                        if (!isAdded()) return view;
                        holder.nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                        holder.outerContainer.setBackgroundColor(bgColor);
                        holder.numberText.setVisibility(View.INVISIBLE);
                        holder.flagImage.setVisibility(View.VISIBLE);
                        holder.flagNumberText.setText(String.valueOf(level.getLevelNumber()));
                        holder.flagNumberText.setTypeface(condensedBoldTypeface);
                    } else {
                        if (!isAdded()) return view;
                        holder.nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                        holder.flagLayout.setVisibility(View.GONE);
                        holder.numberText.setVisibility(View.VISIBLE);
                        holder.flagImage.setVisibility(View.GONE);
                    }
                } else if (lessonType == 2) {

                    // Shows a ticked box once shortcut_taken is true, otherwise the shortcut icon.
                    int resourceId = lesson.getBoolean("shortcut_taken") ? R.drawable.checkbox_ticked : R.drawable.shortut_test_side_icon;
                    Glide.with(BasicCourse.this)
                            .load(resourceId)
                            .override((int) (24 * displayMetrics.density))
                            .into(holder.statusIcon);
                    holder.statusIcon.setVisibility(View.VISIBLE);

                    holder.coinsText.setVisibility(View.GONE);
                    holder.unlockStatusLayout.setVisibility(View.GONE);
                    holder.lockIcon.setVisibility(View.GONE);
                    holder.dotsIcon.setVisibility(View.GONE);

                } else if (lessonType == 1) {

                    // Intro rows show only their "level_text" in the number field.
                    String lessonName = lesson.getString("level_text");
                    holder.numberText.setText(lessonName);

                } else if (lessonType == 3) {
                    Snippet snipp = (Snippet) lesson.get("level_snippet");
                    Log.d("IndexSnippet","snippet pos "+snipp.toString());
                    holder.numberText.setText("");
                    holder.nameText.setText(snipp.title);
                    holder.descriptionText.setText(snipp.desc);
                    holder.descriptionText.setAlpha((float) 0.54);

                    holder.unlockStatusLayout.setVisibility(View.VISIBLE);
                    holder.greenDot2.setVisibility(View.VISIBLE);

                    Log.d("SNippetComletion","value os LC-"+snipp.id);
                    // Service completion is stored under the id "LC-" followed by the snippet id.
                    // The same prefix is what fetchLiveClassTopics looks for.
                    if(dailyTask.isTaskCompleted("LC-"+snipp.id)){
                        updateStatusIcon(true,holder.greenDot2);
                    }else{
                        updateStatusIcon(false,holder.greenDot2);
                    }

                    int colorSnipp ;
                    // A missing bgColor falls back to opaque white. The row background replaces a
                    // leading "#FF" alpha with "#80", so "#FF12AB34" becomes "#8012AB34". A colour
                    // with any other alpha is used unchanged.
                    String hexaValue  = snipp.json.optString("bgColor","#FFFFFFFF");
                    colorSnipp = Color.parseColor(hexaValue);
                    holder.numberLayout.setBackgroundDrawable(createOvalDrawable(colorSnipp));
                    String bgcolor = hexaValue.replace("#FF","#80");
                    int bgSnipp = Color.parseColor(bgcolor);
                    holder.contentView.setBackgroundColor(bgSnipp);

                    try {
                        if (!isAdded()) return view;
                        // Snippet images are read from "Downloadable Lessons/<organization>/"
                        // under the app's files directory.
                        String imageName = getActivity().getFilesDir() + "/Downloadable Lessons/" + organization + "/" + snipp.smallImage;

                        if (!isAdded()) return view;
                        // A downloaded image wins. Live classes without one use the class icon,
                        // and any other type keeps the empty image set in the first pass.
                        if (new File(imageName).exists()) {
                            Glide.with(BasicCourse.this)
                                    .load(imageName)
                                    .override((int) (40 * displayMetrics.density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(holder.lessonImage);
                        } else if (snipp.type.equals("live_class")) {
                            Glide.with(BasicCourse.this)
                                    .load(R.drawable.class_si)
                                    .override((int) (50 * displayMetrics.density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(holder.lessonImage);
                        }
                    }catch (Throwable e){}
                }
            } catch (JSONException e1) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e1);
                }
            }

            // The special-language typeface is applied to every row on every bind, after all the
            // text has been set.
            if (!isAdded()) return view;
            Typeface data = Defaults.getSpecialLanguageTypeface(getActivity());
            if(data != null) {
                if (!isAdded()) return view;
                CAUtility.setFontToAllTextView(getActivity(), view, data);
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String tempPhaseName = groupNames.get(groupPosition);
            final HashMap<String, Object> groupInfo = phaseMap.get(tempPhaseName);
            JSONArray phaseLessons = (JSONArray) groupInfo.get("array");
            return phaseLessons.length();
        }

        @Override
        public String getGroup(int groupPosition) {

            return groupNames.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            try {
                return groupNames.get(groupPosition).hashCode();
            } catch (Exception e) { return 0; }
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            PhaseViewHolder holder;
            View view = convertView;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_index_lesson_phase, parent, false);
                holder = new PhaseViewHolder(view);
                if (!isAdded()) return view;
                Typeface data = Defaults.getSpecialLanguageTypeface(getActivity());
                if(data != null) {
                    if (!isAdded()) return view;
                    CAUtility.setFontToAllTextView(getActivity(), view, data);
                }
                view.setTag(holder);
            } else {
                holder = (PhaseViewHolder) view.getTag();
            }

            if (!isAdded()) return view;
            // The background is reset to transparent first, so a recycled header does not keep the
            // highlight.
            holder.phaseContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            // Condition to check whether the phase is in expanded state. If it is true, the
            // expand button is rotated by 180 degrees, else it is reset and the phase holding
            // the current lesson is highlighted
            if (isExpanded) {
                holder.expandButton.setRotation(180);
            } else {
                holder.expandButton.setRotation(0);

                final HashMap<String, Object> tempObject = phaseMap.get(groupNames.get(groupPosition));

                // A collapsed phase that holds the current lesson gets the same translucent yellow
                // as the current lesson row.
                if (tempObject != null && (Boolean) tempObject.get("isCurrentIndex")) {
                    int bgColor = Color.parseColor("#80F8CE46");
                    holder.phaseContainer.setBackgroundColor(bgColor);
                }

            }

            // Set the group name to the Group text view
            holder.phaseText.setText(getGroup(groupPosition));

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Copies the new data and redraws. Expansion state is kept by group position, not by
         * phase.
         */
        private void updateData(ArrayList<String> groupName, HashMap<String, HashMap<String, Object>> map) {

            phaseMap = new HashMap<>(map);
            groupNames = new ArrayList<>(groupName);
            notifyDataSetChanged();

        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            onItemClick(v, groupPosition, childPosition);
            return false;
        }

        /**
         * Holds the header views found once per inflated header. The whole header view acts as the
         * container whose background is highlighted.
         */
        class PhaseViewHolder {
            View phaseContainer;

            TextView phaseText;

            ImageView expandButton;

            public PhaseViewHolder(View view) {
                phaseContainer =  view;

                phaseText = (TextView) view.findViewById(R.id.phase_text);

                expandButton = (ImageView) view.findViewById(R.id.expandButton);
            }
        }

        /**
         * Caches every row subview once per inflated row, so getChildView does not search the
         * layout again on each bind.
         */
        class LessonViewHolder {
            View contentView;

            TextView numberText;

            TextView nameText;

            TextView flagNumberText;

            TextView descriptionText;
            ImageView statusIcon;
            RelativeLayout flagLayout;
            RelativeLayout outerContainer;
            ImageView lessonImage;
            RelativeLayout numberLayout;
            RelativeLayout unlockStatusLayout;
            ImageView greenDot1;
            ImageView greenDot2;
            ImageView greenDot3;
            TextView coinsText;
            ImageView lockIcon;
            ImageView dotsIcon;
            ImageView flagImage;
            RelativeLayout unitTagLayout;
            TextView unitTagText;

            LessonViewHolder(View view) {
                contentView = (View) view.findViewById(R.id.contentView);

                numberText = (TextView) view.findViewById(R.id.number);

                nameText = (TextView) view.findViewById(R.id.name);

                flagNumberText = (TextView) view.findViewById(R.id.flag_number);

                descriptionText = (TextView) view.findViewById(R.id.description);

                statusIcon = (ImageView) view.findViewById(R.id.status_icon);

                flagLayout = (RelativeLayout) view.findViewById(R.id.flag_layout);

                outerContainer = (RelativeLayout) view.findViewById(R.id.outerContainer);

                lessonImage = (ImageView) view.findViewById(R.id.lessonImage);

                numberLayout = (RelativeLayout) view.findViewById(R.id.layout_number);

                unlockStatusLayout = view.findViewById(R.id.unlockStatus);

                greenDot1 = view.findViewById(R.id.greenDot1);
                greenDot2 = view.findViewById(R.id.greenDot2);
                greenDot3 = view.findViewById(R.id.greenDot3);

                coinsText = view.findViewById(R.id.coinsRemaining);

                lockIcon = view.findViewById(R.id.lock);

                dotsIcon = view.findViewById(R.id.dots);

                flagImage = view.findViewById(R.id.flagImage);

                unitTagText = view.findViewById(R.id.unitTagTV);
                unitTagLayout = view.findViewById(R.id.unitTagRL);
            }
        }
    }

    @Override
    public void setVisibility(boolean visible) {

        if (visible) {
            // Returns before isVisible is updated, so repeated shows leave it unchanged.
            if(!isOnce || isFetchingLessonList) return;
            isOnce = false;
            loadIfNeeded();
            if(!isAdded()) return;
            Preferences.put(getActivity(), "WT_LESSON", false);
            try {
                if(!isAdded()) return;
                ((NewMainActivity) getActivity()).setSliderStrip(1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onHidden();
        }

        isVisible = visible;
    }
    public void onHidden() {

    }

    /**
     * Loads only when no data is held, for example after clearList.
     */
    private void loadIfNeeded() {
        if(lessonsJson == null) {
            loadLessons(null);
        }
    }

    /**
     * Fades the button in over 300 ms. It is skipped when the button is already visible or a
     * fade-in is running.
     */
    private void showGoToCurrent() {

        if(goToCurrentLayout.getVisibility() == View.VISIBLE || isFadingIn) {
            return;
        }

        isFadingIn = true;
        isFadingOut = false;

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setStartOffset(0);
        fadeIn.setDuration(300);
        fadeIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button is made visible at the start of the fade, so the alpha change can be
                // seen. The hint text follows the saved preference.
                goToCurrentLayout.setVisibility(View.VISIBLE);
                if(!isAdded()) return;
                if(Preferences.get(getActivity(), "GOTO_LEVEL_TEXT_VISIBLE", true)) {
                    goToCurrentTextLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goToCurrentLayout.clearAnimation();
                goToCurrentLayout.setVisibility(View.VISIBLE);
                if(!isAdded()) return;
                if(Preferences.get(getActivity(), "GOTO_LEVEL_TEXT_VISIBLE", true)) {
                    goToCurrentTextLayout.setVisibility(View.VISIBLE);
                }
                // Restores full alpha and clears the flag. NewMainActivity is then asked to show
                // its FAB; other hosts are skipped.
                goToCurrentLayout.setAlpha(1);
                isFadingIn = false;
                if(!isAdded()) return;
                FragmentActivity activity = getActivity();
                if (activity instanceof NewMainActivity){
                    ((NewMainActivity) activity).showFabWT();
                }
            }
        });
        goToCurrentLayout.startAnimation(fadeIn);
    }

    private void hideGoToCurrent() {
        // Nothing to hide when the button is already gone or a fade-out is running.
        if(goToCurrentLayout.getVisibility() != View.VISIBLE || isFadingOut) {
            return;
        }

        isFadingOut = true;
        isFadingIn = false;

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setStartOffset(0);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                goToCurrentLayout.setVisibility(View.VISIBLE);
                if(!isAdded()) return;
                if(Preferences.get(getActivity(), "GOTO_LEVEL_TEXT_VISIBLE", true)) {
                    goToCurrentTextLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goToCurrentLayout.clearAnimation();
                // The hint text is hidden along with the button, whatever the preference says.
                goToCurrentLayout.setVisibility(View.GONE);
                goToCurrentTextLayout.setVisibility(View.GONE);
                goToCurrentLayout.setAlpha(1);
                isFadingOut = false;
            }
        });
        goToCurrentLayout.startAnimation(fadeOut);
    }
    public void onLessonLeftUncompleted(int lessonNumber, int organization)
    {
        if(organization != this.organization) return;
    }

    /**
     * Reloads only when attached and when the organization matches. The loader is called with an
     * empty instance id and may show error dialogs.
     */
    public void onListInvalidated(int organization) {
        if(!isAdded()) {
            return;
        }
        if(organization != this.organization) return;
        loadIndex("", true);
    }

    /**
     * Applies the visibility after 500 ms. A null progressLayout makes it do nothing.
     */
    private void setProgressVisibilityDelayed(final int visibility) {
        if(progressLayout == null) {
            return;
        }
        progressLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(visibility);
            }
        }, 500);
    }

    /**
     * Splits the flat lesson list into phases, closing a phase right before each test lesson and
     * at the end of the list. For example, types [0,0,2,0,0] give Phase 1 with indexes 0 to 1 and
     * Phase 2 with indexes 2 to 4. An empty list yields no phases. Exceptions are printed only in
     * debug mode.
     */
    private void groupLessonsByPhase(JSONArray lessonsList) {
        phaseMap = new HashMap<>();
        phaseTitles = new ArrayList<>();

        JSONArray phaseLessons = new JSONArray();
        int phaseNumber = 1;
        int startIndex = 0;
        boolean isCurrentIndexSet = false;
        try {
            for (int actualPosition = 0; actualPosition < lessonsList.length(); actualPosition++) {
                final JSONObject lesson = lessonsList.optJSONObject(actualPosition);
                phaseLessons.put(lesson);
                // Within a phase, the first lesson marked isCurrentDay fixes currentChildIndex as
                // its position in that phase. The flag is reset after each phase, so a later phase
                // with a current lesson overrides both indexes.
                if (!isCurrentIndexSet) {
                    isCurrentIndexSet = lesson.optBoolean("isCurrentDay");
                    if (isCurrentIndexSet)
                        currentChildIndex = phaseLessons.length() - 1;
                }

                if ((actualPosition + 1 < lessonsList.length()) || actualPosition == (lessonsList.length() - 1)) {
                    // Checks for upcoming level type being pretest and
                    // compare current one with specified values
                    if (((actualPosition + 1 < lessonsList.length() ? lessonsList.optJSONObject(actualPosition + 1).optInt("level_type") : 0) == 2)
                            // Condition check for the last lesson in the list
                            || (actualPosition == lessonsList.length() - 1)) {
                        //Make a phase object
                        HashMap<String, Object> unitObject = new HashMap<>();

                        String tempPhaseName = "Phase " + phaseNumber;

                        unitObject.put("startIndex", startIndex);
                        unitObject.put("endIndex", actualPosition);
                        unitObject.put("phase", tempPhaseName);
                        unitObject.put("phaseState", "close");
                        unitObject.put("isCurrentIndex", isCurrentIndexSet);

                        // The lessons are copied into a new array because phaseLessons is replaced
                        // for the next phase.
                        JSONArray copy = new JSONArray();
                        for (int i = 0; i < phaseLessons.length(); i++) {
                            copy.put(phaseLessons.get(i));
                        }
                        unitObject.put("array", copy);

                        phaseTitles.add(tempPhaseName);
                        phaseMap.put(tempPhaseName, unitObject);

                        // currentGroup is zero-based, while phase numbers start at 1.
                        if (isCurrentIndexSet) {
                            currentGroup = phaseNumber - 1;
                        }

                        phaseNumber++;
                        phaseLessons = new JSONArray();
                        isCurrentIndexSet = false;
                        // The next phase's startIndex is this phase's endIndex, so for [0,0,2,0,0]
                        // Phase 2 records startIndex 1.
                        startIndex = actualPosition;
                    }
                }
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filled by the last successful topic fetch. onItemClick reads it to open booked live classes
     * directly.
     */
    private ArrayList<P2PrivateClassTopic> liveClassTopics;
    private void fetchLiveClassTopics() {
        try {
            JSONArray completedTasks = dailyTask.getCompletedTasks();
            // The fetch runs only when a task with the "LC-" prefix appears in the completed list,
            // the prefix used for service task ids. A failed fetch keeps the previous list.
            if(completedTasks != null && completedTasks.toString().contains("LC-")){
                if(!isAdded()) return;
                P2PrivateClassTopicsFetcher topicsFetcher = new P2PrivateClassTopicsFetcher(getActivity(), new P2PrivateClassTopicsFetchListener() {
                    @Override
                    public void onTopicsListFetchFinished(ArrayList<P2PrivateClassTopic> topics, int totalCount) {
                        liveClassTopics = topics;
                    }

                    @Override
                    public void onTopicsListFetchFailed(String errorMessage) {

                    }
                },"default");

                // Fetches the topics list
                topicsFetcher.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an oval filled with the given colour, used as the service row's number circle.
     */
    private  Drawable createOvalDrawable(int color)
    {
        ShapeDrawable oval= new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(color);
        return oval;
    }

    /**
     * Tints the view green at full opacity when completed, and black at 10% opacity when not.
     * Nothing changes when the fragment is detached.
     */
    private void updateStatusIcon(boolean completed, ImageView statusIcon) {
        if(completed) {
            //Completed
            if(!isAdded()) return;
            statusIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_green_10_lighter));
            statusIcon.setAlpha((float) 1.0);
        } else {
            //Incomplete
            if (!isAdded()) return;
            statusIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
            statusIcon.setAlpha((float) 0.1);
        }
    }
}
