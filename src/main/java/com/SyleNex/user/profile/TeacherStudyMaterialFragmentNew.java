/*
 * Shows the learning items of one teacher's public profile as a list or grid inside a
 * UserPublicProfile screen. When the view is created and the device is online, a LoadContentTask
 * asks the server for the content tied to the host's searched code, turns each JSON entry into a
 * map through decorateItem, and hands the maps to the main thread. onPostExecute copies them into
 * studyList, which backs a StudyRecyclerViewAdapter whose item taps reach the host through
 * OnListFragmentInteractionListener. contentLoaded stops repeat loads while a view lives and is
 * cleared when the view is destroyed, so a recreated view fetches again.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment showing a teacher's study material as a list of items.
 */
public class TeacherStudyMaterialFragmentNew extends CAFragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private Activity activity;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    ArrayList<HashMap<String, Object>>  studyList;
    StudyRecyclerViewAdapter studyAdapter;
    LoadContentTask loadTask;
    /**
     * True after a successful load, and while it is set onCreateView skips fetching. It is reset
     * in onDestroyView.
     */
    boolean contentLoaded;
    private NestedScrollView noContentView;
    /**
     * Code sent to the server to choose whose content is loaded. It is read from the host in
     * onCreateView, before any load starts.
     */
    private String searchCode = "";

    public TeacherStudyMaterialFragmentNew() {
    }

    @SuppressWarnings("unused")
    public static TeacherStudyMaterialFragmentNew newInstance(int columnCount) {
        TeacherStudyMaterialFragmentNew fragment = new TeacherStudyMaterialFragmentNew();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, for example when the no-arg constructor is used directly,
        // mColumnCount stays 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_study_material, container, false);
        activity = getActivity();
        // The host must be a UserPublicProfile, or this cast and the one for profileData throw
        // ClassCastException. searchCode is read before loadContent so that the task sends it.
        searchCode = ((UserPublicProfile)activity).helloCodeToSearch;
        recyclerView = view.findViewById(R.id.recycler);
        noContentView = view.findViewById(R.id.noContent);
        TextView headerTV = view.findViewById(R.id.header);
        String teacherName = "Teacher";
        JSONObject teacherdata = ((UserPublicProfile)activity).profileData;
        // Falls back to "Teacher" when the host has no profile data or the profile has no name
        // key.
        if(teacherdata != null && teacherdata.has("name")) {
            teacherName = teacherdata.optString("name", "Teacher");
        }
        headerTV.setText(String.format(Locale.US, getString(R.string.teacher_content_header), teacherName));
        Context context = view.getContext();
        // For example, a count of 0 or 1 gives one vertical column, while 2 gives a two-column
        // grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // Offline, nothing is fetched and the list and empty views keep their layout defaults.
        // contentLoaded is cleared in onDestroyView, so each new view normally triggers one fresh
        // fetch.
        if(CAUtility.isConnectedToInternet(activity) && ! contentLoaded) {
            loadContent();
        }
        return view;
    }

    private void loadContent() {
        // Cancels any earlier task with interruption, so its onPostExecute never runs and cannot
        // overwrite newer results.
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadContentTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", "3");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach fails at once with a RuntimeException unless the host implements the listener,
        // which is later handed to the adapter.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next onCreateView load again, because the new view's RecyclerView starts with
        // no adapter set.
        contentLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void setVisibility(boolean visible) {

    }

    @Override
    public void pageScrollStateChanged() {

    }
    /**
     * Implemented by the host activity to receive interactions with list items.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(HashMap<String, Object> item);
    }

    private class LoadContentTask  extends AsyncTask<String, Void, Boolean> {

        /**
         * Filled only on the background thread and read in onPostExecute after doInBackground
         * returns. AsyncTask orders those two steps, so no locking is used.
         */
        private final ArrayList<HashMap<String, Object>> loadedItems = new ArrayList<>();


        /**
         * Fetches the teacher's content from the server and collects it for the study list.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            String itemId = params[0];
            String limit = params[1];

            ArrayList<CAServerParameter> feedParameters = new ArrayList<>();
            feedParameters.add(new CAServerParameter("user_profile", "true"));
            feedParameters.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
            feedParameters.add(new CAServerParameter("helloCode", searchCode));

            try {
                // This call is synchronous on the background thread. From here on, any exception
                // ends the whole load with false: bad JSON, a missing userDetails field, or a
                // non-numeric id or count. Items parsed before the failure are dropped.
                String getFeedComments = CAServerInterface.callPHPActionSync(activity, "getUserIndividualContent", feedParameters);

                JSONObject jsonObject = new JSONObject(getFeedComments);
                JSONArray jsonArray = jsonObject.optJSONArray("success");
                // A missing, non-array or empty success field counts as failure and shows the
                // empty view. Entries that are not objects are skipped, which can still leave a
                // successful result with no items.
                if (jsonArray != null && jsonArray.length() != 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        if(obj == null) {
                            continue;
                        }
                        // When fields are absent, type defaults to "video" and coins to 30, and
                        // the other strings become empty.
                        String type = obj.optString("type", "video");
                        String id = obj.optString("id");
                        String description = obj.optString("title");

                        String category = obj.optString("category");
                        String difficulty = obj.optString("difficulty");
                        int coins = obj.optInt("coins", 30);
                        boolean track = obj.optBoolean("track");
                        String priority = obj.optString("priority");
                        String timeToComplete = obj.optString("time");
                        HashMap<String, Object> object = new HashMap<>();
                        object.put("type", type);
                        object.put("id", id);
                        object.put("title", description);

                        object.put("category", category);
                        object.put("difficulty", difficulty);
                        object.put("coins", coins);
                        object.put("track", track);
                        object.put("time", timeToComplete);
                        object.put("priority", priority);
                        HashMap<String, Object> commentObject;
                        // Both branches store completedRecentName and completedCount on the raw
                        // map before calling decorateItem. That method edits and returns the same
                        // map, so avatar and hellocode below are added to the item itself.
                        if (obj.has("userDetails")) {
                            object.put("completedRecentName", obj.getJSONObject("userDetails").get("name"));
                            object.put("completedCount", obj.get("totalCompletedCount"));
                            commentObject = decorateItem(object, obj.getJSONObject("userDetails").get("name").toString(), obj.get("totalCompletedCount").toString());
                            commentObject.put("avatar", obj.getJSONObject("userDetails").get("avatar"));
                            commentObject.put("hellocode", obj.getJSONObject("userDetails").get("hellocode"));
                        } else {
                            // With no userDetails, the name passed on is empty, which makes
                            // decorateItem use the no-name text. A missing count becomes 0 in
                            // completedCount and "0" for the text.
                            object.put("completedRecentName", null);
                            object.put("completedCount", obj.optInt("totalCompletedCount"));
                            commentObject = decorateItem(object, "", obj.optString("totalCompletedCount", "0").toString());
                        }

                        loadedItems.add(commentObject);
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                return false;
            }
            return true;
        }

        /**
         * Shows the loaded items, or the empty view when nothing could be loaded.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                // Set even when every entry was skipped, so an empty result is not fetched again
                // until the view is recreated.
                contentLoaded = true;
                // Created lazily. The list is kept across loads, and each load replaces its
                // contents.
                if (studyList == null) {
                    studyList = new ArrayList<>();
                }
                studyList.clear();
                studyList.addAll(loadedItems);
                // Reached with an empty list when the server array held only non-object entries.
                if(studyList == null || studyList.size() == 0) {
                    noContentView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    // The adapter is built once around this same studyList instance. Later loads
                    // refill that list and only refresh.
                    if(studyAdapter == null) {
                        studyAdapter = new StudyRecyclerViewAdapter(activity, studyList, mListener);
                    } else {
                        studyAdapter.refreshList();
                    }
                    // After the view is recreated, the new RecyclerView has no adapter, so the
                    // kept adapter is attached again here.
                    if (recyclerView.getAdapter() != studyAdapter) {
                        recyclerView.setAdapter(studyAdapter);
                    }
                }
            } else {
                noContentView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns a raw item into its display form in place and returns the same map. The type string
     * moves to imageFolder and is replaced by a numeric code, then heading, icons, top text and
     * image path are added. It expects data to hold String values under type and id.
     */
    HashMap<String, Object> decorateItem(HashMap<String, Object> data, String name, String total) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());

        // Formats the count for the device locale, so "1234" becomes "1,234" in an English locale.
        // The formatted text goes only into topString, while completedCount keeps the unformatted
        // value.
        total = numberFormat.format(Integer.parseInt(total));
        switch (data.get("type").toString()) {
            case "video":
                // Copies the original type string before the next line overwrites type with a
                // number. The image path built below depends on this copy.
                data.put("imageFolder", data.get("type"));
                data.put("type", 8);
                // challengeNumber holds the id as an Integer, while id itself stays a String.
                data.put("challengeNumber", Integer.valueOf((String) data.get("id")));
                data.put("heading", "Video");
                data.put("actionDrawable", R.drawable.b2b_video);
                data.put("placeholderImage", R.drawable.placeholder_videos);
                // Uses the no-name text, which takes only the count, when name is empty, and
                // otherwise the text that takes both name and count.
                data.put("topString", name.equalsIgnoreCase("") ? getResources().getString(R.string.practice_social_video_noname, total) : getResources().getString(R.string.practice_social_video, name, total));
                break;
            case "audio":
                data.put("imageFolder", data.get("type"));
                data.put("type", 9);
                data.put("challengeNumber", Integer.valueOf((String) data.get("id")));
                data.put("heading", "Audio");
                data.put("actionDrawable", R.drawable.b2b_audio);
                data.put("placeholderImage", R.drawable.placeholder_audios);
                data.put("topString", name.equalsIgnoreCase("") ? getResources().getString(R.string.practice_social_audio_noname, total) : getResources().getString(R.string.practice_social_audio, name, total));
                break;
            case "article":
                data.put("imageFolder", data.get("type"));
                data.put("type", 4);
                data.put("challengeNumber", Integer.valueOf((String) data.get("id")));
                data.put("heading", "Article");
                data.put("actionDrawable", R.drawable.b2b_article);
                data.put("placeholderImage", R.drawable.placeholder_articles);
                data.put("topString", name.equalsIgnoreCase("") ? getResources().getString(R.string.practice_social_article_noname, total) : getResources().getString(R.string.practice_social_article, name, total));
                break;
            case "news":
                data.put("imageFolder", data.get("type"));
                data.put("type", 6);
                data.put("challengeNumber", Integer.valueOf((String) data.get("id")));
                data.put("heading", "News");
                data.put("actionDrawable", R.drawable.b2b_article);
                data.put("placeholderImage", R.drawable.placeholder_news);
                data.put("topString", name.equalsIgnoreCase("") ? getResources().getString(R.string.practice_social_news_noname, total) : getResources().getString(R.string.practice_social_news, name, total));
                break;
            case "conversation":
                data.put("imageFolder", data.get("type"));
                data.put("type", 3);
                data.put("challengeNumber", Integer.valueOf((String) data.get("id")));
                data.put("heading", "Conversation");
                data.put("placeholderImage", R.drawable.placeholder_conversations);
                data.put("actionDrawable", R.drawable.ic_mic_white_24dp);
                // Uses the same top text strings as the default case.
                data.put("topString", name.equalsIgnoreCase("") ? getResources().getString(R.string.practice_social_games_noname, total) : getResources().getString(R.string.practice_social_games, name, total));
                break;

            default:
                data.put("imageFolder", data.get("type"));
                // Any other type string, including an empty one, lands here with code -999 and the
                // generic heading and images.
                data.put("type", -999);
                data.put("challengeNumber", Integer.valueOf((String) data.get("id")));
                data.put("heading", "New Activity");
                data.put("placeholderImage", R.drawable.rocket_new);
                data.put("actionDrawable", R.drawable.ic_play_arrow_white_24dp);
                data.put("topString", name.equalsIgnoreCase("") ? getResources().getString(R.string.practice_social_games_noname, total) : getResources().getString(R.string.practice_social_games, name, total));
                break;
        }

        // For type "video" and id "42", this gives "video_42.webp" and the path Practice.BASE_PATH
        // + "video/video_42.webp".
        String fileName = data.get("imageFolder") + "_" + data.get("id") + ".webp";

        String path = Practice.BASE_PATH + data.get("imageFolder") +"/" + fileName;
        data.put("imagePath", path);
        return data;
    }

}
