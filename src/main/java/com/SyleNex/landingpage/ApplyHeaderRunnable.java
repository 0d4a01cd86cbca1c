/*
 * Runs on the UI thread once FetchPremiumMessage has filled in the fragment's message fields. It
 * styles the button, shows the message text and starts a Glide load of the circle-cropped sender
 * image. Its target, BitmapLoadTarget, then sets the picture and reveals the header after showTime
 * milliseconds.
 */
package com.SyleNex.landingpage;

import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

public class ApplyHeaderRunnable implements Runnable {
    public final FetchPremiumMessage fetchPremiumMessage;
    /**
     * Delay in milliseconds before the header is shown, taken from the server's showTime field,
     * which defaults to 1000.
     */
    public final int showTime;

    public ApplyHeaderRunnable(FetchPremiumMessage fetchPremiumMessage, int showTime) {
        this.fetchPremiumMessage = fetchPremiumMessage;
        this.showTime = showTime;
    }

    @Override
    public void run() {

        // A non-empty message gets the light blue button background, while an empty or null
        // message gets the grey one.
        if (CAUtility.isValidString(fetchPremiumMessage.lessonsFragment.getMessage())) {
            fetchPremiumMessage.lessonsFragment.getButtonView().setBackgroundResource(R.drawable.button_light_blue_shadow);
        } else {
            fetchPremiumMessage.lessonsFragment.getButtonView().setBackgroundResource(R.drawable.button_grey_shadow);
        }

        fetchPremiumMessage.lessonsFragment.getMessageView().setText(fetchPremiumMessage.lessonsFragment.getMessage());

        Glide.with(fetchPremiumMessage.lessonsFragment)
                .asBitmap()
                .load(fetchPremiumMessage.lessonsFragment.getSenderImage())
                .apply(RequestOptions.circleCropTransform())
                .into(new BitmapLoadTarget(this));
    }
}
