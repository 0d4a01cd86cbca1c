/*
 * Shows a two-column grid of reasons for learning English during initial setup, logs each tap, and
 * reports and uploads the chosen reasons when the step is hidden. The host drives it through
 * setVisibility: when the step becomes visible it builds the reason list once per view and
 * attaches the adapter, and when it becomes hidden it calls submitReasons. selectedIndices holds
 * positions into whatever reasons array populateReasons built. It survives recreation through
 * onSaveInstanceState and onCreateView, and it gates canLoadNext. submitReasons joins the selected
 * keys, sends them to analytics, prepares the premium tab preferences and, unless the
 * exam-without-job rule applies, posts them to the server on a background thread.
 */
package com.SyleNex.initial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.GridSpacingItemDecoration;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.LearningReasonItem;
import unnamed.LearningReasonListener;
import unnamed.LearningReasonAdapter;

public class LearningReasonSelectionFragment extends InitialSetupFragment
        implements LearningReasonListener {
    /**
     * The list shown to the user. Its order depends on the profile value read in populateReasons,
     * so stored indices only mean something against the array built for this view.
     */
    public LearningReasonItem[] reasons;
    /**
     * Positions into reasons, in the order they were added. They are restored from the saved state
     * bundle and read by canLoadNext and submitReasons.
     */
    public ArrayList<Integer> selectedIndices = new ArrayList<>();
    public RecyclerView recyclerView;
    public LearningReasonAdapter adapter;
    public Set<String> selectedKeys = new HashSet<>();
    public TextView titleView;
    /**
     * Set in onCreateView; while it is null, submitReasons skips its whole analytics block.
     */
    public FirebaseAnalytics analytics;

    @Override
    public boolean canLoadNext() {
        // An empty selection blocks moving to the next step.
        return selectedIndices.size() > 0;
    }


    /**
     * Starts from the default six-entry list, then swaps in another one when the stored
     * PROFILE_IMAGE value contains a marker substring. Matching is a case-sensitive substring
     * test, and "retired" is tested before "school", so a value holding both gets the retired
     * order.
     */
    public final void populateReasons() {
        reasons = new LearningReasonItem[]{
                new LearningReasonItem(R.string.better_job_langauge, R.drawable.briefcase, "For a better job", "job"),
                new LearningReasonItem(R.string.for_exam_langauge, R.drawable.clipboard, "For competitive exams", "exam"),
                new LearningReasonItem(R.string.for_travel_abroad, R.drawable.airplane, "To travel abroad", "travel"),
                new LearningReasonItem(R.string.for_kids_langauge, R.drawable.chalkboard, "To teach my children", "teach"),
                new LearningReasonItem(R.string.for_social_lifestyle, R.drawable.wine, "For a better social life", "social"),
                new LearningReasonItem(R.string.for_enjoy_english_media, R.drawable.cinema, "To enjoy English movies", "movie")
        };

        String name = Preferences.get(getActivity(), "PROFILE_IMAGE", "");
        Log.d("OccupationScreenNameSc", "inside onCratView name " + name);
        if(name.contains("retired")) {
            // The same six reasons as the default, with travel, teach, social and movie moved
            // ahead of job and exam, so index 0 means travel here rather than job.
            reasons = new LearningReasonItem[]{

                    new LearningReasonItem(R.string.for_travel_abroad, R.drawable.airplane, "To travel abroad", "travel"),
                    new LearningReasonItem(R.string.for_kids_langauge, R.drawable.chalkboard, "To teach my children", "teach"),
                    new LearningReasonItem(R.string.for_social_lifestyle, R.drawable.wine, "For a better social life", "social"),
                    new LearningReasonItem(R.string.for_enjoy_english_media, R.drawable.cinema, "To enjoy English movies", "movie"),
                    new LearningReasonItem(R.string.better_job_langauge, R.drawable.briefcase, "For a better job", "job"),
                    new LearningReasonItem(R.string.for_exam_langauge, R.drawable.clipboard, "For competitive exams", "exam")
            };
        }
        else if(name.contains("school")){

            // Seven entries: a grades reason comes first and the six defaults follow in default
            // order, so every default index shifts up by one.
            reasons = new LearningReasonItem[]{
                    new LearningReasonItem(R.string.better_grades, R.drawable.better_grades, "For better grades", "grades"),
                    new LearningReasonItem(R.string.better_job_langauge, R.drawable.briefcase, "For a better job", "job"),
                    new LearningReasonItem(R.string.for_exam_langauge, R.drawable.clipboard, "For competitive exams", "exam"),
                    new LearningReasonItem(R.string.for_travel_abroad, R.drawable.airplane, "To travel abroad", "travel"),
                    new LearningReasonItem(R.string.for_kids_langauge, R.drawable.chalkboard, "To teach my children", "teach"),
                    new LearningReasonItem(R.string.for_social_lifestyle, R.drawable.wine, "For a better social life", "social"),
                    new LearningReasonItem(R.string.for_enjoy_english_media, R.drawable.cinema, "To enjoy English movies", "movie")};
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Restores selections made before recreation, using the key written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            selectedIndices = savedInstanceState.getIntegerArrayList("selectedIndices");
        }
        View layout = inflater.inflate(R.layout.fragment_learning_reason_selection, container, false);
        titleView = (TextView) layout.findViewById(R.id.title);
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        titleView.setTypeface(typeface);
        recyclerView = (RecyclerView) layout.findViewById(R.id.list_learning_reasons);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent("InitialReasonEnglishShown", null);
        // The first argument matches the span count of 2 given to the grid manager below.
        GridSpacingItemDecoration dev = new GridSpacingItemDecoration(2, 32, false);
        recyclerView.addItemDecoration(dev);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter cleared, the next setVisibility(true) rebuilds the list and attaches a
        // fresh adapter to the new RecyclerView.
        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("selectedIndices", selectedIndices);
    }

    @Override
    public void onSelect(int position, LearningReasonItem learningReasonItem) {
        Bundle bundle = new Bundle();
        bundle.putString("Reason", learningReasonItem.key);
        FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialReasonEnglishSelected", bundle);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialReasonEnglishSelected", "Reason="+learningReasonItem.key);
    }

    @Override
    public void setVisibility(boolean visible) {
        // The list is built only when no adapter exists, which is the first show or the first show
        // after onDestroyView. Every show also clears the stored exam reason preference.
        if (visible) {
            if (adapter == null) {
                populateReasons();
                if (reasons != null) {
                    adapter = new LearningReasonAdapter(this, this);
                    recyclerView.setAdapter(adapter);
                }
            }
            Preferences.remove(getActivity(), "EXAM_LEARN_ENGLISH_REASON");
        } else {
            // Hiding is treated as leaving the step, so the current selection is submitted on
            // every hide.
            submitReasons();
        }
    }

    /**
     * Any exception in here, such as an index outside reasons, is caught by the outer handler and
     * printed only in debug mode, so a failed submit gives no other sign.
     */
    public final void submitReasons() {
        try {
            String response = "";
            boolean uploadResponse = true;
            for (int i = 0; i < selectedIndices.size(); i++) {
                // Each key gets a trailing semicolon. With the default list, indices [0, 1] give
                // "job;exam;" and index [2] gives "travel;".
                response += reasons[selectedIndices.get(i)].key + ";";
                Log.d("userResponse", "uploadLearningReasons " + response);
                // an exam choice without a job choice is not uploaded
                if(!response.contains("job")) {
                    if (response.contains("exam"))
                        uploadResponse = false;
                }
            }

            // Analytics errors are caught separately, so the preference and upload steps below
            // still run.
            try {

                if (analytics != null) {
                    analytics.setUserProperty("whyLearningEnglish", response);
                    Bundle bundle = new Bundle();
                    bundle.putString("Reason", response);
                    analytics.logEvent("InitialReasonEnglishSubmitted", bundle);
                    CAAnalyticsUtility.sendEvent("InitialScreens", "InitialReasonEnglishSubmitted", "Reason="+response);
                }

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            // When the jobs-pro tab is enabled, PRO is preselected. The stored temporary plan
            // JSON, or the built-in default when none is stored, is then copied into KEY_PRO_PLAN
            // before product details are fetched.
            if(CAUtility.isJobsProTabEnable()){
                Preferences.put(getActivity(), "KEY_PREMIUM_SELECTED_TAB", "PRO");
                String dataString =Preferences.get(getActivity(), "KEY_JOBS_PRO_PLAN_TEMP",
                        "{ \"screenData\": { \"ctaText\": \"\", \"instructions\": [], \"learnMoreLink\": \"\", \"planCtaText\": \"subscribe करें\", \"planHeading\": \"Hello English JOBS PRO\", \"videoImage\": \"\", \"videoUrl\": \"\" }, \"weekly\": { \"internationalPrice\": \"2\", \"internationalPrice_oneTime\": \"2\", \"iosPackage\": \"premium_hepro_weekly_subscription\", \"package\": \"premium_hepro_weekly_subscription\", \"package_oneTime\": \"premium_hepro_weekly\", \"price\": \"120\", \"price_oneTime\": \"120\" }, \"monthly\": { \"internationalPrice\": \"17\", \"internationalPrice_oneTime\": \"17\", \"iosPackage\": \"premium_hepro_month\", \"package\": \"premium_hepjobsro_month_subscription\", \"packageTrial\": \"premium_hepjobsro_month_subscription\", \"package_oneTime\": \"premium_hepjobsro_month_subscription\", \"price\": \"1199\", \"price_oneTime\": \"1199\" }, \"threeMonthly\": { \"internationalPrice\": \"30\", \"internationalPrice_oneTime\": \"30\", \"iosPackage\": \"premium_hepro_quarter\", \"package\": \"premium_hepjobsro_quarterly_subscription\", \"packageTrial\": \"premium_hepjobsro_quarterly_subscription_trial\", \"package_oneTime\": \"premium_hepjobsro_quarterly_subscription\", \"price\": \"2099\", \"price_oneTime\": \"2099\" }, \"trialPackage\": { \"internationalPrice\": \"30\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"premium_hepjobsro_quarterly_subscription_trial\", \"packageTrial\": \"premium_hepjobsro_quarterly_subscription_trial\", \"price\": \"2099\" }, \"yearly\": { \"internationalPrice\": \"41\", \"internationalPrice_oneTime\": \"41\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"premium_hepjobsro_annual_subscription\", \"packageTrial\": \"premium_hepjobsro_annual_subscription\", \"package_oneTime\": \"premium_hepjobsro_annual_subscription\", \"price\": \"2949\", \"price_oneTime\": \"2949\" } }");
                Preferences.put(getActivity(), "KEY_PRO_PLAN", dataString);
                CAGoogleWalletPayment wallet = new CAGoogleWalletPayment(getActivity());
                wallet.fetchProSKUDetails();
            }else{
                // Otherwise any earlier tab preselection is dropped.
                Preferences.remove(getActivity(), "KEY_PREMIUM_SELECTED_TAB");
            }

            // This event is logged even when the upload below is skipped.
            Bundle bundle = new Bundle();
            bundle.putString("value", response);
            CAUtility.appEventsLogger("WhyLearn", bundle);


            if(!uploadResponse)
                return;

            final String finalResponse = response;
            // The server call runs on a new thread and uses the application object, which does not
            // need the fragment to be attached; its result is not read here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CAApplication context = CAApplication.getApplication();
                    ArrayList<CAServerParameter> parameterList = new ArrayList<>();

                    parameterList.add(new CAServerParameter("pref", "true"));
                    parameterList.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                    parameterList.add(new CAServerParameter("response", finalResponse));

                    CAServerInterface.callPHPAction(context, "insertUserResponse", parameterList);
                }
            }).start();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
