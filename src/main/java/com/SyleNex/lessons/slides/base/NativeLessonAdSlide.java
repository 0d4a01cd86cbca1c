/*
 * Shows an ad as a lesson slide and styles it from JSON that the host activity supplies. onAttach
 * requires the host to implement ChangeLessonActivityLayoutFromNativeAd and reads the slide and
 * lesson numbers from the fragment arguments. onCreateView inflates the layout, caches its widgets
 * and requires the host to implement CASlideMessageListener. When the slide is shown,
 * slideIsVisible turns the slide number into an ad index, asks the host for that ad's strings and
 * bitmap, sends a shown event, and styles the image, title, subtitle, sponsored label and scrim.
 * Hiding the slide gives the host's default page color and top strip back.
 */
package com.SyleNex.lessons.slides.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.admobs.CANativeAdUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeLessonAdSlide extends CASlide {
    public CASlideMessageListener mSlideMessageListener;
    public ImageView adImageView;
    public TextView adTitleView;
    public TextView adSubtitleView;
    public TextView sponsoredView;
    public RelativeLayout adIdBackground;
    public LinearLayout adTextLayout;
    public View scrimView;

    /**
     * Host activity, set in onAttach. It supplies ad data and bitmaps by index and changes the
     * page color and top strip; setVisibility checks it for null because visibility can change
     * before attachment.
     */
    public ChangeLessonActivityLayoutFromNativeAd layoutChangeListener;
    /**
     * Read from the arguments. slideIsVisible also uses it to pick which ad to show.
     */
    public int slideNumber;
    public int lessonNumber;

    public NativeLessonAdSlide(){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check to see if parent activity implements listener.
        try {
            layoutChangeListener = (ChangeLessonActivityLayoutFromNativeAd) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ChangeLessonActivityLayoutFromNativeAd"
            );
        }
        // getArguments() must not be null here. A missing key defaults to 0, which later gives an
        // ad index of -1.
        Bundle bundle = getArguments();
        slideNumber = bundle.getInt("slideNumber", 0);
        lessonNumber = bundle.getInt("lessonNumber", 0);
        Log.d("NativeAdsDeBug", "nativelessonSLide slideNUm i " + slideNumber + " ; "+ lessonNumber);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View layoutView = inflater.inflate(R.layout.slide_native_lesson_ad, container, false);

        // Find handles to ui widgets within the layout...
        this.adImageView = (ImageView) layoutView.findViewById(R.id.adImage);

        adIdBackground = (RelativeLayout) layoutView.findViewById(R.id.adIdBG);

        adSubtitleView = (TextView) layoutView.findViewById(R.id.adSubtitle);

        adTitleView = (TextView) layoutView.findViewById(R.id.adTitle);

        sponsoredView = (TextView) layoutView.findViewById(R.id.sponsoredTV);

        adTextLayout = (LinearLayout) layoutView.findViewById(R.id.adTextLayout);

        scrimView = layoutView.findViewById(R.id.scrimView);
        try {
            // Used only at the end of slideIsVisible to unblock the continue button.
            mSlideMessageListener = (CASlideMessageListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement CASlideMessageListener.");
        }

        return layoutView;
    }

    @Override
    public void setVisibility(boolean shown) {
        // Showing whitens the page and hides the top strip through slideIsVisible; hiding reverses
        // both.
        super.setVisibility(shown);
        Log.d("NativeAdsDeBug", "setVisi");
        if (shown) {
            Log.d("NativeAdsDeBug", " if etVisi");
            slideIsVisible();
        }

        else{
            Log.d("NativeAdsDeBug", "else setVisi");
            if (layoutChangeListener != null) {
                layoutChangeListener.changePageColorToDefault();
                layoutChangeListener.showTopStrip();
            }

        }

    }

    /**
     * Builds the ad from host data each time the slide becomes visible. Any exception in the try
     * block, such as a missing JSON key, a bad color string or an unknown color resource, skips
     * the rest of the styling but still reaches the continue-button call.
     */
    public void slideIsVisible() {
        Log.i("NativeLessonDemo", "slideIsVisible called");

        // Returning here also skips enableContinueButton at the end of the method.
        if(getActivity() == null){
            return;
        }
        // after creating layout, set the background to white
        if(layoutChangeListener != null) {
            layoutChangeListener.hideTopStrip();
            layoutChangeListener.changePageColor("#FFFFFF");
        }
        // find out which is the current ad set going on
        String jsonObj = Preferences.get(getActivity(), "LESSONS_NATIVE_ADS_CURRENT_ADSET_ID", "{}");
        // One condensed face is shared by the sponsored label, the title and the subtitle.
        Typeface typeFaceCond = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        // The raw stored string, default "{}", is passed unparsed to the shown and click events;
        // it is final so the click listeners can capture it.
        final String adSetId = jsonObj;

        // The index is slideNumber / 10 - 1, so slide 20 gives ad 1 and slide 10 gives ad 0. In
        // the host's list, entry 0 is the ad JSON (adId, image, text2, text3, eventValue,
        // sponsoredColor), and entries 1 and 2 go to the click handler, where entry 2 is parsed as
        // JSON.
        try {
            // calculate which adid will be shown
            // setting currIndex as adIdNumber on which ad is shown from 0 to...
            int currIndex = (slideNumber / 10) - 1;

            // get the ad

            ArrayList<String> currentADFromLessonSet = layoutChangeListener.getData(currIndex);

            // get text set for this ad

            JSONObject currentADObjOfIndx = new JSONObject(currentADFromLessonSet.get(0));

            // getString throws if adId is absent, which jumps to the catch and shows no ad
            // content.
            String currAdId = currentADObjOfIndx.getString("adId");

            final String adId = currAdId;

            if (currentADObjOfIndx.length() > 0) {
                CANativeAdUtility.sendNativeAdShownEvent(getActivity(), adSetId, adId,
                        "L" + String.valueOf(lessonNumber), String.valueOf(slideNumber));
            }


            // Required; it carries imageBGColor, scrimStartColor and the scale type.
            JSONObject options = currentADObjOfIndx.getJSONObject("image");

            Log.d("NativeAdsDeBugJew", " nativeLessonAdSlide currADObjOfIndx is " + currentADObjOfIndx);

            // check if bgcolor on image is set or not.
            if(options.has("imageBGColor")){
                String colorCode = options.getString("imageBGColor");
                // The page is set to the same color as the image background so the slide blends
                // with it. Color.parseColor throws IllegalArgumentException on an unknown format,
                // which the generic catch handles.
                adIdBackground.setBackgroundColor(Color.parseColor(colorCode));
                layoutChangeListener.changePageColor(colorCode);
            }

            // Defaults to "-1" and is passed with every click event.
            final String eventValue = currentADObjOfIndx.optString("eventValue", "-1");

            // find url etc for text elements
            JSONObject text2 = currentADObjOfIndx.optJSONObject("text2");
            JSONObject text3 = currentADObjOfIndx.optJSONObject("text3");
            String sponsoredColor = currentADObjOfIndx.optString("sponsoredColor","");

            Log.d("NativeAdsDeBugJew", " text2Obj is " + text2);
            Log.d("NativeAdsDeBugJew", " text3Obj is " + text3);
            Log.d("NativeAdsDeBugJew", " sponsoredColor is " + sponsoredColor);

            // An explicit sponsoredColor wins; otherwise the label contrasts with the scrim color.
            if (!(TextUtils.isEmpty(sponsoredColor))){
                sponsoredView.setTextColor(Color.parseColor(sponsoredColor));
            }
            // if not there, pick it from the scrim start color
            else{
                String startColor = options.optString("scrimStartColor","");
                if(startColor.equals("white")){
                    // A white scrim gets grey_e text; any other value, or none, gets
                    // black_alpha_20.
                    sponsoredView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_e));
                }
                else {
                    // otherwise black
                    sponsoredView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_alpha_20));
                }
            }
            // typeface
            sponsoredView.setTypeface(typeFaceCond);

            // set font size depending on tablet/phone
            if(CAUtility.isTablet(getActivity())){
                // On tablets the shared utility adjusts this view's font size.
                CAUtility.setFontSizeToAllTextView(getActivity(), sponsoredView);
            }
            if(text2 != null) {
                // Both keys are required. color is a color resource name, not a hex code:
                // getIdentifier returns 0 for an unknown name, and ContextCompat.getColor then
                // throws, which lands in the catch.
                String tText = text2.getString("text");
                String color = text2.getString("color");
                final String url = text2.optString("URL", "");

                // Returning here leaves the subtitle, image and continue button untouched.
                if(getActivity() == null) {
                    return;
                }
                int txtcolor = getResources().getIdentifier(color,
                        "color", getActivity().getPackageName());

                adTitleView.setTextColor(ContextCompat.getColor(getActivity(), txtcolor));

                // typeface
                adTitleView.setTypeface(typeFaceCond);

                // setTextSize treats the returned number as sp.
                float textSize = computeTextSize(adTitleView, tText);

                Log.d("NativeEndSize", "txtSz id " + textSize);

                adTitleView.setTextSize(textSize);

                adTitleView.setText(tText);

                // The click listener keeps this list so that a click can send entries 1 and 2 with
                // the event.
                final ArrayList<String> adDataValue = currentADFromLessonSet;

                // Without a URL the title stays plain text with no click listener.
                if(!TextUtils.isEmpty(url)) {

                    // on clicking on this textview, go to url
                    adTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                CANativeAdUtility.onTextViewClicked(getActivity(), url,
                                        new JSONObject(adDataValue.get(2)), adDataValue.get(1), adSetId, adId,
                                        "L" + String.valueOf(lessonNumber), String.valueOf(slideNumber), eventValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            if(text3 != null){
                String subtitle = text3.getString("text");
                String color = text3.getString("color");
                final String url = text3.optString("URL","");
                // now set this on the textview and make it clickable

                if(getActivity() == null) {
                    return;
                }
                int txtcolor = getResources().getIdentifier(color,
                        "color", getActivity().getPackageName());
                adSubtitleView.setTextColor(ContextCompat.getColor(getActivity(), txtcolor));

                // typeface
                adSubtitleView.setTypeface(typeFaceCond);

                float textSize = computeTextSize(adSubtitleView, subtitle);

                // The subtitle uses three quarters of the title formula. For example, 100
                // characters on an xhdpi phone gives 22, so the subtitle is 16.5.
                float finalText = (float) (0.75 * textSize);

                Log.d("NativeEndSize", "sTxtSize id " + finalText);

                adSubtitleView.setTextSize(finalText);

                adSubtitleView.setText(subtitle);

                final ArrayList<String> adDataValue = currentADFromLessonSet;

                if(!TextUtils.isEmpty(url)) {

                    // on clicking on this textview, go to url
                    adSubtitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                CANativeAdUtility.onTextViewClicked(getActivity(), url,
                                        new JSONObject(adDataValue.get(2)), adDataValue.get(1), adSetId, adId,
                                        "L" + String.valueOf(lessonNumber), String.valueOf(slideNumber), eventValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            final JSONObject imageObj = options;

            // The text block's size is known only after layout, so the scrim is sized in a
            // one-shot global layout callback. The listener removes itself on its first call.
            ViewTreeObserver vto = adTextLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // gets called after layout has been done, so the measured height is known

                    adTextLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int width  = adTextLayout.getMeasuredWidth();

                    int height = adTextLayout.getMeasuredHeight();

                    Log.d("ScrimNew", "height is : " + height + " ; width is " + width);

                    // also change the scrim background depending on the scrim start color
                    if (imageObj.has("scrimStartColor")) {
                        Log.d("ScrimNew", "Has scrimStartColor");
                        try {
                            String color = imageObj.getString("scrimStartColor");

                            Log.d("ScrimNew", "scrimStartColor is " + color);
                            // if white make with white colored scrim
                            if (color.equals("white")) {
                                // Only "white" swaps the drawable; any other value keeps the scrim
                                // from the layout.
                                scrimView.setBackgroundResource(R.drawable.scrim_white_00_60_80);
                            }
                        } catch (JSONException e) {
                            Log.d("ScrimNew", "CATCH");
                            CAUtility.printStackTrace(e);
                        }
                    }

                    // resize the scrim view height
                    RelativeLayout.LayoutParams scrimLayoutParams = (RelativeLayout.LayoutParams) scrimView.getLayoutParams();
                    // The scrim covers twice the text block's height; a 150 px block gives a 300
                    // px scrim.
                    scrimLayoutParams.height = height*2;
                    scrimView.setLayoutParams(scrimLayoutParams);
                }
            });

            // set the type of image scales as present in the view(json object)
            String scaleType = options.getString("type");
            Log.d("DevtestNA", "type is " + scaleType);
            // An unmatched value keeps the layout's scale type. A missing "type" key throws, which
            // skips the bitmap.
            if(scaleType.equals("FIT_XY")){
                adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }else if(scaleType.equals("FIT_CENTER")){
                adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else if(scaleType.equals("CENTER")){
                adImageView.setScaleType(ImageView.ScaleType.CENTER);
            }else if(scaleType.equals("CENTER_CROP")){
                adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else if(scaleType.equals("CENTER_INSIDE")){
                adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }else if(scaleType.equals("FIT_END")){
                adImageView.setScaleType(ImageView.ScaleType.FIT_END);
            }else if(scaleType.equals("FIT_START")){
                adImageView.setScaleType(ImageView.ScaleType.FIT_START);
            }

            // get the bitmap of the image from parent activity

            Bitmap adBitmap = layoutChangeListener.getBitmap(currIndex);

            Log.d("DevtestNA", "indx is " + currIndex +" ; " + adBitmap);

            // set the image from the bitmap
            adImageView.setImageBitmap(adBitmap);

        } catch (JSONException e) {
            // Both catches only log, so execution still reaches enableContinueButton.
            Log.d("DevtestNA", "CATCH 12");
            CAUtility.printStackTrace(e);
        } catch (Exception e) {
            Log.d("DevtestNA", "CATCH 14");
            CAUtility.printStackTrace(e);
        }

        // Unblock next button
        mSlideMessageListener.enableContinueButton(null);
    }

    /**
     * Picks a text size from the length of the text and the screen density.
     */
    public final float computeTextSize(TextView textView, String text) {
        DisplayMetrics metrics = new DisplayMetrics();
        float textSize = (int)textView.getTextSize();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density below 2 (under xhdpi) uses a smaller scale. For example, 130 characters gives 16
        // at density 1.5 and 20 at density 3. Longer texts step down one size per band.
        if(metrics.density < 2.0f) {
            // For screens below xhdpi.
            // Set the text size according to the number of characters.
            if(text.length() > 175)
                textSize = 14;
            else if(text.length() > 150)
                textSize = 15;
            else if(text.length() > 125)
                textSize = 16;
            else if(text.length() > 100)
                textSize = 17;
            else
                textSize = 18;
        } else {
            // For screens of xhdpi and above.
            // Set the text size according to the number of characters.
            if(text.length() > 300)
                textSize = 14;
            else if(text.length() > 250)
                textSize = 15;
            else if(text.length() > 225)
                textSize = 16;
            else if(text.length() > 200)
                textSize = 17;
            else if(text.length() > 175)
                textSize = 18;
            else if(text.length() > 150)
                textSize = 19;
            else if(text.length() > 125)
                textSize = 20;
            else if(text.length() > 100)
                textSize = 21;
            else
                textSize = 22;
        }
        // For tablets scale by 1.5
        if(CAUtility.isTablet(getActivity())) {
            // Tablets get 1.5 times the size, so 20 becomes 30.
            textSize = (float) ((double)textSize * 1.5);
        }
        return textSize;
    }

    /**
     * Implemented by the host activity. getData and getBitmap take the ad index that
     * slideIsVisible computes from the slide number.
     */
    public interface ChangeLessonActivityLayoutFromNativeAd{
        void changePageColor(String hexcolor);
        void hideTopStrip();
        void showTopStrip();
        void changePageColorToDefault();
        ArrayList<String> getData(int index);
        Bitmap getBitmap(int index);
    }
}
