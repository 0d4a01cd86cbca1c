/*
 * Lists a premium course's lessons and fills a counsellor header beside them. onCreateView reads
 * the course and organization arguments and starts an IndexLoader, whose onListLoaded callback
 * builds the list and its tap handler. When a course is present, it also starts a
 * FetchPremiumMessage thread and hands it this fragment. The header's state fields and views are
 * exposed through the getters and setters below for that work to fill. The loaded rows are also
 * kept in the static lessonList, which is shared by every instance.
 */
package com.SyleNex.landingpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.index.IndexLoader;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The lessons of a premium course (its "courseObject" and "organization" arguments), under a
 * header with the course counsellor's latest message (FetchPremiumMessage). A lesson opens in
 * LessonDetailsNew.
 */
public class Lessons extends CAFragment implements IndexLoader.OnListLoadListener {
    /**
     * Static, so all instances and any caller of getLessonList see the latest loaded rows. Each
     * onListLoaded replaces it, and it stays an empty array until the first load.
     */
    public static JSONArray lessonList = new JSONArray();

    public PremiumCourse courseObject;
    public int organization;
    /**
     * The message, category and sender fields start empty and change only through their setters.
     */
    public String message = "";
    public String categoryType = "";
    public String categoryName = "";
    public String senderImage = "";
    public HelplineCategory helplineCategory;
    public View headerLayout;
    public View buttonView;
    public TextView messageView;
    public ImageView profileImageView;
    public ListView lessonListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lessons, container, false);
        headerLayout = rootView.findViewById(R.id.counsellorHeader);
        buttonView = rootView.findViewById(R.id.counsellorButton);
        messageView = (TextView) rootView.findViewById(R.id.counsellorMessage);
        profileImageView = (ImageView) rootView.findViewById(R.id.counsellorImage);
        lessonListView = (ListView) rootView.findViewById(R.id.lessonList);
        // Without arguments, courseObject stays null (so no message fetch starts) and organization
        // stays 0.
        if (getArguments() != null) {
            courseObject = getArguments().getParcelable("courseObject");
            organization = getArguments().getInt("organization", 0);
        }
        // The lesson index loads whether or not a course was passed, and its result comes back
        // through onListLoaded.
        new IndexLoader(getActivity(), this, new DailyTask(getActivity()), organization, true, 0, true).execute();
        if (courseObject != null) {
            // The message fetch runs on its own thread and works through this fragment's getters
            // and setters.
            new Thread(new FetchPremiumMessage(this)).start();
        }
        return rootView;
    }

    @Override
    public void pageScrollStateChanged() {
    }

    @Override
    public void onListLoaded(JSONArray result) {
        // The result can arrive after the fragment has been detached, and getString or getActivity
        // would then fail, so a late result is dropped.
        if (!isAdded()) return;
        lessonList = result;
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<Integer> lessonNumbers = new ArrayList<>();
        // Only non-null rows with level_type 0 become list items, so a list position can differ
        // from the row's index in result. For example, rows [type 0 lesson 1, type 1, type 0
        // lesson 2] give two items, and position 1 maps to lesson 2.
        for (int i = 0; i < result.length(); i++) {
            JSONObject row = result.optJSONObject(i);
            if (row != null && row.optInt("level_type") == 0) {
                // The row carries a Level object under level_lesson, not nested JSON, so it is
                // cast rather than parsed.
                Level level = (Level) row.opt("level_lesson");
                // The localized "lesson number" pattern is filled with the level number, followed
                // by two spaces and the level name.
                titles.add(String.format(Locale.US, getString(R.string.lesson_details_lesson_number), level.getLevelNumber()) + "  " + level.getLevelName());
                lessonNumbers.add(level.getLevelNumber());
            }
        }
        lessonListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LessonDetailsNew.class);
                // position is the position in the filtered list, not the row's index in
                // lessonList. lessonNumbers keeps the same order as titles, which is why it can be
                // indexed by that position.
                intent.putExtra("position", position);
                intent.putExtra("lessonNumber", lessonNumbers.get(position));
                intent.putExtra("org", organization);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onListLoadCancelled() {
    }

    public static JSONArray getLessonList() {
        return lessonList;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public HelplineCategory getHelplineCategory() {
        return helplineCategory;
    }

    public void setHelplineCategory(HelplineCategory helplineCategory) {
        this.helplineCategory = helplineCategory;
    }

    public View getButtonView() {
        return buttonView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public ImageView getProfileImageView() {
        return profileImageView;
    }

    /**
     * Uses the header view bound in onCreateView, so calling this before the view is created
     * throws a NullPointerException.
     */
    public void setHeaderVisibility(boolean visible) {
        headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
