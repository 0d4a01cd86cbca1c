/*
 * Animates the awarded coins into the counter and closes the popup when the last coin lands.
 */
package com.SyleNex.popups;

class UpdateCoinsUiRunnable implements Runnable {
    final AwardTicketsRunnable task;

    UpdateCoinsUiRunnable(AwardTicketsRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.popup.animateCoinsToTop(task.coins, "coins", true);
    }
}
