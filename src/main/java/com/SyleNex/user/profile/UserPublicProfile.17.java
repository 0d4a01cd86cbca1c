package com.SyleNex.user.profile;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPublicProfile extends CAFragmentActivity  implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener,
                            P2CreditsUpdateListener {
    public static LocationUpdateListener locationListener;
    /**
     * Article image names from the server are appended directly to this path.
     */
    public static final String ARTICLE_IMAGE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Article Game/images/";
    /**
     * Video image names from the server are appended directly to this path.
     */
    public static final String VIDEO_IMAGE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Newsfeed/video/";
    public RelativeLayout loadingLayout;
    public RelativeLayout articlesSection;
    public LinearLayout detailsLayout;
    public TextView titleText;
    public TextView bidAmountText;
    public ImageView coverImage;
    public CACircularImageView profileAvatar;
    public CACircularImageView followerAvatar;
    public boolean isPlatinum;
    public ImageView backIcon;
    public FrameLayout avatarFrame;
    public TextView descriptionView;
    public TextView cityRankText;
    public boolean avatarHidden2;
    public TextView bioText2;
    public TextView bioText3;
    public LinearLayout articlesHeaderLayout;
    /**
     * Worked out once, when the activity is created, from the default time zone. The course rows
     * ask again on each bind instead of reading this field.
     */
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public float animationPivot = 0;
    public float avatarAspectRatio = 0;
    public String helloCodeToSearch = "";
    public float coursesPriceOffset = 0;
    public boolean initialized = false;

    /**
     * Fetches one page of the teacher's videos for helloCodeToSearch and adds them to the preview
     * list.
     */
    public class TeacherVideosTask extends AsyncTask<String, Void, Boolean> {
        public String errorMessage;

        @Override
        public Boolean doInBackground(String... params) {
            // params[0] is the offset and params[1] the limit, both as strings; limit must parse
            // as an integer.
            String offset = params[0];
            String limit = params[1];
            ArrayList<CAServerParameter> getTeacherArticlesParams = new ArrayList<CAServerParameter>();
            getTeacherArticlesParams.add(new CAServerParameter("teacher", "true"));
            getTeacherArticlesParams.add(new CAServerParameter("createdBy", "teacher"));
            getTeacherArticlesParams.add(new CAServerParameter("creatorId", helloCodeToSearch));
            getTeacherArticlesParams.add(new CAServerParameter("offset", offset));
            getTeacherArticlesParams.add(new CAServerParameter("limit", limit));
            try {
                String responseString = CAServerInterface.callPHPActionSync(UserPublicProfile.this, "getTeacherVideo", getTeacherArticlesParams);
                JSONObject response = new JSONObject(responseString);
                JSONArray videoResponse = response.optJSONArray("success");
                // A valid reply carries an array under "success". Anything else is treated as an
                // error reply.
                if (videoResponse != null) {
                    // Fewer results than requested: there is nothing more to load
                    if (Integer.valueOf(limit) > videoResponse.length())
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // View changes must run on the UI thread, so this is posted from
                                // the background task. With limit "10", 7 results hide the button;
                                // exactly 10 keep it shown even if no more exist.
                                findViewById(R.id.moreVideos).setVisibility(View.GONE);
                            }
                        });
                } else {
                    // The fallback text is used when the server sends no "error" field.
                    errorMessage = response.optString("error", "Error try again");
                    return false;
                }
                // Entries that are not JSON objects are skipped rather than failing the whole
                // page.
                for (int i = 0; i < videoResponse.length(); i++) {
                    JSONObject article = videoResponse.optJSONObject(i);
                    if(article != null) {
                        String id = article.optString("ID");
                        String title = article.optString("TITLE");
                        String category = article.optString("CATEGORY");
                        String difficulty = article.optString("DIFFICULTY");
                        String image = article.optString("IMAGE");
                        String path = article.optString("PATH");
                        final HashMap<String, String> item = new HashMap<>();
                        item.put("id", id);
                        item.put("title", title);
                        item.put("category", category);
                        item.put("difficulty", difficulty);
                        item.put("image", image);
                        item.put("path", path);
                        // The list is created on first use and every page is appended to it, so
                        // repeated calls with a growing offset build up one list instead of
                        // replacing it.
                        if(getPreviewList(UserPublicProfile.this) == null)
                            setPreviewList(UserPublicProfile.this, new ArrayList<HashMap<String,String>>());
                        getPreviewList(UserPublicProfile.this).add(item);
                    }
                }
                // An empty "success" array still counts as success; onPostExecute then decides
                // which sections to hide.
                return true;
            } catch (Exception e) {
                // Network errors, JSON parse errors and a non-numeric limit all end here. The task
                // reports false and errorMessage is left unset.
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // On failure nothing on screen changes; the sections keep whatever state they already
            // had.
            if (success) {
                // With no items, both the section and its course list are hidden.
                if(getPreviewList(UserPublicProfile.this).size() > 0) {
                    getZoneLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                    reloadRatingData(UserPublicProfile.this);
                } else {
                    getZoneLayout(UserPublicProfile.this).setVisibility(View.GONE);
                    getCourseList(UserPublicProfile.this).setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Fetches one page of the teacher's articles for helloCodeToSearch and adds them to the friend
     * list. Unlike videos, these items carry no "path".
     */
    public class ProfileFetchTask extends AsyncTask<String, Void, Boolean> {
        public String errorMessage;

        @Override
        public Boolean doInBackground(String... params) {
            String offset = params[0];
            String limit = params[1];
            ArrayList<CAServerParameter> getTeacherArticlesParams = new ArrayList<CAServerParameter>();
            getTeacherArticlesParams.add(new CAServerParameter("teacher", "true"));
            getTeacherArticlesParams.add(new CAServerParameter("createdBy", "teacher"));
            getTeacherArticlesParams.add(new CAServerParameter("creatorId", helloCodeToSearch));
            getTeacherArticlesParams.add(new CAServerParameter("offset", offset));
            getTeacherArticlesParams.add(new CAServerParameter("limit", limit));
            try {
                String responseString = CAServerInterface.callPHPActionSync(UserPublicProfile.this, "getTeacherArticles", getTeacherArticlesParams);
                JSONObject response = new JSONObject(responseString);
                JSONArray articleResponse = response.optJSONArray("success");
                if (articleResponse != null) {
                    // Fewer results than requested: there is nothing more to load
                    if (Integer.valueOf(limit) > articleResponse.length())
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.moreArticle).setVisibility(View.GONE);
                            }
                        });
                } else {
                    errorMessage = response.optString("error", "Error try again");
                    return false;
                }
                // Same paging rule as the video task: each item is appended, and the more button
                // was hidden above if the page came back short.
                for (int i = 0; i < articleResponse.length(); i++) {
                    JSONObject article = articleResponse.optJSONObject(i);
                    if(article != null) {
                        String id = article.optString("ID");
                        String title = article.optString("TITLE");
                        String category = article.optString("CATEGORY");
                        String difficulty = article.optString("DIFFICULTY");
                        String image = article.optString("IMAGE");
                        final HashMap<String, String> item = new HashMap<>();
                        item.put("id", id);
                        item.put("title", title);
                        item.put("category", category);
                        item.put("difficulty", difficulty);
                        item.put("image", image);
                        if(getFriendList(UserPublicProfile.this) == null)
                            setFriendList(UserPublicProfile.this, new ArrayList<HashMap<String,String>>());
                        getFriendList(UserPublicProfile.this).add(item);
                    }
                }
                return true;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (success) {
                // With no articles, both the tags section and the followers list are hidden.
                if(getFriendList(UserPublicProfile.this).size() > 0) {
                    getTagsLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                    refreshViewState(UserPublicProfile.this);
                } else {
                    getTagsLayout(UserPublicProfile.this).setVisibility(View.GONE);
                    getFollowersList(UserPublicProfile.this).setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Shows video rows: images come from VIDEO_IMAGE_PATH, and a click launches the item as a task
     * by its numeric id.
     */
    public class FollowerListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        public ArrayList<HashMap<String, String>> items;

        public FollowerListAdapter(ArrayList<HashMap<String, String>> items) {
            // The list is copied, so later changes to the caller's list are not shown until
            // updateItems is called.
            this.items = new ArrayList<>(items);
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        public void updateItems(ArrayList<HashMap<String, String>> items) {
            // A fresh copy is taken before notifying, so the adapter never shares a list with the
            // caller.
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the map's hashCode, so two rows with identical fields share an id, and the
            // id changes if the map is edited after it is added.
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated once per row and their children cached in the tag, so recycled
            // rows skip findViewById.
            VideoViewHolder articleVH;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.article_list_item_layout, parent,
                        false);
                articleVH = new VideoViewHolder();
                articleVH.title = convertView.findViewById(R.id.title);
                articleVH.category = convertView.findViewById(R.id.category);
                articleVH.difficultyLevel = convertView.findViewById(R.id.difficultyLevel);
                articleVH.image = convertView.findViewById(R.id.articleImage);
                articleVH.viewLayout = convertView.findViewById(R.id.viewLayout);
                articleVH.viewCount = convertView.findViewById(R.id.viewCount);
                // Cache it
                convertView.setTag(articleVH);
            } else
                articleVH = (VideoViewHolder) convertView.getTag();
            final HashMap<String, String> item = getItem(position);
            String title = item.get("title");
            String category = item.get("category");
            String difficultyLevel = item.get("difficulty");
            String image = item.get("image");
            // With no image the request is cleared, so a recycled row does not keep the previous
            // row's picture.
            if (CAUtility.isValidString(image)) {
                // A recycled row may have had its image hidden, so visibility is set again before
                // loading.
                articleVH.image.setVisibility(View.VISIBLE);
                Glide.with(UserPublicProfile.this).load(VIDEO_IMAGE_PATH + image).thumbnail(0.1f).apply(RequestOptions.placeholderOf(R.drawable.placeholder_articles)).into(articleVH.image);
            } else {
                Glide.with(UserPublicProfile.this).clear(articleVH.image);
            }
            articleVH.title.setText(title);
            articleVH.category.setText(category);
            articleVH.difficultyLevel.setText(difficultyLevel);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            HashMap<String, String> item = getItem(position);
            Log.i("ArticleTesting", "onItemClick position = " + position + " item= " + item);
            String videoId = item.get("id");
            final int orientation = getResources().getConfiguration().orientation;
            // The id must parse as an integer; an empty or non-numeric id throws
            // NumberFormatException here.
            wrapperUtility.launchTask(UserPublicProfile.this, 8, Integer.valueOf(videoId), 0, 1, false, false, "true", "", 1000, -1, null, orientation, false, false);
        }

        public class VideoViewHolder {
            public TextView title;
            public TextView category;
            public TextView difficultyLevel;
            public ImageView image;
            public LinearLayout viewLayout;
            public TextView viewCount;
        }
    }
    /**
     * Shows article rows: images come from ARTICLE_IMAGE_PATH, and a click opens ArticleMeaning
     * for that article.
     */
    public class FollowingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<HashMap<String, String>> items;

        public FollowingAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        public void updateItems(ArrayList<HashMap<String, String>> items) {
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowingAdapter.ArticleViewHolder articleVH;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.article_list_item_layout, parent,
                        false);
                articleVH = new FollowingAdapter.ArticleViewHolder();
                articleVH.title = convertView.findViewById(R.id.title);
                articleVH.category = convertView.findViewById(R.id.category);
                articleVH.difficultyLevel = convertView.findViewById(R.id.difficultyLevel);
                articleVH.image = convertView.findViewById(R.id.articleImage);
                articleVH.viewLayout = convertView.findViewById(R.id.viewLayout);
                articleVH.viewCount = convertView.findViewById(R.id.viewCount);
                // Cache it
                convertView.setTag(articleVH);
            } else
                articleVH = (FollowingAdapter.ArticleViewHolder) convertView.getTag();
            final HashMap<String, String> item = getItem(position);
            String title = item.get("title");
            String category = item.get("category");
            String difficultyLevel = item.get("difficulty");
            String image = item.get("image");
            if (CAUtility.isValidString(image)) {
                articleVH.image.setVisibility(View.VISIBLE);
                Glide.with(UserPublicProfile.this).load(ARTICLE_IMAGE_PATH + image).thumbnail(0.1f).apply(RequestOptions.placeholderOf(R.drawable.placeholder_articles)).into(articleVH.image);
            } else {
                Glide.with(UserPublicProfile.this).clear(articleVH.image);
            }
            articleVH.title.setText(title);
            articleVH.category.setText(category);
            articleVH.difficultyLevel.setText(difficultyLevel);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            HashMap<String, String> item = getItem(position);
            Log.i("ArticleTesting", "onItemClick position = " + position + " item= " + item);
            Bundle extras = new Bundle();
            extras.putString("articleId", item.get("id"));
            extras.putString("language", "english");
            extras.putString("title", item.get("title"));
            extras.putString("smallImageName", item.get("image"));
            extras.putInt("callingfrom", 1);
            extras.putString("taskTitle", item.get("title"));
            extras.putString("isTeacherArticle", "true");
            extras.putInt("organization", 0);
            extras.putString("isCalledFromApp", "true");
            // The article screen reads these extras by key, so the key names must stay in step
            // with it.
            Intent i = new Intent(getApplicationContext(), ArticleMeaning.class);
            i.putExtras(extras);
            startActivity(i);
            // The transition must follow startActivity to apply to this launch.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        public class ArticleViewHolder {
            public TextView title;
            public TextView category;
            public TextView difficultyLevel;
            public ImageView image;
            public LinearLayout viewLayout;
            public TextView viewCount;
        }
    }

    /**
     * Lists the teacher's premium courses; a click opens the course through the deeplink screen.
     */
    public class CourseListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<PremiumCourse> courses;

        /**
         * The list is copied on creation, so later changes to the caller's list need updateItems.
         */
        public CourseListAdapter(ArrayList<PremiumCourse> teacherCourseList) {
            this.courses = new ArrayList<>(teacherCourseList);
            Log.d("PremiumTeacherCources","teacherCourseList is "+courses);
        }

        @Override
        public PremiumCourse getItem(int position) {
            Log.d("PremiumTeacherCources",position + " teacherCourseList  getItem is "+ String.valueOf(courses.get(position)));

            return courses.get(position);
        }

        public void updateItems(ArrayList<PremiumCourse> items) {
            this.courses = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            Log.d("PremiumTeacherCources","teacherCourseList  getCount is "+ courses.size());
            return courses.size();
        }

        @Override
        public long getItemId(int position) {
            return courses.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("PremiumTeacherCources", "Inside getView " + position);
            CourseViewHolder courseVH;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.course_list_item_layout, parent,
                        false);
                courseVH = new CourseViewHolder();
                courseVH.title = convertView.findViewById(R.id.tileTitle);
                courseVH.description = convertView.findViewById(R.id.tileDescription);
                courseVH.price = convertView.findViewById(R.id.price);
                courseVH.image = convertView.findViewById(R.id.tileImage);
                // Cache it
                convertView.setTag(courseVH);
            } else
                courseVH = (CourseViewHolder) convertView.getTag();
            final PremiumCourse item = getItem(position);
            item.getOrganisationId();
            String title = item.getCourseTitle();
            String description = item.getCourseDescription();
            String price = item.getCoursePrice();
            String image = item.getCourseImageName();
            String cur = item.getCourseCurrency();
            String interCur = item.getInternationalCourseCurrency();
            item.getCourseName();

            if (CAUtility.isValidString(image)) {
                courseVH.image.setVisibility(View.VISIBLE);
                // Course images are loaded from the value exactly as given, with no base path and
                // no placeholder, unlike the article and video rows.
                Glide.with(UserPublicProfile.this).load(image).thumbnail(0.1f).into(courseVH.image);
            } else {
                Glide.with(UserPublicProfile.this).clear(courseVH.image);
            }
            courseVH.title.setText(title);
            courseVH.description.setText(description);
            String courseCur = null;
            // The country is taken from the default time zone on every bind. Only "india" (any
            // case) shows the local currency; every other country shows the international one.
            if(!"india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))){
               courseCur = interCur;
            }else{
                courseCur = cur;
            }
            courseVH.price.setText(courseCur + " " + price);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            PremiumCourse item = getItem(position);
            // The route is built only from the course name; the other course fields are not used
            // for navigation.
            String routeCta = "https://app.example/premium/courses/" + item.getCourseName();

            // The URL is passed as an extra, so NewDeeplinkUtility does the routing.
            Intent i = new Intent(UserPublicProfile.this.getApplicationContext(), NewDeeplinkUtility.class);
            Log.d("PremiumTeacherCources", "cta is " + routeCta);
            i.putExtra("isCalledFromApp", "true");
            i.putExtra("url", routeCta);

            startActivity(i);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        public class CourseViewHolder {
            public TextView title;
            public TextView description;
            public TextView price;
            public ImageView image;
        }
    }
}
