/*
 * Shows a single-column list of reasons for learning English during initial setup, logs each tap,
 * and reports and uploads one chosen reason when the step is hidden. The host drives it through
 * setVisibility: showing the step builds the localized reason list once per view and attaches the
 * adapter, and hiding it calls submitReasons. selectedIndices indexes into the reasons array,
 * survives recreation through the saved state bundle, and gates canLoadNext. Several methods check
 * isAdded and return early when the fragment is detached, before the calls that use the activity.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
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

import unnamed.LearningReasonNewItem;
import unnamed.LearningReasonNewListener;
import unnamed.LearningReasonNewAdapter;

public class LearningReasonSelectionFragment_new extends InitialSetupFragment
        implements LearningReasonNewListener {
    /**
     * Built by populateReasons from string resources. The three profile branches all produce the
     * same seven keys in the same order, so an index names the same reason whichever branch ran.
     */
    public LearningReasonNewItem[] reasons;
    /**
     * Positions into reasons; submitReasons uses only the first one.
     */
    public ArrayList<Integer> selectedIndices = new ArrayList<>();
    public RecyclerView recyclerView;
    public LearningReasonNewAdapter adapter;
    /**
     * Screen density from CAUtility, set at the end of onCreateView only when the fragment is
     * attached; otherwise it keeps its default of 0.
     */
    public float density;
    public Set<String> selectedKeys = new HashSet<>();
    public TextView titleView;
    /**
     * Set in onCreateView only when the fragment is attached; while it is null, submitReasons
     * skips analytics.
     */
    public FirebaseAnalytics analytics;

    @Override
    public boolean canLoadNext() {
        // Next is allowed once at least one reason is selected.
        return selectedIndices.size() > 0;
    }


    /**
     * Builds the default seven entries with localized titles and subtitles, each tagged with a
     * short key; that key is the value reported and uploaded. The profile value is then read
     * through getActivity, which is why the attachment check comes before that read.
     */
    public final void populateReasons() {
        reasons = new LearningReasonNewItem[]{
                new LearningReasonNewItem(getString(R.string.why_learn_title_business),
                        getString(R.string.why_learn_subtitle_business),
                        R.drawable.whylearn_business, "business"),
                new LearningReasonNewItem(getString(R.string.why_learn_title_interview),
                        getString(R.string.why_learn_subtitle_interview),
                        R.drawable.whylearn_interview, "job"),
                new LearningReasonNewItem(getString(R.string.why_learn_title_english_improvement),
                        getString(R.string.why_learn_subtitle_english_improvement),
                        R.drawable.whylearn_english, "englishImprovement"),
                new LearningReasonNewItem(getString(R.string.why_learn_title_exams),
                        getString(R.string.why_learn_subtitle_exams),
                        R.drawable.whylearn_exams, "exam"),
                new LearningReasonNewItem(getString(R.string.why_learn_title_development),
                        getString(R.string.why_learn_subtitle_development),
                        R.drawable.whylearn_personality, "personalityDevelopment"),
                new LearningReasonNewItem(getString(R.string.why_learn_title_school),
                        getString(R.string.why_learn_subtitle_school),
                        R.drawable.whylearn_school, "school"),
                new LearningReasonNewItem(getString(R.string.why_learn_title_other),
                        getString(R.string.why_learn_subtitle_other),
                        R.drawable.whylearn_other, "other")};
        // When the fragment is detached, the default array stays in place and no preference is
        // read.
        if(!isAdded()){
            return;
        }
        // Case-sensitive substring tests. "retired" is checked first, so a value containing both
        // markers takes that branch.
        String name = Preferences.get(getActivity(), "PROFILE_IMAGE", "");
        Log.d("OccupationScreenNameSc", "inside onCratView name " + name);
        if(name.contains("retired")) {
            reasons = new LearningReasonNewItem[]{
                    new LearningReasonNewItem(getString(R.string.why_learn_title_business),
                            getString(R.string.why_learn_subtitle_business),
                            R.drawable.whylearn_business, "business"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_interview),
                            getString(R.string.why_learn_subtitle_interview),
                            R.drawable.whylearn_interview, "job"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_english_improvement),
                            getString(R.string.why_learn_subtitle_english_improvement),
                            R.drawable.whylearn_english, "englishImprovement"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_exams),
                            getString(R.string.why_learn_subtitle_exams),
                            R.drawable.whylearn_exams, "exam"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_development),
                            getString(R.string.why_learn_subtitle_development),
                            R.drawable.whylearn_personality, "personalityDevelopment"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_school),
                            getString(R.string.why_learn_subtitle_school),
                            R.drawable.whylearn_school, "school"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_other),
                        getString(R.string.why_learn_subtitle_other),
                        R.drawable.whylearn_other, "other")};

        }
        else if(name.contains("school")){

            reasons = new LearningReasonNewItem[]{new LearningReasonNewItem(getString(R.string.why_learn_title_business),
                    getString(R.string.why_learn_subtitle_business),
                    R.drawable.whylearn_business, "business"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_interview),
                            getString(R.string.why_learn_subtitle_interview),
                            R.drawable.whylearn_interview, "job"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_english_improvement),
                            getString(R.string.why_learn_subtitle_english_improvement),
                            R.drawable.whylearn_english, "englishImprovement"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_exams),
                            getString(R.string.why_learn_subtitle_exams),
                            R.drawable.whylearn_exams, "exam"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_development),
                            getString(R.string.why_learn_subtitle_development),
                            R.drawable.whylearn_personality, "personalityDevelopment"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_school),
                            getString(R.string.why_learn_subtitle_school),
                            R.drawable.whylearn_school, "school"),
                    new LearningReasonNewItem(getString(R.string.why_learn_title_other),
                        getString(R.string.why_learn_subtitle_other),
                        R.drawable.whylearn_other, "other")};
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores selections made before recreation, using the key written in
            // onSaveInstanceState.
            selectedIndices = savedInstanceState.getIntegerArrayList("selectedIndices");
        }
        View layout = inflater.inflate(R.layout.fragment_learning_reason_selection_new, container, false);
        titleView = (TextView) layout.findViewById(R.id.title);
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        titleView.setTypeface(typeface);
        recyclerView = (RecyclerView) layout.findViewById(R.id.list_learning_reasons);
        // Each early return hands back the inflated layout without the remaining setup. At the
        // first one, analytics stays null, no layout manager is set and density stays 0.
        if(!isAdded()){
            return layout;
        }
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent("InitialReasonEnglishShown", null);
        // The later checks give the same early exit at each following stage, leaving less of the
        // setup undone.
        if(!isAdded()){
            return layout;
        }
        // A vertical linear list, one reason per row.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        if(!isAdded()){
            return layout;
        }
        density = CAUtility.getDensity(getActivity());
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter dropped, the next setVisibility(true) rebuilds the list for the new
        // view.
        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("selectedIndices", selectedIndices);
    }

    @Override
    public void onSelect(int position, LearningReasonNewItem learningReasonNewItem) {
        Bundle bundle = new Bundle();
        bundle.putString("Reason", learningReasonNewItem.key);
        // The bundle is built first, but nothing is logged while the fragment is detached, since
        // getActivity returns null then.
        if(!isAdded()){
            return;
        }
        FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialReasonEnglishSelected", bundle);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialReasonEnglishSelected", "Reason="+learningReasonNewItem.key);
    }

    @Override
    public void setVisibility(boolean visible) {
        // The list is built only when no adapter exists, which is the first show or the first show
        // after onDestroyView. Every show also clears the stored exam reason preference.
        if (visible) {
            if (adapter == null) {
                populateReasons();
                if (reasons != null) {
                    adapter = new LearningReasonNewAdapter(this, this);
                    recyclerView.setAdapter(adapter);
                }
            }
            Preferences.remove(getActivity(), "EXAM_LEARN_ENGLISH_REASON");
        } else {
            // Hiding submits the current selection, on every hide.
            submitReasons();
        }
    }

    /**
     * Sends one key, with no separator, to analytics, to the premium tab preferences and to the
     * server. Errors such as an index outside reasons are caught by the outer handler and printed
     * only in debug mode.
     */
    public final void submitReasons() {
        try {
            String response = "";
            // With no selection the response stays empty. With selectedIndices [3, 0] it is
            // "exam", the key at index 3, and the later choice is ignored.
            if(selectedIndices.size() > 0) {
                response = reasons[selectedIndices.get(0)].key;
            }

            // Caught separately, so a failing analytics call does not stop the preference and
            // upload steps.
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
            // JSON, or the built-in default when none is stored, is copied into KEY_PRO_PLAN
            // before product details are fetched; otherwise the preselection is removed.
            if(CAUtility.isJobsProTabEnable()){
                Preferences.put(getActivity(), "KEY_PREMIUM_SELECTED_TAB", "PRO");
                String dataString =Preferences.get(getActivity(), "KEY_JOBS_PRO_PLAN_TEMP",
                        "{ \"screenData\": { \"ctaText\": \"\", \"instructions\": [], \"learnMoreLink\": \"\", \"planCtaText\": \"subscribe करें\", \"planHeading\": \"Hello English JOBS PRO\", \"videoImage\": \"\", \"videoUrl\": \"\" }, \"weekly\": { \"internationalPrice\": \"2\", \"internationalPrice_oneTime\": \"2\", \"iosPackage\": \"premium_hepro_weekly_subscription\", \"package\": \"premium_hepro_weekly_subscription\", \"package_oneTime\": \"premium_hepro_weekly\", \"price\": \"120\", \"price_oneTime\": \"120\" }, \"monthly\": { \"internationalPrice\": \"17\", \"internationalPrice_oneTime\": \"17\", \"iosPackage\": \"premium_hepro_month\", \"package\": \"premium_hepjobsro_month_subscription\", \"packageTrial\": \"premium_hepjobsro_month_subscription\", \"package_oneTime\": \"premium_hepjobsro_month_subscription\", \"price\": \"1199\", \"price_oneTime\": \"1199\" }, \"threeMonthly\": { \"internationalPrice\": \"30\", \"internationalPrice_oneTime\": \"30\", \"iosPackage\": \"premium_hepro_quarter\", \"package\": \"premium_hepjobsro_quarterly_subscription\", \"packageTrial\": \"premium_hepjobsro_quarterly_subscription_trial\", \"package_oneTime\": \"premium_hepjobsro_quarterly_subscription\", \"price\": \"2099\", \"price_oneTime\": \"2099\" }, \"trialPackage\": { \"internationalPrice\": \"30\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"premium_hepjobsro_quarterly_subscription_trial\", \"packageTrial\": \"premium_hepjobsro_quarterly_subscription_trial\", \"price\": \"2099\" }, \"yearly\": { \"internationalPrice\": \"41\", \"internationalPrice_oneTime\": \"41\", \"iosPackage\": \"premium_hepro_annual\", \"package\": \"premium_hepjobsro_annual_subscription\", \"packageTrial\": \"premium_hepjobsro_annual_subscription\", \"package_oneTime\": \"premium_hepjobsro_annual_subscription\", \"price\": \"2949\", \"price_oneTime\": \"2949\" } }");
                Preferences.put(getActivity(), "KEY_PRO_PLAN", dataString);
                CAGoogleWalletPayment wallet = new CAGoogleWalletPayment(getActivity());
                wallet.fetchProSKUDetails();
            }else{
                Preferences.remove(getActivity(), "KEY_PREMIUM_SELECTED_TAB");
            }

            // Logged with the same single key, or with empty text when nothing was selected.
            Bundle bundle = new Bundle();
            bundle.putString("value", response);
            CAUtility.appEventsLogger("WhyLearn", bundle);



            // inserting user reason in server
            final String finalResponse = response;
            // There is no upload filter here: the request goes out on every submit, even with an
            // empty response. It runs on a new thread and uses the application object, which does
            // not need the fragment to be attached, and its result is not read.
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
