/*
 * Sends the coins still owed after a ticket award as a separate coin request, passing the coins
 * value for both counts.
 */
package com.SyleNex.popups;

import com.SyleNex.database.entity.UserEarning;

class RetryCoinsAwardRunnable implements Runnable {
    final AwardTicketsRunnable task;

    RetryCoinsAwardRunnable(AwardTicketsRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.popup.sendTicketCoinsToServer(task.coins, UserEarning.EarnedVia.DAILY_COINS_BONUS + "", task.coins, "coins");
    }
}
