/*
 * When a flying coin lands, hides it and raises the top counter by a random share of what is left
 * to show, then after the last coin optionally closes the popup. The counter text minus the
 * starting balance is the amount shown so far; coins launched before 500 ms add from 0 to half the
 * remainder, the last two from 0 to all of it.
 */
package com.SyleNex.popups;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAUtility;

import java.util.Random;

class CoinFlyAnimationListener implements Animation.AnimationListener {
    final CoinFlyRunnable runnable;

    CoinFlyAnimationListener(CoinFlyRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d("DailyPOpupAnim", "AnimStart dlay is " + runnable.delay);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the animation drops the filled-after end state before the view is hidden.
        runnable.view.clearAnimation();
        runnable.view.setVisibility(View.GONE);
        if (!runnable.type.equals("tickets")) {
            // Integer.valueOf sits outside the try, so the counter must hold a plain integer.
            // Example: maxCoins 20, userCoins 100 and counter 105 give currCoins 5 and a bound of
            // (15 / 2) + 1 = 8, so 0 to 7 are added; at delay 500 or more the bound is 16.
            int currCoins = Integer.valueOf(runnable.popup.coinsWonText.getText().toString()) - runnable.popup.userCoins;
            Log.d("DailyPOpupAnim", "dlay is " + runnable.delay + " ; " + currCoins + " ; " + runnable.maxCoins + " ; " + runnable.popup.userCoins);
            Random random = new Random();
            int coinsToAd = 1;
            try {
                // nextInt throws for a bound of 0 or below; the catch then keeps 1, or the first
                // draw if only the second one failed.
                coinsToAd = random.nextInt(((runnable.maxCoins - currCoins)/2) + 1);
                if (runnable.delay >= 500) {
                    coinsToAd = random.nextInt((runnable.maxCoins - currCoins) + 1);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            int totalCoins = currCoins + coinsToAd + runnable.popup.userCoins;
            Log.d("DailyPOpupAnim", "Iff coinsToAd " + coinsToAd + " ; " + currCoins + " ; NEW " + totalCoins);
            runnable.popup.coinsWonText.setText("" + totalCoins);
        } else {
            // Same steps for tickets, measured from userTickets instead of userCoins.
            Log.d("TopTickets", "Inside else " + runnable.popup.userTickets);
            int currCoins = Integer.valueOf(runnable.popup.coinsWonText.getText().toString()) - runnable.popup.userTickets;
            Log.d("TopTickets", "tickets dlay is " + runnable.delay + " ; " + currCoins + " ; " + runnable.maxCoins + " ; " + runnable.popup.userTickets);
            Random random = new Random();
            int coinsToAd = 1;
            try {
                coinsToAd = random.nextInt(((runnable.maxCoins - currCoins)/2) + 1);
                if (runnable.delay >= 500) {
                    coinsToAd = random.nextInt((runnable.maxCoins - currCoins) + 1);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            int totalCoins = currCoins + coinsToAd + runnable.popup.userTickets;
            Log.d("TopTickets", "Iff coinsToAd " + coinsToAd + " ; " + currCoins + " ; NEW " + totalCoins);
            runnable.popup.coinsWonText.setText("" + totalCoins);
        }

        // Only the coin launched at 550 ms has delay above 500, so the popup closes 200 ms after
        // that coin lands, and only when closeWhenDone was set.
        if (runnable.delay > 500 && runnable.closeWhenDone) {
            // after entire animation finishes, close the popup
            new Handler().postDelayed(new AutoCloseRunnable(this), 200);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
