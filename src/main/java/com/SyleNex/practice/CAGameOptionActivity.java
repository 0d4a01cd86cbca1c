/*
 * Shows the choice between single-player and multiplayer play for one lesson's game, and allows
 * multiplayer entry only when the ticket balance covers the entry cost. onCreate reads the task
 * type, lesson number, organization and optional color from the launching extras. It derives
 * gameType from the task type, then sets the header image, background color and title. Each
 * onStart creates a TicketSummary for gameType, and setTicketValue stores the balance, entry cost
 * and prize that onClick later compares. BuyGameTicket owns the purchase panel: back presses and
 * the ticket button go to it first, and a successful purchase result creates a fresh
 * TicketSummary.
 */
package com.SyleNex.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.multiplayer.BuyGameTicket;
import com.SyleNex.practice.multiplayer.MultiPlayerInitiateActivity;
import com.SyleNex.practice.multiplayer.TicketSummary;
import com.SyleNex.tasks.TaskLauncher;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.Locale;

import org.json.JSONObject;

public class CAGameOptionActivity extends CAFragmentActivity implements View.OnClickListener {
    public int taskType;
    /**
     * Set to "quizathon" for task type 1 and "spellathon" for any other type. It stays null when
     * the activity starts without extras, and it is passed to BuyGameTicket, TicketSummary and the
     * multiplayer screen.
     */
    public String gameType;
    public int lessonNumber;
    public int organization;
    public LinearLayout ticketLayout;
    public CardView singlePlayerCard;
    public CardView multiPlayerCard;
    public BuyGameTicket buyTicket;
    public TextView ticketCountView;
    public int ticketCount;
    public TextView winView;
    public TextView entryView;
    public int wonTicket;
    /**
     * Balance, prize and entry cost all stay 0 until setTicketValue succeeds, so before that
     * onClick's entryNumber <= ticketCount check (0 <= 0) passes.
     */
    public int entryNumber;


