/*
 * Animates the awarded tickets into the counter without closing the popup, which stays open for
 * the coin award that follows.
 */
package com.SyleNex.popups;

class RefreshTicketsUiRunnable implements Runnable {
    final AwardTicketsRunnable task;

    RefreshTicketsUiRunnable(AwardTicketsRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.popup.animateCoinsToTop(task.amount, "tickets", false);
    }
}
