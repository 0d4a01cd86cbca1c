/*
 * Lets the player fill up to three power-up slots before a multiplayer game, keeps a ticket total
 * in step with the filled slots, and then starts the game screen. Each slot's chosen power-up
 * lives in the tag of its card view, and that tag is the only record of the choice.
 * updateTicketTotal rebuilds the cost and the JSON payload from those tags after every change.
 * Clearing a slot slides the later cards forward with an animation, then moves their tags down one
 * slot. A 30-second countdown, started in onCreate or after the walkthrough screen returns,
 * presses the play button by itself when it ends.
 */
package com.SyleNex.practice.multiplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.json.JSONObject;

public class PowerUpSelectionActivity extends CAActivity implements View.OnClickListener {
    /**
     * Request code for the walkthrough screen; onActivityResult starts the countdown when it
     * returns, whatever the result code.
     */
    public static final int WT_REQUEST = 1234;
    public TextView ticketCount;
    public String gameType;
    public RelativeLayout card1;
    public RelativeLayout card2;
    public RelativeLayout card3;
    public LinearLayout cardOuterLayout;
    public RelativeLayout cardOuter1;
    public RelativeLayout cardOuter2;
    public RelativeLayout cardOuter3;
    public boolean isTournament;
    /**
     * -1 means the prices response has not been parsed yet; setTicketValue uses it to decide
     * whether to subtract the entry price.
     */
    public int entryPrice = -1;
    /**
     * -1 means the balance has not arrived yet. Once known, it holds the balance after the entry
     * price is taken off, and the play button compares it with powerUpsTickets.
     */
    public int ticketBalance = -1;
    public int powerUpsTickets;
    public JSONObject powerUpsData;
    public BuyGameTicket buyTicket;
    /**
     * Prices belong to slot positions, not to power-up kinds: whichever power-up sits in the first
     * slot costs p1Price.
     */
    public int p1Price;
    public int p2Price;
    public int p3Price;
    public float density;
    /**
     * Left margin in pixels that centres the card row, computed in onCreate; the slide animation
     * starts from it and restores it.
     */
    public int cardStartMargin = 0;
    public CountDownTimer timer;
    /**
     * Set only when the countdown finishes; it makes the play button skip the not-enough-tickets
     * check.
     */
    public boolean timeUp;
    public boolean reEntry;