    /**
     * Starts two 500 ms alpha fades at once, one on the option layout and one on the top header,
     * and hides each view with GONE when its own fade ends. Returns a TransitionSet holding a
     * Fade(OUT) aimed at the option layout, for use as the window's return transition.
     */
    public final Transition createExitTransition() {
        TransitionSet set = new TransitionSet();

        Transition fade = new Fade(Fade.OUT);
        fade.addTarget(findViewById(R.id.optionLayout));
        set.addTransition(fade);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.optionLayout).clearAnimation();
                findViewById(R.id.optionLayout).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.optionLayout).startAnimation(alphaAnimation);

        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.topHeader).clearAnimation();
                findViewById(R.id.topHeader).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.topHeader).startAnimation(alphaAnimation);
        return set;
    }

    @Override
    public void finishAfterTransition() {
        // The return transition must be installed before super.finishAfterTransition(), which uses
        // it to run the exit.
        Transition exit = createExitTransition();
        getWindow().setReturnTransition(exit);
        super.finishAfterTransition();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 234 is handled. On RESULT_OK the toast shows the ticket amount chosen
        // in the buy panel (empty if buyTicket is null), and a new TicketSummary is created for
        // gameType, as onStart does.
        if (requestCode == 234) {
            if(resultCode == Activity.RESULT_OK){
                Toast.makeText(getApplicationContext(), (buyTicket != null ? buyTicket.selectedTicket : "") + " Tickets purchase successful", Toast.LENGTH_SHORT).show();
                new TicketSummary(this, gameType);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // A visible purchase panel is closed first, so one back press dismisses the panel and a
        // second leaves the screen.
        if(buyTicket != null && buyTicket.isVisible()){
            buyTicket.hideBuyLayout();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == ticketLayout){
            if(buyTicket != null){
                buyTicket.showBuyLayout();
            }
        }else if(v == findViewById(R.id.backIcon)){
            onBackPressed();
        }else if(v == singlePlayerCard){
            // Forwards the same three keys that onCreate read to TaskLauncher, then finishes so
            // this chooser is not left on the back stack.
            Intent intent = new Intent(this, TaskLauncher.class);
            Bundle bundle = new Bundle();
            bundle.putInt("TASK_TYPE", taskType);
            bundle.putInt("TASK_NUMBER", lessonNumber);
            bundle.putInt("organization", organization);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            finish();
        }else if(v == multiPlayerCard){
            // Example: entryNumber 5 with ticketCount 3 opens the buy panel instead, while 3 with
            // 3 starts the multiplayer screen and finishes this one.
            if(entryNumber <= ticketCount) {
                Intent intent = new Intent(this, MultiPlayerInitiateActivity.class);
                intent.putExtra("isRandom", true);
                intent.putExtra("gameType", gameType);
                intent.putExtra("wonTicket", wonTicket);
                intent.putExtra("lessonNumber", lessonNumber);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }else {
                if(buyTicket != null){
                    buyTicket.showBuyLayout();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_option_layout);
        TextView titleText = (TextView) findViewById(R.id.lessonDescription);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String title = "";
            taskType = bundle.getInt("TASK_TYPE");
            // Every value other than 1, including the 0 returned for a missing key, selects the
            // spellathon title.
            if(taskType == 1){
                title = getString(R.string.sangria_game_title);
                gameType = "quizathon";
            }else {
                title = getString(R.string.taco_game_title);
                gameType = "spellathon";
            }
            lessonNumber = bundle.getInt("TASK_NUMBER");
            organization = bundle.getInt("organization");
            titleText.setText(title);

            try{
                JSONObject json = CAUtility.getLessonImageMappings(this);
                JSONObject lessonImages = json.optJSONObject("Lesson");
                JSONObject image;
                // With no "Lesson" object, an empty JSONObject is used, so optString falls back to
                // "badge_png". If "Lesson" exists but has no entry for this lesson number, image
                // is null and no image is loaded.
                if(lessonImages == null){
                    image = new JSONObject();
                }else{
                    image = lessonImages.optJSONObject(String.valueOf(lessonNumber));
                }
                if(image != null) {
                    String imageName = image.optString("imagename", "badge_png");
                    int res = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    // getIdentifier returns 0 for an unknown name, so such names fall back to the
                    // badge drawable.
                    res = (res<=0) ? R.drawable.badge_png : res;
                    ImageView lessonImage = (ImageView)findViewById(R.id.lessonImage);
                    Glide.with(this).load(res)
                            .centerCrop()
                            .into(lessonImage);
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            String color = bundle.getString("color");
            // Without a usable color extra, the lesson number picks one of five colors in
            // rotation; for example, lesson 7 gives 7 % 5 = 2, which is ca_red.
            if(!CAUtility.isValidString(color)){
                switch (lessonNumber % 5) {
                    case 0:
                        color = "ca_green";
                        break;
                    case 1:
                        color = "ca_yellow";
                        break;
                    case 2:
                        color = "ca_red";
                        break;
                    case 3:
                        color = "ca_purple";
                        break;
                    case 4:
                        color = "ca_light_blue";
                        break;
                }
            }
            int colorRes = getResources().getIdentifier(color, "color", getPackageName());
            if(colorRes > 0){
                ((RelativeLayout)findViewById(R.id.gameRootView)).setBackgroundResource(colorRes);
            }

            String template = getString(R.string.lesson_details_lesson_number);
            // Locale.US keeps the number's digits the same whatever the device locale.
            String lessonText = String.format(Locale.US, template, lessonNumber);
            TextView titleView = (TextView)findViewById(R.id.lessonTitle);
            titleView.setText(lessonText);

        }


        ticketLayout = (LinearLayout)findViewById(R.id.ticketLayout);
        ticketCountView = (TextView) findViewById(R.id.ticketCount);
        singlePlayerCard = (CardView)findViewById(R.id.singlePlayer);
        multiPlayerCard = (CardView)findViewById(R.id.multiPlayer);
        entryView = (TextView) findViewById(R.id.text1);
        winView = (TextView) findViewById(R.id.text2);

        buyTicket = new BuyGameTicket(this, gameType);

        ticketLayout.setOnClickListener(this);
        findViewById(R.id.backIcon).setOnClickListener(this);
        singlePlayerCard.setOnClickListener(this);
        multiPlayerCard.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from another activity.
        new TicketSummary(this, gameType);
    }

    public void setTicketValue(boolean result, int ticketCount, int wonTicket, int entryTicket) {
        // A false result leaves the stored values and labels unchanged. The labels use fixed
        // English prefixes; for example, entryTicket 2 shows "Entry 2".
        if(result){
            this.ticketCount = ticketCount;
            this.wonTicket = wonTicket;
            this.entryNumber = entryTicket;
            ticketCountView.setText(ticketCount+"");
            entryView.setText("Entry "+entryTicket);
            winView.setText("Win "+wonTicket);
        }
    }
}
