/*
 * Shows a swipeable carousel of user testimonials during initial setup, with a row of dot
 * indicators and a timed auto-advance. onCreateView picks one JSON array of testimonials from a
 * stored or built-in object and builds one flipper cell and one dot per entry. When no array
 * matches, it leaves the screen at once for the next setup step or the main activity. The arrows,
 * the swipes and advanceTask all move between cells through flip, which drives animateIndicators,
 * and that method's grow animation ends by calling scheduleNext. The handler field carries the
 * timer state: scheduleNext creates it, cancelNext drops the pending task and clears it, and
 * onStart and onStop start and stop the cycle.
 */
package com.SyleNex.initial;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.startup.screen.OnSwipeTouchListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup-flow screen built on InitialSetupFragment; it overrides canLoadNext and setVisibility, so
 * the hosting flow can query and toggle it like its other steps.
 */
public class TestimonialsFragment extends InitialSetupFragment {
    /**
     * Holds one inflated testimonial cell per JSON entry, in array order; its displayed-child
     * index is the current testimonial.
     */
    public ViewFlipper testimonialFlipper;
    /**
     * Holds one dot ImageView per flipper cell, added in the same loop, so dot i always matches
     * cell i; animateIndicators and flip index both views with the same number.
     */
    public LinearLayout circleIndicator;
    /**
     * Screen density, read in onCreateView; animateIndicators multiplies it by 5 to get a 5 dp
     * pivot in pixels.
     */
    public float density = 0.0f;
    /**
     * Null whenever no auto-advance is pending or after cancelNext; scheduleNext creates it lazily
     * on the main looper.
     */
    public Handler handler;
    // Advances to the next testimonial while auto-scrolling is active
    public Runnable advanceTask = new Runnable() {
        @Override
        public void run() {
            // cancelNext nulls handler, so a run that arrives after cancellation does nothing.
            if (handler == null) return;
            // "left" means showNext. The next run is not posted here: flip starts the indicator
            // grow animation, and its end listener calls scheduleNext, which keeps the 4-second
            // cycle going.
            flip("left");
            if (handler == null) return;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because a Fragment must return its view unattached; the container
        // is only used for layout params.
        View view = inflater.inflate(R.layout.fragment_testimonials, container, false);

        testimonialFlipper = view.findViewById(R.id.testimonialList);
        circleIndicator = view.findViewById(R.id.circleLayout);
        // Applies the condensed sans-serif family to the header only; the testimonial cells keep
        // their layout's typeface.
        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        TextView headerTitle = (TextView) view.findViewById(R.id.headerTitle);
        headerTitle.setTypeface(tf);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Taken from the fragment's resources rather than from the DisplayMetrics filled above;
        // only this value is used later.
        density = getResources().getDisplayMetrics().density;

        ImageView left = view.findViewById(R.id.left);
        ImageView right = view.findViewById(R.id.right);

        // The left arrow goes back: flip("right") calls showPrevious. cancelNext first drops the
        // pending auto-advance, and the indicator animation started by flip schedules a fresh one,
        // so a tap restarts the 4-second wait instead of stacking a second timer.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNext();
                flip("right");
            }
        });

        // The right arrow moves forward with flip("left"), cancelling and then restarting the
        // timer the same way as the left arrow.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNext();
                flip("left");
            }
        });

        // Reads the stored testimonials JSON, with an empty string as default when nothing was
        // saved.
        String testimonialsList = Preferences.get(getActivity(), "TESTIMONIALS_LIST", "");
        // Falls back when the stored text is empty or invalid or does not parse as a JSON object.
        // The built-in object maps group keys such as "india", "thai" or "IELTS" to arrays whose
        // items carry image, name and review, and sometimes location and designation.
        if (!CAUtility.isValidString(testimonialsList) || !isParsableJson(testimonialsList)) {
            // Built-in testimonials used when none are stored
            testimonialsList = "{\"arabic\":[{\"image\":\"https://storage.example/English-App/images_reviews/Samir_Haddad.jpg\",\"name\":\"Samir Haddad\",\"review\":\"\u0628\u0631\u0646\u0627\u0645\u062c \u0645\u0645\u062a\u0627\u0632..\u0627\u0630\u0627 \u0627\u0646\u062a \u0627\u0647\u062a\u0645\u064a\u062a \u0628\u0648\u0627\u062c\u0628\u0627\u062a\u0643..\u0631\u0627\u062d \u062a\u0637\u0648\u0631 \u0645\u0647\u0627\u0631\u0627\u062a\u0643.\"},{\"image\":\"https://storage.example/English-App/images_reviews/Karim_Fathi.jpg\",\"name\":\"Karim Fathi\",\"review\":\"\u062c\u0632\u0627\u0627\u0627 \u0627\u0644\u0644\u0647 \u062e\u064a\u0631\u0627\u064b \u0644\u0635\u0627\u062d\u0628 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u0646 \u0623\u0641\u0636\u0644 \u062a\u0637\u0628\u064a\u0642\u0627\u062a \u062a\u0639\u0644\u0645 \u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0623\u0646\u062c\u0644\u064a\u0632\u064a\u0629..\"},{\"image\":\"https://storage.example/English-App/images_reviews/omar_khalil.jpg\",\"name\":\"omar khalil\",\"review\":\"\u062d\u0642\u064a\u0642\u0647 \u0647\u0630\u0627 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c \u0648\u0631\u0628\u064a \u0645\u0646 \u0627\u0641\u0636\u0644 \u0627\u0644\u0628\u0631\u0627\u0645\u062c \u0627\u0644\u062a\u064a \u062d\u0635\u0644\u062a \u0639\u0644\u064a\u0647\u0627 \u0645\u0639 \u0627\u0646 \u0641\u064a \u0628\u0631\u0627\u0645\u062c \u0627\u062e\u0631\u064a \u062a\u0633\u062a\u062e\u062f\u0645 \u0628\u0643\u062b\u064a\u0631 \u0645\u0646 \u0627\u0644\u0645\u0627\u0644 \u0648\u0644\u0643\u0646 \u0647\u0630\u0627 \u0627\u0644\u0628\u0631\u0646\u0627\u0645\u062c \u0628\u0631\u063a\u0645 \u0639\u062f\u0645 \u062f\u0641\u0639 \u0627\u0644\u0645\u0627\u0644 \u0648\u0644\u0643\u0646\u0647 \u0627\u0641\u0636\u0644 \u0628\u0643\u062b\u064a\u0631 \u0645\u0646 \u062a\u0644\u0643 \u0627\u0644\u0628\u0631\u0627\u0645\u062c \u0627\u0644\u0645\u062f\u0641\u0648\u0639\u0629 \u0643\u0644\u0627\u0645 \u0645\u0646 \u0646\u0627\u0628\u0639 \u0627\u0644\u0642\u0644\u0628 \u062f\u0648\u0646 \u0623\u064a \u062a\u062f\u062e\u0644\u0627\u062a \u0648\u0631\u0628\u064a \u0648\u0634\u0643\u0631\u0627 \u062c\u062f\u0627 \u0639\u0644\u064a \u0627\u0644\u0639\u0627\u0645\u0644\u064a\u0646\"}],\"chinese\":[{\"image\":\"https://storage.example/English-App/images_reviews/Mei_Chen.jpg\",\"name\":\"Mei Chen\",\"review\":\"Very good This is the best English learning app I have ever used!\"},{\"image\":\"https://storage.example/English-App/images_reviews/Hao_Lin.jpg\",\"name\":\"Hao Lin\",\"review\":\"\u7279\u522b\u8d5e\u7684\u8f6f\u4ef6\uff01 \u8be5\u8f6f\u4ef6\u7279\u522b\u8d5e\uff0c\u9002\u5408\u521a\u5b66\u82f1\u8bed\u7684\u670b\u53cb\u4eec\uff0c\u6bcf\u65e5\u90fd\u6709\u63a8\u9001new words\uff0cpretty nice\uff01\"}],\"india\":[{\"image\":\"https://storage.example/English-App/images_reviews/Rahul_Verma.png\",\"location\":\"Delhi\",\"designation\":\"Housekeeping Staff, Taj Hotels\",\"name\":\"Rahul Verma\",\"review\":\"Now I can easily talk to my customers and colleagues - my pronunciation issues are solved\"},{\"image\":\"https://storage.example/English-App/images_reviews/Vikram_Das.png\",\"location\":\"Bangalore\",\"designation\":\"Senior Executive, Flipkart\",\"name\":\"Vikram Das\",\"review\":\"My free time has moved from movies and become productive. With Speakwell, learning feels like a game\"},{\"image\":\"https://storage.example/English-App/images_reviews/Neha_Gupta.png\",\"location\":\"Agra\",\"designation\":\"Floor Associate, Walmart\",\"name\":\"Neha Gupta\",\"review\":\"I used to reply to customer\u2019s English questions in Hindi, but now I reply in English. If I grow, my company will also grow!\"}],\"portuguese\":[{\"image\":\"https://storage.example/English-App/images_reviews/Ana_Souza.jpg\",\"name\":\"Ana Souza\",\"review\":\"Aplicativo bem completo, com jogos, \u00e1udios e v\u00e1rias op\u00e7\u00f5es de aprendizado. Super recomendo\"},{\"image\":\"https://storage.example/English-App/images_reviews/Beatriz_Lima.jpg\",\"name\":\"Beatriz Lima\",\"review\":\"It is a great application for anyone looking to expand their knowledge in English, games to memorize, homework, news in English with new words to add to the vocabulary, simply very good,\"},{\"image\":\"https://storage.example/English-App/images_reviews/Paulo_Mendes.jpg\",\"name\":\"Paulo Mendes\",\"review\":\"Very good. This teaches you grammar very well explained !!!!!! And now there are games and articles in English (and translated) and now multiplayer (worldwide)\"}],\"punjabi\":[{\"image\":\"https://storage.example/English-App/images_reviews/Gurpreet_Gill.jpg\",\"name\":\"Gurpreet Gill\",\"review\":\"i can definitely say that it is very huge platform (app) to learn basic English or more than that.\"},{\"image\":\"https://storage.example/English-App/images_reviews/Rahul_Verma.jpg\",\"name\":\"Rahul Verma\",\"review\":\"Now I can easily talk to my customers and colleagues - my pronunciation issues are solved\"},{\"image\":\"https://storage.example/English-App/images_reviews/Vikram_Das.jpg\",\"name\":\"Vikram Das\",\"review\":\"My free time has moved from movies and become productive. With Speakwell, learning feels like a game\"}],\"thai\":[{\"image\":\"https://storage.example/English-App/images_reviews/Somchai_Wongsa.jpg\",\"name\":\"Somchai Wongsa\",\"review\":\"\u0e40\u0e1b\u0e47\u0e19\u0e41\u0e2d\u0e1b\u0e17\u0e35\u0e48\u0e14\u0e35\u0e21\u0e32\u0e01 \u0e1e\u0e31\u0e12\u0e19\u0e32\u0e15\u0e48\u0e2d\u0e44\u0e1b\u0e43\u0e2b\u0e49\u0e17\u0e31\u0e19Thailad 4.0\"},{\"image\":\"https://storage.example/English-App/images_reviews/Anan_Chaiyo.jpg\",\"name\":\"Anan Chaiyo\",\"review\":\"\u0e21\u0e35\u0e04\u0e33\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e04\u0e33\u0e2d\u0e18\u0e34\u0e1a\u0e32\u0e22 \u0e40\u0e02\u0e49\u0e32\u0e43\u0e08\u0e07\u0e48\u0e32\u0e22\u0e04\u0e23\u0e31\u0e1a\"},{\"image\":\"https://storage.example/English-App/images_reviews/Niran_Suksan.jpg\",\"name\":\"Niran Suksan\",\"review\":\"\u0e40\u0e1b\u0e47\u0e19\u0e41\u0e2d\u0e1b\u0e2a\u0e2d\u0e19\u0e20\u0e32\u0e29\u0e32\u0e17\u0e35\u0e48\u0e14\u0e35\u0e21\u0e32\u0e01\u0e04\u0e48\u0e30\u0e17\u0e33\u0e43\u0e2b\u0e49\u0e40\u0e02\u0e49\u0e32\u0e43\u0e08\u0e20\u0e32\u0e29\u0e32\u0e17\u0e35\u0e48\u0e40\u0e23\u0e32\u0e04\u0e34\u0e14\u0e27\u0e48\u0e32\u0e2d\u0e22\u0e32\u0e01\u0e19\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e08\u0e30\u0e0a\u0e48\u0e27\u0e22\u0e43\u0e2b\u0e49\u0e40\u0e02\u0e49\u0e32\u0e43\u0e08\u0e22\u0e31\u0e07\u0e0a\u0e48\u0e27\u0e22\u0e43\u0e2b\u0e49\u0e40\u0e23\u0e32\u0e23\u0e39\u0e49\u0e2a\u0e36\u0e01\u0e2a\u0e19\u0e38\u0e01\u0e01\u0e31\u0e1a\u0e20\u0e32\u0e29\u0e32\u0e2d\u0e35\u0e01\u0e14\u0e49\u0e27\u0e22\u0e42\u0e2b\u0e25\u0e14\u0e40\u0e02\u0e49\u0e32\u0e21\u0e32\u0e40\u0e22\u0e2d\u0e30\u0e46\u0e19\u0e30\u0e04\u0e48\u0e30\"}],\"turkish\":[{\"image\":\"https://storage.example/English-App/images_reviews/Mehmet_Yilmaz.jpg\",\"name\":\"Mehmet Yilmaz\",\"review\":\"\u00c7ok g\u00fczel, ger\u00e7ekten \u00f6\u011fretici bir program. Daha yeni ba\u015flad\u0131m, umar\u0131m hep b\u00f6yle devam eder. selamlar.\"},{\"image\":\"https://storage.example/English-App/images_reviews/ali_veli.jpg\",\"name\":\"ali veli\",\"review\":\"Her \u015feyi i\u00e7inde bar\u0131nd\u0131ran bir uygulama \u00e7okk g\u00fczel haz\u0131rlanm\u0131\u015f\"},{\"image\":\"https://storage.example/English-App/images_reviews/Elif_Demir.jpg\",\"name\":\"Elif Demir\",\"review\":\"Her konuda \u00f6rnek olmas\u0131 ve g\u00fcnl\u00fck olarak bildirim g\u00f6ndermesi, s\u00f6zl\u00fck i\u00e7ermesi harika. Eme\u011finize sa\u011fl\u0131k \"}],\"IELTS\":[{\"image\":\"https://storage.example/English-App/images_reviews/arun.png\",\"location\":\"Brisbane, Australia\",\"designation\":\"Junior Consultant\",\"name\":\"Arun Thomas\",\"review\":\"I improved my IELTS score by 1.5 points. Speakwell helped me achieve my dream job\"},{\"image\":\"https://storage.example/English-App/images_reviews/simran.png\",\"location\":\"Ontario, Canada\",\"designation\":\"Store Manager\",\"name\":\"Simran Bedi\",\"review\":\"I scored 7 in my first attempt of IELTS with the help of Speakwell\"},{\"image\":\"https://storage.example/English-App/images_reviews/anita2.png\",\"location\":\"Singapore\",\"designation\":\"Student\",\"name\":\"Anita Lakra\",\"review\":\"I discovered Speakwell 1 month before my IELTS exam. Speakwell made my preparation so much easier\"}]}";
        }

        if (CAUtility.isValidString(testimonialsList)) {
            try {
                // The JSONException catch below only prints the trace, so a failure here leaves
                // the flipper and the dot row empty and still returns the view.
                JSONObject testimonials = new JSONObject(testimonialsList);
                JSONArray testimonialArray = null;

                // Stored answer to the learning-purpose question; a plain substring test for
                // "IELTS" below routes the user to the IELTS testimonials.
                String purpose = Preferences.get(getActivity(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");

                // The IELTS array is tried first, for an IELTS campaign or a matching purpose. If
                // the object has no "IELTS" key, optJSONArray returns null and the normal lookup
                // below still runs.
                if (CAUtility.isIELTSCompaign(getActivity()) || purpose.contains("IELTS")) {
                    testimonialArray = testimonials.optJSONArray("IELTS");
                }

                // Lookup order is "all", then the country derived from the default time zone, then
                // the user's source language, each lowercased with Locale.US so keys match
                // regardless of device locale. The built-in object has no "all" key, so a country
                // lowercased to "india" picks the "india" array, and a source language of "Thai"
                // falls through to "thai".
                if (testimonialArray == null) {
                    testimonialArray = testimonials.optJSONArray("all");
                    if (testimonialArray == null) {
                        testimonialArray = testimonials.optJSONArray(CAUtility.getCountry(TimeZone.getDefault()).toLowerCase(Locale.US));
                        if (testimonialArray == null) {
                            testimonialArray = testimonials.optJSONArray(Defaults.getInstance(getActivity()).fromLanguage.toLowerCase(Locale.US));
                        }
                    }
                }

                // No group matched, so this screen is skipped and the returned view never gets the
                // swipe listener or the screen-shown analytics below.
                if (testimonialArray == null) {
                    // The two trial branches try the dynamic setup activity's loadNext to continue
                    // the flow. Any other host activity, or a user with no open trial, goes
                    // straight to the main screen.
                    if (Preferences.get(getActivity(), "IS_INITIAL_FREE_TRIAL_ENABLED", false) && !Preferences.get(getActivity(), "IS_PRO_USER", false) && !Preferences.get(getActivity(), "IS_FREE_TRIAL_USED", false)) {
                        if (getActivity() instanceof InitialSetupActivityDynamic) {
                            ((InitialSetupActivityDynamic) getActivity()).loadNext();
                        } else {
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialUserLevelOld", null);
                            CAAnalyticsUtility.sendEvent("InitialScreens", "InitialUserLevelOld", "");
                            Intent intent = new Intent(getActivity(), NewMainActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the task before NewMainActivity
                            // starts, so Back cannot return to the setup screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("isFirstTimeUser", true);
                            startActivity(intent);
                            // Slides the main screen in from the right, the same in/out pair flip
                            // uses for forward moves.
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    } else if (Preferences.get(getActivity(), "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", false) && !Preferences.get(getActivity(), "IS_GOLD_USER", false) && !Preferences.get(getActivity(), "IS_GOLD_FREE_TRIAL_USED", false)) {
                        if (getActivity() instanceof InitialSetupActivityDynamic) {
                            ((InitialSetupActivityDynamic) getActivity()).loadNext();
                        } else {
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialUserLevelOld", null);
                            CAAnalyticsUtility.sendEvent("InitialScreens", "InitialUserLevelOld", "");
                            Intent intent = new Intent(getActivity(), NewMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("isFirstTimeUser", true);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    } else {
                        // Runs whether or not the host is the dynamic setup activity, so a user
                        // with no open trial never gets loadNext from here.
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialUserLevelOld", null);
                        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialUserLevelOld", "");
                        Intent intent = new Intent(getActivity(), NewMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("isFirstTimeUser", true);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    return view;
                } else {
                    // Builds one testimonial cell and one dot per array entry; an empty array
                    // yields no cells and no dots.
                    for (int i = 0; i < testimonialArray.length(); i++) {
                        JSONObject feedBack = testimonialArray.optJSONObject(i);
                        // Inflated against the flipper with attachToRoot false so the cell gets
                        // the flipper's layout params, then added by hand with addView.
                        View cell = LayoutInflater.from(testimonialFlipper.getContext()).inflate(R.layout.testimonial_item, testimonialFlipper, false);
                        ImageView iv = cell.findViewById(R.id.image);
                        TextView feedBackTv = cell.findViewById(R.id.feedBack);
                        TextView name = cell.findViewById(R.id.name);
                        TextView desig = cell.findViewById(R.id.designation);
                        TextView location = cell.findViewById(R.id.location);
                        // optString returns "" for a missing key, so entries without designation
                        // or location hide those views instead of showing blank lines.
                        String photoUrl = feedBack.optString("image");
                        String feedBackText = feedBack.optString("review");
                        String nameStr = feedBack.optString("name");
                        String designation = feedBack.optString("designation");
                        String locationText = feedBack.optString("location");
                        name.setText(nameStr);
                        // The review is wrapped in literal double quotes for display.
                        feedBackTv.setText("\"" + feedBackText + "\"");

                        if (CAUtility.isValidString(designation)) {
                            desig.setText(designation);
                            desig.setVisibility(View.VISIBLE);
                        } else {
                            desig.setVisibility(View.GONE);
                        }

                        if (CAUtility.isValidString(locationText)) {
                            location.setText(locationText);
                            location.setVisibility(View.VISIBLE);
                        } else {
                            location.setVisibility(View.GONE);
                        }

                        // Glide loads the photo as a bitmap, shows a 10% size thumbnail first,
                        // cross-fades to the full image and crops it to a circle. The person icon
                        // is the placeholder while loading. Glide.with(this) ties the request to
                        // this fragment's lifecycle.
                        Glide.with(this).asBitmap().load(photoUrl).thumbnail(0.1f).transition(BitmapTransitionOptions.withCrossFade()).circleCrop().placeholder(R.drawable.ic_person_black_48dp).into(iv);
                        testimonialFlipper.addView(cell);

                        ImageView cell1 = (ImageView) LayoutInflater.from(circleIndicator.getContext()).inflate(R.layout.circle_layout, circleIndicator, false);
                        // Only the first dot is tinted blue at build time, because the first cell
                        // is displayed first; the rest keep their layout's look until flip
                        // recolors every dot.
                        if (circleIndicator.getChildCount() == 0) {
                            cell1.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                        }
                        circleIndicator.addView(cell1);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Swipes mirror the arrows: swipe left shows the next cell, swipe right the previous one,
        // each restarting the auto-advance timer.
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener() {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                cancelNext();
                flip("left");
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                cancelNext();
                flip("right");
            }
        };
        testimonialFlipper.setOnTouchListener(onSwipeTouchListener);

        // Analytics failures are swallowed and printed only in debug mode, so they never block the
        // screen.
        try {
            CAAnalyticsUtility.sendScreenName(getActivity(), "TestimonialScreen");
            CAUtility.event(getActivity(), "TestimonialScreenShown", null);
            CAAnalyticsUtility.sendEvent("InitialScreens", "TestimonialScreenShown", "TestimonialScreenShown");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public boolean canLoadNext() {
        // Always true, so the setup flow may move past this screen whatever the user has seen.
        return true;
    }

    /**
     * True only when the text parses as a JSON object; valid JSON array text or a bare value still
     * returns false and triggers the built-in fallback.
     */
    private boolean isParsableJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Runs before the flipper moves, so getDisplayedChild below is still the old index. It shrinks
     * the old dot and grows the new one, wrapping at both ends the same way ViewFlipper does.
     */
    public final void animateIndicators(String direction) {
        // Pivot is an absolute point 5 dp from the dot's top-left corner. At density 2.0 that is
        // (10 px, 10 px), and the dot scales from 1.0 to 1.2.
        ScaleAnimation expandAnim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, density * 5, density * 5);
        ScaleAnimation contractAnim = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, density * 5, density * 5);
        expandAnim.setDuration(400);
        expandAnim.setStartOffset(0);
        // fillAfter keeps the end scale, so the current dot stays at 1.2x and the shrunk one at
        // 1.0x until the next call.
        expandAnim.setFillAfter(true);
        contractAnim.setDuration(400);
        contractAnim.setStartOffset(0);
        contractAnim.setFillAfter(true);
        // Only the grow animation schedules the next advance. One call starts one grow animation,
        // so each flip queues exactly one follow-up run.
        expandAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                scheduleNext();
            }
        });
        ImageView[] childs = new ImageView[circleIndicator.getChildCount()];
        for (int i = 0; i < circleIndicator.getChildCount(); i++) {
            childs[i] = (ImageView) circleIndicator.getChildAt(i);
            // Clears any animation left on every dot, including filled-after scales from earlier
            // flips, before the two new ones start.
            childs[i].setAnimation(null);
        }

        int index = testimonialFlipper.getDisplayedChild();
        if (direction.equalsIgnoreCase("left")) {
            // Moving forward from the last cell wraps to cell 0. With 3 dots and index 2, dot 2
            // shrinks and dot 0 grows.
            if (index >= testimonialFlipper.getChildCount() - 1) {
                childs[circleIndicator.getChildCount() - 1].startAnimation(contractAnim);
                childs[0].startAnimation(expandAnim);
            } else {
                childs[index].startAnimation(contractAnim);
                childs[index + 1].startAnimation(expandAnim);
            }
        } else {
            // Moving back from cell 0 wraps to the last cell. With 3 dots and index 0, dot 0
            // shrinks and dot 2 grows.
            if (index == 0) {
                childs[0].startAnimation(contractAnim);
                childs[circleIndicator.getChildCount() - 1].startAnimation(expandAnim);
            } else {
                childs[index].startAnimation(contractAnim);
                childs[index - 1].startAnimation(expandAnim);
            }
        }
    }

    /**
     * "left" brings the next cell in from the right. Any other value brings the previous cell in
     * from the left.
     */
    public final void flip(String direction) {
        try {
            if ("left".equalsIgnoreCase(direction)) {
                testimonialFlipper.setInAnimation(getActivity(), R.anim.right_in);
                testimonialFlipper.setOutAnimation(getActivity(), R.anim.left_out);
            } else {
                testimonialFlipper.setInAnimation(getActivity(), R.anim.left_in);
                testimonialFlipper.setOutAnimation(getActivity(), R.anim.right_out);
            }
            // Must run before showNext/showPrevious, because animateIndicators reads the old
            // displayed index. With no dots the array lookup throws and the catch below ends the
            // call quietly, so no grow animation runs and no next advance is scheduled.
            animateIndicators(direction);
            if (direction.equals("left")) {
                // ViewFlipper wraps here too: showNext on the last cell shows cell 0, and
                // showPrevious on cell 0 shows the last one.
                testimonialFlipper.showNext();
            } else {
                testimonialFlipper.showPrevious();
            }

            // Reads the new index after the move and tints that dot blue and every other dot grey,
            // replacing the first-dot-only tint set at build time.
            int index = testimonialFlipper.getDisplayedChild();
            for (int i = 0; i < circleIndicator.getChildCount(); i++) {
                ImageView iv = (ImageView) circleIndicator.getChildAt(i);
                if (i == index) {
                    iv.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                } else {
                    iv.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_a));
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public final void scheduleNext() {
        // Creates the handler on the main looper when it is missing, so the run and flip always
        // touch views on the UI thread.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        // Posts one run 4000 ms later. If a run is already pending, a second call adds another
        // rather than replacing it.
        handler.postDelayed(advanceTask, 4000);
    }

    public final void cancelNext() {
        if (handler != null) {
            // Removes every pending advanceTask post, and nulling the handler makes any stray run
            // return at its first check.
            handler.removeCallbacks(advanceTask);
            handler = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the 4-second cycle each time the fragment becomes started, including after
        // returning from the background.
        scheduleNext();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the cycle so no flip is posted while the fragment is stopped.
        cancelNext();
    }

    @Override
    public void setVisibility(boolean b) {
        // Acts only when the screen is shown outside an IELTS campaign: it sets
        // HAVE_NOT_SEEN_QUICK_INFO and STARTUP_SCREEN_SHOW_ACTIVITY to false and
        // HAVE_SEEN_NEW_STARTUP_SCREEN to true. Hiding the screen writes nothing.
        if (b && !CAUtility.isIELTSCompaign(getActivity())) {
            Preferences.put(getActivity(), "HAVE_NOT_SEEN_QUICK_INFO", false);
            Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
            Preferences.put(getActivity(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        }
    }
}
