/*
 * Animates the awarded tickets into the counter and closes the popup when the last one lands.
 */
package com.SyleNex.popups;

class UpdateTicketsUiRunnable implements Runnable {
    final AwardTicketsRunnable task;

    UpdateTicketsUiRunnable(AwardTicketsRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.popup.animateCoinsToTop(task.amount, "tickets", true);
    }
}