    /**
     * Together with getPrices, this subtracts the entry price exactly once, whichever of the two
     * arrives second. Example: balance 50 and entry 10 give 40 in either order. The progress bar
     * is hidden even when success is false.
     */
    public void setTicketValue(boolean success, int ticketBalance) {
        if (success) {
            this.ticketBalance = ticketBalance;
            if (entryPrice > -1) {
                this.ticketBalance = ticketBalance - entryPrice;
            }
            ticketCount.setText(ticketBalance + "");
        }
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Reads the entry price from prices.<gameType>.entry. For tournaments it overrides this with
     * tournament.entry, or tournament.reEntry when reEntry is set. It then reads the three slot
     * prices from powerUpsPrices.<gameType> and writes them into the price label of each card. A
     * null argument leaves the progress bar showing.
     */
    public void getPrices(JSONObject jsonObj) {
        if (jsonObj != null) {
            JSONObject zeroPowerUpsPrices;
            JSONObject singleGamePrices;
            try {
                JSONObject gamePrices = jsonObj.optJSONObject("prices");
                zeroPowerUpsPrices = gamePrices.optJSONObject(gameType);
                // optString returns an empty string for a missing key, so Integer.valueOf throws
                // here and the catch leaves entryPrice at -1.
                entryPrice = Integer.valueOf(zeroPowerUpsPrices.optString("entry"));
                if (isTournament) {
                    singleGamePrices = gamePrices.optJSONObject("tournament");
                    if (singleGamePrices != null) {
                        entryPrice = Integer.valueOf(singleGamePrices.getString("entry"));
                        if (reEntry) {
                            entryPrice = Integer.valueOf(singleGamePrices.getString("reEntry"));
                        }
                    }
                }
                // Subtracts only when setTicketValue has already stored the balance; otherwise
                // setTicketValue does the subtraction later.
                if (ticketBalance != -1) {
                    ticketBalance = ticketBalance - entryPrice;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // A separate try block, so the slot prices still load when the entry price fails to
            // parse.
            try {
                zeroPowerUpsPrices = jsonObj.optJSONObject("powerUpsPrices");
                singleGamePrices = zeroPowerUpsPrices.optJSONObject(gameType);
                p1Price = Integer.valueOf(singleGamePrices.optString("p1"));
                p2Price = Integer.valueOf(singleGamePrices.optString("p2"));
                p3Price = Integer.valueOf(singleGamePrices.optString("p3"));
                // Each card's second child is a LinearLayout whose first child is the price label.
                LinearLayout v = (LinearLayout) card1.getChildAt(1);
                TextView textView = (TextView) v.getChildAt(0);
                textView.setText(p1Price + "");
                v = (LinearLayout) card2.getChildAt(1);
                textView = (TextView) v.getChildAt(0);
                textView.setText(p2Price + "");
                v = (LinearLayout) card3.getChildAt(1);
                textView = (TextView) v.getChildAt(0);
                textView.setText(p3Price + "");
            } catch (Exception e2) {
                if (CAUtility.isDebugModeOn) {
                    e2.printStackTrace();
                }
            }
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Puts the power-up into the first slot whose tag is empty, falling back to card3. It shows
     * that slot's cancel button, picture and top card, then disables the matching selection button
     * so the same power-up can't be picked twice. Any name other than freeze, multiplier or hint
     * is drawn as the half card.
     */
    public final void addPowerUp(String powerUp) {
        RelativeLayout card;
        RelativeLayout cardOuter;
        if (!CAUtility.isValidString((String) card1.getTag())) {
            card = card1;
            cardOuter = cardOuter1;
            findViewById(R.id.cancel1).setVisibility(View.VISIBLE);
        } else if (!CAUtility.isValidString((String) card2.getTag())) {
            card = card2;
            cardOuter = cardOuter2;
            findViewById(R.id.cancel2).setVisibility(View.VISIBLE);
        } else {
            card = card3;
            cardOuter = cardOuter3;
            findViewById(R.id.cancel3).setVisibility(View.VISIBLE);
        }
        card.setTag(powerUp);
        cardOuter.setTag(powerUp);
        // A card's third child is its main picture; an outer card's first child is the picture
        // laid over the row.
        ImageView mainImage = (ImageView) card.getChildAt(2);
        ImageView topImage = (ImageView) cardOuter.getChildAt(0);
        if ("freeze".equalsIgnoreCase(powerUp)) {
            mainImage.setImageResource(R.drawable.freeze_card);
            topImage.setImageResource(R.drawable.freeze_card);
        } else if ("multiplier".equalsIgnoreCase(powerUp)) {
            mainImage.setImageResource(R.drawable.multiplier_card);
            topImage.setImageResource(R.drawable.multiplier_card);
        } else if ("hint".equalsIgnoreCase(powerUp)) {
            mainImage.setImageResource(R.drawable.hint_card);
            topImage.setImageResource(R.drawable.hint_card);
        } else {
            mainImage.setImageResource(R.drawable.half_card);
            topImage.setImageResource(R.drawable.half_card);
        }
        mainImage.setVisibility(View.VISIBLE);
        cardOuter.setVisibility(View.VISIBLE);
        disablePowerUpButton(powerUp);
        updateTicketTotal();
    }

    /**
     * Recomputes the cost and the payload from scratch on every call. Example: slot 1 holds freeze
     * and slot 2 holds hint, with p1Price 5 and p2Price 10. That gives powerUpsTickets 15 and
     * powerUpsData {"p1":"freeze","p2":"hint"}.
     */
    public final void updateTicketTotal() {
        powerUpsTickets = 0;
        powerUpsData = new JSONObject();
        TextView textView;
        if (CAUtility.isValidString((String) card1.getTag())) {
            powerUpsTickets += p1Price;
            try {
                powerUpsData.put("p1", card1.getTag());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
        if (CAUtility.isValidString((String) card2.getTag())) {
            powerUpsTickets += p2Price;
            try {
                powerUpsData.put("p2", card2.getTag());
            } catch (Exception e2) {
                if (CAUtility.isDebugModeOn) {
                    e2.printStackTrace();
                }
            }
        }
        if (CAUtility.isValidString((String) card3.getTag())) {
            powerUpsTickets += p3Price;
            try {
                powerUpsData.put("p3", card3.getTag());
            } catch (Exception e3) {
                if (CAUtility.isDebugModeOn) {
                    e3.printStackTrace();
                }
            }
        }
        // When at least one slot is filled, it shows the cost in entryTicket and reveals the
        // second and third children of the play row.
        if (powerUpsData.length() > 0) {
            ((TextView) findViewById(R.id.entryTicket)).setText(powerUpsTickets + "");
            ((LinearLayout) findViewById(R.id.playButtonLayout)).getChildAt(1).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.playButtonLayout)).getChildAt(2).setVisibility(View.VISIBLE);
            textView = (TextView) findViewById(R.id.playButton);
            textView.setText("Play with Power ups");
            return;
        }
        ((LinearLayout) findViewById(R.id.playButtonLayout)).getChildAt(1).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.playButtonLayout)).getChildAt(2).setVisibility(View.GONE);
        textView = (TextView) findViewById(R.id.playButton);
        textView.setText("Play with no Power ups");
    }

    /**
     * Greys a selection button out to 20% alpha and disables it; as in addPowerUp, unknown names
     * map to the half button.
     */
    public final void disablePowerUpButton(String powerUp) {
        if ("freeze".equalsIgnoreCase(powerUp)) {
            findViewById(R.id.freeze).setEnabled(false);
            findViewById(R.id.freeze).setAlpha(0.2f);
        } else if ("multiplier".equalsIgnoreCase(powerUp)) {
            findViewById(R.id.multiplier).setEnabled(false);
            findViewById(R.id.multiplier).setAlpha(0.2f);
        } else if ("hint".equalsIgnoreCase(powerUp)) {
            findViewById(R.id.hint).setEnabled(false);
            findViewById(R.id.hint).setAlpha(0.2f);
        } else {
            findViewById(R.id.half).setEnabled(false);
            findViewById(R.id.half).setAlpha(0.2f);
        }
    }

    /**
     * Undoes disablePowerUpButton; clearCard calls it with the tag of the slot being emptied.
     */
    public final void enablePowerUpButton(String powerUp) {
        if ("freeze".equalsIgnoreCase(powerUp)) {
            findViewById(R.id.freeze).setEnabled(true);
            findViewById(R.id.freeze).setAlpha(1.0f);
        } else if ("multiplier".equalsIgnoreCase(powerUp)) {
            findViewById(R.id.multiplier).setEnabled(true);
            findViewById(R.id.multiplier).setAlpha(1.0f);
        } else if ("hint".equalsIgnoreCase(powerUp)) {
            findViewById(R.id.hint).setEnabled(true);
            findViewById(R.id.hint).setAlpha(1.0f);
        } else {
            findViewById(R.id.half).setEnabled(true);
            findViewById(R.id.half).setAlpha(1.0f);
        }
    }

    /**
     * Moves the overlay row of outer cards left by 86dp over 500 ms, starting from
     * cardStartMargin. At density 3 the margin goes from cardStartMargin to cardStartMargin - 258.
     */
    public final void animateCardSlide(final RelativeLayout cardLayout, final String cardName) {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, -86.0f * density);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Set on every frame so the overlay stays visible while it moves, even if
                // something hid it.
                cardOuterLayout.setVisibility(View.VISIBLE);
                float val = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardOuterLayout.getLayoutParams();
                layoutParams.leftMargin = cardStartMargin + ((int) val);
                cardOuterLayout.setLayoutParams(layoutParams);
                Log.i("PowerUpTesting", "value = " + val + ", leftMargin = " + cardStartMargin + " left = " + layoutParams.leftMargin);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            // When the slide ends, it hides the overlay and brings back the outer cards in front
            // of the one that slid. It resets the margin for the next slide, then calls clearCard
            // with fromUser false. That call moves the slid card's power-up into the first empty
            // slot.
            @Override
            public void onAnimationEnd(Animator animator) {
                Log.i("PowerUpTesting", "end");
                cardOuterLayout.setVisibility(View.GONE);
                if ("p2".equalsIgnoreCase(cardName)) {
                    cardOuter1.setVisibility(View.VISIBLE);
                } else if ("p3".equalsIgnoreCase(cardName)) {
                    cardOuter1.setVisibility(View.VISIBLE);
                    cardOuter2.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardOuterLayout.getLayoutParams();
                layoutParams.leftMargin = cardStartMargin;
                cardOuterLayout.setLayoutParams(layoutParams);
                // Read at the end of the animation; the slid card's tag is still set because only
                // the slot in front of it was cleared.
                String tagCheck1 = (String) cardLayout.getTag();
                clearCard(cardName, false, tagCheck1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Stops if the activity is already destroyed. It records the preference so onCreate won't open
     * the walkthrough on its own again.
     */
    public final void showWtScreen() {
        if (!CAUtility.isActivityDestroyed(this)) {
            Intent intent = new Intent(this, PowerUpSelectionActivityWT.class);
            intent.putExtra("gameType", gameType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, WT_REQUEST);
            Preferences.put(getApplicationContext(), "IS_POWER_UP_WT_SHOWN", true);
        }
    }

    // Removes the power up from the given slot and shifts the later slots forward
    public final void clearCard(String card, boolean fromUser, String powerUpToAdd) {
        // Example: slot 1 is cancelled while slots 2 and 3 hold freeze and hint. Slots 2 and 3 are
        // blanked and slot 2 slides. At the end of the slide, clearCard("p2", false, "freeze")
        // adds freeze to slot 1. It then calls clearCard("p3", false, "hint"), which adds hint to
        // the slot 2 that was just emptied.
        if ("p1".equalsIgnoreCase(card)) {
            if (CAUtility.isValidString((String) card2.getTag())) {
                cardOuterLayout.setVisibility(View.VISIBLE);
                cardOuter1.setVisibility(View.INVISIBLE);
                card2.getChildAt(2).setVisibility(View.GONE);
                findViewById(R.id.cancel2).setVisibility(View.GONE);
                card3.getChildAt(2).setVisibility(View.GONE);
                findViewById(R.id.cancel3).setVisibility(View.GONE);
            }
            card1.getChildAt(2).setVisibility(View.GONE);
            findViewById(R.id.cancel1).setVisibility(View.GONE);
            enablePowerUpButton((String) card1.getTag());
            card1.setTag("");
            if (CAUtility.isValidString((String) card2.getTag())) {
                animateCardSlide(card2, "p2");
            }
        } else if ("p2".equalsIgnoreCase(card)) {
            // Hides the overlay cards only when a user cancel is about to slide slot 3; the
            // fromUser false path rearranges the cards directly, without animation.
            if (CAUtility.isValidString((String) card3.getTag()) && fromUser) {
                cardOuterLayout.setVisibility(View.VISIBLE);
                cardOuter1.setVisibility(View.INVISIBLE);
                cardOuter2.setVisibility(View.INVISIBLE);
            }
            card2.getChildAt(2).setVisibility(View.GONE);
            findViewById(R.id.cancel2).setVisibility(View.GONE);
            enablePowerUpButton((String) card2.getTag());
            // The tag is emptied before the re-add, so addPowerUp can reuse this slot.
            card2.setTag("");
            if (CAUtility.isValidString((String) card3.getTag())) {
                if (fromUser) {
                    card3.getChildAt(2).setVisibility(View.GONE);
                    findViewById(R.id.cancel3).setVisibility(View.GONE);
                    animateCardSlide(card3, "p3");
                } else {
                    // The power-up passed in takes the first free slot. Clearing slot 3 then
                    // re-adds slot 3's power-up to the next free slot, moving it forward.
                    addPowerUp(powerUpToAdd);
                    clearCard("p3", false, (String) card3.getTag());
                }
            } else if (CAUtility.isValidString(powerUpToAdd) && !fromUser) {
                addPowerUp(powerUpToAdd);
            }
        } else {
            card3.getChildAt(2).setVisibility(View.GONE);
            findViewById(R.id.cancel3).setVisibility(View.GONE);
            enablePowerUpButton((String) card3.getTag());
            card3.setTag("");
            cardOuter3.setVisibility(View.INVISIBLE);
            // With fromUser false, this is the last step of a shift, and the power-up passed in
            // goes into the first free slot.
            if (!fromUser) {
                addPowerUp(powerUpToAdd);
            }
        }
        // Runs after every branch, so the cost and the payload match the tags left behind.
        updateTicketTotal();
    }

    /**
     * Recolours the screen, swaps the card backgrounds for the quizathon game type, hides the hint
     * button and shows the half button. Other game types are left unchanged.
     */
    public final void applyQuizathonTheme() {
        if ("quizathon".equalsIgnoreCase(gameType)) {
            ((ImageView) ((RelativeLayout) findViewById(R.id.backIcon)).getChildAt(0)).setColorFilter(Color.parseColor("#3eebe5"));
            ((TextView) findViewById(R.id.title)).setTextColor(Color.parseColor("#3eebe5"));
            findViewById(R.id.playButtonLayout).setBackgroundColor(Color.parseColor("#3eebe5"));
            ticketCount.setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_text_color));
            ((ImageView) findViewById(R.id.addIcon)).setColorFilter(ContextCompat.getColor(this,R.color.challenge_blue_text_color));
            findViewById(R.id.addTicketLayout).setBackgroundResource(R.drawable.button_add_theme1);
            ((TextView) findViewById(R.id.selectHeading)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            ((ImageView) findViewById(R.id.powerHelp)).setColorFilter(ContextCompat.getColor(this,R.color.challenge_blue_color));
            ((TextView) findViewById(R.id.playButton)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_text_color));
            LinearLayout v = (LinearLayout) card1.getChildAt(1);
            TextView textView = (TextView) v.getChildAt(0);
            textView.setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            v = (LinearLayout) card2.getChildAt(1);
            textView = (TextView) v.getChildAt(0);
            textView.setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            v = (LinearLayout) card3.getChildAt(1);
            textView = (TextView) v.getChildAt(0);
            textView.setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            findViewById(R.id.hint).setVisibility(View.GONE);
            findViewById(R.id.half).setVisibility(View.VISIBLE);
            findViewById(R.id.parentView).setBackgroundResource(R.drawable.challenge_bg_theme1);
            ((ImageView) card3.getChildAt(2)).setImageResource(R.drawable.half_card);
            card1.setBackgroundResource(R.drawable.card_select_rectange_dash_theme1);
            card2.setBackgroundResource(R.drawable.card_select_rectange_dash_theme1);
            card3.setBackgroundResource(R.drawable.card_select_rectange_dash_theme1);
            ((ImageView) card1.getChildAt(0)).setImageResource(R.drawable.card_select_rectange_theme1);
            ((ImageView) card2.getChildAt(0)).setImageResource(R.drawable.card_select_rectange_theme1);
            ((ImageView) card3.getChildAt(0)).setImageResource(R.drawable.card_select_rectange_theme1);
            ((TextView) findViewById(R.id.timeRemainingHeading)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            ((TextView) findViewById(R.id.timeRemaining)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            ((TextView) findViewById(R.id.entryTicket)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_text_color));
            ((TextView) ((LinearLayout) findViewById(R.id.freeze)).getChildAt(1)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            ((TextView) ((LinearLayout) findViewById(R.id.hint)).getChildAt(1)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            ((TextView) ((LinearLayout) findViewById(R.id.multiplier)).getChildAt(1)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
            ((TextView) ((LinearLayout) findViewById(R.id.half)).getChildAt(1)).setTextColor(ContextCompat.getColor(this,R.color.challenge_blue_color));
        }
    }

    /**
     * Any return from the walkthrough restarts the countdown with a fresh 30 seconds, because the
     * help button cancelled the old timer before opening it.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WT_REQUEST) {
            startCountdown();
        } else if (requestCode == 234 && resultCode == -1) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getApplicationContext(), (this.buyTicket != null ? this.buyTicket.selectedTicket : "") + " Tickets purchase successful", 0).show();
            new TicketSummary(this, this.gameType);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Closes an open buy panel first; it leaves the screen only when no panel is showing.
        if (this.buyTicket == null || !this.buyTicket.isVisible()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return;
        }
        this.buyTicket.hideBuyLayout();
    }


    /**
     * Finds which view was tapped by comparing it with each view found by id.
     */
    @Override
    public void onClick(View v) {
        if (v == findViewById(R.id.powerHelp)) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            showWtScreen();
        } else if (v == findViewById(R.id.ticketPurchase)) {
            if (this.buyTicket != null) {
                this.buyTicket.showBuyLayout();
            }
        } else if (v == findViewById(R.id.cancel1)) {
            clearCard("p1", true, "");
        } else if (v == findViewById(R.id.cancel2)) {
            clearCard("p2", true, "");
        } else if (v == findViewById(R.id.cancel3)) {
            clearCard("p3", true, "");
        } else if (v == findViewById(R.id.freeze)) {
            addPowerUp("freeze");
        } else if (v == findViewById(R.id.multiplier)) {
            addPowerUp("multiplier");
        } else if (v == findViewById(R.id.hint)) {
            addPowerUp("hint");
        } else if (v == findViewById(R.id.half)) {
            addPowerUp("half");
        } else if (v == findViewById(R.id.playButtonLayout)) {
            // Stops the timer so a countdown that ends on this screen can't click play a second
            // time.
            if (this.timer != null) {
                this.timer.cancel();
            }
            updateTicketTotal();
            Intent intent;
            // With no power-ups, only connectivity is checked and the balance is not looked at.
            if (this.powerUpsData.length() == 0) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    intent = new Intent(this, MultiPlayerInitiateActivity.class);
                    // Passes on the extras this screen received and adds the power-up cost and the
                    // JSON string of chosen power-ups.
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("isByPass", false);
                    intent.putExtra("powerUpsTickets", this.powerUpsTickets);
                    intent.putExtra("powerUpsData", this.powerUpsData.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                    return;
                }
                CAUtility.showToast(this, getString(R.string.network_error_1));
            } else if (this.ticketBalance < this.powerUpsTickets && !this.timeUp) {
                CAUtility.showToast(this, "Not enough tickets, Please buy more tickets");
                if (this.buyTicket != null) {
                    this.buyTicket.showBuyLayout();
                }
            } else if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                intent = new Intent(this, MultiPlayerInitiateActivity.class);
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("isByPass", false);
                intent.putExtra("powerUpsTickets", this.powerUpsTickets);
                intent.putExtra("powerUpsData", this.powerUpsData.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            } else {
                CAUtility.showToast(this, getString(R.string.network_error_1));
            }
        } else if (v == findViewById(R.id.backIcon)) {
            onBackPressed();
        }
    }

    /**
     * Wires the views and reads the game type, tournament flag and re-entry flag. It computes the
     * card margin, creates the ticket, summary and attribute helpers, and applies the theme and
     * fonts. It then either opens the walkthrough or starts the countdown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_up_selection);
        this.ticketCount = (TextView) findViewById(R.id.ticketCount);
        this.card1 = (RelativeLayout) findViewById(R.id.card1);
        this.card2 = (RelativeLayout) findViewById(R.id.card2);
        this.card3 = (RelativeLayout) findViewById(R.id.card3);
        this.cardOuterLayout = (LinearLayout) findViewById(R.id.cardOuterLayout);
        this.cardOuter1 = (RelativeLayout) findViewById(R.id.cardOuter1);
        this.cardOuter2 = (RelativeLayout) findViewById(R.id.cardOuter2);
        this.cardOuter3 = (RelativeLayout) findViewById(R.id.cardOuter3);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.gameType = bundle.getString("gameType");
            this.isTournament = bundle.getBoolean("isTournament");
            this.reEntry = bundle.getBoolean("reEntry");
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        this.density =  getResources().getDisplayMetrics().density;
        // Centres the 242dp card row inside the screen width minus the side padding
        int width = outMetrics.widthPixels - ((int) (32.0f * this.density));
        // Example: 1080 px wide at density 3 gives 984 - 726 = 258, half of that is 129, and the
        // 15 px offset added next makes 144.
        this.cardStartMargin = (width - ((int) (242.0f * this.density))) / 2;
        this.cardStartMargin = this.cardStartMargin + ((int) (5.0f * this.density));
        // density is re-read after cardStartMargin has been computed; the slide distance uses this
        // value.
        this.density = CAUtility.getDensity(this);
        findViewById(R.id.ticketPurchase).setOnClickListener(this);
        findViewById(R.id.cancel1).setOnClickListener(this);
        findViewById(R.id.cancel2).setOnClickListener(this);
        findViewById(R.id.cancel3).setOnClickListener(this);
        findViewById(R.id.freeze).setOnClickListener(this);
        findViewById(R.id.multiplier).setOnClickListener(this);
        findViewById(R.id.hint).setOnClickListener(this);
        findViewById(R.id.half).setOnClickListener(this);
        findViewById(R.id.playButtonLayout).setOnClickListener(this);
        findViewById(R.id.backIcon).setOnClickListener(this);
        findViewById(R.id.powerHelp).setOnClickListener(this);
        this.buyTicket = new BuyGameTicket(this, this.gameType);
        new TicketSummary(this, this.gameType);
        new MultiplayerAttributes(this, this.gameType);
        // Starts as an empty object so the play handler never reads a null payload.
        this.powerUpsData = new JSONObject();
        applyQuizathonTheme();
        Typeface font = Typeface.create("sans-serif-condensed", 0);
        Typeface fontBold = Typeface.create("sans-serif-condensed", 1);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.parentView), font);
        ((TextView) findViewById(R.id.playButton)).setTypeface(fontBold);
        // Posted to card1's queue, so the margins are applied after onCreate returns and the
        // layout params exist.
        this.card1.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardOuterLayout.getLayoutParams();
                layoutParams.leftMargin = cardStartMargin;
                cardOuterLayout.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.cardMainLayout).getLayoutParams();
                layoutParams.leftMargin = cardStartMargin;
                findViewById(R.id.cardMainLayout).setLayoutParams(layoutParams);
            }
        });

        // On the first visit the walkthrough opens after 500 ms, and the method returns without
        // starting the countdown. onActivityResult starts it when the walkthrough closes.
        if (!Preferences.get(this, "IS_POWER_UP_WT_SHOWN", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWtScreen();
                }
            }, 500);
            return;
        }
        startCountdown();
    }

    /**
     * Counts down 30 seconds in one-second ticks. Example: 29,400 ms remaining shows "00:29".
     */
    public final void startCountdown() {
        this.timer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ((TextView) findViewById(R.id.timeRemaining)).setText("00:" + String.format("%02d", new Object[]{Long.valueOf(millisUntilFinished / 1000)}));
            }

            @Override
            public void onFinish() {
                // Skips the auto-click when the activity is already destroyed.
                if (!CAUtility.isActivityDestroyed(PowerUpSelectionActivity.this)) {
                    ((TextView) findViewById(R.id.timeRemaining)).setText("00:00");
                    timeUp = true;
                    // callOnClick exists from API 15 and calls the listener directly; older
                    // devices fall back to performClick.
                    if (Build.VERSION.SDK_INT >= 15) {
                        findViewById(R.id.playButtonLayout).callOnClick();
                        return;
                    }
                    findViewById(R.id.playButtonLayout).performClick();
                }
            }
        }.start();
    }
}
