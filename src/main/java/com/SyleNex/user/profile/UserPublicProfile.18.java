package com.SyleNex.user.profile;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.SyleNex.Forum.ForumSetting;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public profile screen. It lists the user's forum questions and answers through
 * MyArticleListAdapter and receives location updates through LocationUpdateListener.
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public ImageView backImage;

    public NonScrollListView my_questions_list;
    public CACircularImageView profileAvatar;
    public TextView bioText2;
    public TextView profileAvatarTxt;
    public TextView countryView, userNameText, designationText, followersText;
    public TextView bioText3, bioText4, locationText, certifiedScoreText, ratingText;
    public CACircularImageView avatarImage;
    public boolean avatarHidden2;
    public RelativeLayout bottomPanel;
    public CACircularImageView followerAvatar;
    public TextView nameText3, cityRankText;
    public Typeface typeface;
    public RelativeLayout answersLayout;

    public TextView descriptionView;
    /**
     * Worked out once from the device's default time zone when the activity is created. It is not
     * updated if the zone changes later.
     */
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public int pageNumber = 0;
    public static LocationUpdateListener locationListener;
    public boolean isSeniorProfile = false;
    public ImageView backIcon;
    public RelativeLayout fullViewLayout;
    public ImageView coverImage;

    /**
     * Adapter over the list returned by getVideoItems. Each entry is a string map, and the key it
     * carries picks the row kind. The checks run in a fixed order (arrow, postTypeTitle,
     * noquestion, noanswer, creationDate) and the first key that matches wins. A map with none of
     * these keys shows only the default state.
     */
    public class MyArticleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        @Override
        public int getCount() {
            return  UserPublicProfile.getVideoItems(UserPublicProfile.this).size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return  (HashMap<String, String>) UserPublicProfile.getVideoItems(UserPublicProfile.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified by position alone.
            return  0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled. Any view a branch below changes has to be reset in the default
            // block, or a recycled row keeps the previous row's state.
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(com.helloenglish.ielts.R.layout.listitem_forum_questions, parent, false);

                holder = new ViewHolder();
                holder.questionLayout = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.question1);
                holder.imageLayout = (RelativeLayout) convertView.findViewById(com.helloenglish.ielts.R.id.imageLayout);
                holder.dateText = (TextView) convertView.findViewById(com.jirbo.adcolony.R.id.date);
                holder.questionText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.question);
                holder.answerCountText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.answerCount);
                holder.bestAnswerText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.bestAnswer);
                holder.userImage = (ImageView) convertView.findViewById(com.helloenglish.ielts.R.id.userImage);
                holder.optionButton = (ImageView) convertView.findViewById(com.helloenglish.ielts.R.id.optionButton);
                holder.createdAtText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.createdAt);
                holder.arrowContainer = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.arrowContianer);
                holder.arrow = (ImageView) convertView.findViewById(com.helloenglish.ielts.R.id.arrow);
                holder.titleContainer = (RelativeLayout) convertView.findViewById(com.helloenglish.ielts.R.id.titleContianer);
                holder.addQuestionLayout = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.addQuestionLayout);
                holder.postTypeTitle = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.postTypeTitle);
                // This size is set again in the postTypeTitle branch, so both places have to
                // change together.
                holder.postTypeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.noMyQuestionText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.noMyQuestion);
                holder.noMyAnswerText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.noMyAnswer);
                holder.settingLayout = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.settingLayout);
                holder.settingButton = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.settingButton);
                holder.arrowBlueBottom = convertView.findViewById(com.helloenglish.ielts.R.id.arrowBlueBottom);
                holder.loadMoreText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.loadMoreText);
                holder.divider = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.divider);
                holder.answerLayout = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.answerLayout);
                holder.questionMark = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.questionMark1);
                holder.questionMark.setTypeface(typeface);
                // The special-language font is applied only when a row is first inflated. Recycled
                // rows already carry it.
                Typeface customTypefaceQuestion = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (customTypefaceQuestion != null) {
                    CAUtility.setFontToAllTextView(getApplicationContext(), convertView, customTypefaceQuestion);
                }

                // The margin is 10 dp converted to pixels and truncated. For example, a density of
                // 2.625 gives 26.25, which becomes 26 px.
                int marginValue = (int) (10*CAUtility.getDensity(getApplicationContext()));
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
                param.topMargin = marginValue;
                holder.divider.setLayoutParams(param);


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set elements to their default state.
            holder.arrowContainer.setVisibility(View.GONE);
            holder.titleContainer.setVisibility(View.GONE);
            holder.addQuestionLayout.setVisibility(View.GONE);
            holder.noMyQuestionText.setVisibility(View.GONE);
            holder.noMyAnswerText.setVisibility(View.GONE);
            holder.settingLayout.setVisibility(View.GONE);
            holder.questionLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.answerLayout.setVisibility(View.GONE);


            // Listeners are attached on every bind, not only at inflation, so that each closure
            // captures this row's item and position rather than those of a recycled row.
            holder.addQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(com.helloenglish.ielts.R.id.searchBox1).requestFocus();
                }
            });
            holder.settingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            holder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ForumSetting.class);
                    UserPublicProfile.this.startActivity(intent);
                    overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
                }
            });


            final HashMap<String, String> item = getItem(position);
            // Colours cycle every 5 rows. For example, position 7 gives 7 % 5 = 2, which is red.
            // This colour stays until an answer image loads.
            int mod = position%5;
            if(mod==0) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_green);
            }else if(mod==1) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_yellow);
            }else if(mod==2) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_red);
            }else if(mod==3) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_purple);
            }else if(mod==4) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_light_blue);
            }
            holder.questionMark.setVisibility(View.VISIBLE);

            // Load-more row. It hides the arrow and divider and shows only the load-more text.
            if (item.containsKey("arrow")) {
                holder.arrowBlueBottom.setVisibility(View.INVISIBLE);
                holder.loadMoreText.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.arrowContainer.setVisibility(View.VISIBLE);

                holder.divider.setVisibility(View.GONE);

                holder.loadMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        // With no connection the request is skipped, and the tab state is left
                        // untouched.
                        if(!CAUtility.isConnectedToInternet(UserPublicProfile.this)){
                            CAUtility.showToast(getString(com.helloenglish.ielts.R.string.network_error_1));
                            return;
                        }

                        // Tab state 0 is set before the background fetch starts, and state 8 is
                        // set once the UI has been refreshed. The two calls must stay paired,
                        // including on the paths where the parse fails.
                        UserPublicProfile.callSelectTab(UserPublicProfile.this, 0);
                        // The network call runs off the main thread. All view changes are posted
                        // back through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                    try {
                                        String res = UserPublicProfile.callFetchHelloCode(UserPublicProfile.this, UserPublicProfile.getSelectedTab(UserPublicProfile.this), String.valueOf(UserPublicProfile.getSortMode(UserPublicProfile.this)), "answeredbyme");
                                        Log.i("LoadmoreRes", "res = " + res);
                                        if (res != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(res);
                                                JSONArray jsonArray = jsonObject.getJSONArray("answeredByMe");
                                                // Fewer than 10 results means there is no further
                                                // page. The load-more row at this position is then
                                                // removed before the new rows are parsed in.
                                                if(jsonArray.length()<10) {
                                                    UserPublicProfile.getVideoItems(UserPublicProfile.this).remove(position);
                                                }
                                                UserPublicProfile.callParseFollowers(UserPublicProfile.this, jsonArray, UserPublicProfile.getSelectedTab(UserPublicProfile.this));
                                            } catch (Exception e) {
                                                if (CAUtility.isDebugModeOn) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With an adapter present the list is just
                                                // refreshed. Without one, the whole profile is
                                                // loaded again.
                                                if(my_questions_list.getAdapter()!= null) {
                                                    ((MyArticleListAdapter) my_questions_list.getAdapter()).notifyDataSetChanged();
                                                }else {
                                                    UserPublicProfile.callLoadProfileData(UserPublicProfile.this);
                                                }
                                                UserPublicProfile.callSelectTab(UserPublicProfile.this, 8);
                                            }
                                        });
                                    }catch (Exception e){
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }

                            }
                        }).start();
                    }
                });

            } else if (item.containsKey("postTypeTitle")) {
                holder.titleContainer.setVisibility(View.VISIBLE);
                holder.postTypeTitle.setText(item.get("postTypeTitle"));
                holder.postTypeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.divider.setVisibility(View.GONE);

                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's on-screen coordinates go to showSortOptions along with the
                        // item's type.
                        int location[] = new int[2];
                        view.getLocationOnScreen(location);
                        showSortOptions(item.get("type"), location);
                    }
                });


            } else if (item.containsKey("noquestion")) {
                holder.divider.setVisibility(View.GONE);
                holder.noMyQuestionText.setVisibility(View.VISIBLE);
                holder.noMyQuestionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else if (item.containsKey("noanswer")) {
                holder.divider.setVisibility(View.GONE);
                holder.noMyAnswerText.setVisibility(View.VISIBLE);
                holder.noMyAnswerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // The comparison ignores case. Any value other than "unanswered" gets the "haven't
                // answered" text.
                if("unanswered".equalsIgnoreCase(item.get("noanswer"))) {
                    holder.noMyAnswerText.setText("You don't have any unanswered questions.");
                }else {
                    holder.noMyAnswerText.setText("You haven't answered any questions, yet.");
                }
            } else if (item.containsKey("creationDate")) {
                holder.divider.setVisibility(View.VISIBLE);

                holder.questionLayout.setVisibility(View.VISIBLE);
                holder.questionText.setText(item.get("QuestionBody"));
                holder.answerCountText.setText(item.get("NumberOfAnswer"));

                if (item.containsKey("AnswerBody")) {
                    holder.bestAnswerText.setText(item.get("AnswerBody"));
                    // An empty AnswerBody keeps the answer section hidden.
                    if(!item.get("AnswerBody").equalsIgnoreCase("")) {
                        holder.answerLayout.setVisibility(View.VISIBLE);
                        // Glide is not started for a destroyed activity, because Glide.with cannot
                        // be used on one.
                        if(!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                            // This is a final copy of holder so the Glide callback can reach the
                            // row's views.
                            final ViewHolder itemHolder = holder;
                            Glide.with(UserPublicProfile.this).load(item.get("answerImage"))
                                    .thumbnail(0.1f).apply(RequestOptions.circleCropTransform()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide go on with its normal failure
                                    // handling. The coloured circle and question mark stay in
                                    // place.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Once a picture arrives, the coloured circle becomes grey and
                                    // the question mark is hidden. Returning false still lets
                                    // Glide put the image into userImage.
                                    itemHolder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_grey);
                                    itemHolder.questionMark.setVisibility(View.GONE);
                                    return false;
                                }

                            }).into(holder.userImage);
                        }
                    }else {
                        // This clears any image a recycled row still holds from an earlier item.
                        if(!CAUtility.isActivityDestroyed(UserPublicProfile.this))
                            Glide.with(UserPublicProfile.this).clear(holder.userImage);
                    }
                }

                holder.createdAtText.setText(item.get("creationDate"));
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Only rows that carry a QuestionId open a question. Title, load-more and placeholder
            // rows do nothing on click.
            final HashMap<String, String> item = getItem(position);
            if (item.containsKey("QuestionId")) {
                openQuestion(item.get("QuestionId"),item.get("QuestionBody"),item.get("creationDate"),item.get("userName"));
            }

        }

        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        public class ViewHolder {
            public LinearLayout questionLayout;
            public RelativeLayout imageLayout;
            public TextView dateText;
            public TextView questionText;
            public TextView answerCountText;
            public TextView bestAnswerText;
            public ImageView userImage;
            public ImageView optionButton;
            public TextView createdAtText;
            public LinearLayout arrowContainer;
            public ImageView arrow;
            public RelativeLayout titleContainer;
            public LinearLayout addQuestionLayout;
            public TextView postTypeTitle, noMyQuestionText, noMyAnswerText;
            public LinearLayout divider;
            public LinearLayout answerLayout;
            public TextView questionMark;
            public LinearLayout settingLayout;
            public TextView settingButton, loadMoreText;
            public View arrowBlueBottom;
        }

    }

    /**
     * Passes each location fix to callSaveLocation and stops updates when the provider is turned
     * off.
     */
    public class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            double latitude;
            double longitude;
            // A null location is ignored and nothing is saved.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                UserPublicProfile.callSaveLocation(UserPublicProfile.this, latitude, longitude);
            }

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {
            try {
                // Updates are removed only when both the location manager and the listener exist.
                // Any exception raised while removing them is swallowed.
                if (UserPublicProfile.getLocationManager(UserPublicProfile.this) != null && UserPublicProfile.getLocationListener() != null) {
                    UserPublicProfile.getLocationManager(UserPublicProfile.this).removeUpdates(UserPublicProfile.getLocationListener());
                }
            } catch (Exception e) {

            }
        }
    }
}
