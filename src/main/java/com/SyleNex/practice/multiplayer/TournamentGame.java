/*
 * Builds and drives a bottom sheet that lists the tournament levels for one game type, fetched
 * from the server. The constructor looks up the sheet's views once and wires their clicks.
 * fetchTournamentData runs TournamentFetchTask off the UI thread; it fills items or replayData,
 * then back on the UI thread either hands the replay data to ChallengesDetailActivity or slides
 * the sheet in and calls populateItems to inflate one row per level. Tapping a row starts
 * TournamentStartActivity with that level's item and slides the sheet out, and a retry button
 * reruns the fetch.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows the tournament levels of a game type and opens the chosen one
 */
public class TournamentGame implements View.OnClickListener {
    public Activity activity;
    /**
     * Rebuilt on the background thread by each fetch and read on the UI thread by populateItems.
     * It holds up to three entries in easy, medium, hard order.
     */
    public ArrayList<TournamentGameItem> items;
    public LinearLayout optionLayout;
    public ProgressBar progressBar;
    public TextView errorMessage;
    public ImageView tryAgainButton;
    public TextView subHeading;
    /**
     * Set by the fetch task when the server's success object has replay set to true, and passed
     * unchanged to the leaderboard.
     */
    public JSONObject replayData;
    public String gameType;
    public ImageView closeButton;
    public Typeface boldTypeface;
    public Typeface regularTypeface;

