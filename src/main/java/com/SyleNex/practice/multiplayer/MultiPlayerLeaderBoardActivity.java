/*
 * Displays a ranked leaderboard for a multiplayer game, fetched from the server and filtered by
 * three spinners: time period, region, and total versus average points. onCreate builds the
 * spinner labels, preselects them from intent extras through toDisplayValue, and starts a
 * LeaderboardTask. Each later spinner change maps its label back through toApiValue into the
 * shared mode fields and starts a fresh task. The task calls the server off the main thread and
 * stores the "success" object in leaderboardData, and parseLeaderboard turns the chosen array into
 * string maps in leaderboardEntries. onPostExecute then binds those maps to the RecyclerView
 * through LeaderRecyclerViewAdapter, or shows the empty state.
 */
package com.SyleNex.practice.multiplayer;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiPlayerLeaderBoardActivity extends CAActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Rows built by parseLeaderboard, one map per player with the string keys name, image, score,
     * city, country, helloCode, proUser and isGold. It is written on the background thread and
     * read by the adapter once onPostExecute runs.
     */
    public ArrayList<HashMap<String, String>> leaderboardEntries;
    public RecyclerView recyclerView;
    /**
     * Filter values kept between requests. durationMode and locationMode are sent as the time and
     * cut parameters; pointMode is not sent and only selects which array parseLeaderboard reads.
     */
    public String durationMode;
    public String locationMode;
    public String pointMode;
    /**
     * The "success" object of the last response whose task was not cancelled first;
     * parseLeaderboard reads its total or average array, so changing the point spinner still
     * refetches before reading the other array.
     */
    public JSONObject leaderboardData;
    public Spinner durationSpinner;
    public Spinner locationSpinner;
    public Spinner pointSpinner;
    public ArrayList<String> durationOptions;
    public ArrayList<String> locationOptions;
    public ArrayList<String> pointOptions;
    /**
     * Screen density from CAUtility, multiplied by 50 to size avatar bitmaps in pixels.
     */
    public float density;
    public LeaderRecyclerViewAdapter adapter;
    public Typeface typeface;
    /**
     * Defaults kept when the intent or lookups do not replace them. countryLabel and cityLabel are
     * both spinner text and the values that toApiValue and toDisplayValue compare against, so they
     * must be set before those methods run.
     */
    public String gameType = "quizathon";
    public String countryLabel = "Country";
    public String cityLabel = "City";
    /**
     * Last task started from onItemSelected, kept so the next selection can cancel it.
     */
    private LeaderboardTask leaderboardTask;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default handling finishes the activity, so the exit slides the opposite
        // way from openProfile's entry animation.
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_leaderboard);
        recyclerView = (RecyclerView) findViewById(R.id.leaderList);
        durationSpinner = (Spinner)findViewById(R.id.durationList);
        locationSpinner = (Spinner)findViewById(R.id.locationList);
        pointSpinner = (Spinner)findViewById(R.id.pointList);

        density = CAUtility.getDensity(this);

        // Extras are optional. Without them the three modes stay null, and toDisplayValue then
        // falls back to Last week, the city label and Average points.
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            durationMode = extras.getString("durationMode");
            locationMode = extras.getString("locationMode");
            pointMode = extras.getString("pointMode");
            // The getString default keeps quizathon when the key is absent.
            gameType = extras.getString("gameType", gameType);
        }

        // The country label comes from the device time zone, and the city from the stored location
        // with LOCATION_CITY_SERVER as fallback; each label keeps its default text when the lookup
        // gives no valid string.
        String country = CAUtility.getCountry(TimeZone.getDefault());
        if(CAUtility.isValidString(country)) {
            countryLabel = country;
        }

        String city = Preferences.get(this, "LOCATION_CITY", Preferences.get(this, "LOCATION_CITY_SERVER", ""));
        if(CAUtility.isValidString(city)) {
            cityLabel = city;
        }

        durationOptions = new ArrayList<String>();
        durationOptions.add("Last week");
        durationOptions.add("This week");
        durationOptions.add("All time");

        // The location spinner shows place names rather than fixed words, which is why toApiValue
        // compares against countryLabel instead of a constant.
        locationOptions = new ArrayList<String>();
        locationOptions.add("Global");
        locationOptions.add(countryLabel);
        locationOptions.add(cityLabel);

        pointOptions = new ArrayList<String>();
        pointOptions.add("Total points");
        pointOptions.add("Average points");

        // The closed spinner view comes from CustomSpinnerAdapter.getView, while dropdown rows use
        // the custom_spinner layout through ArrayAdapter's own dropdown handling.
        CustomSpinnerAdapter durationAdapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_item, durationOptions);
        durationAdapter.setDropDownViewResource(R.layout.custom_spinner);

        CustomSpinnerAdapter locationAdapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_item, locationOptions);
        locationAdapter.setDropDownViewResource(R.layout.custom_spinner);

        CustomSpinnerAdapter pointAdapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_item, pointOptions);
        pointAdapter.setDropDownViewResource(R.layout.custom_spinner);
		
		durationSpinner.setAdapter(durationAdapter);
        locationSpinner.setAdapter(locationAdapter);
        pointSpinner.setAdapter(pointAdapter);

        // Preselects each spinner from the incoming modes, e.g. durationMode "this_week" maps to
        // "This week", which is index 1. Every branch of toDisplayValue returns a label that is
        // present in its list, so indexOf finds a match for these inputs.
        int durationSelectionIndex = durationOptions.indexOf(toDisplayValue(durationMode, "duration"));
        int locationSelectionIndex = locationOptions.indexOf(toDisplayValue(locationMode, "location"));
        int pointSelectionIndex = pointOptions.indexOf(toDisplayValue(pointMode, "point"));

        durationSpinner.setSelection(durationSelectionIndex);
        locationSpinner.setSelection(locationSelectionIndex);
        pointSpinner.setSelection(pointSelectionIndex);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The spellathon game swaps the background gradient and hides the background image; other
        // game types keep the layout's defaults.
        if ("spellathon".equalsIgnoreCase(gameType)) {
            findViewById(R.id.parentView).setBackgroundResource(R.drawable.gradient_challenge_theme_2);
            findViewById(R.id.bgImage).setVisibility(View.GONE);
        }

        // The same typeface object is reused by the adapter's ViewHolder for rows inflated later.
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.parentView), typeface);

        // The first load runs on the thread pool and is not stored in leaderboardTask; the "100"
        // argument becomes the limit parameter of the request.
        new LeaderboardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "100");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Identifies the spinner by reference; any view that is neither the duration nor the
        // location spinner is treated as the point spinner. Labels are converted to API values
        // before being stored.
        String item = (String) adapterView.getItemAtPosition(i);
        if(adapterView == durationSpinner) {
            durationMode = toApiValue(item, "duration");
        } else if(adapterView == locationSpinner) {
            locationMode = toApiValue(item, "location");
        } else {
            pointMode = toApiValue(item, "point");
        }
        // Each change cancels the previous task and starts a new one. Tasks run one at a time on
        // the serial executor, and only the latest one updates the list.
        if (leaderboardTask != null) {
            leaderboardTask.cancel(false);
        }
        leaderboardTask = new LeaderboardTask();
        leaderboardTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "100");
    }

    /**
     * Nothing to do here; the current modes stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    // Maps a spinner label to the value sent to the server
    public final String toApiValue(String displayValue, String mode) {
        // Each mode starts from a default and then matches the label case-insensitively. Unmatched
        // duration labels become last_week, unmatched location labels become city, and unmatched
        // point labels become average. Any mode string other than duration or location is handled
        // as point, e.g. ("Total points", "point") gives total.
        String apiValue;
        if("duration".equalsIgnoreCase(mode)) {
            apiValue = "all";
            if("All time".equalsIgnoreCase(displayValue)) {
                apiValue = "all";
            } else if("This week".equalsIgnoreCase(displayValue)) {
                apiValue = "this_week";
            } else {
                apiValue = "last_week";
            }
        } else if("location".equalsIgnoreCase(mode)) {
            apiValue = "all";
            if("Global".equalsIgnoreCase(displayValue)) {
                apiValue = "all";
            } else if(countryLabel.equalsIgnoreCase(displayValue)) {
                apiValue = "country";
            } else {
                apiValue = "city";
            }
        } else {
            apiValue = "average";
            if("Total points".equalsIgnoreCase(displayValue)) {
                apiValue = "total";
            } else {
                apiValue = "average";
            }
        }

        return apiValue;
    }

    // Maps a server value back to the spinner label
    public final String toDisplayValue(String apiValue, String mode) {
        // Inverse of toApiValue, also case-insensitive and with defaults. An unknown or null
        // duration gives Last week, any location other than all or country gives the city label,
        // and anything other than total gives Average points. Example: ("country", "location")
        // returns whatever countryLabel holds after onCreate.
        String displayValue;
        if("duration".equalsIgnoreCase(mode)) {
            displayValue = "Last week";
            if("all".equalsIgnoreCase(apiValue)) {
                displayValue = "All time";
            } else if("this_week".equalsIgnoreCase(apiValue)) {
                displayValue = "This week";
            } else if("last_week".equalsIgnoreCase(apiValue)) {
                displayValue = "Last week";
            }
        } else if("location".equalsIgnoreCase(mode)) {
            displayValue = "Global";
            if("all".equalsIgnoreCase(apiValue)) {
                displayValue = "Global";
            } else if("country".equalsIgnoreCase(apiValue)) {
                displayValue = countryLabel;
            } else {
                displayValue = cityLabel;
            }
        } else {
            displayValue = "Average points";
            if("total".equalsIgnoreCase(apiValue)) {
                displayValue = "Total points";
            } else {
                displayValue = "Average points";
            }
        }

        return displayValue;
    }

    /**
     * Binds each leaderboard map to a row. Its items list is replaced as a whole by refreshValues
     * rather than edited in place.
     */
    public class LeaderRecyclerViewAdapter extends RecyclerView.Adapter<LeaderRecyclerViewAdapter.ViewHolder> {
        public ArrayList<HashMap<String, String>> items;

        public LeaderRecyclerViewAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.multiplayer_leaderboard_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Swaps in a new list and redraws every row; onPostExecute calls it on the main thread
         * after each reload that follows the first.
         */
        public void refreshValues(ArrayList<HashMap<String, String>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Uses the adapter position at bind time; the color cycle and the rank below also
            // derive from it.
            holder.mItem = items.get(holder.getAdapterPosition());

            // Keeps only the first word of the name, falling back to User, and its first character
            // becomes the letter avatar. Example: "Ana Maria Lopez" shows Ana with the letter A.
            String name = holder.mItem.get("name");
            if (CAUtility.isValidString(name)) {
                String[] names = name.split(" ");
                if (names != null && names.length > 0) {
                    name = names[0];
                }

            } else {
                name = "User";
            }
            final String displayName = name;

            holder.nameImageText.setText(displayName.charAt(0) + "");
            // A recycled holder may have hidden the letter after an earlier image load, so it is
            // made visible again before any new load.
            holder.nameImageText.setVisibility(View.VISIBLE);
            holder.name.setText(displayName);

            // Cycles five circle colors by position, e.g. position 7 gives 7 % 5 = 2, purple.
            switch (holder.getAdapterPosition() % 5) {
                case 0:
                    holder.nameImage.setBackgroundResource(R.drawable.circle_green);
                    break;
                case 1:
                    holder.nameImage.setBackgroundResource(R.drawable.circle_red);
                    break;
                case 2:
                    holder.nameImage.setBackgroundResource(R.drawable.circle_purple);
                    break;
                case 3:
                    holder.nameImage.setBackgroundResource(R.drawable.circle_yellow);
                    break;
                case 4:
                    holder.nameImage.setBackgroundResource(R.drawable.circle_light_blue);
                    break;
            }

            final String image = holder.mItem.get("image");
            if (CAUtility.isValidString(image)) {
                // Glide is not started for a destroyed activity; binding returns here, before the
                // location, score and rank are set.
                if (CAUtility.isActivityDestroyed(MultiPlayerLeaderBoardActivity.this))
                    return;
                // Values starting with avatar_ name bundled drawables and are looked up by
                // resource name. getIdentifier returns 0 when no such drawable exists, and the
                // image view is then cleared instead.
                if (image.startsWith("avatar_")) {
                    int res = getResources().getIdentifier(image, "drawable", getPackageName());
                    if (res > 0) {
                        // Loads a circle-cropped bitmap sized 50 dp, e.g. 100 px at density 2,
                        // with a 10 percent thumbnail shown first. The listener hides the letter
                        // avatar once a bitmap arrives; returning false lets Glide still deliver
                        // it to the view and handle failures itself.
                        Glide.with(MultiPlayerLeaderBoardActivity.this)
                                .asBitmap()
                                .load(res).thumbnail(0.1f)
                                .override((int) (50 * density))
                                .apply(RequestOptions.circleCropTransform())
                                .addListener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        if (resource != null)
                                            holder.nameImageText.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(holder.image);
                    } else {
                        // Clearing cancels any earlier load into this recycled view, so a previous
                        // player's avatar does not appear.
                        Glide.with(MultiPlayerLeaderBoardActivity.this).clear(holder.image);
                    }
                } else {
                    // Any other valid value is handed to Glide as a string model, with the same
                    // size, crop and letter-hiding behavior as the drawable case.
                    Glide.with(MultiPlayerLeaderBoardActivity.this)
                            .asBitmap()
                            .load(image).thumbnail(0.1f)
                            .override((int) (50 * density))
                            .apply(RequestOptions.circleCropTransform())
                            .addListener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (resource != null)
                                        holder.nameImageText.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(holder.image);
                }
            } else {
                Glide.with(MultiPlayerLeaderBoardActivity.this).clear(holder.image);
            }

            // helloCode is non-null for these rows, because optString returns an empty string
            // rather than null and parseLeaderboard skips invalid codes; it drives both profile
            // opening and the current-user highlight.
            final String helloCode = holder.mItem.get("helloCode");

            String city = holder.mItem.get("city");
            String country = holder.mItem.get("country");
            // Joins city and country when both are valid, e.g. "Lyon, France"; otherwise uses
            // whichever is present, and shows a dash when neither is.
            String location = city;
            if (CAUtility.isValidString(country)) {
                if (CAUtility.isValidString(city)) {
                    location = city + ", " + country;
                } else {
                    location = country;
                }
            }

            if(CAUtility.isValidString(location)) {
                holder.location.setText(location);
            } else {
                holder.location.setText("-");
            }
            holder.location.setVisibility(View.VISIBLE);

            // The score was already truncated to an int and formatted by parseLeaderboard.
            holder.points.setText(holder.mItem.get("score") + " points");


            final String imageUrl = image;

            // Tapping a row opens the public profile, with this row's image view as the shared
            // transition element.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(displayName, helloCode, holder.image, imageUrl);
                }
            });

            // Ranks are 1-based positions in the order the server returned, e.g. position 0 shows
            // #1; only the first three also show the userRank badge.
            holder.rank.setText("#" + (holder.getAdapterPosition() + 1));
            if (holder.getAdapterPosition() < 3) {
                holder.userRank.setText("#" + (holder.getAdapterPosition() + 1));
                holder.userRank.setVisibility(View.VISIBLE);
            } else {
                holder.userRank.setVisibility(View.GONE);
            }

            // Highlights the row whose helloCode matches the signed-in user's, ignoring case.
            // Every other row is reset to transparent because holders are recycled.
            if (helloCode.equalsIgnoreCase(CAUtility.getUserHelloCode(MultiPlayerLeaderBoardActivity.this))) {
                holder.mView.setBackgroundColor(ContextCompat.getColor(MultiPlayerLeaderBoardActivity.this, R.color.white_alpha_20));
            } else {
                holder.mView.setBackgroundColor(ContextCompat.getColor(MultiPlayerLeaderBoardActivity.this, R.color.transparent));
            }

            String isProUser = holder.mItem.get("proUser");
            String isGold = holder.mItem.get("isGold");

            // Gold is checked first, so a user with both flags shows only the gold badge.
            if ("true".equalsIgnoreCase(isGold)) {
                holder.proImage.setImageResource(R.drawable.gold_badge);
                holder.proImage.setVisibility(View.VISIBLE);
            } else if ("true".equalsIgnoreCase(isProUser)) {
                holder.proImage.setImageResource(R.drawable.pro_badge);
                holder.proImage.setVisibility(View.VISIBLE);
            } else {
                holder.proImage.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up the row's views once per inflated row and applies the activity typeface, so
         * onBindViewHolder only sets content.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView image;
            public final TextView name;
            public final RelativeLayout nameImage;
            public final TextView nameImageText;
            public final ImageView proImage;
            public final TextView location;
            public final TextView points;
            public final TextView rank;
            public final TextView userRank;
            public final RelativeLayout leftLayout;

            /**
             * The map currently bound to this holder, replaced on every bind.
             */
            public HashMap<String, String> mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                leftLayout = (RelativeLayout) view.findViewById(R.id.leftLayout);
                proImage = (ImageView) view.findViewById(R.id.proImage);
                nameImageText = (TextView) view.findViewById(R.id.nameImageText);
                nameImage = (RelativeLayout) view.findViewById(R.id.nameImage);
                name = (TextView) view.findViewById(R.id.name);
                image = (ImageView) view.findViewById(R.id.image);
                location = (TextView) view.findViewById(R.id.location);
                points = (TextView) view.findViewById(R.id.points);
                rank = (TextView) view.findViewById(R.id.rank);
                userRank = (TextView) view.findViewById(R.id.userRank);

                name.setTypeface(typeface);
                location.setTypeface(typeface);
                points.setTypeface(typeface);
                rank.setTypeface(typeface);
                userRank.setTypeface(typeface);
            }
        }
    }

    /**
     * Holds the same list as the ArrayAdapter; only the closed spinner view is customized.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String> {
        public LayoutInflater inflater;
        public List<String> items;
        public CustomSpinnerAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
            this.items = items;
            this.inflater = LayoutInflater.from(context);

        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a fresh challenge-styled view on every call instead of reusing the passed
            // view, and shows the label at this position.
            View v=inflater.inflate(R.layout.simple_spinner_item_challenge, null);
            TextView spinnerItemText = (TextView) v.findViewById(R.id.spinner_item_text);
            spinnerItemText.setText(items.get(position));
            return v;
        }
    }

    public final void showEmptyState() {
        // Swaps the list for the no-items layout; both the error and the empty results use it.
        findViewById(R.id.noItemLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.leaderList).setVisibility(View.GONE);
    }

    public final void openProfile(String senderName, String helloCode, ImageView senderImage, String imageUrl) {
        // Opens UserPublicProfile with fixed relationship flags plus the row's name, code and
        // image. On Lollipop and later the tapped avatar is shared under sender_image, the same
        // name passed as transitionName; older versions use the slide animation instead.
        Bundle bundle = new Bundle();
        bundle.putString("friendName", senderName);
        bundle.putBoolean("isCalledFromSearch", true);
        bundle.putBoolean("calledFromPractice", true);
        bundle.putString("isFollowing", "false");
        bundle.putString("isFollower", "true");
        bundle.putString("helloCode", helloCode);
        bundle.putString("transitionName", "sender_image");
        bundle.putString("image", imageUrl);
        Intent intent = new Intent(MultiPlayerLeaderBoardActivity.this, UserPublicProfile.class);
        intent.putExtras(bundle);
        if(CAUtility.isLollipop()) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MultiPlayerLeaderBoardActivity.this, senderImage, "sender_image").toBundle());
        } else {
            startActivity(intent);
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    // Returns 1 when entries were parsed, 3 when the list is empty
    public final int parseLeaderboard() {
        // Runs inside doInBackground after leaderboardData is set. pointMode total picks the total
        // array, and any other value, null included, picks average. An absent or empty array gives
        // 3 and leaves leaderboardEntries unchanged; otherwise a new list replaces it, and the
        // result stays 1 even if every entry is skipped.
        int state = 1;
        try {
            JSONArray leaderboardJsonArray;
            if ("total".equalsIgnoreCase(pointMode)){
                leaderboardJsonArray = leaderboardData.optJSONArray("total");
            } else {
                leaderboardJsonArray = leaderboardData.optJSONArray("average");
            }

            if (leaderboardJsonArray == null || leaderboardJsonArray.length() == 0) {
                state = 3;
            } else {
                leaderboardEntries = new ArrayList<>();
                for (int index = 0; index < leaderboardJsonArray.length(); index++) {
                    JSONObject tempObject = leaderboardJsonArray.optJSONObject(index);
                    // Entries without a valid helloCode are left out, so later players move up in
                    // rank.
                    String helloCode = tempObject.optString("helloCode");
                    if(!CAUtility.isValidString(helloCode)) {
                        continue;
                    }
                    String image = tempObject.optString("image");
                    String name = tempObject.optString("name");

                    // Keeps the first word and passes it through CAUtility.toCamelCase. Invalid
                    // names are stored as given, and the adapter then shows User.
                    if (CAUtility.isValidString(name)) {
                        String[] names = name.split(" ");
                        if (names != null && names.length > 0) {
                            name = names[0];
                        }
                        name = CAUtility.toCamelCase(name);
                    }

                    // The score arrives as text. A missing or non-numeric value throws
                    // NumberFormatException, which the catch below takes, ending the loop with the
                    // rows added so far. The float is truncated, e.g. 12.7 becomes 12, before
                    // being formatted.
                    float result = Float.valueOf(tempObject.optString("score"));
                    String city = tempObject.optString("city");
                    String country = tempObject.optString("country");
                    boolean isProUser = tempObject.optBoolean("isPro");
                    boolean isGold = tempObject.optBoolean("isGold");

                    HashMap<String, String> entry = new HashMap<>();
                    entry.put("name", name);
                    // Image names go through CAUtility.getNewNameForOldAVatars before the adapter
                    // applies its avatar_ check.
                    entry.put("image", CAUtility.getNewNameForOldAVatars(image));
                    entry.put("score", CAUtility.getNumberString((int) result));
                    entry.put("city", city);
                    entry.put("country", country);
                    entry.put("helloCode", helloCode);
                    // Flags are stored as the strings true or false because each entry is a String
                    // map.
                    entry.put("proUser", (isProUser ? "true" : "false"));
                    entry.put("isGold", (isGold ? "true" : "false"));

                    leaderboardEntries.add(entry);
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return state;
    }

    /**
     * Fetches one leaderboard using the mode fields as they are when the task runs, not when it is
     * created. It reports 1 for entries, 2 for a failure, 3 for an empty list, or 0 when cancelled
     * before parsing.
     */
    public class LeaderboardTask extends AsyncTask<String, Void, Integer> {
        @Override
        public void onPreExecute() {
            // Hides the list and shows progress until onPostExecute decides what to display.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.leaderList).setVisibility(View.GONE);
        }

        @Override
        public Integer doInBackground(String... params) {
            // Starts at 2, so a response without success, a network failure or a JSON error all
            // end in the error toast.
            int state = 2;
            try {
                String limit = params[0];
                ArrayList<CAServerParameter> parameterArrayList = new ArrayList<>();
                parameterArrayList.add(new CAServerParameter("games", "true"));
                parameterArrayList.add(new CAServerParameter("time", durationMode));
                parameterArrayList.add(new CAServerParameter("cut", locationMode));
                parameterArrayList.add(new CAServerParameter("limit", limit));
                parameterArrayList.add(new CAServerParameter("gameType", gameType));

                // A blocking server call, which is allowed here because doInBackground runs off
                // the main thread.
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(
                ), "getMultiplayerGameLeaderboard", parameterArrayList);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    // Checked before writing the shared leaderboardData, so a task replaced by a
                    // newer selection does not overwrite the data.
                    if (isCancelled()) {
                        return 0;
                    }

                    leaderboardData = jsonObject.optJSONObject("success");

                    state = parseLeaderboard();

                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            return state;
        }

        @Override
        public void onPostExecute(Integer state) {
            // The listeners are attached here rather than in onCreate, so none is registered while
            // the initial selections are applied.
            durationSpinner.setOnItemSelectedListener(MultiPlayerLeaderBoardActivity.this);
            locationSpinner.setOnItemSelectedListener(MultiPlayerLeaderBoardActivity.this);
            pointSpinner.setOnItemSelectedListener(MultiPlayerLeaderBoardActivity.this);

            findViewById(R.id.progressBar).setVisibility(View.GONE);
            // The layout manager and adapter are created on the first successful load only; later
            // loads hand the new list to the existing adapter.
            if (state == 1) {
                if (adapter == null) {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new LeaderRecyclerViewAdapter(leaderboardEntries);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.refreshValues(leaderboardEntries);
                }
                findViewById(R.id.noItemLayout).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                // A failure shows the empty layout and a toast; the toast is skipped when the
                // activity is already destroyed.
                showEmptyState();
                if (CAUtility.isActivityDestroyed(MultiPlayerLeaderBoardActivity.this))
                    return;
                CAUtility.showToast(MultiPlayerLeaderBoardActivity.this, "Error, Please try again");
            } else if (state == 3) {
                showEmptyState();
            }
        }
    }
}
