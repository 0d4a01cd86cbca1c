/*
 * Shows a teacher's articles and videos as two paged lists inside a public profile screen.
 * onCreateView finds the views, reads the teacher code from the host UserPublicProfile and calls
 * setupCourseFragment. setupCourseFragment starts a first fetch of three items per list and wires
 * each "more" button to fetch five more, starting at the current list size. Each fetch runs as an
 * AsyncTask that posts to the server and parses the "success" array into string maps; back on the
 * UI thread, the task appends them to articleList or videoList and refreshes the matching adapter.
 * Tapping an article opens EBookReading; tapping a video hands its numeric id to
 * wrapperUtility.launchTask.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.practice.ebookreading.EBookReading;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherStudyMaterialFragment extends CAFragment {
    private ViewGroup rootView;
    private Activity hostActivity;

    private NonScrollListView videoListView;
    /**
     * Every video fetched so far, in the order the server returned them. Its size is the offset
     * for the next page, and each map holds id, title, category, difficulty, image and path keys.
     */
    private ArrayList<HashMap<String, String>> videoList;
    private NonScrollListView articleListView;
    /**
     * Every article fetched so far, in server order. Its size is the offset for the next article
     * page, and each map holds id, title, category, difficulty and image keys.
     */
    private ArrayList<HashMap<String, String>> articleList;
    /**
     * Created on the first successful display and reused afterwards. It keeps its own copy of the
     * list, refreshed through updateItems.
     */
    private VideoAdapter videoAdapter;
    private ArticleAdapter articleAdapter;
    private CardView videoLayout, articleLayout;

    /**
     * Sent as creatorId in every fetch. It holds an empty string until onCreateView reads it from
     * the host activity.
     */
    private String creatorCode = "";



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void pageScrollStateChanged() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_teacher_profile_study_material, container, false);
        articleLayout = (CardView) rootView.findViewById(R.id.teacherArticleLayout);
        articleListView = (NonScrollListView) rootView.findViewById(R.id.my_article_list);
        videoLayout = (CardView) rootView.findViewById(R.id.teacherVideoLayout);
        videoListView = (NonScrollListView) rootView.findViewById(R.id.my_video_list);
        hostActivity = getActivity();
        // The cast requires the host to be a UserPublicProfile; any other activity throws
        // ClassCastException here. creatorCode must be set before setupCourseFragment runs,
        // because the fetches it starts send this value.
        creatorCode = ((UserPublicProfile) hostActivity).helloCodeToSearch;

        setupCourseFragment();
        return rootView;

    }
    @Override
    public void onResume(){
        super.onResume();

    }
    /**
     * Only the hidden case does anything. Becoming visible again does not refetch or redraw the
     * lists.
     */
    @Override
    public void setVisibility(boolean isVisibleToUser) {

            if (!isVisibleToUser) {
                hideContent();
            }
    }

    /**
     * Set to true by whichever of displayArticles or displayVideos runs first. After that, neither
     * method turns a more button visible again, since both test this single flag.
     */
    private boolean contentShown =false;
    private void hideContent() {
    }

    /**
     * Dims a pressed view to 30% opacity while the finger is down or moving. Any other action,
     * such as up or cancel, restores full opacity.
     */
    private TextView.OnTouchListener touchAlphaListener = new TextView.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.3f);
            } else {
                view.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires after the touch.
            return false;
        }
    };

    /**
     * Wires both more buttons and starts the first page of each list. Example: the first article
     * fetch asks for offset 0 and limit 3; if 3 items arrive, a more tap asks for offset 3 and
     * limit 5.
     */
    private void setupCourseFragment() {
        TextView moreArticleView = (TextView) rootView.findViewById(R.id.moreArticle);
        moreArticleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked here as well as in fetchArticles so the user gets a
                // toast. fetchArticles on its own simply returns without a message when offline.
                if (CAUtility.isConnectedToInternet(hostActivity))
                    fetchArticles(String.valueOf(articleList.size()), "5");
                else
                    CAUtility.showToast(getString(R.string.network_error_1));

            }
        });
        moreArticleView.setOnTouchListener(touchAlphaListener);
        // The list must exist before the first fetch, because the "more" click reads its size.
        articleList = new ArrayList<HashMap<String, String>>();
        fetchArticles("0", "3");

        TextView moreVideoView = (TextView) rootView.findViewById(R.id.moreVideos);
        moreVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(hostActivity))
                    fetchVideos(String.valueOf(videoList.size()), "5");
                else
                    CAUtility.showToast(getString(R.string.network_error_1));

            }
        });
        moreVideoView.setOnTouchListener(touchAlphaListener);
        videoList = new ArrayList<HashMap<String, String>>();
        fetchVideos("0", "3");
    }

    private VideoFetchTask videoTask;

    /**
     * Offset and count travel as strings, the AsyncTask parameters, and become the offset and
     * limit post values. Nothing happens when there is no connection.
     */
    private void fetchVideos(String offset, String count) {
        if (CAUtility.isConnectedToInternet(hostActivity)) {
            // Only the latest video fetch is tracked. A cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so the earlier request never redraws the list and its
            // items are never added to videoList.
            if (videoTask != null) {
                videoTask.cancel(true);
            }
            videoTask = new VideoFetchTask();
            videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset, count);
        }
    }

    private ArticleFetchTask articleTask;

    /**
     * Works like fetchVideos for articles. A new call cancels any article fetch still running, so
     * only the newest request can append to articleList.
     */
    private void fetchArticles(String offset, String count) {
        if (CAUtility.isConnectedToInternet(hostActivity)) {
            if (articleTask != null) {
                articleTask.cancel(true);
            }
            articleTask = new ArticleFetchTask();
            articleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset, count);
        }
    }

    /**
     * Loads one page of the teacher's videos and, on success, appends it to videoList and shows
     * or hides the video card.
     */
    class VideoFetchTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Receives the server's "error" text when the reply has no success array, or the default
         * text when that key is absent too.
         */
        private String errorMessage;
        /**
         * Filled on the background thread and read in onPostExecute. That runs only after
         * doInBackground returns, so the page passes between threads without locking.
         */
        private ArrayList<HashMap<String, String>> pageItems = new ArrayList<HashMap<String, String>>();

        @Override
        protected Boolean doInBackground(String... Args) {
            String offset = Args[0];
            String count = Args[1];

            // Both fetch tasks send the same five parameters; only the server action name differs.
            ArrayList<CAServerParameter> postValues = new ArrayList<CAServerParameter>();
            postValues.add(new CAServerParameter("teacher", "true"));
            postValues.add(new CAServerParameter("createdBy", "teacher"));
            postValues.add(new CAServerParameter("creatorId", creatorCode));
            postValues.add(new CAServerParameter("offset", offset));
            postValues.add(new CAServerParameter("limit", count));

            try {
                // Blocking server call. It is allowed here because doInBackground runs off the UI
                // thread.
                String result = CAServerInterface.callPHPActionSync(hostActivity, "getTeacherVideo", postValues);
                JSONObject responseData = new JSONObject(result);
                // optJSONArray returns null when "success" is missing or not an array, which
                // selects the error branch below.
                JSONArray videoData = responseData.optJSONArray("success");

                if (videoData != null) {
                    // Fewer items than requested means there is nothing more to load
                    if (Integer.valueOf(count) > videoData.length()) {
                        // Views may only be touched on the UI thread, so the hide is posted there.
                        // isAdded skips it if the fragment was removed before the Runnable ran.
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                rootView.findViewById(R.id.moreVideos).setVisibility(View.GONE);
                            }
                        });
                    }


                    // Entries that are not JSON objects are skipped. optString yields an empty
                    // string for a missing field, so every map has all six keys.
                    for (int i = 0; i < videoData.length(); i++) {
                        JSONObject jsonObject = videoData.optJSONObject(i);
                        if (jsonObject != null) {
                            String id = jsonObject.optString("ID");
                            String title = jsonObject.optString("TITLE");
                            String category = jsonObject.optString("CATEGORY");
                            String difficulty = jsonObject.optString("DIFFICULTY");
                            String image = jsonObject.optString("IMAGE");
                            String path = jsonObject.optString("PATH");

                            HashMap<String, String> videoItem = new HashMap<String, String>();
                            videoItem.put("id", id);
                            videoItem.put("title", title);
                            videoItem.put("category", category);
                            videoItem.put("difficulty", difficulty);
                            videoItem.put("image", image);
                            videoItem.put("path", path);

                            pageItems.add(videoItem);
                        }
                    }
                    return true;
                } else {
                    if (videoData == null) {
                        errorMessage = responseData.optString("error", "Error try again");
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if(videoList == null){
                    videoList = new ArrayList<HashMap<String, String>>();
                }
                videoList.addAll(pageItems);
                // An empty total hides the whole card. For example, a first page with zero videos
                // leaves the video section hidden.
                if (videoList.size() > 0) {
                    videoLayout.setVisibility(View.VISIBLE);
                    displayVideos();
                } else {
                    videoLayout.setVisibility(View.GONE);
                    videoListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loads one page of the teacher's articles and, on success, appends it to articleList and
     * shows or hides the article card.
     */
    class ArticleFetchTask extends AsyncTask<String, Void, Boolean> {
        private String errorMessage;
        private ArrayList<HashMap<String, String>> pageItems = new ArrayList<HashMap<String, String>>();

        @Override
        protected Boolean doInBackground(String... Args) {
            String offset = Args[0];
            String count = Args[1];

            ArrayList<CAServerParameter> postValues = new ArrayList<CAServerParameter>();
            postValues.add(new CAServerParameter("teacher", "true"));
            postValues.add(new CAServerParameter("createdBy", "teacher"));
            postValues.add(new CAServerParameter("creatorId", creatorCode));
            postValues.add(new CAServerParameter("offset", offset));
            postValues.add(new CAServerParameter("limit", count));

            try {
                // Same request as the video task, sent to the article action instead.
                String result = CAServerInterface.callPHPActionSync(hostActivity, "getTeacherArticles", postValues);
                JSONObject responseData = new JSONObject(result);
                JSONArray articleData = responseData.optJSONArray("success");

                if (articleData != null) {
                    // Fewer items than requested means there is nothing more to load
                    if (Integer.valueOf(count) > articleData.length()) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                rootView.findViewById(R.id.moreArticle).setVisibility(View.GONE);
                            }
                        });
                    }


                    // Article maps carry five keys; unlike videos there is no path.
                    for (int i = 0; i < articleData.length(); i++) {
                        JSONObject jsonObject = articleData.optJSONObject(i);
                        if (jsonObject != null) {
                            String id = jsonObject.optString("ID");
                            String title = jsonObject.optString("TITLE");
                            String category = jsonObject.optString("CATEGORY");
                            String difficulty = jsonObject.optString("DIFFICULTY");
                            String image = jsonObject.optString("IMAGE");

                            HashMap<String, String> articleItem = new HashMap<String, String>();
                            articleItem.put("id", id);
                            articleItem.put("title", title);
                            articleItem.put("category", category);
                            articleItem.put("difficulty", difficulty);
                            articleItem.put("image", image);

                            pageItems.add(articleItem);
                        }
                    }
                    return true;
                } else {
                    if (articleData == null) {
                        errorMessage = responseData.optString("error", "Error try again");
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result leaves articleList unchanged, so a later more tap requests the same
            // offset again.
            if (result) {
                if(articleList == null){
                    articleList = new ArrayList<HashMap<String, String>>();
                }
                articleList.addAll(pageItems);
                if (articleList.size() > 0) {
                    articleLayout.setVisibility(View.VISIBLE);
                    displayArticles();
                } else {
                    articleLayout.setVisibility(View.GONE);
                    articleListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The more button appears only when at least 3 articles are listed and contentShown is still
     * false. It also hides the noItem view, since the list now has content.
     */
    private void displayArticles() {

        if (articleList.size() >= 3 && !contentShown) {
            rootView.findViewById(R.id.moreArticle).setVisibility(View.VISIBLE);
        }
        contentShown=true;
        articleListView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.noItem).setVisibility(View.GONE);
        // The adapter never reads articleList directly, so each display hands it a fresh copy.
        // Setting the adapter and click listener again rebinds the list view to it.
        if (articleAdapter != null) {
            articleAdapter.updateItems(articleList);
            articleListView.setAdapter(articleAdapter);
            articleListView.setOnItemClickListener(articleAdapter);
        } else {
            articleAdapter = new ArticleAdapter(articleList);
            articleListView.setAdapter(articleAdapter);
            articleListView.setOnItemClickListener(articleAdapter);
        }
    }

    /**
     * Mirrors displayArticles for videos: it shows the more button under the same shared-flag rule
     * and hides the noVideoItem view.
     */
    private void displayVideos() {
        if (videoList.size() >= 3 && !contentShown) {
            rootView.findViewById(R.id.moreVideos).setVisibility(View.VISIBLE);
        }
        contentShown = true;
        videoListView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.noVideoItem).setVisibility(View.GONE);
        if (videoAdapter != null) {
            videoAdapter.updateItems(videoList);
            videoListView.setAdapter(videoAdapter);
            videoListView.setOnItemClickListener(videoAdapter);
        } else {
            videoAdapter = new VideoAdapter(videoList);
            videoListView.setAdapter(videoAdapter);
            videoListView.setOnItemClickListener(videoAdapter);
        }
    }

    /**
     * Keeps its own copy of the items, so changes to articleList reach the screen only through
     * updateItems. It also serves as the list's item click listener.
     */
    private class ArticleAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<HashMap<String, String>> items;

        public ArticleAdapter(ArrayList<HashMap<String, String>> itemList) {
            items = new ArrayList<HashMap<String, String>>(itemList);
        }

        /**
         * Replaces the copy wholesale and notifies the list view so every row is redrawn.
         */
        public void updateItems(ArrayList<HashMap<String, String>> itemList) {
            items = new ArrayList<HashMap<String, String>>(itemList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids come from the map's hashCode, so two items with identical fields share an
            // id.
            return getItem(i).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder viewHolder;
            // A new row inflates the layout and caches its child views in the tag. A recycled row
            // reuses the cached holder instead of looking the views up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_item_layout, parent, false);
                viewHolder = new ArticleViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.categoryView = (TextView) convertView.findViewById(R.id.category);
                viewHolder.difficultyView = (TextView) convertView.findViewById(R.id.difficultyLevel);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.articleImage);
                viewHolder.layoutView = (LinearLayout) convertView.findViewById(R.id.viewLayout);
                viewHolder.viewCountView = (TextView) convertView.findViewById(R.id.viewCount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ArticleViewHolder) convertView.getTag();
            }

            HashMap<String, String> articleItem = getItem(position);
            String title = articleItem.get("title");
            String category = articleItem.get("category");
            String difficulty = articleItem.get("difficulty");
            String articleImage = articleItem.get("image");

            // The stored value is a file name, joined to ARTICLE_IMAGE_PATH to form the load
            // address. The placeholder shows until the image arrives.
            if(CAUtility.isValidString(articleImage)) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                Glide.with(hostActivity).load(UserPublicProfile.ARTICLE_IMAGE_PATH + articleImage).apply(RequestOptions.placeholderOf(R.drawable.placeholder_articles)).into(viewHolder.imageView);
            } else {
                // Clearing cancels any pending load and removes an image a recycled row may still
                // show. The view's visibility is left as it was.
                Glide.with(hostActivity).clear(viewHolder.imageView);
            }
            viewHolder.titleView.setText(title);
            viewHolder.categoryView.setText(category);
            viewHolder.difficultyView.setText(difficulty);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> item = getItem(position);
            Log.i("ArticleTesting", "onItemClick position = " + position + " item= " + item);
            Bundle bundle = new Bundle();
            bundle.putString("articleId", item.get("id"));
            bundle.putString("language", "english");
            bundle.putString("title", item.get("title"));
            bundle.putString("smallImageName", item.get("image"));
            bundle.putInt("callingfrom", 1);
            bundle.putString("taskTitle", item.get("title"));
            bundle.putString("isTeacherArticle", "true");
            bundle.putInt("organization", 0);
            bundle.putString("isCalledFromApp", "true");
            Intent articleMeaningIntent = new Intent(hostActivity, EBookReading.class);
            articleMeaningIntent.putExtras(bundle);
            startActivity(articleMeaningIntent);
            // Called right after startActivity so the slide animation applies to this transition.
            hostActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        private class ArticleViewHolder {
            TextView titleView;
            TextView categoryView;
            TextView difficultyView;
            LinearLayout layoutView;
            ImageView imageView;
            TextView viewCountView;
        }
    }

    /**
     * Same structure as ArticleAdapter, and it reuses the article row layout. Thumbnails come from
     * VIDEO_IMAGE_PATH, and a tap launches the video instead of opening a reader.
     */
    private class VideoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<HashMap<String, String>> items;

        public VideoAdapter(ArrayList<HashMap<String, String>> itemList) {
            items = new ArrayList<HashMap<String, String>>(itemList);
        }

        public void updateItems(ArrayList<HashMap<String, String>> itemList) {
            items = new ArrayList<HashMap<String, String>>(itemList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return getItem(i).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_list_item_layout, parent, false);
                viewHolder = new VideoViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.categoryView = (TextView) convertView.findViewById(R.id.category);
                viewHolder.difficultyView = (TextView) convertView.findViewById(R.id.difficultyLevel);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.articleImage);
                viewHolder.layoutView = (LinearLayout) convertView.findViewById(R.id.viewLayout);
                viewHolder.viewCountView = (TextView) convertView.findViewById(R.id.viewCount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoViewHolder) convertView.getTag();
            }

            HashMap<String, String> videoItem = getItem(position);
            String title = videoItem.get("title");
            String category = videoItem.get("category");
            String difficulty = videoItem.get("difficulty");
            String videoImage = videoItem.get("image");

            if(CAUtility.isValidString(videoImage)){
                viewHolder.imageView.setVisibility(View.VISIBLE);
                // The image name is appended to VIDEO_IMAGE_PATH, with the article placeholder
                // shown while loading.
                Glide.with(hostActivity).load(UserPublicProfile.VIDEO_IMAGE_PATH + videoImage).apply(RequestOptions.placeholderOf(R.drawable.placeholder_articles)).into(viewHolder.imageView);
            }else{
                Glide.with(hostActivity).clear(viewHolder.imageView);
            }

            viewHolder.titleView.setText(title);
            viewHolder.categoryView.setText(category);
            viewHolder.difficultyView.setText(difficulty);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> item = getItem(position);
            Log.i("ArticleTesting", "onItemClick position = " + position + " item= " + item);
            String taskId = item.get("id");
            int taskIdInt = Integer.valueOf(taskId);
            int orientation = getResources().getConfiguration().orientation;
            wrapperUtility.launchTask(hostActivity, 8, taskIdInt, 0, 1, false, false, "true", "", 1000, -1, null, orientation, false, false);
        }

        private class VideoViewHolder {
            TextView titleView;
            TextView categoryView;
            TextView difficultyView;
            LinearLayout layoutView;
            ImageView imageView;
            TextView viewCountView;
        }
    }
}
