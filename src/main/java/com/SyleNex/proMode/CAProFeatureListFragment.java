/*
 * Shows the premium subscription screen: a list of premium features, an optional image carousel
 * read from stored config, and three plan cards (monthly, three-month, yearly) priced from stored
 * plan JSON. In gift mode it adds a friend picker that checks the recipient with the server.
 * onCreateView wires everything: it reads the launch arguments, builds the plan items in a fixed
 * order, builds the feature list, and starts background tasks for the carousel and, for gifts, the
 * friend list. Choosing a plan goes through setCurrentPrice, which stores selectedPayment and
 * rewrites the price text; continue then passes selectedPayment to a payment activity opened for
 * result. On a successful result onSuccess either marks the user premium or sends the gift message
 * to the friend's chat. Shared fields such as selectedPayment, friendSelected and friendEmail
 * carry state between these steps.
 */
package com.SyleNex.proMode;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.GCMServerUtilities;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.premium.allcourses.CoursesAnalyticsUtility;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.purchase.ECommerceTracking;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the app's fragment base; pageScrollStateChanged and setVisibility are overrides of that
 * base, and setVisibility is also called here at the end of view creation when the screen was
 * opened from an activity.
 */
public class CAProFeatureListFragment extends CAFragment {
    private View rootView;
    private RelativeLayout carouselLayout;
    private RecyclerView carouselList;
    private LinearLayout carouselIndicators;
    private CarouselListAdapter carouselAdapter;
    private Handler carouselHandler;
    /**
     * Index of the last fully visible carousel page, or -1 before the first scroll event. The
     * scroll listener uses it to pick the slide direction, and it is reset to -1 whenever a new
     * carousel adapter is created.
     */
    private int lastCarouselPosition = -1;
    /**
     * Screen density in pixels per dp, read in onCreateView; used for the dot animation pivot and
     * for the plan card width.
     */
    private float density;
    /**
     * True when a plan is bought as a gift for another user. It switches the plan JSON keys to the
     * one-time variants, enables the friend picker and lets existing premium users still pick
     * plans.
     */
    private boolean isGift;
    /**
     * Friends merged from the follower and following lists; created lazily by parseFriends and
     * sorted by name before the search adapter is built.
     */
    private ArrayList<FriendInfo> friends;
    private AutoCompleteTextView friendEmailInput;
    private FriendSearchAdapter friendSearchAdapter;
    /**
     * Recipient identifier sent to payment and chat. setFriendItem fills it with the friend's
     * hello code when there is one, otherwise the email, so it need not hold an email address.
     */
    private String friendEmail;
    /**
     * Becomes true only after the server confirms the recipient or the user chooses to invite them
     * from the warning dialog; until then continue runs the recipient check instead of opening
     * payment.
     */
    private boolean friendSelected;
    private String friendImageUrl;
    private String friendName;
    /**
     * One third of the screen width after subtracting 20dp, in pixels; applied to the first child
     * of the discount label layout.
     */
    private int cardWidth;
    private String monthlyPrice;
    private String quarterlyPrice;
    private String yearlyPrice;
    private String currency;
    /**
     * Each plan setup changes this to the dollar sign outside India.
     */
    private String currencyLabel = "Rs";
    private String monthlyDollarPrice;
    private String quarterlyDollarPrice;
    private String annualDollarPrice;
    private String description;
    private LinearLayout giftLayout;
    /**
     * Plan items in the fixed order monthly, three-month, yearly. updatePlanViews reads them by
     * index 0, 1 and 2, so the setup methods must run in that order and only once per view.
     */
    private ArrayList<ProPaymentItem> paymentItems;
    /**
     * Plan currently chosen. openPaymentScreen, onContinueClicked, fillGiftMessage and onSuccess
     * read it, so it must be set before continue can open payment.
     */
    private ProPaymentItem selectedPayment;
    private LinearLayout continueButton;
    private RecyclerView featureRecycler;
    private ArrayList<ProFeatureInfo> featureInfos;
    private CollapsingToolbarLayout collapsingToolbar;
    private String annualPackage;
    private String monthlyPackage;
    private String quarterlyPackage;
    private String country;
    private String giftMessage;
    private TextView offerText;
    /**
     * Validity text of a plan bought earlier, such as "1 month". A matching monthly or three-month
     * item is preselected for non-gift purchases.
     */
    private String purchasedPlan = "";
    /**
     * Set when the monthly or three-month setup preselects an earlier purchase. This stops the
     * yearly setup from selecting itself by default.
     */
    private boolean planPreselected;
    private ViewFlipper featureFlipper;
    private LinearLayout circleLayout;
    private RelativeLayout footer;
    /**
     * Plan requested through the arguments. The values "monthly", "quarterly" and "annually" make
     * the matching setup method select that plan and press continue at once, but only when
     * isPaymentScreen is set.
     */
    private String packageValidity;
    /**
     * When true the plan cards, footer, offer and gift views are hidden and no plan items are
     * built, leaving the feature list and carousel.
     */
    private boolean isGoldFeature;
    private boolean isPaymentScreen;

    boolean calledFromActivity = false;
    /**
     * Source screen name sent with analytics and payment extras. buildFeatureList matches
     * substrings of it to pick the feature shown first.
     */
    String calledFrom = "premium_screen";
    String hintText;
    /**
     * Gift message template from the gift config. When set, it replaces the default template in
     * fillGiftMessage.
     */
    String defaultMessage;
    String planDetails;
    /**
     * Whether the free trial was already used. It chooses the trial or non-trial package name, and
     * trial days are read from the plan JSON only while it is false.
     */
    boolean freeTrialUsed;