    public TournamentGame(Activity activity, String gameType) {
        this.activity = activity;
        this.gameType = gameType;
        closeButton = (ImageView) activity.findViewById(R.id.tournamentClose);
        subHeading = (TextView) activity.findViewById(R.id.tournamentSubHeading);
        optionLayout = (LinearLayout) activity.findViewById(R.id.tournamentOptionLayout);
        progressBar = (ProgressBar) activity.findViewById(R.id.tournamentProgress);
        tryAgainButton = (ImageView) activity.findViewById(R.id.tournamentTryagain);
        errorMessage = (TextView) activity.findViewById(R.id.tournamentErrorMessage);
        // A case-insensitive match on the game type recolours the panel, heading, subheading,
        // error text and icons with the challenge blue palette; any other type keeps the layout's
        // own colours.
        if("quizathon".equalsIgnoreCase(gameType)){
            activity.findViewById(R.id.tournamentLayoutInner).setBackgroundColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
            closeButton.setColorFilter(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((TextView) activity.findViewById(R.id.tournamentHeading)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            subHeading.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            errorMessage.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            tryAgainButton.setColorFilter(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
        }
        regularTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        tryAgainButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The outer layout listens so that a tap outside the inner panel closes the sheet. The
        // inner panel gets a listener only to make it clickable, so taps inside it are consumed
        // there and never reach the outer layout.
        activity.findViewById(R.id.tournamentLayout).setOnClickListener(this);
        activity.findViewById(R.id.tournamentLayoutInner).setOnClickListener(this);
    }

    public void showLayout() {
        Animation slideInBottomAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in_200ms);
        activity.findViewById(R.id.tournamentLayout).setVisibility(View.VISIBLE);
        slideInBottomAnimation.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The backdrop colour is applied only once the slide-in finishes, and hideLayout
                // resets it to transparent when the slide-out starts, so the colour shows only
                // while the panel rests in place.
                activity.findViewById(R.id.tournamentLayout).setBackgroundColor(Color.parseColor("#90000000"));
            }
        });
        activity.findViewById(R.id.tournamentLayout).startAnimation(slideInBottomAnimation);
    }

    public void hideLayout() {
        Animation slideOutBottomAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out_200ms);
        activity.findViewById(R.id.tournamentLayout).startAnimation(slideOutBottomAnimation);
        CAAnimationListener animationListener = new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Visibility changes only after the animation ends, so isVisible keeps returning
                // true during the slide-out.
                activity.findViewById(R.id.tournamentLayout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                activity.findViewById(R.id.tournamentLayout).setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            }
        };
        slideOutBottomAnimation.setAnimationListener(animationListener);
    }

    public boolean isVisible() {
        return activity.findViewById(R.id.tournamentLayout).getVisibility() == View.VISIBLE;
    }

    public void fetchTournamentData() {
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so the
        // fetch does not wait behind other queued tasks.
        new TournamentFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void populateItems() {
        float density = CAUtility.getDensity(activity);
        progressBar.setVisibility(View.GONE);
        // Clears earlier rows so that a repeated fetch replaces the list rather than appending to
        // it.
        optionLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View rowView = LayoutInflater.from(optionLayout.getContext()).inflate(R.layout.tournament_game_item, optionLayout, false);
            final ImageView gameIcon = (ImageView) rowView.findViewById(R.id.tournamentImage);
            TextView levelText = (TextView) rowView.findViewById(R.id.tournamentText);
            TextView gameContent = (TextView) rowView.findViewById(R.id.content);
            TextView gameWinnings = (TextView) rowView.findViewById(R.id.tournamentWinTicket);
            TextView gameEntry = (TextView) rowView.findViewById(R.id.tournamentEntryTicket);
            if("quizathon".equalsIgnoreCase(gameType)){
                rowView.findViewById(R.id.tournamentBg).setBackgroundColor(Color.parseColor("#333550a0"));
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                gameContent.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                gameWinnings.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                gameEntry.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            }
            levelText.setTypeface(boldTypeface);
            gameContent.setTypeface(regularTypeface);
            gameWinnings.setTypeface(boldTypeface);
            gameEntry.setTypeface(regularTypeface);
            final TournamentGameItem item = items.get(i);
            levelText.setText(item.level);
            gameContent.setText(item.levelDescription);
            int resourceId = R.drawable.tournament_easy;
            // Easy keeps -1 and so keeps the icon size from the row layout. Medium and hard set a
            // size in dp scaled by density; for example, hard at density 2.0 gives 45 × 2.0 = 90
            // px for both width and height.
            int imageSize = -1;
            if ("medium".equalsIgnoreCase(item.level)) {
                resourceId = R.drawable.tournament_medium;
                imageSize = 30;
            } else if ("hard".equalsIgnoreCase(item.level)) {
                resourceId = R.drawable.tournament_hard;
                imageSize = 45;
            }
            if (imageSize > 0) {
                gameIcon.getLayoutParams().width = gameIcon.getLayoutParams().height = (int) (imageSize * density);
            }
            // Checked before Glide.with, which needs a live activity; if the activity is destroyed
            // the loop stops and rows already added stay.
            if(CAUtility.isActivityDestroyed(activity)){
                return;
            }
            Glide.with(activity).load(resourceId).into(gameIcon);
            gameEntry.setText("Entry "+item.entry);
            try{
                // awards holds the JSON text of the level's awards object, and the win label uses
                // the value under key "1". For example, {"1":"50"} shows "Win 50", while text that
                // isn't valid JSON leaves the label as inflated.
                JSONObject awardsList = new JSONObject(item.awards);
                gameWinnings.setText("Win "+awardsList.optString("1"));
            }catch (Exception e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, TournamentStartActivity.class);
                    // The item travels as a Parcelable, so every field written in
                    // TournamentGameItem.writeToParcel reaches the new activity.
                    intent.putExtra("item", item);
                    intent.putExtra("gameType", gameType);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    // Hides the sheet so it is not left open behind the newly started activity.
                    hideLayout();
                }
            });
            optionLayout.addView(rowView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tryAgainButton) {
            // The retry button hides itself and reruns the same fetch, and the result decides
            // whether it shows again.
            tryAgainButton.setVisibility(View.GONE);
            new TournamentFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (view == closeButton || view == activity.findViewById(R.id.tournamentLayout)) {
            hideLayout();
        } else if (view == activity.findViewById(R.id.tournamentLayoutInner)) {
            // Inner panel clicks do nothing; the listener exists only so they stop here.
            return;
        }
    }

    /**
     * Network and JSON work run in doInBackground. Results are left in this task's fields and in
     * the outer items and replayData, which onPostExecute reads on the UI thread.
     */
    public class TournamentFetchTask extends AsyncTask<Void, Void, Boolean> {
        public JSONObject tournaments;
        public String errorText;
        public String title;
        public boolean isReplay;

        @Override
        public Boolean doInBackground(Void... arg) {
            try {
                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("tournamentUtility", "true"));
                parameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(activity)));
                parameters.add(new CAServerParameter("gameType", gameType));
                // A synchronous request is acceptable here because doInBackground runs off the
                // main thread. Any exception from the request or from the parsing below is caught,
                // and the task returns false with no error text.
                String serverResponse = CAServerInterface.callPHPActionSync(activity, "getTournaments", parameters);

                JSONObject dataJSON = new JSONObject(serverResponse);

                // A success object yields true whether it carries a replay or a level list. An
                // error object yields false with its message, and a response with neither key also
                // yields false, with no message.
                if (dataJSON.has("success")) {
                    JSONObject successList = dataJSON.optJSONObject("success");
                    if (successList.optBoolean("replay")) {
                        replayData = successList;
                        isReplay = true;
                    } else {
                        tournaments = successList.optJSONObject("tournaments");
                        items = new ArrayList<>();
                        // Indexes 0, 1 and 2 pick easy, medium and hard. A level missing from
                        // tournaments is skipped, so items can end up with fewer than three
                        // entries, or none.
                        for (int i = 0; i < 3; i++) {
                            JSONObject tournamentDetail = tournaments.optJSONObject("easy");
                            if (i == 1) {
                                tournamentDetail = tournaments.optJSONObject("medium");
                            } else if (i == 2) {
                                tournamentDetail = tournaments.optJSONObject("hard");
                            }
                            if (tournamentDetail != null) {
                                TournamentGameItem gameItem = new TournamentGameItem();
                                gameItem.id = tournamentDetail.optString("id");
                                gameItem.level = tournamentDetail.optString("level");
                                gameItem.levelDescription = tournamentDetail.optString("levelDescription");
                                gameItem.description = tournamentDetail.optString("description");
                                gameItem.awards = tournamentDetail.optJSONObject("awards").toString();
                                gameItem.entry = tournamentDetail.optString("entry");
                                gameItem.lobbySize = tournamentDetail.optString("lobbySize");
                                // Overwritten for each level present, so the subheading shows the
                                // title of the last level found, which is hard if that level
                                // exists.
                                title = tournamentDetail.optString("title");
                                gameItem.title = title;
                                gameItem.startTime = tournamentDetail.optString("startTime");
                                // Server times are GMT; each one is converted to local time and
                                // then to display format, in that order.
                                gameItem.startTime = CAUtility.getLocalDateTimeFromGMT(gameItem.startTime);
                                gameItem.startTime = CAUtility.getFormattedDatewtihTime(gameItem.startTime);
                                gameItem.endTime = tournamentDetail.optString("endTime");
                                gameItem.endTime = CAUtility.getLocalDateTimeFromGMT(gameItem.endTime);
                                gameItem.endTime = CAUtility.getFormattedDatewtihTime(gameItem.endTime);
                                gameItem.imagePath = tournamentDetail.optString("background", "");
                                items.add(gameItem);
                            }
                        }
                    }
                    return true;
                } else if (dataJSON.has("error")) {
                    errorText = dataJSON.optString("error");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isSuccess) {
            progressBar.setVisibility(View.GONE);
            // Hides the host activity's own spinner when the sheet lives in
            // ChallengesDetailActivity.
            if (activity instanceof ChallengesDetailActivity) {
                ((ChallengesDetailActivity) activity).hideProgressBar();
            }
            // The subheading is updated whenever a title was parsed, even if the task then reports
            // failure.
            if(CAUtility.isValidString(title)) {
                subHeading.setText(title);
            }
            if (isSuccess) {
                // Replay data goes to the leaderboard and the sheet is not shown. Otherwise the
                // sheet slides in and its rows are built, which can mean zero rows if no level
                // came back.
                if (isReplay) {
                    if (activity instanceof ChallengesDetailActivity) {
                        ((ChallengesDetailActivity) activity).showTournamentLeaderBoard(replayData);
                    }
                } else {
                    showLayout();
                    populateItems();
                }
            } else {
                // A server error message is shown both in the panel and as a toast. Failures
                // without a message, such as exceptions, only reveal the retry button.
                if(CAUtility.isValidString(errorText)){
                    errorMessage.setText(errorText);
                    CAUtility.showToast(activity, errorText);
                }else {
                    tryAgainButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
