/*
 * Shows one tournament's title, description, entry cost, top-three awards and image, and lets the
 * user buy tickets or enter the tournament. The tournament comes either as a parcelable in the
 * launch extras or, when that is absent, from a background fetch by id that searches the easy,
 * medium and hard entries of the server reply. Both paths end in populateTournamentViews, which
 * reveals the hidden content and calls bindTournamentDetails. The ticket balance arrives through
 * setTicketValue into userTicketCount. Tapping the bottom bar checks that balance against the
 * entry cost before it opens MultiPlayerInitiateActivity and closes this screen.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A single click listener serves the back icon, the details area and the bottom bar, and onClick
 * tells them apart by comparing view references.
 */
public class TournamentStartActivity extends CAActivity implements View.OnClickListener {

    public RelativeLayout parentLayout;
    public RelativeLayout topHeaderLayout;
    public ImageView backButton;
    public TextView titleView;
    public RelativeLayout gameDetailsLayout;
    public TextView ticketCountView;
    public RelativeLayout addTicketLayout;
    public ImageView addTicketIcon;
    public TextView tournamentTitleView,descriptionView;
    public LinearLayout bottomLayout;
    public TextView entryTicketView;
    /**
     * Stays null until it is read from the extras or built by TournamentFetchTask; the enter
     * branch of onClick reads its entry and id fields.
     */
    public TournamentGameItem tournamentItem;
    /**
     * gameType is sent to the server, handed to the ticket helpers, and chooses the colour theme
     * in bindTournamentDetails.
     */
    public String tournamentId, gameType;
    public BuyGameTicket buyTicketDialog;
    /**
     * Stays 0 until setTicketValue is called with a true flag; onClick compares it against the
     * tournament's entry cost.
     */
    public int userTicketCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_start);

        parentLayout = (RelativeLayout) findViewById(R.id.parentView);
        topHeaderLayout = (RelativeLayout) findViewById(R.id.topHeader);
        backButton = (ImageView) findViewById(R.id.backIcon);
        titleView = (TextView) findViewById(R.id.title);
        ticketCountView = (TextView) findViewById(R.id.ticketCount);
        addTicketLayout = (RelativeLayout) findViewById(R.id.addTicketLayout);
        addTicketIcon = (ImageView) findViewById(R.id.addIcon);
        tournamentTitleView = (TextView) findViewById(R.id.tournamentTitle);
        descriptionView = (TextView) findViewById(R.id.description);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        entryTicketView = (TextView) findViewById(R.id.entryTicket);
        gameDetailsLayout = (RelativeLayout) findViewById(R.id.gameDetails);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // When the key is missing, the game type falls back to "quizathon". When the activity
            // has no extras at all, gameType stays null.
            gameType = bundle.getString("gameType", "quizathon");
            tournamentItem = bundle.getParcelable("item");
            // With no parceled item, the tournament is fetched by id. The progress bar shown here
            // stays visible until onPostExecute hides it.
            if (tournamentItem == null) {
                tournamentId = bundle.getString("id");
                new TournamentFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            } else {
                populateTournamentViews();
            }
        }

        gameDetailsLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Both helpers are built after gameType has been read from the extras, so they receive the
        // resolved value. The TicketSummary instance is not kept, and onActivityResult creates
        // another one after a purchase.
        buyTicketDialog = new BuyGameTicket(this, gameType);
        new TicketSummary(this, gameType);

        // Both typefaces use the condensed sans-serif family, in normal and bold weights. The bold
        // ones are set after the bulk call, because setFontToAllTextView would otherwise overwrite
        // them.
        Typeface robotoLightFont = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface robotoBoldFont = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        CAUtility.setFontToAllTextView(this, parentLayout, robotoLightFont);
        tournamentTitleView.setTypeface(robotoBoldFont);
        entryTicketView.setTypeface(robotoBoldFont);
        ((TextView)bottomLayout.getChildAt(0)).setTypeface(robotoBoldFont);
    }

    /**
     * With a null item this only shows a toast. Otherwise it makes the three layout regions
     * visible and then fills them.
     */
    public final void populateTournamentViews() {
        if (tournamentItem == null) {
            CAUtility.showToast(this, "Tournament not available");
            return;
        } else {
            findViewById(R.id.bottomShadow).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
            bindTournamentDetails();
            tournamentTitleView.setText(tournamentItem.title);
            descriptionView.setText(tournamentItem.description);
            // The entry cost is shown as the raw string with a trailing space.
            entryTicketView.setText(tournamentItem.entry + " ");
        }
    }

    /**
     * Awards are a JSON object keyed "1", "2" and "3"; optString yields an empty string for any
     * missing key. For example, {"1":"50","2":"30","3":"10"} shows 50, 30 and 10. Any exception,
     * whether bad JSON or an unexpected child layout, is caught. Every step after the failure is
     * then skipped, including the theme and the image.
     */
    public final void bindTournamentDetails() {
        try {
            JSONObject awards = new JSONObject(tournamentItem.awards);
            LinearLayout rankNumberLayout = (LinearLayout) findViewById(R.id.rankNumberLayout);
            LinearLayout rankPlaceLayout = (LinearLayout) findViewById(R.id.rankPlaceLayout);
            LinearLayout rankTicketLayout = (LinearLayout) findViewById(R.id.rankTicketLayout);
            ((TextView) rankNumberLayout.getChildAt(0)).setText(Html.fromHtml("1<sup>st</sup>"));
            ((TextView) rankNumberLayout.getChildAt(1)).setText(Html.fromHtml("2<sup>nd</sup>"));
            ((TextView) rankNumberLayout.getChildAt(2)).setText(Html.fromHtml("3<sup>rd</sup>"));

            // Each child of rankTicketLayout is itself a LinearLayout whose first child is the
            // count TextView, which is why there are two getChildAt calls.
            TextView rank1AwardCount = (TextView) (((LinearLayout) (rankTicketLayout.getChildAt(0))).getChildAt(0));
            rank1AwardCount.setText(awards.optString("1"));

            TextView rank2AwardCount = (TextView) (((LinearLayout) (rankTicketLayout.getChildAt(1))).getChildAt(0));
            rank2AwardCount.setText(awards.optString("2"));

            TextView rank3AwardCount = (TextView) (((LinearLayout) (rankTicketLayout.getChildAt(2))).getChildAt(0));
            rank3AwardCount.setText(awards.optString("3"));

            final ImageView image = (ImageView) findViewById(R.id.image);

            // Only the quizathon game type recolours the screen; any other type keeps the colours
            // defined in the layout.
            if("quizathon".equalsIgnoreCase(gameType)) {
                ((TextView) rankNumberLayout.getChildAt(0)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
                ((TextView) rankNumberLayout.getChildAt(1)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
                ((TextView) rankNumberLayout.getChildAt(2)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));

                ((TextView) rankPlaceLayout.getChildAt(0)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
                ((TextView) rankPlaceLayout.getChildAt(1)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
                ((TextView) rankPlaceLayout.getChildAt(2)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));

                rank1AwardCount.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
                rank2AwardCount.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
                rank3AwardCount.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));

                image.setImageResource(R.drawable.quizathon_tournament);
                // Forces the image to full opacity once the themed drawable is set.
                image.setAlpha(1.0f);

                backButton.setColorFilter(Color.parseColor("#3eebe5"));
                titleView.setTextColor(Color.parseColor("#3eebe5"));
                parentLayout.setBackgroundResource(R.drawable.gradient_challenge_theme_1);
                findViewById(R.id.upperGradient).setVisibility(View.GONE);
                topHeaderLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
                ticketCountView.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
                addTicketLayout.setBackgroundResource(R.drawable.button_add_theme1);
                addTicketIcon.setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
                tournamentTitleView.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
                descriptionView.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
                entryTicketView.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));

                ((TextView)bottomLayout.getChildAt(0)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
                bottomLayout.setBackgroundColor(Color.parseColor("#3eebe5"));
            }

            // Glide loads the image asynchronously, so the local drawable set above shows until
            // the remote bitmap replaces it. An empty or invalid path skips the load entirely.
            if(CAUtility.isValidString(tournamentItem.imagePath)) {
                Glide.with(this)
                        .asBitmap()
                        .load(tournamentItem.imagePath)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if(resource != null) {
                                    image.setImageBitmap(resource);
                                    image.setAlpha(1.0f);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fields written on the background thread in doInBackground are read on the UI thread in
     * onPostExecute.
     */
    public class TournamentFetchTask extends AsyncTask<Void, Void, Boolean> {
        public String errorMessage, tournamentTitle;
        public JSONObject tournaments;
        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("tournamentUtility", "true"));
                params.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(TournamentStartActivity.this)));
                params.add(new CAServerParameter("gameType", gameType));
                params.add(new CAServerParameter("tournamentId", tournamentId));

                // This is a blocking server call, which runs here on the executor thread started
                // in onCreate.
                String value = CAServerInterface.callPHPActionSync(TournamentStartActivity.this, "getTournaments", params);
                JSONObject jsonObject = new JSONObject(value);
                // Any reply with a "success" key returns true, even if no entry matched the id. In
                // that case tournamentItem stays null, and populateTournamentViews shows the "not
                // available" toast.
                if (jsonObject.has("success")) {
                    tournaments = jsonObject.optJSONObject("success").optJSONObject("tournaments");
                    // Look for the requested tournament among the easy, medium and hard entries
                    for(int i=0;i<3;i++) {
                        // The candidate starts as "easy" and is replaced by "medium" when i is 1
                        // and by "hard" when i is 2. The first entry whose id matches, ignoring
                        // case, wins and ends the loop.
                        JSONObject tournamentObject = tournaments.optJSONObject("easy");
                        if(i == 1) {
                            tournamentObject = tournaments.optJSONObject("medium");
                        } else if(i == 2) {
                            tournamentObject = tournaments.optJSONObject("hard");
                        }
                        if(tournamentObject != null && tournamentObject.optString("id").equalsIgnoreCase(tournamentId)) {
                            tournamentItem = new TournamentGameItem();
                            tournamentItem.id = tournamentObject.optString("id");
                            tournamentItem.level = tournamentObject.optString("level");
                            tournamentItem.levelDescription = tournamentObject.optString("levelDescription");
                            tournamentItem.description = tournamentObject.optString("description");
                            // If the entry has no awards object, this line throws. The catch below
                            // then makes the task return false, although tournamentItem has
                            // already been assigned.
                            tournamentItem.awards = tournamentObject.optJSONObject("awards").toString();
                            tournamentItem.entry = tournamentObject.optString("entry");
                            tournamentItem.lobbySize = tournamentObject.optString("lobbySize");
                            tournamentItem.title = tournamentTitle = tournamentObject.optString("title");
                            tournamentItem.startTime = tournamentObject.optString("startTime");
                            // The raw GMT string is converted to local time and formatted,
                            // replacing the value stored on the line before. endTime gets the same
                            // treatment.
                            tournamentItem.startTime = CAUtility.getFormattedDatewtihTime(CAUtility.getLocalTimeFromGMT(tournamentItem.startTime));
                            tournamentItem.endTime = tournamentObject.optString("endTime");
                            tournamentItem.endTime = CAUtility.getFormattedDatewtihTime(CAUtility.getLocalTimeFromGMT(tournamentItem.endTime));
                            // Defaults to an empty string, which the isValidString check in
                            // bindTournamentDetails treats as "no remote image".
                            tournamentItem.imagePath = tournamentObject.optString("background", "");
                            break;
                        }
                    }
                    return true;
                } else if (jsonObject.has("error")) {
                    errorMessage = jsonObject.optString("error");
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Reached on an error response or any exception. The toast shows the server's error
            // text when supplied, and a general message otherwise.
            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // The progress bar is hidden on both success and failure.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (aBoolean) {
                populateTournamentViews();
            } else {
                if (CAUtility.isValidString(errorMessage)) {
                    CAUtility.showToast(TournamentStartActivity.this, errorMessage);
                } else {
                    CAUtility.showToast(TournamentStartActivity.this, "Unable to load tournament, Please try again");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 234 is treated as a completed purchase.
        if (requestCode == 234 && resultCode == Activity.RESULT_OK) {
            Context applicationContext = getApplicationContext();
            // The toast names the dialog's selectedTicket; if the dialog is null, the message
            // starts with an empty string.
            Toast.makeText(applicationContext, (buyTicketDialog != null ? buyTicketDialog.selectedTicket : "") + " Tickets purchase successful", Toast.LENGTH_SHORT).show();
            // Constructs a TicketSummary again after the purchase, as onCreate does.
            new TicketSummary(this, gameType);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // While the buy dialog is visible, back closes the dialog instead of leaving the screen.
        if (buyTicketDialog != null && buyTicketDialog.isVisible()) {
            buyTicketDialog.hideBuyLayout();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * The stored count and the label change only when value is true; on false the previous balance
     * stays.
     */
    public void setTicketValue(boolean value, int ticketCount) {
        if (value) {
            userTicketCount = ticketCount;
            ticketCountView.setText("" + ticketCount);
        }

    }

    @Override
    public void onClick(View view) {
        if(view == backButton) {
            onBackPressed();
        } else if(view == gameDetailsLayout) {
            if(buyTicketDialog != null) {
                buyTicketDialog.showBuyLayout();
            }
        } else if(view == bottomLayout) {

            // The entry string is parsed as an integer, and a non-numeric entry throws
            // NumberFormatException. For example, an entry of "5" against 3 tickets gives 5 > 3,
            // so the toast appears and the buy dialog opens. An entry of "3" against 3 tickets
            // proceeds to the game.
            if(Integer.valueOf(tournamentItem.entry) > userTicketCount) {
                CAUtility.showToast(this, "Not enough tickets, Please buy more tickets");
                if(buyTicketDialog != null) {
                    buyTicketDialog.showBuyLayout();
                }
            } else {
                // Launches a random-opponent tournament match for this game type and tournament
                // id. finish() removes this screen, so going back from the game does not return
                // here.
                Intent gameIntent = new Intent(this, MultiPlayerInitiateActivity.class);
                gameIntent.putExtra("gameType", gameType);
                gameIntent.putExtra("isRandom", true);
                gameIntent.putExtra("isTournament", true);
                gameIntent.putExtra("tournamentId", tournamentItem.id);
                startActivity(gameIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        }
    }
}