    // carousel auto-slide tick
    private Runnable carouselRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks do nothing once stopCarouselAutoSlide has cleared the handler or the fragment
            // has been detached.
            if (carouselHandler != null) {
                if (isAdded()) {
                    if (carouselHandler == null) {
                        return;
                    }
                    // Passes the page count and last recorded position to onCarouselPageChanged
                    // with direction "left". The next tick is not posted here; the dot animation's
                    // end listener posts it through startCarouselAutoSlide.
                    onCarouselPageChanged(carouselList, carouselAdapter.getItemCount(), lastCarouselPosition, "left");
                }
            }
        }
    };

    /**
     * Switches the footer to a read-only notice for an active premium user. It shows the validity
     * date stored in preferences, using the trial wording when the trial flag is set, and hides
     * the continue button, description, offer and arrow so no new purchase can start.
     */
    private void showProActivated() {
        String validTillDate = Preferences.get(getActivity(), "PRO_USER_VALID_TILL", "");
        boolean isTrial = Preferences.get(getActivity(), "KEY_IS_TRIAL", false);

        TextView message = (TextView) rootView.findViewById(R.id.proMessage);
        // The date is inserted as stored, so an empty preference value gives the template with an
        // empty date.
        message.setText(String.format(Locale.US, getString(R.string.pro_activated_till_date), validTillDate));


        Log.d("ValidTrial", "trial is " + isTrial);
        if (isTrial) {

            message.setText(String.format(Locale.US, getString(R.string.pro_activated_trial_till_date), validTillDate));
        }

        message.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.description).setVisibility(View.GONE);
        rootView.findViewById(R.id.offerLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.arrow).setVisibility(View.GONE);


    }

    /**
     * Animates the carousel dots after a page change. The dot being left shrinks from 1.2x back to
     * normal and the dot reached grows from normal to 1.2x, and both keep their end scale. When
     * the grow animation ends it re-posts the auto-slide tick, so each completed grow schedules
     * the next tick four seconds later.
     */
    private void animateCarouselIndicator(LinearLayout linearLayout, int itemCount, String moveTo, int visibleItem, int lastCarouselPosition,
                                          final String tag) {

        try {
            //bottom circle logic
            ScaleAnimation scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f
                    , Animation.ABSOLUTE, 5 * density, Animation.ABSOLUTE, 5 * density);
            ScaleAnimation scale1 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f
                    , Animation.ABSOLUTE, 5 * density, Animation.ABSOLUTE, 5 * density);

            scale.setDuration(400);
            scale.setStartOffset(0);
            scale.setFillAfter(true);
            scale1.setDuration(400);
            scale1.setStartOffset(0);
            scale1.setFillAfter(true);

            // Only the grow animation restarts auto-slide; the shrink animation has no listener.
            scale.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    startCarouselAutoSlide(tag);
                }
            });

            // Clears any running or held animation on every dot first, so only the dots chosen
            // below end up scaled.
            ImageView[] imageViews = new ImageView[linearLayout.getChildCount()];
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) linearLayout.getChildAt(i);
                imageViews[i] = imageView;
                imageView.setAnimation(null);

            }

            Log.i("FlipperTesting", "moveTo = " + moveTo + " ,visibleItem = " + visibleItem);
            // Example for "left" with four pages: visibleItem 1 gives finalIndex 2, so finalIndex
            // - 1 is also 1. Both animations are then started on dot 1, and the grow animation,
            // started last, is the one left running.
            if (moveTo.equalsIgnoreCase("left")) {
                int finalIndex = visibleItem + 1;
                Log.i("FlipperTesting", "finalIndex = " + finalIndex + " ,adapter.getItemCount() = " + itemCount);
                Log.i("FlipperTesting", "circleLayout.getChildCount() - 1 = " + (linearLayout.getChildCount() - 1));
                // next index is past the last item, so the last indicator is animated
                if (finalIndex >= itemCount) {
                    Log.i("FlipperTesting", "if finalIndex = " + finalIndex);
                    // When visibleItem is the last page, for example 3 of 4, the last dot gets the
                    // shrink and then the grow, and the grow replaces the shrink.
                    imageViews[linearLayout.getChildCount() - 1].startAnimation(scale1);
                    imageViews[linearLayout.getChildCount() - 1].startAnimation(scale);
                } else {
                    Log.i("FlipperTesting", "else finalIndex = " + finalIndex);
                    imageViews[finalIndex - 1].startAnimation(scale1);
                    imageViews[visibleItem].startAnimation(scale);
                }
            } else {
                // wrapped from the last page back to the first one
                if (lastCarouselPosition == (itemCount - 1) && visibleItem == 0) {
                    // Example with four pages: going from page 3 to page 0 shrinks dot 3 and grows
                    // dot 0.
                    imageViews[lastCarouselPosition].startAnimation(scale1);
                    imageViews[visibleItem].startAnimation(scale);
                } else if (visibleItem < 0) {
                    imageViews[0].startAnimation(scale1);
                    imageViews[0].startAnimation(scale);
                } else {
                    // Moving back from page visibleItem + 1 shrinks that dot when it exists. For
                    // example, going from page 2 to page 1 shrinks dot 2 and grows dot 1.
                    if (visibleItem + 1 < imageViews.length)
                        imageViews[visibleItem + 1].startAnimation(scale1);
                    imageViews[visibleItem].startAnimation(scale);
                }

            }

        } catch (Exception e) {
            // Any failure here, such as an index outside the dot array, is swallowed and only
            // printed in debug mode.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    private void onCarouselPageChanged(RecyclerView recyclerView, int itemCount, int lastVisiblePosition, String direction) {
    }

    /**
     * Updates the gift footer after the recipient state changes. With a confirmed friend it shows
     * the message preview with an underlined edit link and labels the button for payment,
     * depending on the country. Without one it hides the message area, puts the preview back in
     * front of the editor and labels the button "Next".
     */
    private void refreshMessageState() {
        if (friendSelected) {
            rootView.findViewById(R.id.customMsgLayout).setVisibility(View.VISIBLE);
            // Needs selectedPayment to be set, because fillGiftMessage formats its validity.
            fillGiftMessage();
            // underline edit text
            UnderlineSpan underlineSpan = new UnderlineSpan();
            SpannableString spannableString = new SpannableString(getString(R.string.pro_edit_message));
            spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ((TextView) rootView.findViewById(R.id.editMessage)).setText(spannableString);
            // Tapping edit swaps the read-only preview for the editable message and scrolls down
            // so the editor is on screen.
            rootView.findViewById(R.id.editMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootView.findViewById(R.id.messageLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.customMessage).setVisibility(View.VISIBLE);
                    scrollToBottom();
                }
            });

            // Outside India payment opens directly, so the button reads pay now and has no arrow.
            // In India it leads to the payment options screen and is shown with an arrow.
            if (!"india".equalsIgnoreCase(country)) {
                ((TextView) rootView.findViewById(R.id.continueButtonText)).setText(getString(R.string.pro_payment_pay_now));
                rootView.findViewById(R.id.arrow).setVisibility(View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.continueButtonText)).setText(getString(R.string.pro_payment_options));
                rootView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            }
        } else {
            rootView.findViewById(R.id.customMsgLayout).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.continueButtonText)).setText("Next");
            rootView.findViewById(R.id.arrow).setVisibility((View.VISIBLE));
            rootView.findViewById(R.id.messageLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.customMessage).setVisibility(View.GONE);
        }
    }

    /**
     * Runs the friend fetch on the shared thread pool, so it can run alongside the carousel task
     * instead of queuing behind it on the default serial executor.
     */
    private void loadFriends() {
        FetchFriendsTask friendsTask = new FetchFriendsTask();
        friendsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the gift help dialog, which can be closed by OK, by back or by touching outside. It is
     * shown only while the fragment is attached, and failures are printed only in debug mode.
     */
    private void showGiftHelp() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String message = getString(R.string.pro_gift_help_text);
            builder.setTitle(getString(R.string.pro_gift_title));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert11 = builder.create();
            alert11.setCanceledOnTouchOutside(true);
            alert11.setCancelable(true);
            if (isAdded()) {
                alert11.show();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds featureInfos from a fixed JSON list of icon names and titles. An entry can be dropped
     * by a preference flag or by the user's source language. Each kept entry gets its details text
     * from resources, and the entry that matches calledFrom is moved to the top. Only the icon
     * name and details text go into ProFeatureInfo; the title is used only for matching here.
     */
    private void buildFeatureList() {

        // Holds the user's source language, which keeps the audio lesson and chat bot entries for
        // Hindi only.
        Defaults defaults = Defaults.getInstance(getActivity());
        featureInfos = new ArrayList<>();
        try {
            JSONArray featureArray = new JSONArray("[{\"icon\":\"pro_live_class\",\"title\":\"Live Class\"},{\"icon\":\"voice_over_lessons\",\"title\":\"Lesson\"},{\"icon\":\"vocab_chatbots\",\"title\":\"Smart\"},{\"icon\":\"adaptive_wordd_practice\",\"title\":\"Rapid revision game\"},{\"icon\":\"pro_go_ad_free\",\"title\":\"Go Adfree\"},{\"icon\":\"unlocked_lessons\",\"title\":\"Unlock all lessons\"},{\"icon\":\"target_difficult_words\",\"title\":\"Memory Map\"},{\"icon\":\"comprehension_reading1\",\"title\":\"Synonym Practice\"},{\"icon\":\"flip_card\",\"title\":\"Confusing Words\"},{\"icon\":\"pronunciation_game\",\"title\":\"Perfect Pro-nun-cia-tion\"},{\"icon\":\"succinct_card\",\"title\":\"Smart Writing\"},{\"icon\":\"emphasis_game\",\"title\":\"Active Listening\"},{\"icon\":\"fast_reading\",\"title\":\"Faster Reading\"},{\"icon\":\"grammar_chatbot\",\"title\":\"Grammar chat bot\"}]");
            // If several entries match calledFrom, the last one wins, because each match
            // overwrites this.
            ProFeatureInfo topSelectedFeature = null;
            for (int i = 0; i < featureArray.length(); i++) {
                JSONObject featureObject = featureArray.getJSONObject(i);
                String icon = featureObject.getString("icon");
                String title = featureObject.getString("title");
                String details = "";
                // the feature the screen was opened from is moved to the top of the list
                boolean isCalledFromFeature = true;

                // check if live class is enabled, if not then don't show it in feature list
                if (title.equalsIgnoreCase("Live Class")) {
                    // Live class is listed only when the stored flag is on; a missing flag means
                    // it is hidden.
                    boolean isFreeClassEnabled = Preferences.get(getActivity(), "IS_PRO_LIVE_CLASS_ENABLED", false);
                    if (!isFreeClassEnabled) {
                        continue;
                    }
                    // Matching is a case-sensitive contains on calledFrom, and a null calledFrom
                    // never matches.
                    if (calledFrom == null || !calledFrom.contains("class")) {
                        isCalledFromFeature = false;
                    }
                    details = getResources().getString(R.string.feature_live_class);
                } else if (title.equals("Lesson")) {
                    // Kept only when the source language is Hindi and audio lessons are enabled.
                    if (!"hindi".equalsIgnoreCase(defaults.fromLanguage) || !CAUtility.isAudioLessonEnabled(getActivity())) {
                        continue;
                    }
                    details = getResources().getString(R.string.lesson_pro_details);
                    if (calledFrom == null || !calledFrom.contains("LessonAudio")) {
                        isCalledFromFeature = false;
                    }

                } else if (title.equals("Smart")) {
                    details = getResources().getString(R.string.feature_smart_revision);
                    // Example: calledFrom "LessonAudio" matches both the lesson entry and this
                    // one, because it contains "Lesson". This entry comes later, so it is the one
                    // moved to the top.
                    if (calledFrom == null || !calledFrom.contains("Lesson")) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equals("Rapid revision game")) {
                    details = getResources().getString(R.string.feature_rapid_fire);
                    // Matches either spelling of the source name.
                    if (calledFrom == null || !(calledFrom.contains("RapidFire") || calledFrom.contains("rapid"))) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equals("Go Adfree")) {
                    if (calledFrom == null || !calledFrom.contains("Ads")) {
                        isCalledFromFeature = false;
                    }
                    details = getResources().getString(R.string.feature_ad_free);
                } else if (title.equals("Unlock all lessons")) {
                    if (calledFrom == null || !calledFrom.contains("lessonUnlock")) {
                        isCalledFromFeature = false;
                    }
                    details = getResources().getString(R.string.feature_unlock_all);
                } else if (title.equals("Memory Map")) {
                    details = getResources().getString(R.string.feature_memory_map);
                    if (calledFrom == null || !calledFrom.contains("MemoryMap")) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equalsIgnoreCase("Synonym Practice")) {
                    details = getResources().getString(R.string.synonymn_pro_details);
                    if (calledFrom == null || !calledFrom.contains("SynonymGame")) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equalsIgnoreCase("Confusing Words")) {
                    details = getResources().getString(R.string.flip_pro_details);
                    if (calledFrom == null || !calledFrom.contains("FlipGame")) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equalsIgnoreCase("Perfect Pro-nun-cia-tion")) {
                    details = getResources().getString(R.string.pronunciation_pro_details);
                    if (calledFrom == null || !calledFrom.contains("PronunciationGame")) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equalsIgnoreCase("Smart Writing")) {
                    details = getResources().getString(R.string.succinct_pro_details);
                    if (calledFrom == null || !calledFrom.contains("SuccinctGame")) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equalsIgnoreCase("Active Listening")) {
                    details = getResources().getString(R.string.emphasis_pro_details);
                    if (calledFrom == null || !calledFrom.contains("EmphasisGame")) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equalsIgnoreCase("Faster Reading")) {
                    details = getResources().getString(R.string.fast_reading_pro_details);
                    if (calledFrom == null || !calledFrom.contains("FastReadingGame")) {
                        isCalledFromFeature = false;
                    }
                } else if (title.equalsIgnoreCase("Grammar chat bot")) {
                    // The grammar chat bot is kept only when the source language is Hindi.
                    if (!"hindi".equalsIgnoreCase(defaults.fromLanguage)) {
                        continue;
                    }
                    details = getString(R.string.chatbot_pro_details);
                    if (calledFrom == null || !calledFrom.contains("Chatbot")) {
                        isCalledFromFeature = false;
                    }
                } else {
                    // Any other title stays in the list but is never promoted.
                    isCalledFromFeature = false;
                }

                ProFeatureInfo info = new ProFeatureInfo(icon, details);
                if (isCalledFromFeature) {
                    topSelectedFeature = info;
                }
                featureInfos.add(info);
            }

            // Removes the promoted entry from its place and reinserts it at index 0; the other
            // entries keep their order.
            if (topSelectedFeature != null) {
                featureInfos.remove(topSelectedFeature);
                featureInfos.add(0, topSelectedFeature);
            }
        } catch (JSONException e) {
            // On a parse failure the list keeps the entries built before the failing one.
            e.printStackTrace();
        }
    }


    /**
     * Appends friends from one server array to the shared friends list. Entries with neither a
     * hello code nor an email are skipped. An entry is added only if contains finds no match, and
     * contains uses FriendInfo.equals, which compares hello codes ignoring case. A malformed entry
     * is skipped without stopping the loop.
     */
    private void parseFriends(JSONArray object) {
        if (friends == null) {
            friends = new ArrayList<>();
        }
        for (int i = 0; i < object.length(); i++) {
            try {
                JSONObject friendObj = object.getJSONObject(i);
                FriendInfo friend = new FriendInfo();
                // optString returns an empty string for a missing key, so absent fields become
                // empty strings rather than null.
                String helloCode = friendObj.optString("helloCode");
                String email = friendObj.optString("email");
                if (CAUtility.isValidString(helloCode) || CAUtility.isValidString(email)) {
                    friend.name = friendObj.optString("name");
                    friend.imageUrl = friendObj.optString("imageName");
                    friend.email = email;
                    friend.helloCode = helloCode;
                    friend.city = friendObj.optString("city");
                    friend.country = friendObj.optString("country");
                    if (!friends.contains(friend))
                        friends.add(friend);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posting the scroll makes it run after the pending layout, so views that were just made
     * visible count in the scroll range.
     */
    private void scrollToBottom() {
        final NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.mainScroll);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Opens the friend's public profile. On Lollipop and later, the avatar in the selected friend
     * card is the shared element of the transition, so the card must be on screen. Older versions
     * use a slide animation instead.
     */
    private void openFriendProfile(FriendInfo item) {
        Bundle bundle = new Bundle();
        bundle.putString("friendName", item.name);
        bundle.putBoolean("isCalledFromSearch", true);
        bundle.putBoolean("calledFromPractice", true);
        bundle.putString("isFollowing", "false");
        bundle.putString("isFollower", "true");
        bundle.putString("helloCode", item.helloCode);
        bundle.putString("transitionName", "sender_image");
        Intent gotoPublicProfile = new Intent(getActivity(), UserPublicProfile.class);
        gotoPublicProfile.putExtras(bundle);
        if (CAUtility.isLollipop()) {

            ImageView imageView = (ImageView) rootView.findViewById(R.id.userImage);
            imageView.setTransitionName("sender_image");
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    getActivity(),
                    imageView,
                    "sender_image");
            startActivity(gotoPublicProfile, options.toBundle());

        } else {

            startActivity(gotoPublicProfile);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Opens the payment activity for the selected plan with request code 512, which
     * onActivityResult checks. India gets the payment option screen with the credit flag and free
     * trial days; other countries get the direct payment screen. selectedPayment must be set
     * before this runs.
     */
    private void openPaymentScreen(boolean allowCreditPurchase) {
        Intent intent = new Intent(getActivity(), CAPaymentActivity.class);
        if ("india".equalsIgnoreCase(country)) {
            intent = new Intent(getActivity(), CAPaymentOptionActivity.class);
            intent.putExtra("creditPurchaseAllowed", allowCreditPurchase);
            intent.putExtra("freeDays", selectedPayment.freeDays);
        }

        intent.putExtra("amount", selectedPayment.totalPrice);
        intent.putExtra("internationalAmount", selectedPayment.totalInternationalPrice);
        intent.putExtra("currency", selectedPayment.currency);
        intent.putExtra("location", calledFrom);
        intent.putExtra("description", description);
        intent.putExtra("productName", CAUtility.getProProductName());
        intent.putExtra("paymentPackage", selectedPayment.paymentPackage);
        intent.putExtra("eventPrice", selectedPayment.eventPrice);
        intent.putExtra("validity", selectedPayment.validity);
        intent.putExtra("currencyISO", selectedPayment.currencyISO);
        intent.putExtra("billingOffer", selectedPayment.billingOffer);

        // Only gifts carry the recipient, which may be a hello code rather than an email.
        if (isGift) {
            intent.putExtra("friendMail", friendEmail);
        }
        startActivityForResult(intent, 512);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Tracks the click with the international total parsed as a float. Outside India this
        // total is the dollar price; in India it is the local price.
        ECommerceTracking.click(getActivity(), CAUtility.getProProductName(), CAUtility.getProProductName(), calledFrom,
                selectedPayment.validity, Float.valueOf(selectedPayment.totalInternationalPrice));
    }

    /**
     * Shows the filled circle on the dot at position and a ring on every other dot. It stops as
     * soon as it finds the fragment detached, because the color lookup needs the activity.
     */
    private void highlightIndicator(LinearLayout linearLayout, int position) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) linearLayout.getChildAt(i);
            if (i == position) {
                imageView.setImageResource(R.drawable.circle_white);
            } else {
                imageView.setImageResource(R.drawable.ring_white_30dp);
            }
            if (isAdded()) {
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                return;
            }
        }
    }

    /**
     * Fills the gift message preview and its editable copy from the template, inserting the
     * selected plan's validity, for example "1 year", and puts the cursor at the end of the
     * editable copy. This overwrites anything the user typed, and it runs each time the plan
     * changes in gift mode or the friend state is refreshed.
     */
    private void fillGiftMessage() {
        String message = getString(R.string.pro_gift_default_message);
        if (CAUtility.isValidString(defaultMessage)) {
            message = defaultMessage;
        }
        String formattedMessage = String.format(Locale.US, message, selectedPayment.validity);
        ((TextView) rootView.findViewById(R.id.msgTitle)).setText(formattedMessage);
        ((EditText) rootView.findViewById(R.id.customMessage)).setText(formattedMessage);
        ((EditText) rootView.findViewById(R.id.customMessage)).setSelection(formattedMessage.length());

    }

    /**
     * Builds the monthly plan item and appends it to paymentItems. It starts from built-in prices
     * and package names and overrides them from the stored plan JSON's "monthly" object when that
     * exists. It then works out the struck-through old price from any discount, converts the
     * prices for the user's country, and selects the item when the arguments or an earlier
     * purchase ask for it. It must run first of the three plan setups.
     */
    private void setupMonthlyPlan() {
        monthlyPrice = "499";
        // Default package: a one-time package for gifts, otherwise a subscription package with or
        // without a trial, depending on freeTrialUsed.
        monthlyPackage = isGift ? "premium_hepro_month" : freeTrialUsed ? "premium_hepro_month_subscription" : "premium_hepro_month_subscription_trial";
        currency = "₹";
        String offerString = "";
        int freeTrialDays = 0;
        String packagePrice = "";
        String packagePriceFull = "";
        String discount = "0";
        String oldPriceTotal = "0";
        String internationalPrice = "9";
        String currencyISO = "";

        // The final plan config is preferred; the plain one is the fallback when the final value
        // is not a valid string.
        String proPlan = Preferences.get(getActivity(), "KEY_PRO_PLAN_FINAL", "");
        if (!CAUtility.isValidString(proPlan)) {
            proPlan = Preferences.get(getActivity(), "KEY_PRO_PLAN", "");
        }
        if (CAUtility.isValidString(proPlan)) {
            try {
                JSONObject planObj = new JSONObject(proPlan);
                // If the "monthly" object is missing, getJSONObject throws before any field is
                // read, so all the defaults above stay.
                planObj = planObj.getJSONObject("monthly");

                currency = planObj.optString("priceCurrency", currency);
                // When no ISO code is given, the currency symbol is used as the ISO value.
                currencyISO = planObj.optString("priceCurrencyISO", currency);
                discount = planObj.optString("discount", "0");

                // Gifts read the one-time keys, including their own discount; subscriptions read
                // the regular keys and the trial period.
                if (isGift) {
                    monthlyPrice = planObj.optString("price_oneTime", "499");
                    monthlyPackage = planObj.optString("package_oneTime", monthlyPackage);
                    internationalPrice = planObj.optString("internationalPrice_oneTime", "9");
                    monthlyDollarPrice = planObj.optString("internationalPrice_doller_oneTime", internationalPrice);
                    discount = planObj.optString("discount_oneTime", "0");
                    offerString = planObj.optString("offerString_oneTime", "");
                    packagePrice = planObj.optString("packagePrice_oneTime", "");
                    packagePriceFull = planObj.optString("packagePriceFull_oneTime", packagePrice);
                } else {
                    monthlyPrice = planObj.optString("price", "499");
                    // Picks the trial package key while the trial is unused.
                    monthlyPackage = planObj.optString(freeTrialUsed ? "package" : "packageTrial", monthlyPackage);
                    internationalPrice = planObj.optString("internationalPrice", "9");
                    monthlyDollarPrice = planObj.optString("internationalPrice_doller", internationalPrice);
                    offerString = planObj.optString("offerString", "");
                    // "NA" is the period used when no trial applies, and trial days are read only
                    // while the trial is unused.
                    String period = "NA";
                    if (!freeTrialUsed) {
                        period = planObj.optString("freeTrialPeriod", period);
                        freeTrialDays = CAUtility.getDaysFromText(period);
                    }
                    packagePrice = planObj.optString("packagePrice", "");
                    packagePriceFull = planObj.optString("packagePriceFull", packagePrice);
                }

                // Example: a price of 400 with discount 20 gives 100 * 400 / (100 - 20) = 500 as
                // the old total.
                if (Float.valueOf(discount) > 0) {
                    float tempTotal = 0;
                    // India uses the local price; other countries use the international price.
                    if ("india".equalsIgnoreCase(country)) {
                        tempTotal = Float.valueOf(monthlyPrice);
                    } else {
                        tempTotal = Float.valueOf(internationalPrice);
                    }
                    tempTotal = 100 * tempTotal;
                    tempTotal = tempTotal / (100 - Float.valueOf(discount));
                    oldPriceTotal = String.valueOf(tempTotal);
                    // Turns <br>, </br> and newlines in the offer text into spaces, but only when
                    // a discount applies.
                    offerString = offerString.replaceAll("<br>", " ");
                    offerString = offerString.replaceAll("</br>", " ");
                    offerString = offerString.replaceAll("\n", " ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ProPaymentItem proPaymentItem = new ProPaymentItem();

        // From here on monthlyPrice holds the price charged in the user's country. India keeps the
        // local price and copies it to the event price; other countries replace it with the
        // international price.
        if ("india".equalsIgnoreCase(country)) {
            monthlyDollarPrice = monthlyPrice;
        } else {
            monthlyPrice = internationalPrice;
            currencyLabel = "$";
        }

        proPaymentItem.count = "1";
        proPaymentItem.title = getString(R.string.month);
        proPaymentItem.offerString = offerString;
        proPaymentItem.oldPriceTotal = oldPriceTotal;
        // Per-day figures divide by 30 and round; for example, 499 / 30 = 16.63 is shown as 17.
        proPaymentItem.oldPrice = String.valueOf(Math.round(Float.valueOf(oldPriceTotal) / 30));
        proPaymentItem.discount = "";
        proPaymentItem.offerDiscount = discount;
        proPaymentItem.price = String.valueOf(Math.round(Float.valueOf(monthlyPrice) / 30));
        proPaymentItem.paymentPackage = monthlyPackage;
        // The per-day price is reused as the international per-day price, and both totals hold the
        // country price chosen above.
        proPaymentItem.internationalPrice = proPaymentItem.price;
        proPaymentItem.totalPrice = monthlyPrice;
        proPaymentItem.totalInternationalPrice = monthlyPrice;
        proPaymentItem.currency = currency;
        proPaymentItem.eventPrice = monthlyDollarPrice;
        proPaymentItem.validity = "1 month";
        proPaymentItem.freeDays = freeTrialDays;
        proPaymentItem.currencyISO = currencyISO;


        // Marks a billing offer only when both package price strings are present and differ.
        // packagePriceFull defaults to packagePrice, so a missing full price never marks one.
        if (CAUtility.isValidString(packagePrice) && CAUtility.isValidString(packagePriceFull) && !packagePrice.equalsIgnoreCase(packagePriceFull)) {
            proPaymentItem.billingOffer = "true";
        }


        // A payment-screen launch for this plan selects it and presses continue at once. This
        // relies on onCreateView registering the continue listener before it builds the plans.
        if (isPaymentScreen && "monthly".equalsIgnoreCase(packageValidity)) {
            proPaymentItem.isSelected = true;
            setCurrentPrice(proPaymentItem);
            Log.d("GGHGHGHGHGHG", "calle 1");
            // callOnClick runs the listener directly from API 15; performClick is used below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                continueButton.callOnClick();
            } else {
                continueButton.performClick();
            }
        } else if (!isGift && proPaymentItem.validity.equalsIgnoreCase(purchasedPlan)) {
            proPaymentItem.isSelected = true;
            setCurrentPrice(proPaymentItem);
            planPreselected = true;
        }

        paymentItems.add(proPaymentItem);

    }

    /**
     * Draws the three plan cards from paymentItems at indexes 0, 1 and 2 and installs their tap
     * handlers. A selected card has its first child dimmed to 0.7 alpha and its second child
     * shown. The monthly card shows the full price, while the three-month and yearly cards show
     * the total divided by 3 and by 12, rounded. Tapping a card marks only that item, calls
     * setCurrentPrice and redraws by calling this method again.
     */
    private void updatePlanViews() {
        RelativeLayout monthlyLayout = (RelativeLayout) rootView.findViewById(R.id.monthlyLayout);
        RelativeLayout quarterlyLayout = (RelativeLayout) rootView.findViewById(R.id.quarterlyLayout);
        RelativeLayout yearlyLayout = (RelativeLayout) rootView.findViewById(R.id.yearlyLayout);
        RelativeLayout discountLayout = (RelativeLayout) rootView.findViewById(R.id.discountLayout);
        TextView monthlyPriceText = (TextView) rootView.findViewById(R.id.monthlyPrice);
        TextView quarterlyPriceText = (TextView) rootView.findViewById(R.id.quarterlyPrice);
        TextView yearlyPriceText = (TextView) rootView.findViewById(R.id.yearlyPrice);

        // The discount label takes a third of the screen width, and its text uses the yearly
        // item's saving percentage.
        discountLayout.getChildAt(0).getLayoutParams().width = cardWidth;

        ((TextView) discountLayout.getChildAt(1)).setText(paymentItems.get(2).discount + "% Discount");
        monthlyPriceText.setText(paymentItems.get(0).currency + " " + paymentItems.get(0).totalPrice);

        if (paymentItems.get(0).isSelected) {
            monthlyLayout.getChildAt(0).setAlpha(0.7f);
            monthlyLayout.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            monthlyLayout.getChildAt(0).setAlpha(1.0f);
            monthlyLayout.getChildAt(1).setVisibility(View.GONE);
        }

        if (paymentItems.get(1).isSelected) {
            quarterlyLayout.getChildAt(0).setAlpha(0.7f);
            quarterlyLayout.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            quarterlyLayout.getChildAt(0).setAlpha(1.0f);
            quarterlyLayout.getChildAt(1).setVisibility(View.GONE);
        }

        if (paymentItems.get(2).isSelected) {
            yearlyLayout.getChildAt(0).setAlpha(0.7f);
            yearlyLayout.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            yearlyLayout.getChildAt(0).setAlpha(1.0f);
            yearlyLayout.getChildAt(1).setVisibility(View.GONE);
        }

        // Example: a three-month total of 1200 shows as 400 per month, and a yearly total of 1800
        // shows as 150.
        float invoicePrice = Float.valueOf(paymentItems.get(1).totalPrice);
        String price = "" + (Math.round(invoicePrice / 3));
        quarterlyPriceText.setText(paymentItems.get(1).currency + " " + price);

        invoicePrice = Float.valueOf(paymentItems.get(2).totalPrice);
        price = "" + (Math.round(invoicePrice / 12));
        yearlyPriceText.setText(paymentItems.get(2).currency + " " + price);

        // Existing premium users buying for themselves cannot change plans; gift mode ignores the
        // premium flag.
        if (!isGift && Preferences.get(getActivity(), "IS_PRO_USER", false)) {
            monthlyLayout.setEnabled(false);
            quarterlyLayout.setEnabled(false);
            yearlyLayout.setEnabled(false);
        }

        monthlyLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The premium check is repeated at tap time because the flag can change after the
                // view was built, for example when onSuccess stores it.
                if (isGift || !Preferences.get(getActivity(), "IS_PRO_USER", false)) {
                    paymentItems.get(0).isSelected = true;
                    paymentItems.get(1).isSelected = false;
                    paymentItems.get(2).isSelected = false;
                    // If this card was already selected, setCurrentPrice finds the same selected
                    // item and presses continue instead, so a second tap on a selected card goes
                    // on to payment.
                    setCurrentPrice(paymentItems.get(0));
                    updatePlanViews();
                }
            }
        });

        quarterlyLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGift || !Preferences.get(getActivity(), "IS_PRO_USER", false)) {
                    paymentItems.get(0).isSelected = false;
                    paymentItems.get(1).isSelected = true;
                    paymentItems.get(2).isSelected = false;
                    setCurrentPrice(paymentItems.get(1));
                    updatePlanViews();
                }
            }
        });

        yearlyLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGift || !Preferences.get(getActivity(), "IS_PRO_USER", false)) {
                    paymentItems.get(0).isSelected = false;
                    paymentItems.get(1).isSelected = false;
                    paymentItems.get(2).isSelected = true;
                    setCurrentPrice(paymentItems.get(2));
                    updatePlanViews();
                }
            }
        });


        // For premium non-gift users, every card is also disabled and dimmed after the listeners
        // are attached, so taps do not reach them.
        if (!isGift && Preferences.get(getActivity(), "IS_PRO_USER", false)) {
            monthlyLayout.getChildAt(0).setClickable(false);
            quarterlyLayout.getChildAt(0).setClickable(false);
            yearlyLayout.getChildAt(0).setClickable(false);

            monthlyLayout.getChildAt(0).setEnabled(false);
            quarterlyLayout.getChildAt(0).setEnabled(false);
            yearlyLayout.getChildAt(0).setEnabled(false);

            monthlyLayout.getChildAt(0).setAlpha(0.7f);
            quarterlyLayout.getChildAt(0).setAlpha(0.7f);
            yearlyLayout.getChildAt(0).setAlpha(0.7f);
        }
    }

    /**
     * Builds the three-month plan item from the "threeMonthly" object in the same way as the
     * monthly one, and also works out its saving against three monthly payments. It must run after
     * setupMonthlyPlan, because it reads monthlyPrice after the country conversion.
     */
    private void setupQuarterlyPlan() {
        quarterlyPrice = "1200";
        quarterlyPackage = isGift ? "premium_hepro_quarter" : freeTrialUsed ? "premium_hepro_quarter_subscription" : "premium_hepro_quarter_subscription_trial";
        currency = "₹";
        String offerString = "";
        int freeTrialDays = 0;
        String packagePrice = "";
        String packagePriceFull = "";
        String discount = "0";
        String oldPriceTotal = "0";
        String internationalPrice = "19";
        String currencyISO = "";
        String proPlan = Preferences.get(getActivity(), "KEY_PRO_PLAN_FINAL", "");
        if (!CAUtility.isValidString(proPlan)) {
            proPlan = Preferences.get(getActivity(), "KEY_PRO_PLAN", "");
        }
        if (CAUtility.isValidString(proPlan)) {
            try {
                JSONObject planObj = new JSONObject(proPlan);
                planObj = planObj.getJSONObject("threeMonthly");

                currency = planObj.optString("priceCurrency", currency);
                currencyISO = planObj.optString("priceCurrencyISO", currency);
                discount = planObj.optString("discount", "0");

                if (isGift) {
                    quarterlyPrice = planObj.optString("price_oneTime", "1200");
                    quarterlyPackage = planObj.optString("package_oneTime", quarterlyPackage);
                    internationalPrice = planObj.optString("internationalPrice_oneTime", "19");
                    quarterlyDollarPrice = planObj.optString("internationalPrice_doller_oneTime", internationalPrice);
                    discount = planObj.optString("discount_oneTime", "0");
                    offerString = planObj.optString("offerString_oneTime", "");
                    packagePrice = planObj.optString("packagePrice_oneTime", "");
                    packagePriceFull = planObj.optString("packagePriceFull_oneTime", packagePrice);
                } else {
                    quarterlyPrice = planObj.optString("price", "1200");
                    quarterlyPackage = planObj.optString(freeTrialUsed ? "package" : "packageTrial", quarterlyPackage);
                    internationalPrice = planObj.optString("internationalPrice", "19");
                    quarterlyDollarPrice = planObj.optString("internationalPrice_doller", internationalPrice);
                    offerString = planObj.optString("offerString", "");
                    String period = "NA";
                    if (!freeTrialUsed) {
                        period = planObj.optString("freeTrialPeriod", period);
                        freeTrialDays = CAUtility.getDaysFromText(period);
                    }
                    packagePrice = planObj.optString("packagePrice", "");
                    packagePriceFull = planObj.optString("packagePriceFull", packagePrice);
                }

                if (Float.valueOf(discount) > 0) {
                    float tempTotal = 0;
                    if ("india".equalsIgnoreCase(country)) {
                        tempTotal = Float.valueOf(quarterlyPrice);
                    } else {
                        tempTotal = Float.valueOf(internationalPrice);
                    }
                    tempTotal = 100 * tempTotal;
                    tempTotal = tempTotal / (100 - Float.valueOf(discount));
                    oldPriceTotal = String.valueOf(tempTotal);
                    offerString = offerString.replaceAll("<br>", " ");
                    offerString = offerString.replaceAll("</br>", " ");
                    offerString = offerString.replaceAll("\n", " ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ProPaymentItem proPaymentItem = new ProPaymentItem();

        if ("india".equalsIgnoreCase(country)) {
            quarterlyDollarPrice = quarterlyPrice;
        } else {
            quarterlyPrice = internationalPrice;
            currencyLabel = "$";
        }
        proPaymentItem.count = "3";
        proPaymentItem.title = getString(R.string.months);
        proPaymentItem.offerString = offerString;
        proPaymentItem.oldPriceTotal = oldPriceTotal;
        // The per-day old price divides the old total by 90.
        proPaymentItem.oldPrice = String.valueOf(Math.round(Float.valueOf(oldPriceTotal) / 90));
        proPaymentItem.discount = "";
        proPaymentItem.offerDiscount = discount;
        // Example: a monthly price of 499 and a three-month price of 1200 give 3 * 499 = 1497, a
        // saving of 297, and 297 * 100 / 1497 = 19.8, truncated to 19 percent. With no saving the
        // discount stays empty.
        float totalMonthlyPrice = 3 * Float.valueOf(monthlyPrice);
        if (Float.valueOf(quarterlyPrice) < totalMonthlyPrice) {
            float saving = totalMonthlyPrice - Float.valueOf(quarterlyPrice);
            float percent = saving * 100;
            percent = percent / totalMonthlyPrice;
            proPaymentItem.discount = "" + (int) percent;
        }
        // Per-day price: 1200 / 90 = 13.3, rounded to 13.
        proPaymentItem.price = String.valueOf(Math.round(Float.valueOf(quarterlyPrice) / 90));
        proPaymentItem.paymentPackage = quarterlyPackage;
        proPaymentItem.internationalPrice = proPaymentItem.price;
        proPaymentItem.totalPrice = quarterlyPrice;
        proPaymentItem.totalInternationalPrice = quarterlyPrice;
        proPaymentItem.currency = currency;
        proPaymentItem.eventPrice = quarterlyDollarPrice;
        // setCurrentPrice and the preselection compare against this validity string, and onSuccess
        // stores it as the purchased plan.
        proPaymentItem.validity = "3 month";
        proPaymentItem.freeDays = freeTrialDays;
        proPaymentItem.currencyISO = currencyISO;


        if (CAUtility.isValidString(packagePrice) && CAUtility.isValidString(packagePriceFull) && !packagePrice.equalsIgnoreCase(packagePriceFull)) {
            proPaymentItem.billingOffer = "true";
        }

        if (isPaymentScreen && "quarterly".equalsIgnoreCase(packageValidity)) {
            proPaymentItem.isSelected = true;
            setCurrentPrice(proPaymentItem);
            Log.d("GGHGHGHGHGHG", "calle 2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                continueButton.callOnClick();
            } else {
                continueButton.performClick();
            }
        } else if (!isGift && proPaymentItem.validity.equalsIgnoreCase(purchasedPlan)) {
            proPaymentItem.isSelected = true;
            setCurrentPrice(proPaymentItem);
            planPreselected = true;
        }

        paymentItems.add(proPaymentItem);

    }

    /**
     * Builds the yearly plan item from the "yearly" object with the same steps, works out its
     * saving against twelve monthly payments, and makes it the default selection. It must run
     * last, because it depends on monthlyPrice and on planPreselected, which the earlier setups
     * set.
     */
    private void setupYearlyPlan() {
        Log.d("DBDBDNB", "setTTT");
        yearlyPrice = "1800";
        annualPackage = isGift ? "premium_hepro_annual" : freeTrialUsed ? "premium_hepro_annual_subscription" : "premium_hepro_annual_subscription_trial";
        currency = "₹";
        String offerString = "";
        int freeTrialDays = 0;
        String packagePrice = "";
        String packagePriceFull = "";
        String discount = "0";
        String internationalPrice = "19";
        String currencyISO = "";
        String oldPriceTotal = "0";
        String proPlan = Preferences.get(getActivity(), "KEY_PRO_PLAN_FINAL", "");
        if (!CAUtility.isValidString(proPlan)) {
            proPlan = Preferences.get(getActivity(), "KEY_PRO_PLAN", "");
        }

        if (CAUtility.isValidString(proPlan)) {
            try {
                JSONObject planObj = new JSONObject(proPlan);
                planObj = planObj.getJSONObject("yearly");

                currency = planObj.optString("priceCurrency", currency);
                currencyISO = planObj.optString("priceCurrencyISO", currency);
                discount = planObj.optString("discount", "0");

                if (isGift) {
                    yearlyPrice = planObj.optString("price_oneTime", "1800");
                    annualPackage = planObj.optString("package_oneTime", annualPackage);
                    internationalPrice = planObj.optString("internationalPrice_oneTime", "19");
                    annualDollarPrice = planObj.optString("internationalPrice_doller_oneTime", internationalPrice);
                    discount = planObj.optString("discount_oneTime", "0");
                    offerString = planObj.optString("offerString_oneTime", "");
                    packagePrice = planObj.optString("packagePrice_oneTime", "");
                    packagePriceFull = planObj.optString("packagePriceFull_oneTime", packagePrice);
                } else {
                    yearlyPrice = planObj.optString("price", "1800");
                    annualPackage = planObj.optString(freeTrialUsed ? "package" : "packageTrial", annualPackage);
                    internationalPrice = planObj.optString("internationalPrice", "19");
                    annualDollarPrice = planObj.optString("internationalPrice_doller", internationalPrice);
                    offerString = planObj.optString("offerString", "");
                    String period = "NA";
                    if (!freeTrialUsed) {
                        period = planObj.optString("freeTrialPeriod", period);
                        freeTrialDays = CAUtility.getDaysFromText(period);
                    }
                    packagePrice = planObj.optString("packagePrice", "");
                    packagePriceFull = planObj.optString("packagePriceFull", packagePrice);
                }

                if (Float.valueOf(discount) > 0) {
                    float tempTotal = 0;
                    if ("india".equalsIgnoreCase(country)) {
                        tempTotal = Float.valueOf(yearlyPrice);
                    } else {
                        tempTotal = Float.valueOf(internationalPrice);
                    }
                    tempTotal = 100 * tempTotal;
                    tempTotal = tempTotal / (100 - Float.valueOf(discount));
                    oldPriceTotal = String.valueOf(tempTotal);
                    offerString = offerString.replaceAll("<br>", " ");
                    offerString = offerString.replaceAll("</br>", " ");
                    offerString = offerString.replaceAll("\n", " ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        ProPaymentItem proPaymentItem = new ProPaymentItem();

        if ("india".equalsIgnoreCase(country)) {
            annualDollarPrice = yearlyPrice;
        } else {
            yearlyPrice = internationalPrice;
            currencyLabel = "$";
        }

        proPaymentItem.count = "1";
        proPaymentItem.title = getString(R.string.year);
        proPaymentItem.discount = "";
        proPaymentItem.offerDiscount = discount;
        proPaymentItem.offerString = offerString;
        proPaymentItem.oldPriceTotal = oldPriceTotal;
        proPaymentItem.oldPrice = String.valueOf(Math.round(Float.valueOf(oldPriceTotal) / 365));

        // Example: a monthly price of 499 gives 12 * 499 = 5988; a yearly price of 1800 saves
        // 4188, which is 69.9 percent, truncated to 69.
        float totalMonthlyPrice = 12 * Float.valueOf(monthlyPrice);
        if (Float.valueOf(yearlyPrice) < totalMonthlyPrice) {
            float saving = totalMonthlyPrice - Float.valueOf(yearlyPrice);
            float percent = saving * 100;
            percent = percent / totalMonthlyPrice;
            proPaymentItem.discount = "" + (int) percent;
        }
        proPaymentItem.paymentPackage = annualPackage;
        // Per-day price: 1800 / 365 = 4.9, rounded to 5.
        proPaymentItem.price = String.valueOf(Math.round(Float.valueOf(yearlyPrice) / 365));
        proPaymentItem.internationalPrice = proPaymentItem.price;
        proPaymentItem.totalPrice = yearlyPrice;
        proPaymentItem.totalInternationalPrice = yearlyPrice;
        proPaymentItem.currency = currency;
        proPaymentItem.eventPrice = annualDollarPrice;
        proPaymentItem.validity = "1 year";
        proPaymentItem.freeDays = freeTrialDays;
        proPaymentItem.currencyISO = currencyISO;


        if (CAUtility.isValidString(packagePrice) && CAUtility.isValidString(packagePriceFull) && !packagePrice.equalsIgnoreCase(packagePriceFull)) {
            proPaymentItem.billingOffer = "true";
        }

        Log.d("GGHGHGHGHGHG", "isPaymentScreen " + isPaymentScreen + ":" + packageValidity);

        if (isPaymentScreen && "annually".equalsIgnoreCase(packageValidity)) {
            proPaymentItem.isSelected = true;
            setCurrentPrice(proPaymentItem);
            Log.d("GGHGHGHGHGHG", "calle 3");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                continueButton.callOnClick();
            } else {
                continueButton.performClick();
            }
        } else if (isGift || !planPreselected) {
            proPaymentItem.isSelected = true;
            setCurrentPrice(proPaymentItem);
        }

        paymentItems.add(proPaymentItem);

    }

    /**
     * Schedules the next carousel tick four seconds ahead on the main thread. It does so only for
     * the carousel tag and only while the carousel is visible and has an adapter. The handler is
     * created on first use, and again after stopCarouselAutoSlide has cleared it.
     */
    private void startCarouselAutoSlide(String type) {
        if ("carouselUi".equalsIgnoreCase(type)) {
            if (carouselLayout.getVisibility() == View.VISIBLE && carouselAdapter != null) {
                if (carouselHandler == null) {
                    carouselHandler = new Handler(Looper.getMainLooper());
                }
                carouselHandler.postDelayed(carouselRunnable, 4000);
            }
        }
    }


    @Override
    public void pageScrollStateChanged() {
    }

    /**
     * Removes any queued tick and drops the handler, so a later start creates a new one.
     */
    private void stopCarouselAutoSlide(String type) {
        if ("carouselUi".equalsIgnoreCase(type)) {
            if (carouselHandler != null) {
                carouselHandler.removeCallbacks(carouselRunnable);
                carouselHandler = null;
            }
        }
    }

    /**
     * Only a successful result for payment request code 512 counts. The transaction id is read
     * from preferences, or "NA" when none was stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            String transaectionId = Preferences.get(getActivity(), "PAYMENT_ID", "NA");
            onSuccess(transaectionId);
        }
    }

    /**
     * Inflates the screen, resets per-view state and reads the launch arguments, then wires the
     * views in an order other methods rely on. The continue listener is registered before the
     * plans are built, because a plan setup may press continue, and the plan items exist before
     * updatePlanViews reads them. It then builds the feature list, applies the gift config and
     * hides the plan views in the gold feature case.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_pro_list_new, container, false);
        Bundle bundle = getArguments();
        Log.d("NewOldProFlow", "Idie onCreateView ew");

        // Resets state that would otherwise carry over from an earlier view on the same fragment
        // instance; isGift and calledFromActivity stay false when there are no arguments.
        selectedPayment = null;
        planPreselected = false;
        friendSelected = false;
        freeTrialUsed = false;
        calledFromActivity = false;
        isGift = false;

        if (bundle != null) {
            CAUtility.printBundle(bundle, "NewOldProFlow");
            packageValidity = bundle.getString("packageValidity");
            isPaymentScreen = bundle.getBoolean("isPaymentScreen");
            // A missing calledFrom falls back to "premium_screen".
            calledFrom = bundle.getString("calledFrom", "premium_screen");
            isGift = bundle.getBoolean("asGift");
            isGoldFeature = bundle.getBoolean("isGoldFeature");

            // Non-gold launches switch the host activity to the fullscreen theme.
            if (!isGoldFeature) {
                getActivity().setTheme(R.style.SyleNex_AppCompatTheme_Activity_Fullscreen);
            }
            if (bundle.containsKey("isCalledFromActivity")) {
                calledFromActivity = bundle.getBoolean("isCalledFromActivity");
            }
        }

        // Logs the screen view with its source before any view work.
        CoursesAnalyticsUtility.sendProFeatureListShownEvent(getActivity(), calledFrom);
        footer = (RelativeLayout) rootView.findViewById(R.id.footer);
        featureFlipper = (ViewFlipper) rootView.findViewById(R.id.featureList);
        circleLayout = (LinearLayout) rootView.findViewById(R.id.circleLayout);
        // The flipper and its dots are hidden; the features are shown through the recycler view
        // instead.
        circleLayout.setVisibility(View.GONE);
        featureFlipper.setVisibility(View.GONE);
        carouselIndicators = (LinearLayout) rootView.findViewById(R.id.circleLayout2);
        carouselList = (RecyclerView) rootView.findViewById(R.id.premiumCarouselList);
        carouselLayout = (RelativeLayout) rootView.findViewById(R.id.premiumCarouselLayout);
        featureRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        continueButton = (LinearLayout) rootView.findViewById(R.id.continueButton);
        giftLayout = (LinearLayout) rootView.findViewById(R.id.giftLayout);
        friendEmailInput = (AutoCompleteTextView) rootView.findViewById(R.id.friendEmail);
        offerText = (TextView) rootView.findViewById(R.id.offerText);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsingToolbar);
        // Screen width in pixels, read from the default display.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        // Example: a screen 1080 pixels wide at density 3 gives (1080 - 60) / 3 = 340 pixels.
        cardWidth = (outMetrics.widthPixels - (int) (20 * density)) / 3;

        // The country comes from the default time zone. "india" switches prices, payment screens
        // and button labels throughout.
        country = CAUtility.getCountry(TimeZone.getDefault());
        freeTrialUsed = CAUtility.isFreeTrialUsed(getActivity());

        // An existing premium user buying for themselves sees the activated notice instead of the
        // purchase footer.
        if (!isGift && Preferences.get(getActivity(), "IS_PRO_USER", false)) {
            showProActivated();
        }

        // Empty when nothing was bought, which matches no plan validity.
        purchasedPlan = Preferences.get(getActivity(), "PRO_PURCHASED_PLAN", "");

        paymentItems = new ArrayList<>();
        // Continue handler. Premium non-gift users only see the activated notice. For gifts,
        // either a friend card must be showing or the email field must hold text; with no card,
        // the typed text becomes both the recipient and the display name before continuing.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    throw new RuntimeException();
                } catch (Exception e) {
                    Log.d("GGHGHGHGHGHG", "CAtcchch ");
                    CAUtility.printStackTrace(e);
                }


                Log.d("GGHGHGHGHGHG", "continueButton onclck ");
                if (!isGift && Preferences.get(getActivity(), "IS_PRO_USER", false)) {
                    showProActivated();
                    return;
                }
                if (isGift) {
                    // A hidden friend card means no friend was picked or confirmed, so typed text
                    // is required.
                    if (!CAUtility.isValidString(friendEmailInput.getText().toString().trim()) && rootView.findViewById(R.id.listItem).getVisibility() == View.GONE) {
                        Toast.makeText(getActivity(), getString(R.string.pro_gift_edit_text_warning), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (rootView.findViewById(R.id.listItem).getVisibility() == View.GONE) {
                            friendEmail = friendEmailInput.getText().toString().trim();
                            friendName = friendEmail;
                        }
                        onContinueClicked();
                        return;
                    }
                }
                onContinueClicked();

            }
        });

        // The carousel loads from preferences in the background and shows itself when the data is
        // ready.
        LoadCarouselTask carouselTask = new LoadCarouselTask();
        carouselTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The plan setups run in the order monthly, three-month, yearly, because the paymentItems
        // indexes and the price comparisons depend on it.
        if (!isGoldFeature) {
            setupMonthlyPlan();
            setupQuarterlyPlan();
            setupYearlyPlan();

            // Draws the cards once all three items exist.
            updatePlanViews();

        }

        // Built after the plans but independent of them.
        buildFeatureList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        featureRecycler.setLayoutManager(layoutManager);
        ProFeatureListAdapter adapter = new ProFeatureListAdapter(featureInfos);
        featureRecycler.setAdapter(adapter);
        // Nested scrolling is off, so the list scrolls with the enclosing scroll view rather than
        // on its own.
        featureRecycler.setNestedScrollingEnabled(false);
        featureRecycler.setHasFixedSize(false);

        rootView.findViewById(R.id.backIcon).setVisibility(View.GONE);
        // The gift link opens a new copy of this screen in gift mode and passes the source name
        // under the key "Location".
        rootView.findViewById(R.id.purchaseGiftTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CAProFeatureListNew.class);
                intent.putExtra("asGift", true);
                intent.putExtra("Location", calledFrom);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }
        });
        rootView.findViewById(R.id.helpIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftHelp();
            }
        });
        rootView.findViewById(R.id.helpIconGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftHelp();
            }
        });

        // With no stored gift config the default enables gifting. A config that fails to parse
        // skips the whole gift block for this view.
        String giftData = Preferences.get(getActivity(), "GIFT_DATA", "{\"isEnabled\":true}");
        if (CAUtility.isValidString(giftData) && !isGoldFeature) {
            try {
                JSONObject object = new JSONObject(giftData);
                if (object.optBoolean("isEnabled")) {
                    // Gift mode: sets the gift header and scrim, lets the config override the
                    // header texts, the input hint and the message template, shows the recipient
                    // field and starts loading friends.
                    if (isGift) {
                        ((TextView) rootView.findViewById(R.id.titleF)).setText(getString(R.string.pro_gift_header_title));
                        ((TextView) rootView.findViewById(R.id.subtitleF)).setText(getString(R.string.pro_gift_header_subtitle));
                        ((TextView) rootView.findViewById(R.id.continueButtonText)).setText("Next");
                        collapsingToolbar.setContentScrimColor(Color.parseColor("#d36b59"));
                        collapsingToolbar.setTitle(getString(R.string.pro_gift_header_title));

                        try {

                            String headerTitle = object.optString("headerTitle");
                            String headerSubtile = object.optString("headerSubTitle");
                            object.optString("headerColor");
                            if (CAUtility.isValidString(headerTitle)) {
                                ((TextView) rootView.findViewById(R.id.titleF)).setText(headerTitle);
                            }
                            if (CAUtility.isValidString(headerSubtile)) {
                                ((TextView) rootView.findViewById(R.id.subtitleF)).setText(headerSubtile);
                            }

                            hintText = object.optString("hintText", "");
                            defaultMessage = object.optString("defaultMsg", "");
                            // An empty hint in the config keeps the layout's own hint.
                            if (CAUtility.isValidString(hintText)) {
                                friendEmailInput.setHint(hintText);
                            }

                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }

                        giftLayout.setVisibility(View.VISIBLE);
                        friendEmailInput.setVisibility(View.VISIBLE);
                        // The gift link box is hidden, because this is already the gift flow.
                        rootView.findViewById(R.id.giftContainer).setVisibility(View.GONE);
                        loadFriends();
                    } else {
                        String giftTitle = getString(R.string.pro_gift_title).toUpperCase();
                        String giftTitleFromConfig = object.optString("title");
                        if (CAUtility.isValidString(giftTitleFromConfig)) {
                            giftTitle = giftTitleFromConfig;
                        }
                        // underline gift text
                        UnderlineSpan underlineSpan = new UnderlineSpan();
                        SpannableString spannableString = new SpannableString(giftTitle);
                        spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        ((TextView) rootView.findViewById(R.id.purchaseGiftTitle)).setText(spannableString);
                        rootView.findViewById(R.id.giftContainer).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        // The gold feature case hides the footer, the plan cards, the offer and every gift view,
        // leaving the feature list.
        if (isGoldFeature) {
            rootView.findViewById(R.id.footer).setVisibility(View.GONE);
            rootView.findViewById(R.id.footerShadow).setVisibility(View.GONE);
            rootView.findViewById(R.id.giftLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.giftContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.offerText).setVisibility(View.GONE);
            rootView.findViewById(R.id.pro_plan_layout).setVisibility(View.GONE);
        }

        // When the screen is launched from an activity it counts as visible at once, which hides
        // the host's premium banner.
        if (calledFromActivity) {
            setVisibility(true);
        }
        return rootView;
    }

    /**
     * Runs the purchase step. For a gift without a confirmed friend, it only checks the typed
     * recipient with the server and returns, so the user must press continue again after
     * confirmation. Otherwise it stores the gift message, clears the success-message flag, opens
     * payment and logs the chosen plan.
     */
    private void onContinueClicked() {
        if (!friendSelected && isGift) {
            // An empty click listener makes the progress overlay consume taps while the check
            // runs.
            rootView.findViewById(R.id.progressBar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do Nothing
                }
            });
            FriendInfo friend = new FriendInfo();
            friend.email = friendEmail;
            // A typed recipient is sent as both email and hello code, because the server check
            // reads the hello code field.
            friend.helloCode = friend.email;
            CheckFriendTask friendTask = new CheckFriendTask();
            friendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friend);
            return;

        }
        if (isGift) {
            // The message is taken from the editable field, which fillGiftMessage keeps in step
            // with the preview.
            giftMessage = ((TextView) rootView.findViewById(R.id.customMessage)).getText().toString().trim();
        }
        // Cleared before every purchase attempt.
        Preferences.put(getActivity(), "IS_PRO_SUCCESS_MSG_SHOWN", false);

        if ("india".equalsIgnoreCase(country)) {
            boolean allowCreditPurchase = true;
            if (selectedPayment != null) {
                // Credit purchase is turned off only for plans titled day or week.
                if (selectedPayment.title.equalsIgnoreCase("week") || selectedPayment.title.equalsIgnoreCase("day")) {
                    allowCreditPurchase = false;
                }
            }
            openPaymentScreen(allowCreditPurchase);
        } else {
            openPaymentScreen(true);
        }

        String planDuration = "";
        String funnelPlanName;

        // Maps the selected plan's title to an analytics plan name. The three-month plan logs
        // "Quaterly" as the plan name and "ThreeMonth" in the funnel event name, and unknown
        // titles log an empty name.
        if (getString(R.string.day).equalsIgnoreCase(selectedPayment.title)) {
            planDuration = "Daily";
            funnelPlanName = planDuration;
        }  else if (getString(R.string.week).equalsIgnoreCase(selectedPayment.title)) {
            planDuration = "Weekly";
            funnelPlanName = planDuration;
        } else if (getString(R.string.month).equalsIgnoreCase(selectedPayment.title)) {
            planDuration = "Monthly";
            funnelPlanName = planDuration;
        }  else if (getString(R.string.months).equalsIgnoreCase(selectedPayment.title)) {
            planDuration = "Quaterly";
            funnelPlanName = "ThreeMonth";
        } else if (getString(R.string.year).equalsIgnoreCase(selectedPayment.title)) {
            planDuration = "Annual";
            funnelPlanName = planDuration;
        }  else {
            planDuration = "";
            funnelPlanName = planDuration;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("location", calledFrom);
        hashMap.put("PlanName", planDuration);
        CAUtility.event(getActivity(), "ProPlanSelected", hashMap);
        CAUtility.addProFunnelEventsToDB("ProPlanSelected" + funnelPlanName, calledFrom);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Completes a purchase. A non-empty friendEmail means a gift: it shows a toast, then on a
     * background thread stores the gift message as an outgoing chat message, sends it to the
     * server, opens the chat with the friend and finishes this activity. Otherwise it refreshes
     * lists through a local broadcast, stores the purchased plan and the premium flag, returns
     * RESULT_OK to the host and shows the activated notice and the purchase dialog.
     */
    public void onSuccess(String stransactionId) {
        if (CAUtility.isValidString(friendEmail)) {
            String message = String.format(Locale.US, "You have successfully purchased HelloEnglish Pro for %1$s as gift for ", friendName);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The gift text is the user's message followed by a learning note and a link
                    // to the premium features page.
                    String msg = giftMessage + "\n\n" + getString(R.string.learn_text) + "\nhttps://app.example/premium/features/pro";
                    String myEmail = Preferences.get(getActivity(), "USER_EMAIL", "unknown");
                    long time = Calendar.getInstance().getTime().getTime();
                    // The message id is the current time in milliseconds, an underscore and a
                    // random number from 0 to 99999.
                    String messageId = "" + time + "_" + (int) (Math.random() * 100000);
                    CAChatMessage chatMessage = new CAChatMessage(msg, "", true, time, true, false, "");
                    chatMessage.setMessageId(messageId);
                    chatMessage.setMsgCategory(friendEmail);
                    chatMessage.setCategoryName(friendName);
                    // Stored locally under the user's own email before the server send.
                    HelplineData.storeChatMessage(chatMessage.getJSONFormat(), myEmail);
                    sendMessageToServer(msg, friendEmail);
                    // UI work goes back to the main thread and is skipped if the fragment was
                    // detached while the message was being sent.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                Intent intent = new Intent(getActivity(), CAChatWithSupport.class);
                                intent.putExtra("senderImage", friendImageUrl);
                                HelplineCategory category = new HelplineCategory();
                                category.categoryName = friendEmail;
                                category.categoryTitle = friendName;
                                category.senderImage = friendImageUrl;
                                intent.putExtra("category", category);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    });
                }
            }).start();
        } else {
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getActivity());
            Intent intent = new Intent("ACTION_REFRESH_LIST");
            intent.putExtra("EXTRA_ORG", 0);
            instance.sendBroadcast(intent);
            // The stored validity, for example "1 year", is what later preselects the same plan.
            Preferences.put(getActivity(), "PRO_PURCHASED_PLAN", selectedPayment.validity);
            Preferences.put(getActivity(), "IS_PRO_USER", true);

            // Tells whoever started the host activity that the purchase succeeded.
            getActivity().setResult(Activity.RESULT_OK);

            String planName = "";
            if (selectedPayment != null) {
                // The plan name is the count and the title joined by a space, for example count
                // "3" followed by the three-month title.
                planName = selectedPayment.count + " " + selectedPayment.title;
            }
            showProActivated();
            CAUtility.showProPlanPurchaseDialog(getActivity(), stransactionId, planName, "HelloEnglishPro", "Hello English Pro");
        }
    }

    /**
     * Sends a regular chat message to the recipient passed as email, along with the sender's hello
     * code or "NA".
     */
    public void sendMessageToServer(String msg, String email) {
        GCMServerUtilities serverUtilities = new GCMServerUtilities(getActivity());
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("msgtype", "regular"));
        params.add(new CAServerParameter("message", msg));
        params.add(new CAServerParameter("ct", email));
        params.add(new CAServerParameter("user_helloCode", Preferences.get(getActivity(), "USER_HELLO_CODE", "NA")));
        serverUtilities.sendMessageToSupport(params, false);
    }

    /**
     * Selects a plan item and rewrites the price text. If the item equals the one already selected
     * and is marked selected, it presses continue instead. Otherwise it stores the item, refreshes
     * the gift message, shows the offer text, and builds the description from the total, the
     * per-month price for longer plans, the old price when there is a discount, and the trial
     * wording when a trial applies.
     */
    public void setCurrentPrice(ProPaymentItem proPaymentItem) {
        if (selectedPayment != null && selectedPayment.isSelected && selectedPayment.equals(proPaymentItem)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                continueButton.callOnClick();
            } else {
                continueButton.performClick();
            }
            return;
        }
        selectedPayment = proPaymentItem;

        int freeDays = selectedPayment.freeDays;
        if (isGift) {
            fillGiftMessage();
        }

        if (CAUtility.isValidString(selectedPayment.offerString)) {
            offerText.setText(Html.fromHtml(selectedPayment.offerString));
            offerText.setVisibility(View.VISIBLE);
        }

        // The per-month figure is used only for the longer plans: a three-month total of 1200
        // gives 400, and a yearly total of 1800 gives 150.
        float invoicePrice = Float.valueOf(proPaymentItem.totalPrice);
        String price = "", invoicePriceString = "";
        if ("3 month".equalsIgnoreCase(selectedPayment.validity)) {
            invoicePrice = invoicePrice / 3;
        } else if ("1 year".equalsIgnoreCase(selectedPayment.validity)) {
            invoicePrice = invoicePrice / 12;
        }

        if (("3 month".equalsIgnoreCase(selectedPayment.validity)) || ("1 year".equalsIgnoreCase(selectedPayment.validity))) {
            invoicePriceString = String.valueOf(Math.round(invoicePrice));
        }

        // The total is shown rounded to a whole number.
        price = String.valueOf(Math.round(Float.valueOf(proPaymentItem.totalPrice)));
        String oldprice = "0";
        if (!"1 month".equalsIgnoreCase(selectedPayment.validity)) {
            if ("3 month".equalsIgnoreCase(selectedPayment.validity)) {
                // description, which is passed to the payment screen, always gets the plain text.
                // planDetails, which is shown here, may be replaced by the trial or old-price
                // variants.
                planDetails = description = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency, price, "quarter", " (" + proPaymentItem.currency + " " + invoicePriceString + "/month)");
                if (!freeTrialUsed && freeDays > 0) {
                    planDetails = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), proPaymentItem.currency, price, "quarter");
                }
                // An old total other than "0" means a discount, for example 500 shown before the
                // current 400, both prefixed with the currency.
                if (!"0".equalsIgnoreCase(selectedPayment.oldPriceTotal)) {
                    oldprice = "" + Math.round(Float.valueOf(proPaymentItem.oldPriceTotal));
                    planDetails = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency + " " + oldprice, proPaymentItem.currency + " " + price, "quarter", "");
                    if (!freeTrialUsed && freeDays > 0) {
                        planDetails = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), proPaymentItem.currency + " " + oldprice, proPaymentItem.currency + " " + price, "quarter");
                    }
                }
            } else {
                planDetails = description = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency, price, "year", " (" + proPaymentItem.currency + " " + invoicePriceString + "/month)");
                if (!freeTrialUsed && freeDays > 0) {
                    planDetails = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), proPaymentItem.currency, price, "year");
                }
                if (!"0".equalsIgnoreCase(selectedPayment.oldPriceTotal)) {
                    oldprice = "" + Math.round(Float.valueOf(proPaymentItem.oldPriceTotal));
                    planDetails = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency + " " + oldprice, proPaymentItem.currency + " " + price, "year", "");
                    if (!freeTrialUsed && freeDays > 0) {
                        planDetails = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), proPaymentItem.currency + " " + oldprice, proPaymentItem.currency + " " + price, "year");
                    }
                }
            }
        } else {
            planDetails = description = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency, price, "month", "");
            if (!freeTrialUsed && freeDays > 0) {
                planDetails = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), proPaymentItem.currency, price, "month");
            }
            if (!"0".equalsIgnoreCase(selectedPayment.oldPriceTotal)) {
                oldprice = "" + Math.round(Float.valueOf(proPaymentItem.oldPriceTotal));
                planDetails = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency + " " + oldprice, proPaymentItem.currency + " " + price, "month", "");
                if (!freeTrialUsed && freeDays > 0) {
                    planDetails = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), proPaymentItem.currency + " " + oldprice, proPaymentItem.currency + " " + price, "month");
                }
            }
        }

        // The strike covers as many leading characters as the currency, a space and the old price
        // take up, so it marks the old price only when the template starts with it.
        if (!"0".equalsIgnoreCase(selectedPayment.oldPriceTotal)) {
            SpannableString oldPriceSpannable = new SpannableString(planDetails);
            oldPriceSpannable.setSpan(new StrikethroughSpan(), 0, (proPaymentItem.currency + " " + oldprice).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) rootView.findViewById(R.id.description)).setText(oldPriceSpannable);
            // Offer text from the plan takes priority; otherwise the offer line shows the discount
            // percentage, for example "Extra 20% off".
            if (CAUtility.isValidString(selectedPayment.offerString)) {
                ((TextView) rootView.findViewById(R.id.offerDescription)).setText(Html.fromHtml(selectedPayment.offerString));
            } else {
                ((TextView) rootView.findViewById(R.id.offerDescription)).setText("Extra " + selectedPayment.offerDiscount + "% off");
            }
            rootView.findViewById(R.id.offerDescription).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.offerDescription).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.description)).setText(planDetails);
        }
        // While a trial is unused, the button shows the trial day count instead.
        if (!freeTrialUsed && freeDays > 0) {
            ((TextView) rootView.findViewById(R.id.continueButtonText)).setText(String.format(Locale.US, getString(R.string.pro_free_trial), ("" + freeDays)));
        }
    }

    /**
     * Shows the chosen friend's card in place of the email field and fills it with the avatar,
     * name, code and address. It sets friendEmail to the hello code, or to the email when there is
     * none, and friendName to the name, or to friendEmail when the name is empty. Cancel clears
     * the choice and brings the field back; tapping the card opens the friend's profile.
     */
    public void setFriendItem(final FriendInfo friend) {
        rootView.findViewById(R.id.listItem).setVisibility(View.VISIBLE);
        friendEmailInput.setVisibility(View.GONE);
        ImageView avatarView = (ImageView) rootView.findViewById(R.id.userImage);

        TextView nameView = (TextView) rootView.findViewById(R.id.userName);
        TextView codeView = (TextView) rootView.findViewById(R.id.userHelloCode);
        TextView addressView = (TextView) rootView.findViewById(R.id.userAddress);
        nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_text_color));
        codeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_text_color));
        addressView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_text_color));
        friendImageUrl = friend.imageUrl;
        Glide.with(getActivity())
                .load(friendImageUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_person_black_24dp)).apply(RequestOptions.circleCropTransform())
                .into(avatarView);
        if (CAUtility.isValidString(friend.helloCode)) {
            codeView.setText(friend.helloCode);
            friendEmail = friend.helloCode;
        } else {
            codeView.setText(friend.email);
            friendEmail = friend.email;
        }
        if (CAUtility.isValidString(friend.name)) {
            nameView.setText(friend.name);
            nameView.setVisibility(View.VISIBLE);
            friendName = friend.name;
        } else {
            nameView.setVisibility(View.GONE);
            friendName = friendEmail;
        }
        String addressText = "";
        if (CAUtility.isValidString(friend.city)) {
            addressText = friend.city;
        }
        // Example: city A and country B give "A, B"; an empty city with country B gives ", B".
        if (CAUtility.isValidString(friend.country)) {
            addressText += ", " + friend.country;
        }
        if (CAUtility.isValidString(addressText)) {
            addressView.setText(addressText);
            addressView.setVisibility(View.VISIBLE);
        } else {
            addressView.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.listItem).setVisibility(View.GONE);
                friendEmailInput.setText("");
                friendEmailInput.setVisibility(View.VISIBLE);
                // Cancel also clears friendSelected, so the next continue runs the recipient check
                // again.
                friendSelected = false;
                refreshMessageState();
            }
        });
        rootView.findViewById(R.id.listItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFriendProfile(friend);
            }
        });
        // Only a confirmed friend switches the footer to the message and payment state.
        if (friendSelected) {
            refreshMessageState();
        }
        scrollToBottom();

    }


    /**
     * Only a NewMainActivity host reacts: visible hides its premium banner, and hidden shows it
     * again.
     */
    @Override
    public void setVisibility(boolean isVisible) {
        Log.d("NewOldProFlow", "setVisibility is " + isVisible);
        if (getActivity() instanceof NewMainActivity) {
            if (isVisible) {
                ((NewMainActivity) getActivity()).hideProBanner();
            } else {
                Log.d("NewOldProFlow", "calleld 10");
                ((NewMainActivity) getActivity()).showProBanner();
            }
        }
    }

    /**
     * Friend data used by the search list and the recipient card. It also serves as its own
     * comparator, so a new instance can be passed to Collections.sort. Ordering is by name, and
     * equality and hash code come from the hello code.
     */
    private class FriendInfo implements Comparator<FriendInfo> {
        String name;
        String imageUrl;
        String helloCode;
        String email;
        String city;
        String country;

        @Override
        public int compare(FriendInfo lhs, FriendInfo rhs) {
            return lhs.name.compareTo(rhs.name);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof FriendInfo)) {
                return false;
            }

            FriendInfo other = (FriendInfo) obj;
            // Equality ignores case in the hello code.
            return (helloCode.equalsIgnoreCase(other.helloCode));
        }

        @Override
        public int hashCode() {
            return helloCode.hashCode();
        }
    }

    /**
     * Suggestion adapter for the recipient field. It keeps a copy of all friends and a filtered
     * copy, serves rows from the filtered one, and handles a tap by showing the friend and
     * starting the server check.
     */
    private class FriendSearchAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable {

        public ArrayList<FriendInfo> allFriends;
        public ArrayList<FriendInfo> filteredFriends;
        FriendFilter mFilter;

        public FriendSearchAdapter(ArrayList<FriendInfo> data) {
            // Copies the list, so later changes to friends do not reach the adapter.
            allFriends = new ArrayList<>(data);
            filteredFriends = new ArrayList<>(data);
        }

        @Override
        public FriendInfo getItem(int position) {
            return filteredFriends.get(position);
        }

        @Override
        public int getCount() {
            return filteredFriends.size();
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new FriendFilter();
            }
            return mFilter;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the friend's hash code, which comes from the hello code.
            return filteredFriends.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder;
            // Recycled rows are reused through the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_friend_list_item, parent, false);
                holder = new FriendViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
            }
            holder.nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_text_color));
            holder.codeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_text_color));
            holder.addressView.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_text_color));
            FriendInfo item = getItem(position);
            holder.nameView.setText(item.name);
            // Shows the hello code, or the email when there is none.
            if (CAUtility.isValidString(item.helloCode)) {
                holder.codeView.setText(item.helloCode);
            } else {
                holder.codeView.setText(item.email);
            }
            String addressText = "";
            if (CAUtility.isValidString(item.city)) {
                addressText = item.city;
            }
            if (CAUtility.isValidString(item.country)) {
                addressText += ", " + item.country;
            }
            if (CAUtility.isValidString(addressText)) {
                holder.addressView.setText(addressText);
                holder.addressView.setVisibility(View.VISIBLE);
            } else {
                holder.addressView.setVisibility(View.GONE);
            }
            Glide.with(getActivity()).load(item.imageUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_person_black_24dp)).apply(RequestOptions.circleCropTransform())
                    .into(holder.avatarView);

            return convertView;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
            try {
                // Hides the keyboard first; any failure in doing so is ignored, so the selection
                // still goes through.
                friendEmailInput.clearFocus();
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(friendEmailInput.getWindowToken(), 0);
            } catch (Exception e) {
            }

            FriendInfo friend = getItem(position);
            // The card is shown at once, before the server check finishes; the check then sets
            // friendSelected.
            setFriendItem(friend);
            CheckFriendTask friendTask = new CheckFriendTask();
            friendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getItem(position));
        }

        /**
         * Matches case-insensitive substrings of the name, hello code or email; a null or empty
         * query returns all friends.
         */
        public class FriendFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<FriendInfo> tempList = new ArrayList<>();

                if (constraint != null && constraint.length() > 0) {
                    for (int i = 0; i < allFriends.size(); i++) {
                        FriendInfo friend = allFriends.get(i);
                        if ((CAUtility.isValidString(friend.name) && friend.name.toLowerCase().contains(constraint.toString().toLowerCase()))
                                || (CAUtility.isValidString(friend.helloCode) && friend.helloCode.toLowerCase().contains(constraint.toString().toLowerCase()))
                                || (CAUtility.isValidString(friend.email) && friend.email.toLowerCase().contains(constraint.toString().toLowerCase()))) {
                            // contains uses FriendInfo.equals, so friends with the same hello code
                            // appear only once.
                            if (!tempList.contains(friend)) {
                                tempList.add(friend);
                            }
                        }
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                } else {
                    filterResults.count = allFriends.size();
                    filterResults.values = allFriends;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Replaces the rows with the filter result and redraws them.
                filteredFriends = (ArrayList<FriendInfo>) results.values;
                notifyDataSetChanged();
            }
        }

        public class FriendViewHolder {
            public ImageView avatarView;
            public TextView nameView;
            public TextView codeView;
            public TextView addressView;

            public FriendViewHolder(View root) {
                this.avatarView = (ImageView) root.findViewById(R.id.userImage);
                this.nameView = (TextView) root.findViewById(R.id.userName);
                this.codeView = (TextView) root.findViewById(R.id.userHelloCode);
                this.addressView = (TextView) root.findViewById(R.id.userAddress);


            }
        }
    }

    /**
     * Loads the follower and following lists from the server in the background, merges them into
     * friends and sorts them by name. On success it connects the search adapter to the recipient
     * field. Any failure, or a response without "success", leaves the field without suggestions.
     */
    private class FetchFriendsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... request) {
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("user_code", "true"));
                String email = UserEarning.getUserId(getActivity());
                params.add(new CAServerParameter("email", email));

                // A synchronous server call, which is acceptable here because it runs off the main
                // thread.
                String str = CAServerInterface.callPHPActionSync(getActivity(), "getAllFollowerAndFollowingList", params);
                JSONObject response = new JSONObject(str);
                if (response.has("success")) {
                    response = response.optJSONObject("success");
                    JSONArray following = response.optJSONArray("following");
                    JSONArray follower = response.optJSONArray("followers");
                    parseFriends(following);
                    parseFriends(follower);
                    Collections.sort(friends, new FriendInfo());
                    return true;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                friendSearchAdapter = new FriendSearchAdapter(friends);
                // Suggestions appear after the first typed character.
                friendEmailInput.setThreshold(1);
                friendEmailInput.setAdapter(friendSearchAdapter);
                friendEmailInput.setOnItemClickListener(friendSearchAdapter);
            }
        }
    }

    /**
     * Checks with the server whether the recipient can receive the gift. "success" in the response
     * confirms the friend, while "error" keeps its message and premium flag for the warning
     * dialog. A failure without an error message only hides the progress bar.
     */
    private class CheckFriendTask extends AsyncTask<FriendInfo, Void, Boolean> {

        FriendInfo friend;
        private String errorMessage;
        private String proUser;

        @Override
        protected Boolean doInBackground(FriendInfo... request) {
            try {
                friend = request[0];
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("payments", "true"));
                // The recipient's hello code field is sent under the key "email"; for a typed
                // recipient, both fields hold the typed text.
                params.add(new CAServerParameter("email", friend.helloCode));
                String str = CAServerInterface.callPHPActionSync(getActivity(), "checkIfHEUser", params);
                JSONObject response = new JSONObject(str);
                if (response.has("success")) {
                    return true;
                } else if (response.has("error")) {
                    response = response.optJSONObject("error");
                    errorMessage = response.optString("errorMsg");
                    proUser = response.optString("proUser");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // friendSelected follows the result, so a failed check also clears an earlier
            // confirmation.
            friendSelected = result;
            if (result) {
                friendSelected = true;
                setFriendItem(friend);
            } else {
                if (CAUtility.isValidString(errorMessage)) {
                    showPurchaseWarningDialog(errorMessage, proUser, friend);
                }
            }
        }
    }

    /**
     * Carousel pages built from maps with the keys "imageUrl", "cta" and "buttonText". Each page
     * shows its image and, when a button text is set, a button; tapping either opens the deep link
     * in "cta" through the app's deep link activity.
     */
    public class CarouselListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<HashMap<String, String>> items;

        public CarouselListAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type; onCreateViewHolder builds holders only for type 1.
            return 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView readMore;
            public final ImageView image;
            public HashMap<String, String> mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                image = (ImageView) view.findViewById(R.id.userImage);
                readMore = (TextView) view.findViewById(R.id.moreButton);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_carousel_item, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // Uses the holder's adapter position at bind time rather than the position passed
                // in.
                viewHolder.mItem = items.get(holder.getAdapterPosition());
                String imageUrl = viewHolder.mItem.get("imageUrl");
                final String cta = viewHolder.mItem.get("cta");
                final String buttonText = viewHolder.mItem.get("buttonText");
                if (CAUtility.isValidString(buttonText)) {
                    viewHolder.readMore.setVisibility(View.VISIBLE);
                    viewHolder.readMore.setText(buttonText);
                } else {
                    viewHolder.readMore.setVisibility(View.GONE);
                }

                // A page without an image clears any image a recycled holder still shows. Once the
                // fragment is detached, binding stops before the listeners are set.
                if (CAUtility.isValidString(imageUrl)) {
                    if (isAdded())
                        Glide.with(getActivity()).load(imageUrl).into(viewHolder.image);
                    else
                        return;

                } else {
                    if (isAdded()) {
                        Glide.with(getActivity()).clear(viewHolder.image);
                    } else {
                        return;
                    }
                }
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CAUtility.isValidString(cta)) {
                            if (!isAdded()) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), NewDeeplinkUtility.class);
                            intent.putExtra("isCalledFromApp", "true");
                            intent.putExtra("url", cta);
                            startActivity(intent);
                        }
                    }
                });

                viewHolder.readMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CAUtility.isValidString(cta)) {
                            if (!isAdded()) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), NewDeeplinkUtility.class);
                            intent.putExtra("isCalledFromApp", "true");
                            intent.putExtra("url", cta);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Replaces the page list and redraws it; used when the carousel reloads while an adapter
         * already exists.
         */
        public void refreshValues(ArrayList<HashMap<String, String>> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Feature list adapter; each row shows the feature text and an icon looked up by name among
     * the app's drawables.
     */
    private class ProFeatureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ProFeatureInfo> items;

        public ProFeatureListAdapter(ArrayList<ProFeatureInfo> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView title;
            public final ImageView image;
            public ProFeatureInfo mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                title = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_list_item_horizontal, parent, false);
                holder = new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.mItem = items.get(holder.getAdapterPosition());
                String title = viewHolder.mItem.titleText;
                viewHolder.title.setText(title);
                String imageUrl = viewHolder.mItem.imageName;
                if (CAUtility.isValidString(imageUrl)) {
                    // getIdentifier returns 0 for an unknown name, and then no image is loaded.
                    int rawResId = getResources().getIdentifier(imageUrl, "drawable", getActivity().getPackageName());
                    if (isAdded()) {

                        if (rawResId > 0) {
                            Glide.with(getActivity()).asBitmap().load(rawResId).apply(RequestOptions.circleCropTransform()).into(viewHolder.image);
                        }
                    } else {
                        return;
                    }
                } else {
                    Glide.with(getActivity()).clear(viewHolder.image);
                }
            }
        }

        public void refreshValues(ArrayList<ProFeatureInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the carousel JSON array stored in preferences in the background, then builds the pages
     * and dots on the main thread. A missing, empty or unreadable array hides the carousel.
     */
    private class LoadCarouselTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Void... request) {
            JSONArray carouselArray = null;
            // Returns null at once when the task is cancelled or the activity is gone, which hides
            // the carousel.
            if (isCancelled() || CAUtility.isActivityDestroyed(getActivity())) {
                return carouselArray;
            }
            try {
                String response = Preferences.get(getActivity(), "PREMIUM_CAROUSEL_UI", "");
                if (CAUtility.isValidString(response)) {

                    carouselArray = new JSONArray(response);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return carouselArray;

        }

        @Override
        protected void onPostExecute(JSONArray carouselArray) {
            if (carouselArray == null || carouselArray.length() == 0) {
                carouselLayout.setVisibility(View.GONE);
                return;
            }
            carouselIndicators.removeAllViews();
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            for (int i = 0; i < carouselArray.length(); i++) {
                JSONObject currentObject = carouselArray.optJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                // Missing keys become empty strings, which the adapter treats as no image, no link
                // or no button.
                hashMap.put("imageUrl", currentObject.optString("imageUrl"));
                hashMap.put("cta", currentObject.optString("cta"));
                hashMap.put("buttonText", currentObject.optString("buttonText"));
                arrayList.add(hashMap);

                // One dot per page; the first dot is filled and the rest are rings.
                ImageView indicatorView = (ImageView) LayoutInflater.from(carouselIndicators.getContext()).inflate(R.layout.circle_layout, carouselIndicators, false);

                if (carouselIndicators.getChildCount() == 0) {
                    indicatorView.setImageResource(R.drawable.circle_white);
                } else {
                    indicatorView.setImageResource(R.drawable.ring_white_30dp);
                }
                if (isAdded()) {
                    indicatorView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                } else {
                    return;
                }
                carouselIndicators.addView(indicatorView);

            }
            // The first load sets up the horizontal list, the one-page snapping and the scroll
            // listener; later loads only swap the page data.
            if (carouselAdapter == null) {
                if (isAdded()) {
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    carouselList.setLayoutManager(layoutManager);
                    // snap one page at a time
                    new PagerSnapHelper().attachToRecyclerView(carouselList);

                    // Reset along with the new adapter, so the first scroll event only records a
                    // position.
                    lastCarouselPosition = -1;
                    carouselAdapter = new CarouselListAdapter(arrayList);
                    carouselList.setAdapter(carouselAdapter);
                    carouselList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // The last fully visible page is -1 while a swipe is between pages.
                            // That stops auto-slide until the next grow animation restarts it.
                            int visibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                            if (visibleItem >= 0) {

                                //bottom circle logic
                                if (lastCarouselPosition != -1) {
                                    // Moving to a higher page counts as "left"; a lower or equal
                                    // page counts as "right".
                                    if (visibleItem > lastCarouselPosition) {
                                        animateCarouselIndicator(carouselIndicators, carouselAdapter.getItemCount(), "left", visibleItem,
                                                lastCarouselPosition, "carouselUi");
                                    } else {
                                        animateCarouselIndicator(carouselIndicators, carouselAdapter.getItemCount(), "right", visibleItem,
                                                lastCarouselPosition, "carouselUi");
                                    }
                                    // After the animation starts, the dot images are reset so only
                                    // the new page's dot is filled.
                                    highlightIndicator(carouselIndicators, visibleItem);
                                }

                                // remember the carousel position
                                lastCarouselPosition = visibleItem;

                            } else {
                                stopCarouselAutoSlide("carouselUi");
                            }
                        }
                    });
                } else {
                    return;
                }

            } else {
                carouselAdapter.refreshValues(arrayList);
            }
            // Auto-slide starts once the carousel is visible.
            carouselLayout.setVisibility(View.VISIBLE);
            startCarouselAutoSlide("carouselUi");
        }
    }

    /**
     * Shows the server's reason a recipient could not be confirmed. When the recipient has no
     * valid email address or is already premium, the dialog only informs: it has one OK button and
     * clears the chosen friend through the card's cancel action. Otherwise it offers an invite:
     * INVITE & SEND marks the friend as selected and shows the card, and CANCEL just closes the
     * dialog.
     */
    public void showPurchaseWarningDialog(String message, String isProuser, final FriendInfo friend) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View warningDialogView = inflater.inflate(R.layout.alert_dialog, null);
            final TextView positiveButton = (TextView) warningDialogView.findViewById(R.id.positiveButton);
            final TextView negativeButton = (TextView) warningDialogView.findViewById(R.id.negativeButton);
            TextView titleText = (TextView) warningDialogView.findViewById(R.id.titleText);
            positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
            // Patterns.EMAIL_ADDRESS tells a typed email apart from a hello code.
            if (friend.email == null || !Patterns.EMAIL_ADDRESS.matcher(friend.email).matches() || "true".equalsIgnoreCase(isProuser)) {
                negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_green));
                titleText.setText(message);
                negativeButton.setText("OK");
                positiveButton.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    rootView.findViewById(R.id.cancel).callOnClick();
                } else {
                    rootView.findViewById(R.id.cancel).performClick();
                }
            } else {
                String text = String.format(Locale.US, getString(R.string.pro_gift_user_not_valid), friend.email, friend.email);
                SpannableString spannableString = new SpannableString(text);
                // Colors the first and then the second occurrence of the email, searching again
                // from the end of the first; the template is expected to contain it twice.
                int sIndex = text.indexOf(friend.email);
                int eIndex = sIndex + friend.email.length();
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_light_blue)), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sIndex = text.indexOf(friend.email, eIndex);
                eIndex = sIndex + friend.email.length();
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_light_blue)), sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                titleText.setText(spannableString);
                positiveButton.setText("INVITE & SEND");
                negativeButton.setText("CANCEL");

            }

            builder.setView(warningDialogView);
            builder.setInverseBackgroundForced(true);

            final AlertDialog dialog = builder.create();

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    friendSelected = true;
                    setFriendItem(friend);
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown only while the fragment is attached.
            if (isAdded()) {
                dialog.show();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
