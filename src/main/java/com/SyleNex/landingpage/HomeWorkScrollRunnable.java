/*
 * Scrolls the homework view down by 84 times HomeWork.getDensity; e.g. 2.0 gives 168 pixels, and
 * the cast drops any fraction.
 */
package com.SyleNex.landingpage;

public class HomeWorkScrollRunnable implements Runnable {
    public final HomeWorkLoadRunnable loader;

    public HomeWorkScrollRunnable(HomeWorkLoadRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        HomeWork.getScrollView(loader.task.homeWork).scrollBy(0, (int) (HomeWork.getDensity(loader.task.homeWork) * 84));
    }
}
