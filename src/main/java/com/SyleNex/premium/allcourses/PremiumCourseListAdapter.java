/*
 * Shows a course's units as tappable tiles in a RecyclerView and routes a tap to the screen that
 * unit needs. Each entry in the JSONArray carries an int "level_type" plus Java objects stored in
 * the JSONObject: a Level and an optional list of LevelTask for type 0, a text heading for type 1,
 * and a Snippet for type 3. Binding sizes and spaces the tile, picks its title, icon and
 * thumbnail, and shows it as done, open or locked from the course's payment state. Tapping reruns
 * the same lock test, shows a paywall when the unit is locked, and otherwise starts an activity
 * chosen by the snippet type or by the first task's type.
 */
package com.SyleNex.premium.allcourses;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.call.CAScheduleCallActivity;
import com.SyleNex.course.advanced.coverletter.CoverLetterPageListActivity;
import com.SyleNex.course.advanced.recordfeedback.CARecordFeedbackActivity;
import com.SyleNex.course.advanced.resume.CAResumeActivity;
import com.SyleNex.course.advanced.resume.SampleResumePageListActivity;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.TeacherListFragmentActivity;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for course unit tiles, shown either as a grid or as one horizontal row depending on
 * isGrid. The item objects are not plain JSON: opt and get return the Level, Snippet and ArrayList
 * instances stored in them, which are then cast back.
 */
public class PremiumCourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * Units to show. refreshList replaces the whole array, and getItemCount reads its length, so
     * it must not be null.
     */
    public JSONArray items;
    /**
     * Used as a folder name in the path of downloaded snippet images and passed as the
     * "organization" extra to every screen a tap opens.
     */
    public int organisationId;

    /**
     * Decides the lock state during both binding and clicks. Binding reads paymentFlag without a
     * null check, so a null course, or a null flag, makes every tile fail inside the catch and
     * stay unbound.
     */
    public AllCourses course;
    public boolean isGrid = false;
    /**
     * Pixels per dp. Margins and icon sizes below are written in dp and multiplied by this value.
     */
    public float density;
    /**
     * Tile width and the 16:9 thumbnail height. Both are computed once in the constructor, so they
     * follow the orientation at the time the adapter is built.
     */
    public int itemWidth;
    public int itemHeight;


    /**
     * Sets tile width from screen width and orientation. In grid mode a tile is a third or a half
     * of the width. In row mode it is 0.3 or 0.45 of the width, so part of the next tile shows.
     * For example, a 1080 px wide portrait screen gives 540 px in grid mode and 486 px in row
     * mode.
     */
    public PremiumCourseListAdapter(Activity activity, int organisationId, JSONArray items, AllCourses course, boolean isGrid) {
        this.isGrid = isGrid;
        this.course = course;
        this.activity = activity;
        this.organisationId = organisationId;
        this.items = items;
        DisplayMetrics metrics = CAUtility.getMetrics(activity);
        density = metrics.density;

        if (isGrid) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemWidth = (int) (metrics.widthPixels * 0.33f);
            } else {
                itemWidth = (int) (metrics.widthPixels * 0.5f);
            }
        } else {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemWidth = (int) (metrics.widthPixels * 0.3f);
            } else {
                itemWidth = (int) (metrics.widthPixels * 0.45f);
            }
        }
        // Keeps a 16:9 ratio with integer division: 540 * 9 / 16 = 303, and 486 * 9 / 16 = 273.
        itemHeight = itemWidth * 9 / 16;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the tile itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item_tile, parent, false);
        return new PremiumCourseListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Empty strings and a zero placeholder mean "nothing to show". Only the type 0 branch
        // replaces them, so heading and snippet tiles end up with a cleared thumbnail.
        String taskId = "";
        String taskType = "";
        String imageUrl = "";
        boolean isItemCompleted = false;
        boolean unlocked;
        int placeHolderImage = 0;
        int placeholderIconImage = R.drawable.b2b_lesson;

        try {

            // optJSONObject returns null for a position outside the array. The next line then
            // throws, and the outer catch drops the bind.
            JSONObject object = items.optJSONObject(holder.getAdapterPosition());
            int levelType = object.optInt("level_type");
            final ViewHolder viewHolder = (ViewHolder)holder;

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.mView.getLayoutParams();
            // Grid spacing. Tiles in the first row get a 10 dp top margin, and every tile except
            // those at column index 0 gets a 10 dp right margin. With density 2 that margin is 20
            // px.
            if (isGrid) {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Three columns in landscape: positions 0 to 2 form the first row, and
                    // position 3, 6 and so on start a new row.
                    if (position == 0 || position == 1 || position == 2) {
                        params.topMargin = (int) (10 * density);
                    } else {
                        params.topMargin = 0;
                    }
                    if (position % 3 == 0) {
                        params.rightMargin = 0;
                    } else {
                        params.rightMargin = (int) (10 * density);
                    }
                } else {
                    // Two columns in portrait: positions 0 and 1 form the first row, and even
                    // positions are the left column.
                    if (position == 0 || position == 1) {
                        params.topMargin = (int) (10 * density);
                    } else {
                        params.topMargin = 0;
                    }
                    if (position % 2 == 0) {
                        params.rightMargin = 0;
                    } else {
                        params.rightMargin = (int) (10 * density);
                    }
                }
            } else {
                // Row mode gives every tile the fixed width and adds a 10 dp right margin to the
                // last tile only, for example position 4 of 5. This keeps the row from ending
                // flush with the edge. Recycled tiles have the margin reset to 0.
                params.width = itemWidth;
                if (holder.getAdapterPosition() == (items.length() - 1)) {
                    params.rightMargin = (int) (10 * density);
                } else {
                    params.rightMargin = 0;
                }
            }
            viewHolder.mView.setLayoutParams(params);
            // The click listener reads the bound object from here, not from the array.
            viewHolder.mItem = object;

            // Unchecked cast of a stored list. It is null when the key is missing, and both
            // branches below check for that.
            ArrayList<LevelTask> levelTask = (ArrayList<LevelTask>) object.opt("levelTasks");

            // Default icon for lesson levels. The status block further down loads into the same
            // ImageView afterward, and that request takes its place.
            if (levelType == 0) {
                // Glide.with rejects a destroyed activity, so binding stops here instead of
                // throwing. The same check guards every later Glide call.
                if (CAUtility.isActivityDestroyed(activity)) {
                    return;
                }
                Glide.with(activity)
                        .load(R.drawable.alphabet_icon)
                        .override((int) (40 * density))
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.icon);
            }

            // A unit is open when the course status is 1, when the course is free (flag "0"), or
            // when it is paid (flag "1") and the user is a pro user. A type 0 level can also be
            // opened by its own IS_FREE flag below.
            if (course.courseStatus == 1
                    || (course.paymentFlag.equalsIgnoreCase("1") && CAUtility.isProUser(activity))
                    || course.paymentFlag.equalsIgnoreCase("0")) {
                unlocked = true;
            } else {
                unlocked = false;
            }

            if (levelType == 3) {
                Snippet snippet = (Snippet) object.opt("level_snippet");
                viewHolder.title.setText(snippet.title);
                viewHolder.subTitle.setText(snippet.desc);
                JSONObject snippetData = snippet.json;
                // Halves the background alpha by swapping the "#FF" prefix. For example,
                // "#FF336699" becomes "#80336699", and the default white becomes "#80FFFFFF".
                int color = Color.parseColor(snippetData.optString("bgColor", "#FFFFFFFF").replace("#FF", "#80"));
                viewHolder.mView.setBackgroundColor(color);
                try {
                    // Looks for a downloaded icon at <filesDir>/Downloadable
                    // Lessons/<organisationId>/<smallImage>.
                    String imagePath = activity.getFilesDir() + "/Downloadable Lessons/" + organisationId + "/" + snippet.smallImage;
                    File iconImage = new File(imagePath);
                    if (iconImage.exists()) {
                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }

                        Glide.with(activity)
                                .load(imagePath)
                                .override((int) (40 * density))
                                .apply(RequestOptions.circleCropTransform())
                                .into(viewHolder.icon);
                    } else {
                        // With no local file, only live_class snippets get a fallback icon. Other
                        // snippet types get none from this branch.
                        if (snippet.type.equals("live_class")) {
                            if (CAUtility.isActivityDestroyed(activity)) {
                                return;
                            }
                            Glide.with(activity)
                                    .load(R.drawable.class_si)
                                    .override((int) (50 * density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(viewHolder.icon);
                        }
                    }
                } catch (Exception e) {
                    // A failure while loading the icon is swallowed here, so the rest of the tile
                    // still binds.
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else if (levelType == 0) {

                // get throws when "level_lesson" is missing. The first Task of the level gives the
                // initial completion flag, and a null first task counts as not done.
                Level level = (Level) object.get("level_lesson");
                Task levelUnit = level.getTasks()[0];
                isItemCompleted = (levelUnit != null && levelUnit.isCompleted());

                // This string is used below as the format pattern for the title, with a type word
                // put in front of it.
                String tag = activity.getString(R.string.lesson_details_lesson_title_advanced);
                viewHolder.subTitle.setText(level.getLevelName());

                // Only the first LevelTask decides the title prefix, the small icon and the
                // placeholder thumbnail. Its type and id are also used for the progress lookup
                // further down.
                if (levelTask != null && levelTask.size() > 0) {
                    LevelTask task = levelTask.get(0);
                    taskType = task.type;
                    taskId = task.taskId;

                    if (task.type.equalsIgnoreCase("lesson")) {
                        tag = "Lesson " + tag;
                        placeHolderImage = R.drawable.placeholder_articles;
                        placeholderIconImage = R.drawable.b2b_lesson;
                    } else if (task.type.equals("conversation")) {
                        placeholderIconImage = R.drawable.b2b_conversation;
                        tag = "Conversation " + tag;
                        placeHolderImage = R.drawable.placeholder_conversations;
                    } else if (task.type.equals("video") || task.type.equals("videohtml")) {
                        placeholderIconImage = R.drawable.b2b_video;
                        tag = "Video " + tag;
                        placeHolderImage = R.drawable.placeholder_videos;
                    } else if (task.type.equals("audio")) {
                        placeholderIconImage = R.drawable.b2b_audio;
                        tag = "Audio " + tag;
                        placeHolderImage = R.drawable.placeholder_audios;
                    } else if (task.type.equals("article")) {
                        placeholderIconImage = R.drawable.b2b_article;
                        tag = "Article " + tag;
                        placeHolderImage = R.drawable.placeholder_articles;
                    } else if (task.type.equals("pronunciation")) {
                        placeholderIconImage = R.drawable.ic_pronunciation_icon;
                        tag = "Game " + tag;
                        placeHolderImage = R.drawable.placeholder_pronunciation;
                    } else if (task.type.equals("sangria")) {
                        placeholderIconImage = R.drawable.b2b_lesson;
                        tag = "Game " + tag;
                        placeHolderImage = R.drawable.cutting_chai;
                    } else if (task.type.equals("taco")) {
                        placeholderIconImage = R.drawable.b2b_lesson;
                        tag = "Game " + tag;
                        placeHolderImage = R.drawable.spelling_bee;
                    } else if (task.type.equals("flip") || task.type.equals("succint") || task.type.equals("pronunciation") || task.type.equals("dubbinggame") || task.type.equals("wordmemegame") || task.type.equals("speedgame")|| task.type.equals("chatbot")) {
                        tag = "Game " + tag;
                        placeholderIconImage = R.drawable.b2b_lesson;
                        placeHolderImage = R.drawable.placeholder_articles;
                    }else if(task.type.equalsIgnoreCase("course_test")){
                        placeholderIconImage = R.drawable.b2b_lesson;
                        tag = "Practice " + tag;
                        placeHolderImage = R.drawable.placeholder_articles;
                    } else {
                        placeholderIconImage = R.drawable.b2b_lesson;
                        placeHolderImage = R.drawable.placeholder_articles;
                    }
                } else {
                    placeholderIconImage = R.drawable.b2b_lesson;
                    placeHolderImage = R.drawable.placeholder_articles;
                }
                // The resource pattern, with any prefix added, is formatted with the level number
                // as its only argument. Locale.US keeps the digits ASCII whatever the device
                // locale.
                String title = String.format(Locale.US, tag, level.getLevelNumber());
                viewHolder.title.setText(title);

                // IS_FREE can only open a locked unit and never locks one. A "thumbnail" in
                // extraParams becomes the image URL, and a "task_id" there replaces the task's own
                // id.
                if (level.extraParams != null) {
                    boolean isFree = "1".equalsIgnoreCase(level.extraParams.optString("IS_FREE", "0"));
                    if (!unlocked) {
                        unlocked = isFree;
                    }
                    imageUrl = level.extraParams.optString("thumbnail");
                    taskId = level.extraParams.optString("task_id", taskId);
                }

                // Background colour cycles through five colours by position. For example, position
                // 7 gives 7 % 5 = 2, so yellow.
                if ((position % 5) == 0) {
                    viewHolder.image.setBackgroundResource(R.color.ca_green);
                } else if ((position % 5) == 1) {
                    viewHolder.image.setBackgroundResource(R.color.ca_red);
                } else if ((position % 5) == 2) {
                    viewHolder.image.setBackgroundResource(R.color.ca_yellow);
                } else if ((position % 5) == 3) {
                    viewHolder.image.setBackgroundResource(R.color.ca_purple);
                } else if ((position % 5) == 4) {
                    viewHolder.image.setBackgroundResource(R.color.ca_light_blue);
                }

                // When the shared kidsProgress collection exists, its answer replaces the
                // Level-based flag, and it can turn a done unit back to not done. This only
                // happens when both the task id and the task type are non-empty.
                if (CAUtility.isValidString(taskId) && CAUtility.isValidString(taskType)){
                    if (FragmentCourseDetails.kidsProgress != null) {
                        ProgressData data =  new ProgressData();
                        data.taskType = taskType;
                        data.taskNumber = taskId;
                        isItemCompleted = FragmentCourseDetails.kidsProgress.contains(data);
                    }
                }

            } else if (levelType == 1) {
                // Heading tiles: getString throws if "level_text" is missing. The subtitle is
                // cleared so a recycled tile shows no old text.
                String name = object.getString("level_text");
                viewHolder.title.setText(name);
                viewHolder.subTitle.setText("");
            }

            if (CAUtility.isActivityDestroyed(activity)) {
                return;
            }

            // Tiles are recycled, so the white tint from a locked tile must be removed before an
            // open or done icon is drawn.
            viewHolder.icon.clearColorFilter();
            // Three icon states. A tick on green means done and open. The type icon means open. A
            // white lock means locked, even when the unit is marked done.
            if (isItemCompleted && unlocked) {
                Glide.with(activity)
                        .load(R.drawable.ic_done_white_24dp)
                        .override((int) (40 * density))
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.icon);
                viewHolder.icon.setBackgroundResource(R.drawable.circle_green);

            } else if (unlocked) {

                Glide.with(activity)
                        .load(placeholderIconImage)
                        .override((int) (40 * density))
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.icon);
                viewHolder.icon.setBackgroundResource(R.drawable.circle_black_10);

            } else {

                viewHolder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.white));

                Glide.with(activity)
                        .load(R.drawable.ic_lock_outline_black_18dp)
                        .override((int) (40 * density))
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.icon);
                viewHolder.icon.setBackgroundResource(R.drawable.circle_black_10);
            }

            // The listener captures the position from this bind along with the holder, and passes
            // the holder's current item.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClick(position, viewHolder.mItem);
                }
            });

            // Gives the thumbnail the 16:9 height that matches itemWidth.
            ViewGroup.LayoutParams imgLayoutParams = viewHolder.image.getLayoutParams();
            imgLayoutParams.height = itemHeight;


            if (CAUtility.isActivityDestroyed(activity)) {
                return;
            }

            // A remote thumbnail shows the type placeholder while it loads. With no URL, the
            // placeholder itself is shown.
            if (CAUtility.isValidString(imageUrl)) {
                if (placeHolderImage > 0) {
                    Glide.with(activity)
                            .load(imageUrl)
                            .placeholder(placeHolderImage)
                            .into(viewHolder.image);
                } else {
                    Glide.with(activity)
                            .load(imageUrl)
                            .into(viewHolder.image);
                }
            } else {
                if (placeHolderImage > 0) {
                    Glide.with(activity)
                            .load(placeHolderImage)
                            .into(viewHolder.image);
                } else {
                    // No image at all: clearing cancels any earlier request on this recycled view,
                    // so an old thumbnail does not stay.
                    Glide.with(activity).clear(viewHolder.image);
                }
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    /**
     * Handles a tap. It first checks the minimum app version, then the payment gate, then sends
     * snippet units to their own screens and lesson levels to TaskLauncher. Every failure is
     * caught, and the tap then does nothing.
     */
    public void itemClick(final int position, JSONObject item) {

        try {
            // Version names are parsed as floats. With "3.2" and a minAppVersion of 3.5, an update
            // dialog shows and the tap ends. A name that does not parse, such as "3.2.1", throws,
            // and the tap goes on.
            if (course != null
                    && course.minAppVersion > Float.valueOf(CAUtility.getAppVersionName(activity))) {
                CAUtility.showDialog(activity);
                return;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            // Every tapped item must hold a Level under "level_lesson". If it does not, get throws
            // and the tap is dropped silently.
            int levelType = item.getInt("level_type");
            Level level = (Level) item.get("level_lesson");
            int lessonId = level.getLevelNumber();
            boolean isFree = false;
            if (level.extraParams != null) {
                isFree = "1".equalsIgnoreCase(level.extraParams.optString("IS_FREE", "0"));
            }
            ArrayList<LevelTask> levelTask = (ArrayList<LevelTask>) item.opt("levelTasks");

            // This is the opposite of the open rule used in binding, plus the level's IS_FREE
            // flag. The tap is logged to analytics, and the paywall appears only when the host is
            // one of the two known detail screens. On any other host, nothing shows.
            if ((course.courseStatus != 1)
                    && !course.paymentFlag.equalsIgnoreCase("0")
                    && !(course.paymentFlag.equalsIgnoreCase("1") && CAUtility.isProUser(activity))
                    && !isFree) {
                // Course is non free and user is not PRO, then show payment pop-up
                try {
                    CAAnalyticsUtility.saveAppAnalytics(activity, course.courseName, "UnitClickPopup", "" + position,
                            UserEarning.getUserId(activity), System.currentTimeMillis());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
                if (activity instanceof PremiumCourseDetailsActivity) {
                    ((PremiumCourseDetailsActivity) activity).showPayWall();
                }else if(activity instanceof PremiumCourseDetailsList){
                    ((PremiumCourseDetailsList) activity).showPayWall();
                }
                return;
            }

            // Called on every open tap, before any navigation.
            if(activity instanceof PremiumCourseDetailsActivity){
                ((PremiumCourseDetailsActivity)activity).fetchContent();
            }

            // Each snippet type starts its own screen with the snippet id, the title and the
            // organisation. An unknown type starts nothing, and the method returns either way, so
            // snippets never reach TaskLauncher.
            if (levelType == 3) {
                Snippet snippet = (Snippet) item.get("level_snippet");
                if (snippet.type.equals("mock_interview_service")) {
                    Intent resumeSampleIntent = new Intent(activity, CAScheduleCallActivity.class);
                    resumeSampleIntent.putExtra("callId", String.valueOf(snippet.id));
                    resumeSampleIntent.putExtra("organization", organisationId);
                    resumeSampleIntent.putExtra("title", snippet.title);
                    activity.startActivity(resumeSampleIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if (snippet.type.equals("resume_feedback_service")) {
                    Intent resumeSampleIntent = new Intent(activity, CAResumeActivity.class);
                    resumeSampleIntent.putExtra("resumeId", String.valueOf(snippet.id));
                    resumeSampleIntent.putExtra("organization", organisationId);
                    resumeSampleIntent.putExtra("title", snippet.title);
                    activity.startActivity(resumeSampleIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if (snippet.type.equals("record_and_get_reviewed_service")) {
                    Intent RecordSampleIntent = new Intent(activity, CARecordFeedbackActivity.class);
                    RecordSampleIntent.putExtra("recordId", String.valueOf(snippet.id));
                    RecordSampleIntent.putExtra("organization", organisationId);
                    RecordSampleIntent.putExtra("title", snippet.title);
                    activity.startActivity(RecordSampleIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if (snippet.type.equals("resume_sample")) {
                    Intent resumeSampleIntent = new Intent(activity, SampleResumePageListActivity.class);
                    resumeSampleIntent.putExtra("resumeId", String.valueOf(snippet.id));
                    resumeSampleIntent.putExtra("title", snippet.title);
                    resumeSampleIntent.putExtra("organization", organisationId);
                    activity.startActivity(resumeSampleIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                if (snippet.type.equals("cover_letter")) {
                    Intent coverLetterListIntent = new Intent(activity, CoverLetterPageListActivity.class);
                    coverLetterListIntent.putExtra("letterId", String.valueOf(snippet.id));
                    coverLetterListIntent.putExtra("title", snippet.title);
                    coverLetterListIntent.putExtra("organization", organisationId);
                    activity.startActivity(coverLetterListIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                // Live classes pass the snippet's position and id as the topic to select, and tag
                // the source as "lesson_journey".
                if (snippet.type.equals("live_class")) {
                    Intent intent = new Intent(activity, TeacherListFragmentActivity.class);
                    intent.putExtra("organization", organisationId);
                    intent.putExtra("position", snippet.position);
                    intent.putExtra("selectedTopicId", snippet.id);
                    intent.putExtra("location", "lesson_journey");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

                return;
            }

            // Lesson levels open TaskLauncher with the level number. When there is no task list,
            // it starts with no TASK_TYPE or taskId extras.
            Intent intent = new Intent(activity, TaskLauncher.class);
            intent.putExtra("TASK_NUMBER", lessonId);
            if (levelTask != null && levelTask.size() > 0) {
                LevelTask task = levelTask.get(0);
                if (CAUtility.isValidString(task.taskId)) {
                    intent.putExtra("taskId", task.taskId);
                }
                // The first task's type is mapped to a numeric TASK_TYPE code. A type missing from
                // this chain goes to the deeplink branch at the end.
                if (task.type.equalsIgnoreCase("lesson")) {
                    intent.putExtra("TASK_TYPE", 0);
                } else if(task.type.equalsIgnoreCase("course_test")){
                    // A course test skips TaskLauncher. It opens the paid test screen with the
                    // test id, and with the lesson id when a matching Lesson is found, and formats
                    // a "Practice" title the same way binding does.
                    Lesson lesson = Lesson.get(level.getLevelNumber(), course.courseId, course.organisationId);
                    String tag = activity.getString(R.string.lesson_details_lesson_title_advanced);
                    tag = "Practice " + tag;

                    Intent paidTestIntent = new Intent(activity, PaidTestStartActivity.class);
                    paidTestIntent.putExtra("product", course.courseName);
                    paidTestIntent.putExtra("isCourseTest", true);
                    paidTestIntent.putExtra("testId", task.taskId);
                    if(lesson != null){
                        paidTestIntent.putExtra("levelNumber", lesson.getLessonId());
                    }
                    // Saves the test id in preferences before the test screen starts.
                    Preferences.put(activity, "TEST_ID", task.taskId);

                    paidTestIntent.putExtra("title", String.format(Locale.US, tag, level.getLevelNumber()));
                    paidTestIntent.putExtra("organisationId", course.organisationId);

                    activity.startActivity(paidTestIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    return;
                } else if (task.type.equals("conversation")) {
                    intent.putExtra("TASK_TYPE", 12);
                } else if (task.type.equals("sangria")) {
                    intent.putExtra("TASK_TYPE", 1);
                    // Game types read the game mode from extraParams. A missing "gameType", or
                    // missing extraParams, means single player.
                    if (level.extraParams != null) {
                        intent.putExtra("singlePlayer", "singlePlayer".equalsIgnoreCase(level.extraParams.optString("gameType", "singlePlayer")));
                    } else {
                        intent.putExtra("singlePlayer", true);
                    }
                } else if (task.type.equals("taco")) {
                    intent.putExtra("TASK_TYPE", 2);
                    if (level.extraParams != null) {
                        intent.putExtra("singlePlayer", "singlePlayer".equalsIgnoreCase(level.extraParams.optString("gameType", "singlePlayer")));
                    } else {
                        intent.putExtra("singlePlayer", true);
                    }
                } else if (task.type.equals("article")) {
                    intent.putExtra("TASK_TYPE", 20);
                } else if (task.type.equals("audio")) {
                    intent.putExtra("TASK_TYPE", 9);
                } else if (task.type.equals("video")) {
                    intent.putExtra("TASK_TYPE", 8);
                } else if (task.type.equals("sampleTraining")) {
                    intent.putExtra("TASK_TYPE", 11);
                } else if (task.type.equals("flip")) {
                    intent.putExtra("TASK_TYPE", 10);
                } else if (task.type.equals("succint")) {
                    intent.putExtra("TASK_TYPE", 13);
                } else if (task.type.equals("pronunciation")) {
                    intent.putExtra("TASK_TYPE", 14);
                } else if (task.type.equals("videohtml")) {
                    intent.putExtra("TASK_TYPE", 37);
                } else if (task.type.equals("dubbinggame")) {
                    intent.putExtra("TASK_TYPE", 38);
                } else if (task.type.equals("wordmemegame")) {
                    intent.putExtra("TASK_TYPE", 40);
                } else if (task.type.equals("speedgame")) {
                    intent.putExtra("TASK_TYPE", 41);
                } else if(task.type.equals("chatbot")){
                    intent.putExtra("TASK_TYPE", 43);
                } else {
                    // Unknown types open the level's DEEPLINK when it is valid. When extraParams
                    // exist, the tap ends here even without a deeplink. When they are missing,
                    // control falls through and TaskLauncher starts with no TASK_TYPE.
                    if (level.extraParams != null) {
                        String deeplink = level.extraParams.optString("DEEPLINK");
                        if (CAUtility.isValidString(deeplink)) {
                            Intent i = new Intent(activity, NewDeeplinkUtility.class);
                            i.putExtra("isCalledFromApp", "true");
                            i.putExtra("url", deeplink);
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                        return;
                    }
                }
            }
            // Extras shared by every TaskLauncher start: the organisation, the level number again
            // as "position", and the level name.
            intent.putExtra("organization", organisationId);
            intent.putExtra("position", lessonId);
            intent.putExtra("description", level.getLevelName());
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Holds the tile's views, found once when the holder is created, and the JSONObject last bound
     * to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subTitle;
        public TextView coinsRemaining;
        public ImageView icon;
        public ImageView image;
        public final View mView;
        /**
         * Set on every bind, so a tap always acts on the item currently shown.
         */
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            image = view.findViewById(R.id.image);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.subTitle);
            coinsRemaining = view.findViewById(R.id.coinsRemaining);
        }
    }

    /**
     * Replaces the whole data set and redraws every tile, because no change range is reported. The
     * caller must not pass null.
     */
    public void refreshList(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
