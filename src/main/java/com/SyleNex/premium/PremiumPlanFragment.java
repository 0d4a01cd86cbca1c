/*
 * Shows the premium membership plans and demo-class offers, and starts their purchase or a
 * counsellor call request. Plan and demo lists come from the fragment arguments when present;
 * otherwise forceRefresh enqueues download work, and a local broadcast makes PlansSyncReceiver run
 * PlanLoadTask, which reads the lists from PremiumListTable and redraws through refreshPlanViews.
 * A plan purchase runs from the card's buy click through buildPlanView, which fills planMap, then
 * startPlanPurchase, then onActivityResult with request 512; selectedPlan and planMap must stay
 * set across that round trip. Demo purchases either spend coins and call awardDemoClass, or go
 * through dispatchPurchase to a payment screen that reports back under DEMO_REQUEST.
 */
package com.SyleNex.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAPhoneNumberActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.course.advanced.service.PremiumTeacherListDownload;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.purchase.ECommerceTracking;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;
import com.unity3d.services.core.misc.Utilities;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts four inner adapters and a broadcast receiver that all read and write the fragment's public
 * fields directly, so those fields act as state shared between the list cards, the background
 * loader and the activity-result handling.
 */
public class PremiumPlanFragment extends CAFragment {

    public RecyclerView planListView;
    public RecyclerView webinarTopUpListView;
    public RecyclerView liveClassTopUpListView;
    public RecyclerView demoListView;
    public RelativeLayout loadingLayout;
    public LinearLayout demoUi, planUi, mainLayout, topUpUi,topupClassLayout,topupWebinarLayout;
    /**
     * Replaced as a whole by the arguments, by PlanLoadTask and by filterFeedbackPlans.
     * PlanListAdapter keeps the list object it was built with, so notifyDataSetChanged alone
     * redraws that object, and a newly assigned list reaches the adapter only through
     * refreshValues.
     */
    public ArrayList<PremiumListTable> proPlans = new ArrayList<>();
    public ArrayList<PremiumListTable> demoPlans = new ArrayList<>();
    /**
     * Filled either from the arguments or by PlanLoadTask from the topup_webinar and
     * topup_liveclass categories; the live-class list uses the topup_liveclass category in the
     * same way.
     */
    public ArrayList<PremiumListTable> topUpWebinarList = new ArrayList<>();
    public ArrayList<PremiumListTable> topUpLiveClassList = new ArrayList<>();
    /**
     * Set by a plan card's buy click before the purchase screen opens, and read in
     * onActivityResult for request 512 to build the success dialog and mark the plan as purchased.
     */
    public PremiumListTable selectedPlan;
    public TextView planSubscriptionText, planValidityText, talkToUsButton, needMoreOptionButton, demoTitleText, demoSubtitleText;
    public LinearLayout purchaseStrip;
    /**
     * Built by buildPlanView from the stored plan JSON with string values, plus an Integer under
     * "class" when the plan has classes. startPlanPurchase reads it to build the payment intent,
     * and onActivityResult reads its "validity" after a purchase.
     */
    public HashMap<String, Object> planMap;
    public View rootView;
    public TeacherListDB teacher;
    public DemoListAdapter demoListAdapter;
    public PlanListAdapter planListAdapter;
    /**
     * Registered in onResume and unregistered in onDestroy. Each broadcast it receives cancels the
     * previous syncTask before starting a new one, so only the latest load is meant to update the
     * views.
     */
    public PlansSyncReceiver syncReceiver;
    public PlanLoadTask syncTask;
    /**
     * toShowDemo decides whether the demo section stays above the plans; showCurrentPlanValidity
     * forces it to false whenever the user already holds a platinum, gold or pro plan.
     */
    public Boolean toShowDemo = false, hasActivePlan = false;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; plan
     * purchases use the literal 512 instead of a named constant.
     */
    public static final int DEMO_REQUEST = 789;
    public static final int OFFLINE_AD_PHONE_NUMBER_NEW = 23234;
    /**
     * purchaseMessage is assigned in launchBookingPayment and shown after a successful
     * DEMO_REQUEST result. The three analytics strings default to empty so they stay non-null when
     * the matching argument is absent.
     */
    public String purchaseMessage, country, location = "", offering = "", protaskType = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each id looked up below must exist in this layout; later methods call these views
        // without null checks.
        rootView = inflater.inflate(R.layout.fragment_premium_pro_plan, container, false);
        planListView = rootView.findViewById(R.id.planList);
        demoListView = rootView.findViewById(R.id.demoList);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        demoUi = rootView.findViewById(R.id.demoUi);
        planUi = rootView.findViewById(R.id.planUi);
        talkToUsButton = rootView.findViewById(R.id.talktous);
        needMoreOptionButton = rootView.findViewById(R.id.needMoreOption);
        purchaseStrip = rootView.findViewById(R.id.purchaseStrip);
        planSubscriptionText = rootView.findViewById(R.id.planSubscriptionText);
        planValidityText = rootView.findViewById(R.id.planValidityText);
        webinarTopUpListView = rootView.findViewById(R.id.webinarTopUpList);
        liveClassTopUpListView = rootView.findViewById(R.id.liveClassTopUpList);
        topUpUi = rootView.findViewById(R.id.topUpUI);
        topupClassLayout = rootView.findViewById(R.id.topupclassLayout);
        topupWebinarLayout = rootView.findViewById(R.id.topupWebinarLayout);
        mainLayout = rootView.findViewById(R.id.mainLayoutLL);
        demoTitleText = rootView.findViewById(R.id.demoTitleTV);
        demoSubtitleText = rootView.findViewById(R.id.demoSubtitleTV);

        // Arguments are optional. Each list or flag is replaced only when its key is present, so
        // absent keys keep the empty lists and default values set on the fields.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // May be null. When a teacher is given, its demo package and prices take precedence
            // over the demo item's own values in the payment paths.
            teacher = bundle.getParcelable("teacherItem");
            CAUtility.printBundle(bundle, "DemoBBGFRAG");

            if (bundle.containsKey("proList")) {
                proPlans = bundle.getParcelableArrayList("proList");
            }

            if (bundle.containsKey("demoList")) {
                demoPlans = bundle.getParcelableArrayList("demoList");
            }
            if (bundle.containsKey("topUpLiveWebinarList")) {
                topUpWebinarList = bundle.getParcelableArrayList("topUpLiveWebinarList");
            }
            if (bundle.containsKey("topUpLiveClassList")) {
                topUpLiveClassList = bundle.getParcelableArrayList("topUpLiveClassList");
            }
            if (bundle.containsKey("toShowDemo")) {
                toShowDemo = bundle.getBoolean("toShowDemo");
            }

            if (bundle.containsKey("location")) {
                location = bundle.getString("location");
            }
            if (bundle.containsKey("offering")) {
                offering = bundle.getString("offering");
            }
            if (bundle.containsKey("protaskType")) {
                protaskType = bundle.getString("protaskType");
            }
        }

        // The demo subtitle is made visible only when the fragment is opened from the
        // premium_screen location.
        if(location.equals("premium_screen")){
            demoSubtitleText.setVisibility(View.VISIBLE);
        }
        Log.d("PlansFragmentAnalytics", "location " + location + ";" + offering + ";" + protaskType);
        // The country is derived from the default time zone; comparing it case-insensitively with
        // "india" later picks the payment screen, the SKU lookup path and which price fields the
        // cards show.
        country = CAUtility.getCountry(TimeZone.getDefault());

        // With no membership plans passed in, forceRefresh shows the loading state and requests a
        // download; the views are drawn later by PlanLoadTask. Otherwise the passed lists are
        // drawn at once.
        if (proPlans == null || proPlans.size() == 0) {
            forceRefresh();
        } else {
            showCurrentPlanValidity();
            refreshPlanViews();
        }
        return rootView;
    }

    /**
     * Redraws all sections from the current fields. It is called on creation, after each
     * PlanLoadTask, and after a plan purchase. Adapters are created on the first call and only
     * notified afterwards, while the two call buttons get new listeners on every call.
     */
    public final void refreshPlanViews() {
        showCurrentPlanValidity();
        if (proPlans != null && proPlans.size() > 0) {
            // filterFeedbackPlans starts by assigning proPlans a new list, so it is handed a copy
            // and the list it iterates over is never the one it is building.
            ArrayList<PremiumListTable> pList = new ArrayList<>(proPlans);
            filterFeedbackPlans(pList);

            // On the first call the adapter is bound to the already filtered proPlans and laid out
            // horizontally; nested scrolling is turned off so the list scrolls along with its
            // parent.
            if (planListAdapter == null) {
                LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                planListView.setLayoutManager(manager);
                planListAdapter = new PlanListAdapter(proPlans);
                planListView.setAdapter(planListAdapter);
                planListView.setNestedScrollingEnabled(false);
                planListView.setHasFixedSize(false);

                // After a 3000 ms delay the host's chat head is shown, but only if the fragment is
                // still attached and the host is CAPlansActivity, so a delayed run after the user
                // leaves does nothing.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isAdded() && getActivity() instanceof CAPlansActivity){
                            ((CAPlansActivity)getActivity()).setChatHeadVisibility(View.VISIBLE);
                        }
                    }
                },3000);
            } else {
                planListAdapter.notifyDataSetChanged();
            }
            // The main layout is shown only when there are plans to list; with none, the plan
            // section is hidden instead.
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            planUi.setVisibility(View.GONE);
        }

        // When demos exist and toShowDemo is false, reorderPlanViews moves the demo section below
        // the plan section and the impression is logged as "bottom"; otherwise the inflated order
        // stays and it is logged as "top".
        if (demoPlans != null && demoPlans.size() > 0) {

            Log.d("DemoBBG", "Not numm " + demoPlans.size());
            if (demoListAdapter == null) {
                LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                demoListView.setLayoutManager(manager);
                demoListAdapter = new DemoListAdapter(demoPlans);
                demoListView.setAdapter(demoListAdapter);
                demoListView.setNestedScrollingEnabled(false);
                demoListView.setHasFixedSize(false);
            } else {
                demoListAdapter.notifyDataSetChanged();
            }
            if (!toShowDemo) {
                reorderPlanViews();
                logDemoShown("bottom");
            } else {
                logDemoShown("top");
            }
        } else {
            Log.d("DemoBBG", "Else is null");
            // With no demos the section is hidden and the absence is logged, so every call to
            // refreshPlanViews sends exactly one of the demo shown or not shown events.
            demoUi.setVisibility(View.GONE);
            logDemoNotShown();
        }

        // Both buttons behave the same way: with a verified phone number a call request is sent at
        // once; otherwise the verification screen opens, and its OK result in onActivityResult
        // retries this same check.
        needMoreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("CTAButton","Onclic ");
                boolean isNumberVerified = Preferences.get(getActivity(), "IS_PHONE_NUMBER_FETCHED",false);
                if (isNumberVerified) {
                    Log.d("CTAButton","isNum Ver  "+isNumberVerified);
                    scheduleCounsellorCall(getActivity(), location);
                } else {
                    Log.d("CTAButton","NOT VEREIFIED");
                    startPhoneNumberVerification();
                }
            }
        });
        talkToUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("CTAButton","Onclic ");
                boolean isNumberVerified = Preferences.get(getActivity(), "IS_PHONE_NUMBER_FETCHED",false);
                if (isNumberVerified) {
                    Log.d("CTAButton","isNum Ver  "+isNumberVerified);

                    scheduleCounsellorCall(getActivity(), location);
                } else {
                    Log.d("CTAButton","NOT VEREIFIED");
                    startPhoneNumberVerification();
                }
            }
        });
    }

    /**
     * Sends the event both through CAUtility.event and as a string-formatted map to
     * CAAnalyticsUtility. Offering is added only when non-empty, and any exception is swallowed
     * and printed only in debug mode.
     */
    public final void logDemoNotShown() {
        try{

            HashMap<String, String> map = new HashMap<>();
            map.put("location", location);
            if (!TextUtils.isEmpty(offering)) {
                map.put("offering", offering);
            }
            CAUtility.event(getActivity(), "DemoNotShown", map);
            CAAnalyticsUtility.sendEvent("Premium","DemoNotShown", map.toString());

        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * position is "top" or "bottom", as chosen in refreshPlanViews depending on whether the demo
     * section was moved below the plans.
     */
    public final void logDemoShown(String position) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("location", location);
            map.put("position", position);
            if (!TextUtils.isEmpty(offering)) {
                map.put("offering", offering);
            }

            CAUtility.event(getActivity(), "DemoShown", map);
            CAAnalyticsUtility.sendEvent("Premium", "DemoShown", map.toString());
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the demo events but also carries protaskType when it is non-empty; called from
     * setVisibility one second after the page becomes visible.
     */
    public final void logPremiumPlanShown() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("location", location);
            if (!TextUtils.isEmpty(offering)) {
                map.put("offering", offering);
            }
            if (!TextUtils.isEmpty(protaskType)) {
                map.put("protaskType", protaskType);
            }
            CAUtility.event(getActivity(), "PremiumPlanShown", map);
            CAAnalyticsUtility.sendEvent("Premium", "PremiumPlanShown", map.toString());
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds mainLayout so that every other child keeps its order and planUi then demoUi come
     * last. Example: children [header, demoUi, planUi, footer] become [header, footer, planUi,
     * demoUi]. Both views must be direct children exactly once, because the array is sized by
     * childCount and its last two slots are reserved for them.
     */
    public final void reorderPlanViews() {
        int childCount = mainLayout.getChildCount();
        View[] childs = new View[childCount];
        int viewsFound = 0;
        for (int i = 0; i < childCount; i++) {
            View view = mainLayout.getChildAt(i);
            switch (view.getId()) {
                case R.id.demoUi:
                case R.id.planUi: {
                    break;
                }
                default: {
                    childs[viewsFound] = view;
                    viewsFound++;
                    break;
                }
            }
        }

        // viewsFound now counts the other children, so these two writes fill exactly the two slots
        // left over when both sections were skipped in the loop.
        childs[viewsFound] = planUi;
        viewsFound++;
        childs[viewsFound] = demoUi;

        mainLayout.removeAllViews();

        for (int i = 0; i < childs.length; i++) {
            mainLayout.addView(childs[i]);
        }
    }

    /**
     * Reads the stored phone number on the caller's thread and then sends the call request from a
     * new thread using a synchronous server call. The toasts are posted back through
     * activity.runOnUiThread, so the passed activity has to stay usable until the thread finishes.
     */
    public static void scheduleCounsellorCall(Activity activity, String location) {
        String phoneNumber = Preferences.get(activity, "USER_PHONE_NUMBER", "");
        Thread saveUserCallRequestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> postParameters = new ArrayList<>();
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                postParameters.add(new CAServerParameter("offline_ads", "true"));
                postParameters.add(new CAServerParameter("phoneNumber", phoneNumber));
                postParameters.add(new CAServerParameter("topicName", "Premium Plan Purchase"));
                postParameters.add(new CAServerParameter("screenSource", location));

                try {
                    // When offline, only a network error toast is shown and nothing is sent or
                    // queued for later.
                    if (!CAUtility.isConnectedToInternet(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CAUtility.showToast(activity.getString(R.string.network_error_1));
                            }
                        });
                    } else {

                        String serverResponse = CAServerInterface.callPHPActionSync(activity, "saveUserCallRequest", postParameters);
                        JSONObject jsonObject = new JSONObject(serverResponse);

                        // Feedback appears only when the response has a "success" object; its
                        // "message" is shown, or a fixed string when the message is missing. Any
                        // other response shows nothing.
                        if (jsonObject.has("success")) {
                            JSONObject success = jsonObject.getJSONObject("success");
                            final String success_msg = success.optString("message", activity.getString(R.string.phone_verified_msg));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CAUtility.showLongToast(success_msg);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
        saveUserCallRequestThread.start();
    }

    /**
     * Applies only when offering is FEEDBACK_WRITING or FEEDBACK_SPEAKING, ignoring case: plans
     * with a positive count for that feedback type are kept. Example: plans A (writing 2), B
     * (writing 0) and C (writing 5) with FEEDBACK_WRITING leave [A, C] and the toast "Only
     * available in A,C". Any other offering keeps pList as is, even when it is null.
     */
    public final void filterFeedbackPlans(ArrayList<PremiumListTable> pList) {
        proPlans = new ArrayList<>();
        String planNames = "";
        if (pList != null && pList.size() > 0 && ("FEEDBACK_WRITING".equalsIgnoreCase(offering) || "FEEDBACK_SPEAKING".equalsIgnoreCase(offering))) {
            for (PremiumListTable p : pList) {
                if ("FEEDBACK_WRITING".equalsIgnoreCase(offering)) {
                    if (p.feedbackWritingCount > 0) {
                        proPlans.add(p);
                        planNames += p.featureTitle + ",";
                    }
                } else if ("FEEDBACK_SPEAKING".equalsIgnoreCase(offering)) {
                    if (p.feedbackSpeakingCount > 0) {
                        proPlans.add(p);
                        planNames += p.featureTitle + ",";
                    }
                }
            }
            // No matching plan leaves the name list empty
            if (planNames.contains(",")) {
                // The substring removes the trailing comma by cutting at its last index, e.g.
                // "A,C," becomes "A,C".
                CAUtility.showLongToast("Only available in " + planNames.substring(0, planNames.lastIndexOf(",")));
            }
        } else {
            proPlans = pList;
        }
    }

    /**
     * Checks the platinum, gold and pro flags in that order and uses the first one that is true.
     * That flag sets the validity text, shows the strip and marks an active plan. When no flag is
     * set nothing is changed, so the strip keeps its layout visibility and toShowDemo keeps its
     * value.
     */
    public final void showCurrentPlanValidity() {
        if (Preferences.get(getActivity(), "IS_PLATINUM_USER", false)) {
            String validityString = CAProUtility.getValidityTextForProduct(getActivity(), "HelloEnglishPlatinum");
            planValidityText.setText(validityString);
            purchaseStrip.setVisibility(View.VISIBLE);
            toShowDemo = false;
            hasActivePlan = true;

        } else if (Preferences.get(getActivity(), "IS_GOLD_USER", false)) {
            String validityString = CAProUtility.getValidityTextForProduct(getActivity(), "HelloEnglishGold");
            planValidityText.setText(validityString);
            purchaseStrip.setVisibility(View.VISIBLE);
            toShowDemo = false;
            hasActivePlan = true;

        } else if (Preferences.get(getActivity(), "IS_PRO_USER", false)) {
            String validityString = CAProUtility.getValidityTextForProduct(getActivity(), "HelloEnglishPro");
            planValidityText.setText(validityString);
            purchaseStrip.setVisibility(View.VISIBLE);
            toShowDemo = false;
            hasActivePlan = true;
        }
    }

    /**
     * Loads the four plan categories from PremiumListTable off the main thread and then redraws.
     * The fields are assigned from the background thread, and the return value only reports
     * whether any membership plan exists.
     */
    public class PlanLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            // Cancellation is checked only before the reads. A task cancelled later still finishes
            // its reads, but AsyncTask then calls onCancelled instead of onPostExecute, so it does
            // not redraw.
            if (isCancelled()) {
                return false;
            }

            try {
                proPlans = PremiumListTable.getAll("premium_membership");
                demoPlans = PremiumListTable.getAll("demo_product");
                topUpLiveClassList = PremiumListTable.getAll("topup_liveclass");
                topUpWebinarList = PremiumListTable.getAll("topup_webinar");

                // If a read throws, the fields assigned before the failure keep their new values
                // and the later ones keep their old values, and false is returned.
                return proPlans.size() > 0;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean hasPlans) {
            super.onPostExecute(hasPlans);
            Log.d("AwarClassCheck", "onPOstEx " + hasPlans);

            if(getActivity() instanceof CAPlansActivity){
                ((CAPlansActivity)getActivity()).setLoadingVisibility(View.GONE);
            }
            loadingLayout.setVisibility(View.GONE);
            refreshPlanViews();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of startPlanPurchase. On success the OK result is passed on to the host activity,
        // and the dialog uses the PAYMENT_ID preference ("NA" when unset) and planMap's validity,
        // so selectedPlan and planMap must still hold the plan that was bought.
        if (requestCode == 512) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);

                String productName = selectedPlan.featureName;
                String preLabel = selectedPlan.featureTitle;
                String orderNumber = Preferences.get(getActivity(), "PAYMENT_ID", "NA");

                CAUtility.showProPlanPurchaseDialog(getActivity(), orderNumber, (String) planMap.get("validity"), productName, preLabel);
                // Marks the card as purchased in memory first so the redraw shows it disabled at
                // once, then stores the same status in the table on a background thread.
                selectedPlan.featureStatus = 1;
                refreshPlanViews();

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PremiumListTable.update(selectedPlan.featureName, "premium_membership", 1);
                    }
                });
                thread.start();
                P2CreditsManager.shared().fetch(null);
            }
        } else if (requestCode == DEMO_REQUEST && resultCode == Activity.RESULT_OK) {
            Log.d("DEMOSESSION", "DEmo should be awarded");
            getActivity().setResult(Activity.RESULT_OK);

            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String,String> map = new HashMap<>();
                    map.put("CalledFrom","micro_purchase");
                    CAUtility.event(getActivity(),"DemoClassAwarded",map);
                    CAAnalyticsUtility.sendEvent("Premium","DemoClassAwarded", map.toString());

                    setDemoAwardedValidity();
                    forceRefresh();
                    CAUtility.showLongToast(purchaseMessage);
                    P2CreditsManager.shared().fetch(null);

                }
            });

        } else if (requestCode == OFFLINE_AD_PHONE_NUMBER_NEW && resultCode == Activity.RESULT_OK) {
            boolean isNumberVerified = Preferences.get(getActivity(), "IS_PHONE_NUMBER_FETCHED",false);
            if (isNumberVerified) {
                Log.d("CTAButton","isNum Ver  "+isNumberVerified);
                scheduleCounsellorCall(getActivity(), location);
            } else {
                Log.d("CTAButton","NOT VEREIFIED");
                startPhoneNumberVerification();
            }
        }
    }

    /**
     * Builds the payment intent for a demo or top-up item with an already known price. Categories
     * containing "topup" use the top-up description and message, e.g. "topup_liveclass" gives "You
     * have successfully purchased Live teacher classes". Every other category uses the demo
     * booking text. Any exception is swallowed.
     */
    public final void launchBookingPayment(PremiumListTable plan, String demoPrice, String currency, String currencyISO) {
        try {
            String country = CAUtility.getCountry(TimeZone.getDefault());
            String description;
            if (plan.featureCategory.contains("topup")) {
                String productDescription = getActivity().getString(R.string.topup_premium);
                // The top-up text joins currencyISO and price into one argument, while the demo
                // text below passes them as two separate arguments, matching the two string
                // resources.
                description = String.format(Locale.US, productDescription,  plan.featureTitle, currencyISO + demoPrice);
                purchaseMessage = "You have successfully purchased";
                if("topup_webinar".equalsIgnoreCase(plan.featureCategory)){
                    purchaseMessage = purchaseMessage + " Webinars";
                }else{
                    purchaseMessage = purchaseMessage + " Live teacher classes";
                }
            } else {
                String productDescription = getActivity().getString(R.string.book_demo);
                description = String.format(Locale.US, productDescription, currencyISO, demoPrice);
                purchaseMessage = getString(R.string.demo_class_awarded);
            }

            Intent intent = new Intent(getActivity(), CAPaymentActivity.class);

            // CAPaymentActivity is the default; users in India get CAPaymentOptionActivity
            // instead. Both report back under DEMO_REQUEST.
            if ("india".equalsIgnoreCase(country)) {
                intent = new Intent(getActivity(), CAPaymentOptionActivity.class);
            }

            intent.putExtra("amount", demoPrice);
            intent.putExtra("internationalAmount",demoPrice);
            intent.putExtra("location", location);
            intent.putExtra("offering", offering);
            intent.putExtra("protaskType", protaskType);
            intent.putExtra("description", description);
            intent.putExtra("productName", plan.featureName);
            // A teacher's demo package takes precedence over the item's payment package, matching
            // how fetchPriceAndPay chose the SKU.
            intent.putExtra("paymentPackage", teacher != null ? teacher.demoPackage : plan.featurePaymentPackage);
            intent.putExtra("eventPrice", demoPrice);
            intent.putExtra("currencyISO", currencyISO);
            intent.putExtra("requestCode", DEMO_REQUEST);

            startActivityForResult(intent, DEMO_REQUEST);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server, on a new thread, to grant one private live class as a demo after the coins
     * have been spent. It does nothing when offline. On success it stores the expiry, logs, and
     * then on the UI thread refreshes, toasts, refreshes credits and hides loading.
     */
    public final void awardDemoClass() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("AwarClassCheck","awardClasse ");
                ArrayList<CAServerParameter> postParameters = new ArrayList<>();
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
                postParameters.add(new CAServerParameter("teacher", "true"));
                postParameters.add(new CAServerParameter("classType", "PRIVATE_LIVE_CLASSES"));
                postParameters.add(new CAServerParameter("classesCount", "1"));
                postParameters.add(new CAServerParameter("demoType", "1"));
                // Validity is sent as a relative day string built from the stored day count, e.g.
                // 7 gives "+7 days" and an unset value gives "+0 days".
                String validity = "+"+ Preferences.get(getActivity(),"KEY_DEMO_CLASS_VALIDITY",0)+" days";
                postParameters.add(new CAServerParameter("validity", validity));

                if (CAUtility.isConnectedToInternet(getActivity())) {
                    try {
                        String response = CAServerInterface.callPHPActionSync(getActivity(), "awardClasses", postParameters);
                        Log.d("AwarClassCheck","response "+response);

                        JSONObject jsonObject = new JSONObject(response);
                        // Success requires a "success" object whose "status" is true; everything
                        // else, including a success object with a false status, counts as a
                        // failure.
                        if (jsonObject.has("success") && jsonObject.getJSONObject("success").optBoolean("status", false)) {
                            final String awardedMessage = getString(R.string.demo_class_awarded);
                            HashMap<String,String> map = new HashMap<>();
                            map.put("CalledFrom","Coins");
                            setDemoAwardedValidity();
                            CAUtility.event(getActivity(),"DemoClassAwarded",map);
                            CAAnalyticsUtility.sendEvent("Premium","DemoClassAwarded", map.toString());

                            Utilities.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    forceRefresh();
                                    CAUtility.showToast(awardedMessage);
                                    P2CreditsManager.shared().fetch(null);
                                    if(getActivity() instanceof CAPlansActivity){
                                        ((CAPlansActivity)getActivity()).setLoadingVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            HashMap<String,String> map = new HashMap<>();
                            map.put("CalledFrom","Coins");
                            CAUtility.event(getActivity(),"DemoClassNotAwarded",map);
                            CAAnalyticsUtility.sendEvent("Premium","DemoClassNotAwarded", map.toString());
                            // Only a response with no "success" key at all is queued through
                            // addToUnsyncedList with the same parameters; a success object with a
                            // false status is not queued.
                            if(!jsonObject.has("success")){
                                CAUtility.addToUnsyncedList(getActivity(), "https://api.example/english-app/home.php", "awardClasses", postParameters);
                            }
                            final String failMessage = getString(R.string.demo_class_failed);
                            Utilities.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CAUtility.showToast(failMessage);
                                    if(getActivity() instanceof CAPlansActivity){
                                        ((CAPlansActivity)getActivity()).setLoadingVisibility(View.GONE);
                                    }
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        thread.start();
    }

    /**
     * Opens the payment option screen for the membership plan described in planMap and returns
     * early when buildPlanView has not filled it. The description uses the raw validity, while the
     * intent's "validity" extra turns "12 months" into "1 year".
     */
    public final void startPlanPurchase(String productName, String preLabel) {
        try {
            if (planMap == null) {
                return;
            }

            Log.d("REvampPlans", "preofyc " + productName);
            Intent purchaseIntent = new Intent(getActivity(), CAPaymentOptionActivity.class);
            String validity = (String) planMap.get("validity");
            if("12 months".equalsIgnoreCase(validity) || "12 months".equalsIgnoreCase(validity)){
                validity = "1 year";
            }
            String price = (String) planMap.get("packagePrice");
            String currency = (String) planMap.get("currency");
            // Removes a fixed prefix from the label and trims it, so a title with that prefix and
            // "Gold" both end up as "Gold".
            preLabel = preLabel.replaceAll("Hello English", "").trim();
            String description = preLabel + " for " + currency + " " + price + " for " + planMap.get("validity");
            if (planMap.get("withOutTax") != null) {
                // Tax is shown as price minus the untaxed amount, e.g. price "1180" and withOutTax
                // "1000" give "Includes USD180 GST(Tax)". Both must be integer strings; a decimal
                // price throws NumberFormatException, which the outer catch swallows, so no
                // purchase screen opens.
                description = (preLabel + " for " + currency + " " + price + " for " + planMap.get("validity")) + "\nIncludes " + currency + (Integer.valueOf(price) - Integer.valueOf(((String) planMap.get("withOutTax")))) + " GST(Tax)";
            }
            Log.d("REvampPlans", "Purchase price " + price);
            String eventPrice = (String) planMap.get("price");
            purchaseIntent.putExtra("amount", price);
            purchaseIntent.putExtra("internationalAmount", price);
            purchaseIntent.putExtra("currency", currency);

            purchaseIntent.putExtra("location", location);
            purchaseIntent.putExtra("offering", offering);
            purchaseIntent.putExtra("protaskType", protaskType);

            purchaseIntent.putExtra("description", description);
            purchaseIntent.putExtra("productName", productName);
            purchaseIntent.putExtra("paymentPackage", (String) planMap.get("package"));
            purchaseIntent.putExtra("eventPrice", eventPrice);
            purchaseIntent.putExtra("validity", validity);
            purchaseIntent.putExtra("currencyISO", (String) planMap.get("currencyISO"));
            purchaseIntent.putExtra("billingOffer", (String) planMap.get("isBillingOffer"));
            // "class" is stored only for plans with a positive class count, so for other plans
            // this extra is a null Integer.
            purchaseIntent.putExtra("maxClasses", (Integer) planMap.get("class"));
            startActivityForResult(purchaseIntent, 512);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

            // Tracking runs after the screen is launched and parses "price" as a float; a failure
            // here is caught without undoing the launch.
            ECommerceTracking.click(getActivity(), productName, productName, location, validity, Float.valueOf((String) planMap.get("price")));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the stored plan JSON into planMap and then immediately starts the purchase. All values
     * come from the "threeMonthly" object; if it is missing, the first optString throws and the
     * outer catch swallows it, so nothing opens.
     */
    public final void buildPlanView(JSONObject data, boolean isPro, String productPackage, String productLabel) {
        if (data == null) {
            return;
        }

        try {
            Log.d("REvampPlans", "Insdie addPlanView datat " + data);
            JSONObject threeMonthly = data.optJSONObject("threeMonthly");
            String pack = threeMonthly.optString("package");
            String discount, oldPrice, price = threeMonthly.optString("price");
            String offerString;
            String currency = threeMonthly.optString("priceCurrency");
            String currencyISO = threeMonthly.optString("priceCurrencyISO");
            String packagePrice = threeMonthly.optString("packagePrice");
            String freeTrialPeriod = threeMonthly.optString("freeTrialPeriod");
            String subscriptionPeriod = threeMonthly.optString("subscriptionPeriod");
            String packagePriceFull = threeMonthly.optString("packagePriceFull");
            String validity = threeMonthly.optString("validity");
            int maxClasses = threeMonthly.optInt("class", -1);
            String monthlyPrice = threeMonthly.optString("monthlyPrice");
            discount = threeMonthly.optString("discount", "0");
            offerString = threeMonthly.optString("offerString", "");
            String basePrice = threeMonthly.optString("basePrice");
            HashMap<String, Object> map = new HashMap<>();
            // Untaxed amount: for India the server's basePrice is used as is; elsewhere it is
            // packagePrice removed from a tax percentage, e.g. 1180 with tax 18 gives round(118000
            // / 118) = 1000. An unparseable tax leaves withOutTax out.
            if ("india".equalsIgnoreCase(country) && CAUtility.isValidString(basePrice)) {
                map.put("withOutTax", basePrice);
            } else {
                String tax = data.optString("tax");
                if (CAUtility.isValidString(tax)) {
                    try {
                        float t = Float.parseFloat(tax);
                        String w = "" + (Math.round((100 * Float.valueOf(packagePrice)) / (100 + t)));
                        map.put("withOutTax", w);
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            map.put("package", pack);
            // "price" and "packagePrice" both hold packagePrice, while the display text below uses
            // the separate "price" field from the JSON.
            map.put("price", packagePrice);
            map.put("packagePrice", packagePrice);
            map.put("currencyISO", currencyISO);
            map.put("currency", currency);
            map.put("freeTrialPeriod", freeTrialPeriod);
            map.put("subscriptionPeriod", subscriptionPeriod);
            map.put("packagePriceFull", packagePriceFull);
            map.put("validity", validity);
            if (maxClasses > 0) {
                map.put("class", maxClasses);
            }
            map.put("monthlyPrice", monthlyPrice);
            map.put("discount", discount);
            map.put("offerString", offerString);

            String planPriceText = String.format(Locale.US, getString(R.string.gold_plan_price_text), "", currency, price, validity);
            SpannableString planPriceTextSS = new SpannableString(planPriceText);
            float discountValue = Float.valueOf(discount);
            oldPrice = "";
            // A positive discount percentage recovers the pre-discount price: price 750 with
            // discount 25 gives round(75000 / 75) = 1000. A discount of 100 or more makes the
            // divisor zero or negative.
            if (discountValue > 0) {
                oldPrice = "" + Math.round((100 * Float.valueOf(price)) / (100 - discountValue));
                offerString = offerString.replaceAll("<br>", " ").replaceAll("</br>", " ").replaceAll("\n", " ");
                map.put("oldPrice", oldPrice);
                float mprice = Float.valueOf(oldPrice);
                // Monthly price comes from the old price divided by the months found in the
                // validity text, checked in the order 12, 6, 3, e.g. 1000 over "3 months" gives
                // 333. Text with none of these keeps the full amount.
                if (validity.contains("12")) {
                    mprice = mprice / 12;
                } else if (validity.contains("6")) {
                    mprice = mprice / 6;
                } else if (validity.contains("3")) {
                    mprice = mprice / 3;
                }
                map.put("monthlyPrice", "" + (Math.round(mprice)));
                planPriceText = String.format(Locale.US, getString(R.string.gold_plan_price_text), currency + " " + oldPrice + " ", currency, price, validity);
                planPriceTextSS = new SpannableString(planPriceText);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                // The strike-through span is placed where the old price text appears in the
                // formatted string, so it covers only "currency oldPrice" and not the offer price.
                int position = planPriceText.indexOf(currency + " " + oldPrice);
                planPriceTextSS.setSpan(strikethroughSpan, position, position + (currency + " " + oldPrice).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                map.put("offerString", offerString);
            }
            map.put("planDetailsText", planPriceTextSS);
            // The plan counts as a billing offer whenever the charged packagePrice differs as text
            // from packagePriceFull; startPlanPurchase sends this flag as "billingOffer".
            if (!packagePrice.equalsIgnoreCase(packagePriceFull)) {
                map.put("isBillingOffer", "true");
            } else {
                map.put("isBillingOffer", "false");
            }

            // The benefit text shows the old price when a discount produced one, and the current
            // price otherwise.
            String planBenefitText = String.format(Locale.US, getString(R.string.plan_details_text), "", currency, CAUtility.isValidString(oldPrice)?oldPrice:price, validity);
            SpannableString planBenefitTextSS = new SpannableString(planBenefitText);
            float disc = 0;
            if (CAUtility.isValidString(oldPrice)) {
                disc = Float.valueOf(oldPrice);
            } else {
                disc = Float.valueOf(price);
            }
            disc = (100 * (0 - disc)) / 0;
            if (disc > 0) {
                planBenefitText = String.format(Locale.US, getString(R.string.plan_details_text), currency + " " + Math.round(0) + " ", currency, CAUtility.isValidString(oldPrice)?oldPrice:price, validity);
                planBenefitTextSS = new SpannableString(planBenefitText);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                planBenefitTextSS.setSpan(strikethroughSpan, 0, (currency + " " + Math.round(0)).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                map.put("discountText", (Math.round(disc)) + "% off");
            }
            map.put("planPriceText", planBenefitTextSS);
            map.put("isSelected", false);
            // planMap must be assigned before startPlanPurchase, which returns early without it.
            this.planMap = map;
            startPlanPurchase(productPackage, productLabel);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In India the SKU price is looked up, or stored prices are used, before booking; elsewhere
     * the SKU path is always used.
     */
    public final void dispatchPurchase(PremiumListTable item) {
        if ("india".equalsIgnoreCase(country)) {
            fetchPriceAndPay(this.getActivity(), item);
        } else {
            startBookDemoPayment(this.getActivity(), item);
        }
    }

    /**
     * With a valid package from the teacher or the item, its SKU details are fetched and the
     * returned price, ISO code and currency feed launchBookingPayment. Without one, stored prices
     * are used directly, and currencyISO receives the same currency value. The size check is
     * always true here because the empty case has already returned.
     */
    public final void fetchPriceAndPay(final Activity activity, final PremiumListTable item) {
        ArrayList<String> skuList = new ArrayList<String>();
        final String demoPackage = teacher != null ? teacher.demoPackage : item.featurePaymentPackage;
        if (CAUtility.isValidString(demoPackage)) {
            skuList.add(demoPackage);
        } else {

            String demoPrice = teacher != null ? teacher.demoPrice : item.featurePrice;
            String currency = teacher != null ? teacher.currency : item.featureCurrency;
            String currencyISO = teacher != null ? teacher.currency : item.featureCurrency;

            launchBookingPayment(item, demoPrice, currency, currencyISO);
            return;
        }

        if (skuList.size() > 0) {
            CAGoogleWalletPayment WalletPayment = new CAGoogleWalletPayment(activity);
            WalletPayment.fetchSkuDetails(skuList, "inapp", new CAGoogleWalletPayment.PaymentAttr() {
                @Override
                public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> response) {
                    String demoPrice = response.get(demoPackage).get("price");
                    String currencyISO = response.get(demoPackage).get("currencyISO");
                    String currency = response.get(demoPackage).get("currency");

                    launchBookingPayment(item, demoPrice, currency, currencyISO);
                }
            });
        }
    }

    /**
     * Shows the host's loading state even when the fragment is detached, then enqueues both
     * downloads with isForceSync. The receiver registered in onResume reloads the lists when the
     * sync action is broadcast.
     */
    public final void forceRefresh() {
        Log.d("AwarClassCheck","Inside forceREfresh");
        if (getActivity() instanceof CAPlansActivity) {
            ((CAPlansActivity) getActivity()).setLoadingVisibility(View.VISIBLE);
        }

        Intent intent = new Intent();
        intent.putExtra("isForceSync", true);
        if(!isAdded()){
            return;
        }
        PremiumTeacherListDownload.enqueueWork(getActivity(), intent);
        PremiumCourseListDownloadService.enqueueWork(getActivity(), intent);
    }

    /**
     * Always looks up the SKU, adding the package even when it is empty, and opens
     * CAPaymentActivity with the demo booking text. Exceptions in the price callback, such as a
     * missing SKU entry, are caught there.
     */
    public final void startBookDemoPayment(final Activity activity, final PremiumListTable item) {
        ArrayList<String> skuList = new ArrayList<>();
        final String demoPackage = teacher != null ? teacher.demoPackage : item.featurePaymentPackage;
        skuList.add(demoPackage);

        if (skuList.size() > 0) {
            CAGoogleWalletPayment WalletPayment = new CAGoogleWalletPayment(activity);
            WalletPayment.fetchSkuDetails(skuList, "inapp", new CAGoogleWalletPayment.PaymentAttr() {
                @Override
                public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> response) {
                    try {
                        String demoPrice = response.get(demoPackage).get("price");
                        String currencyISO = response.get(demoPackage).get("currencyISO");
                        String currency = response.get(demoPackage).get("currency");


                        Intent intent = new Intent(activity, CAPaymentActivity.class);

                        String productDescription = getActivity().getString(R.string.book_demo);
                        String description = String.format(Locale.US, productDescription, currencyISO, demoPrice);

                        intent.putExtra("amount", demoPrice);
                        intent.putExtra("internationalAmount", demoPrice);
                        intent.putExtra("location", location);
                        intent.putExtra("offering", offering);
                        intent.putExtra("protaskType", protaskType);

                        intent.putExtra("description", description);
                        intent.putExtra("productName", item.featureName);
                        intent.putExtra("paymentPackage", demoPackage);
                        intent.putExtra("eventPrice", demoPrice);
                        intent.putExtra("currencyISO", currencyISO);
                        startActivityForResult(intent, DEMO_REQUEST);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the host activity's extras and then sets "product" to "offlineAds", so this value
     * replaces any "product" the host carried. The result returns under
     * OFFLINE_AD_PHONE_NUMBER_NEW.
     */
    public final void startPhoneNumberVerification() {
        Intent phoneNumberIntent = new Intent(getActivity(), CAPhoneNumberActivity.class);
        if (getActivity().getIntent().getExtras() != null) {
            phoneNumberIntent.putExtras(getActivity().getIntent().getExtras());
        }
        Log.d("PhoneNumber", "product is " + "offlineAds");

        phoneNumberIntent.putExtra("product", "offlineAds");
        startActivityForResult(phoneNumberIntent, OFFLINE_AD_PHONE_NUMBER_NEW);
    }

    /**
     * When the page becomes visible, the plan impression is logged after 1000 ms without checking
     * visibility again, so a quick swipe away still logs it. Hiding logs nothing.
     */
    @Override
    public void setVisibility(boolean isVisible) {
        Log.d("PlansFragmentAnalytics", "setVisibility " + isVisible);
        if(isVisible){
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, normally the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("PlansFragmentAnalytics", "After delaysetVisibility " + isVisible);
                    logPremiumPlanShown();
                }
            },1000);
        }
    }

    /**
     * Stores the demo expiry as now plus the configured days in milliseconds, e.g. 7 days adds
     * 604,800,000 ms. The 24L makes the product a long, so large day counts do not overflow int.
     * An unset value of 0 stores the current time.
     */
    public final void setDemoAwardedValidity() {
        int validity = Preferences.get(getActivity(), "KEY_DEMO_CLASS_VALIDITY",0);
        long demoExpiry = System.currentTimeMillis()+validity*24L*60*60*1000;
        Log.d("DEmoCarousel","Demo info set "+demoExpiry);
        Preferences.put(getActivity(),"KEY_IS_DEMO_AWARDED_VALID_TILL", demoExpiry);

    }

    /**
     * Cards are sized to 72 percent of the screen width so the next card peeks in, e.g. 1080 px
     * gives (int) 777.6 = 777 px. getItemViewType always returns 1, so the null holder branch is
     * never used.
     */
    public class PlanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<PremiumListTable> items;

        public PlanListAdapter(ArrayList<PremiumListTable> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 1) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.he_new_plan_card, parent, false);
                viewHolder = new ViewHolder(item);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                final double screenWidth = getResources().getDisplayMetrics().widthPixels;
                item.getLayoutParams().width = (int) (screenWidth * 0.72);
            } else {
                viewHolder = null;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = ((ViewHolder) holder);
            // Holders are recycled, so the bound item is re-read from the adapter position on each
            // bind, and listeners below read viewHolder.mItem when clicked.
            viewHolder.mItem = items.get(holder.getAdapterPosition());
            PremiumListTable item = viewHolder.mItem;
            viewHolder.title.setText(item.featureTitle.trim());
            // The webinar row needs both a positive count and the IS_WEBINAR_COUNT_ENABLED
            // preference; the live class row needs only a positive count.
            if (viewHolder.mItem.liveWebinarCount > 0) {
                if(Preferences.get(getActivity(),"IS_WEBINAR_COUNT_ENABLED",false)){
                    viewHolder.liveWebinarLL.setVisibility(View.VISIBLE);
                    viewHolder.liveWebinarCount.setText(""+viewHolder.mItem.liveWebinarCount);
                }else {
                    viewHolder.liveWebinarLL.setVisibility(View.GONE);
                }
            } else {
                viewHolder.liveWebinarLL.setVisibility(View.GONE);
            }

            if(viewHolder.mItem.privateLiveClassesCount > 0){
                viewHolder.liveClassLL.setVisibility(View.VISIBLE);
                viewHolder.liveClassCount.setText(""+viewHolder.mItem.privateLiveClassesCount);

            }else {
                viewHolder.liveClassLL.setVisibility(View.GONE);
            }

            String country = CAUtility.getCountry(TimeZone.getDefault());
            // offeringDescriptionArray is parsed as a JSON array of strings, and each one becomes
            // an inflated description row. The container is cleared before adding rows so recycled
            // cards do not stack the previous item's rows.
            if(!viewHolder.mItem.offeringDescriptionArray.trim().equalsIgnoreCase("")){
                try {
                    JSONArray jsonArray = new JSONArray(viewHolder.mItem.offeringDescriptionArray.trim());
                    viewHolder.offerDescriptionDetailLayout.removeAllViews();

                    for(int i=0;i<jsonArray.length();i++){
                        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.premium_description_card,viewHolder.offerDescriptionDetailLayout,false);
                        TextView description = layout.findViewById(R.id.text);
                        description.setText(jsonArray.getString(i));
                        viewHolder.offerDescriptionDetailLayout.addView(layout);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishJobsSilver") || viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishJobsPro")
            || viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishPro")){
                viewHolder.title.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_red));
                viewHolder.offerPriceText.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_red));
                viewHolder.offerBg.setColorFilter(ContextCompat.getColor(getActivity(),R.color.ca_red));
            }else if(viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishSilver")){
                viewHolder.title.setTextColor(Color.parseColor("#800080"));
                viewHolder.offerPriceText.setTextColor(Color.parseColor("#800080"));
                viewHolder.offerBg.setColorFilter(Color.parseColor("#800080"));
            }else if(viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishGold")){
                viewHolder.title.setTextColor(Color.parseColor("#ae7617"));
                viewHolder.offerPriceText.setTextColor(Color.parseColor("#ae7617"));
                viewHolder.offerBg.setColorFilter(Color.parseColor("#ae7617"));
            }else if(viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishPlatinum")){
                viewHolder.title.setTextColor(Color.parseColor("#3c4952"));
                viewHolder.offerPriceText.setTextColor(Color.parseColor("#3c4952"));
                viewHolder.offerBg.setColorFilter(Color.parseColor("#3c4952"));
            }else {
                viewHolder.title.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
                viewHolder.offerPriceText.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
                viewHolder.offerBg.setColorFilter(ContextCompat.getColor(getActivity(),R.color.ca_blue));
            }

            // Price JSON is picked by product name: gold and platinum have their own preference
            // keys and every other plan uses the default pro key, the same choice the buy click
            // makes below.
            String jsonVal = Preferences.get(getActivity(), "KEY_PRO_PLAN_FINAL", "");
            if(viewHolder.mItem.featureName.equals("HelloEnglishGold")){
                jsonVal = Preferences.get(getActivity(),"GOLD_PLAN_FINAL","");
            }else if(viewHolder.mItem.featureName.equals("HelloEnglishPlatinum")){
                jsonVal = Preferences.get(getActivity(),"PLATINUM_PLAN_FINAL","");
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonVal);
                JSONObject threeMonthly = jsonObject.optJSONObject("threeMonthly");
                String currency = threeMonthly.optString("priceCurrency");
                String packagePrice = threeMonthly.optString("packagePrice");
                String discount = threeMonthly.optString("discount", "0");
                String offerString = threeMonthly.optString("offerString", "");
                float basePrice = Float.valueOf(packagePrice);
                String basePriceVal = threeMonthly.optString("basePrice");
                // Shown base price: India with basePrice uses it; otherwise packagePrice is taxed
                // out, e.g. 1180 with tax 18 gives 1000.0, rounded only when displayed.
                if ("india".equalsIgnoreCase(country) && CAUtility.isValidString(basePriceVal)) {
                    basePrice = Float.valueOf(basePriceVal);
                } else {
                    String tax = jsonObject.optString("tax");
                    if (CAUtility.isValidString(tax)) {
                        try {
                            float t = Float.valueOf(tax);
                            basePrice = (100 * Float.valueOf(packagePrice)) / (100 + t);
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                viewHolder.offerLayout.setVisibility(View.GONE);
                viewHolder.offerPriceText.setVisibility(View.GONE);
                float discountValue = 0;
                if(CAUtility.isValidString(discount)){
                    discountValue = Float.valueOf(discount);
                }
                // The market price is shown only when it exceeds the base. For example, a base of
                // 1000 with a discount of 20 gives 100000 / 80 = 1250, shown struck out before the
                // 1000.
                float marketPrice = 0;
                if (discountValue > 0) {
                    marketPrice = (100 * basePrice) / (100 - discountValue);
                }
                if(marketPrice > basePrice){
                    // With an offer string, the struck price, an "Offer price" line and the offer
                    // badge are shown. Without one, both prices share one line and only the first
                    // is struck. The offer views are hidden first because holders are reused.
                    if(CAUtility.isValidString(offerString)){
                        viewHolder.offerText.setText(offerString);
                        SpannableString priceSS = new SpannableString(currency + Math.round(marketPrice));
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        priceSS.setSpan(strikethroughSpan, 0, (currency + Math.round(marketPrice)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        viewHolder.priceText.setText(priceSS);
                        viewHolder.offerPriceText.setText("Offer price: "+currency + Math.round(basePrice));
                        viewHolder.offerPriceText.setVisibility(View.VISIBLE);
                        viewHolder.offerLayout.setVisibility(View.VISIBLE);

                    }else {
                        SpannableString priceSS = new SpannableString(currency + Math.round(marketPrice)+" "+currency + Math.round(basePrice));
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        priceSS.setSpan(strikethroughSpan, 0, (currency + Math.round(marketPrice)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        viewHolder.priceText.setText(priceSS);
                    }
                }else {
                    viewHolder.priceText.setText(currency + Math.round(basePrice));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.viewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getActivity(), CAPremiumDetailsActivity.class);
                    intent.putExtra("product",viewHolder.mItem.featureName);
                    intent.putExtra("title",viewHolder.mItem.featureTitle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });

            // The button is reset to a buyable state on every bind because holders are reused; a
            // purchased plan then gets a disabled, transparent button whose text colour matches
            // the card's colour.
            viewHolder.buyNow.setText("BUY NOW");
            viewHolder.buyNow.setBackgroundResource(R.drawable.button_green_2dp);
            viewHolder.buyNow.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            viewHolder.buyNow.setEnabled(true);

            if(viewHolder.mItem.featureStatus == 1){
                viewHolder.buyNow.setText("Purchased");
                viewHolder.buyNow.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                viewHolder.buyNow.setEnabled(false);

                if(viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishJobsSilver") || viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishJobsPro")
                        || viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishPro")){
                    viewHolder.buyNow.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_red));
                }else if(viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishSilver")){
                    viewHolder.buyNow.setTextColor(Color.parseColor("#800080"));
                }else if(viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishGold")){
                    viewHolder.buyNow.setTextColor(Color.parseColor("#ae7617"));
                }else if(viewHolder.mItem.featureName.equalsIgnoreCase("HelloEnglishPlatinum")){
                    viewHolder.buyNow.setTextColor(Color.parseColor("#3c4952"));
                }else {
                    viewHolder.buyNow.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
                }
            }

            // Records the clicked plan for onActivityResult and passes the matching stored JSON to
            // buildPlanView, which opens the purchase. An empty or invalid preference throws
            // JSONException here, which is only printed, so nothing opens.
            viewHolder.buyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPlan = viewHolder.mItem;
                    Log.d("REvampPlans", "mPlan is " + selectedPlan.toString());
                    String productName = selectedPlan.featureName;
                    boolean isPro = true;
                    String plan = Preferences.get(getActivity(), "KEY_PRO_PLAN_FINAL", "");
                    if (productName.equals("HelloEnglishGold")) {
                        plan = Preferences.get(getActivity(), "GOLD_PLAN_FINAL", "");
                        isPro = false;
                    }else if(productName.equals("HelloEnglishPlatinum")){
                        plan = Preferences.get(getActivity(),"PLATINUM_PLAN_FINAL","");
                        isPro = false;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(plan);
                        buildPlanView(jsonObject, isPro, productName,selectedPlan.featureTitle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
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
            public PremiumListTable mItem;
            public TextView title, priceText, offerText, buyNow, viewDetails, offerPriceText, liveWebinarCount,liveClassCount;
            public RelativeLayout offerLayout;
            public ImageView offerBg;
            public LinearLayout offerDescriptionDetailLayout,liveWebinarLL,liveClassLL;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                title = mView.findViewById(R.id.title);
                liveClassCount = mView.findViewById(R.id.liveClassCount);
                liveWebinarCount = mView.findViewById(R.id.liveWebinarCount);
                offerDescriptionDetailLayout = mView.findViewById(R.id.offerDescriptionDetailLayout);
                priceText = mView.findViewById(R.id.priceText);
                buyNow = mView.findViewById(R.id.buyNow);
                viewDetails = mView.findViewById(R.id.viewDetails);
                offerLayout = mView.findViewById(R.id.offerLayout);
                offerText = mView.findViewById(R.id.offerText);
                offerPriceText = mView.findViewById(R.id.offerPriceText);
                offerBg = mView.findViewById(R.id.offerBg);
                liveWebinarLL = mView.findViewById(R.id.liveWebinarLL);
                liveClassLL = mView.findViewById(R.id.liveClassLL);
            }
        }

        /**
         * Replaces the list reference and redraws; this is the only way a newly assigned list
         * reaches an existing adapter.
         */
        public void refreshValues(ArrayList<PremiumListTable> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Demo cards take 40 percent of the screen width. Items priced in coins lead to a confirmation
     * dialog and a coin deduction; the others go to dispatchPurchase.
     */
    public class DemoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<PremiumListTable> items;

        public DemoListAdapter(ArrayList<PremiumListTable> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d("DEMOEVensts", "onCreateViewHolder ");
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 1) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.he_new_demo_card, parent, false);
                viewHolder = new ViewHolder(item);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                final double screenWidth = getResources().getDisplayMetrics().widthPixels;
                item.getLayoutParams().width = (int) (screenWidth * 0.40);
            } else {
                viewHolder = null;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Log.d("DEMOEVensts", "onBindViewHolder ");
            final ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.mItem = items.get(holder.getAdapterPosition());
            // A one-element array so the click listener created below can read the flag set during
            // binding.
            final Boolean[] isCoins = {false};

            final String country = CAUtility.getCountry(TimeZone.getDefault());

            // Coin items show "For N" with the price rounded and the word "coins"; featurePrice
            // must parse as a float here.
            if (viewHolder.mItem.featureCurrency.trim().equalsIgnoreCase("coins")) {
                viewHolder.mrp.setText("For " + Math.round(Float.valueOf(viewHolder.mItem.featurePrice)));
                viewHolder.price.setText("coins");
                isCoins[0] = true;
            } else {
                viewHolder.getNow.setText(getString(R.string.buy_now));
                String mrp = viewHolder.mItem.featureMrp;
                String price = viewHolder.mItem.featurePrice;
                String planCurrency = viewHolder.mItem.featureCurrency;
                // Outside India the international price fields are used. When the demo class type
                // is "2" and a teacher is set, the teacher's class and demo prices replace them.
                if (!"india".equalsIgnoreCase(country)) {
                    mrp = viewHolder.mItem.internationalMrp;
                    price = viewHolder.mItem.internationalPrice;
                    planCurrency = viewHolder.mItem.internationalCurrency;
                }

                if ("2".equalsIgnoreCase(CAUtility.getDemoClassType()) && teacher != null) {
                    mrp = teacher.classPrice;
                    price = teacher.demoPrice;
                    planCurrency = teacher.currency;
                }

                float mrpAmount = Float.valueOf(mrp);
                float priceAmount = Float.valueOf(price);
                SpannableString priceSS = new SpannableString("For " + planCurrency + Math.round(mrpAmount));

                // The MRP line is hidden and shown again only when the MRP exceeds the price, e.g.
                // MRP 499 and price 299 show a struck "For X499" above "For X299".
                viewHolder.mrp.setVisibility(View.GONE);
                if (mrpAmount > priceAmount) {
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    priceSS.setSpan(strikethroughSpan, 0, ("For "+planCurrency + Math.round(mrpAmount)).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    viewHolder.mrp.setText(priceSS);
                    viewHolder.mrp.setVisibility(View.VISIBLE);
                }

                viewHolder.price.setText("For " + planCurrency + Math.round(priceAmount));
            }

            viewHolder.getNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The coin balance defaults to -1 when unknown and is logged only for coin
                        // items.
                        int coinsLeft = Preferences.get(getActivity(), "USER_TOTAL_COINS_LEFT", -1);
                        HashMap<String,String> map = new HashMap<>();
                        if(isCoins[0]){
                            map.put("CalledFrom","Coins");
                            map.put("CoinsBalance", coinsLeft+"");
                        }else {
                            map.put("CalledFrom","micro_purchase");
                        }
                        CAUtility.event(getActivity(),"DemoCTAClicked",map);
                        CAAnalyticsUtility.sendEvent("Premium","DemoCTAClicked", map.toString());
                    }catch (Exception e){
                        if(CAUtility.isDebugModeOn){
                            e.printStackTrace();
                        }
                    }
                    if (isCoins[0]) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.confirm_purchase_fromCoins);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CAUtility.event(getActivity(),"DemoCTACancelClicked",null);
                                CAAnalyticsUtility.sendEvent("Premium","DemoCTACancelClicked", "");

                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CAUtility.event(getActivity(),"DemoCTAOKClicked",null);
                                CAAnalyticsUtility.sendEvent("Premium","DemoCTAOKClicked", "");

                                if (CAUtility.isConnectedToInternet(getActivity())) {
                                    // The cost is featurePrice cast to int, so 49.9 becomes 49. An
                                    // unknown balance of -1 is below any cost of 0 or more, so it
                                    // always counts as insufficient.
                                    final int coins = Preferences.get(getActivity(), "USER_TOTAL_COINS_LEFT", -1);
                                    int cost = (int) (1 * Float.valueOf(viewHolder.mItem.featurePrice));
                                    if (cost > coins) {
                                        dialog.dismiss();
                                        final String insufficientCoins = getString(R.string.demo_class_coins_insufficient);
                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("CoinsBalance", coins+"");
                                        map.put("CoinsNeeded", cost+"");
                                        CAUtility.event(getActivity(),"DemoCTAInsufficientCoins",map);
                                        CAAnalyticsUtility.sendEvent("Premium","DemoCTAInsufficientCoins", map.toString());

                                        Utilities.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CAUtility.showToast(insufficientCoins);
                                            }
                                        });
                                    } else {
                                        HashMap<String,String> map = new HashMap<>();
                                        CAUtility.event(getActivity(),"DemoCTASufficientCoins",map);
                                        CAAnalyticsUtility.sendEvent("Premium","DemoCTASufficientCoins", map.toString());

                                        // The cost is negated so the coin update subtracts it. The
                                        // loading state is shown before the local update and is
                                        // hidden again in awardDemoClass's UI callbacks.
                                        cost = cost * -1;
                                        UserEarning.EarnedVia earnedVia = UserEarning.EarnedVia.BOOK_DEMO_CLASS;
                                        String userId = UserEarning.getUserId(getActivity());
                                        DatabaseInterface database = new DatabaseInterface(getActivity());
                                        if(getActivity() instanceof CAPlansActivity){
                                            ((CAPlansActivity)getActivity()).setLoadingVisibility(View.VISIBLE);
                                        }
                                        boolean status = database.updateUserCoins(userId, earnedVia, -999, cost, System.currentTimeMillis() + "");
                                        Log.d("AwarClassCheck", "status is " + status);
                                        //Do My Update in Main DB.
                                        if (status) {
                                            // A one-element array lets the background thread hand
                                            // its sync result to the runnable it posts.
                                            // awardDemoClass runs only when the local update and
                                            // the main database sync both return true.
                                            final Boolean[] syncStatus = new Boolean[1];
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    syncStatus[0] = database.startThreadToUpdateInMainDatabase();
                                                    Log.d("AwarClassCheck", "syncStatus val is " + syncStatus[0]);
                                                    Utilities.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if(syncStatus[0]){
                                                                awardDemoClass();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                            thread.start();
                                        }
                                        dialog.dismiss();
                                    }
                                } else {
                                    CAUtility.showToast(getString(R.string.network_error_1));
                                }


                            }
                        });

                        builder.create();
                        // The dialog is shown only while the fragment is attached, since a
                        // detached fragment's activity can be gone.
                        if(!isAdded()){
                            return;
                        }
                        builder.show();

                    } else {
                        dispatchPurchase(viewHolder.mItem);
                    }
                }
            });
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
            public PremiumListTable mItem;
            public TextView mrp, price, getNow;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mrp = mView.findViewById(R.id.mrp);
                price = mView.findViewById(R.id.price);
                getNow = mView.findViewById(R.id.getNow);
            }
        }

        public void refreshValues(ArrayList<PremiumListTable> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Top-up webinar cards keep the width from their layout and show the webinar count as "+N",
     * with the MRP always struck out.
     */
    public class WebinarTopUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<PremiumListTable> items;

        public WebinarTopUpAdapter(ArrayList<PremiumListTable> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 1) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.he_new_livetopup_card, parent, false);
                viewHolder = new ViewHolder(item);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
            } else {
                viewHolder = null;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.mItem = items.get(holder.getAdapterPosition());

            final String country = CAUtility.getCountry(TimeZone.getDefault());

            viewHolder.getNow.setText(getString(R.string.buy_now));
            viewHolder.noOfClasses.setText("+"+viewHolder.mItem.liveWebinarCount);
            viewHolder.type.setText("Webinars");
            String mrp = viewHolder.mItem.featureMrp;
            String price = viewHolder.mItem.featurePrice;
            String planCurrency = viewHolder.mItem.featureCurrency;
            if (!"india".equalsIgnoreCase(country)) {
                mrp = viewHolder.mItem.internationalMrp;
                price = viewHolder.mItem.internationalPrice;
                planCurrency = viewHolder.mItem.internationalCurrency;
            }
            // Price strings are regrouped by the locale chosen from CAUtility: 0 uses US grouping,
            // e.g. 100000 becomes "100,000"; 1 uses English-India; anything else uses the device
            // locale. A non-integer string throws and the raw strings are kept.
            int local = CAUtility.shouldSetEnglishLocaleForString(getActivity());
            try {
                if (local == 0) {
                    price = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(price));
                    mrp = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(mrp));
                } else if (local == 1) {
                    price = NumberFormat.getNumberInstance(new Locale("en", "in")).format(Integer.parseInt(price));
                    mrp = NumberFormat.getNumberInstance(new Locale("en", "in")).format(Integer.parseInt(mrp));
                } else {
                    price = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(price));
                    mrp = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(mrp));
                }
            } catch (Exception e) {}
            SpannableString priceSS = new SpannableString(planCurrency + mrp);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            priceSS.setSpan(strikethroughSpan, 0, (planCurrency + mrp).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            viewHolder.mrp.setText(priceSS);
            viewHolder.price.setText(planCurrency + price);

            viewHolder.getNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Buying follows the same country split as dispatchPurchase.
                    if ("india".equalsIgnoreCase(country)) {
                        fetchPriceAndPay(getActivity(), viewHolder.mItem);
                    } else {
                        startBookDemoPayment(getActivity(), viewHolder.mItem);
                    }
                }
            });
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
            public PremiumListTable mItem;
            public TextView mrp, price, getNow, noOfClasses, type;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mrp = mView.findViewById(R.id.mrp);
                price = mView.findViewById(R.id.price);
                noOfClasses = mView.findViewById(R.id.noOfClasses);
                getNow = mView.findViewById(R.id.getNow);
                type = mView.findViewById(R.id.type);
            }
        }

        public void refreshValues(ArrayList<PremiumListTable> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Live class top-up cards work like the webinar cards but show the private class count, set no
     * type label, and always use fetchPriceAndPay whatever the country.
     */
    public class LiveClassTopUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<PremiumListTable> items;

        public LiveClassTopUpAdapter(ArrayList<PremiumListTable> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 1) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.he_new_livetopup_card, parent, false);
                viewHolder = new ViewHolder(item);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
            } else {
                viewHolder = null;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.mItem = items.get(holder.getAdapterPosition());

            final String country = CAUtility.getCountry(TimeZone.getDefault());

            viewHolder.getNow.setText(getString(R.string.buy_now));
            viewHolder.noOfClasses.setText("+"+viewHolder.mItem.privateLiveClassesCount);
            String mrp = viewHolder.mItem.featureMrp;
            String price = viewHolder.mItem.featurePrice;
            String planCurrency = viewHolder.mItem.featureCurrency;
            if (!"india".equalsIgnoreCase(country)) {
                mrp = viewHolder.mItem.internationalMrp;
                price = viewHolder.mItem.internationalPrice;
                planCurrency = viewHolder.mItem.internationalCurrency;
            }
            int local = CAUtility.shouldSetEnglishLocaleForString(getActivity());
            try {
                if (local == 0) {
                    price = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(price));
                    mrp = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(mrp));
                } else if (local == 1) {
                    price = NumberFormat.getNumberInstance(new Locale("en", "in")).format(Integer.parseInt(price));
                    mrp = NumberFormat.getNumberInstance(new Locale("en", "in")).format(Integer.parseInt(mrp));
                } else {
                    price = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(price));
                    mrp = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.parseInt(mrp));
                }
            } catch (Exception e) {}
            SpannableString priceSS = new SpannableString(planCurrency + mrp);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            priceSS.setSpan(strikethroughSpan, 0, (planCurrency + mrp).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            viewHolder.mrp.setText(priceSS);
            viewHolder.price.setText(planCurrency + price);

            viewHolder.getNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fetchPriceAndPay(getActivity(), viewHolder.mItem);
                }
            });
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
            public PremiumListTable mItem;
            public TextView mrp, price, getNow, noOfClasses;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mrp = mView.findViewById(R.id.mrp);
                price = mView.findViewById(R.id.price);
                noOfClasses = mView.findViewById(R.id.noOfClasses);
                getNow = mView.findViewById(R.id.getNow);
            }
        }

        public void refreshValues(ArrayList<PremiumListTable> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Reacts to the sync broadcast by cancelling any running load with interruption and starting a
     * fresh PlanLoadTask on the shared thread pool, so a late broadcast replaces an earlier load
     * instead of queuing behind it.
     */
    public class PlansSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AwarClassCheck", "onREceive PlansSyncReceiver ");
            if (syncTask != null) {
                syncTask.cancel(true);
            }

            syncTask = new PlanLoadTask();
            syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void onDestroy() {
        // The receiver is removed here rather than in onPause, so it stays registered while the
        // fragment exists and is registered again only if it was cleared.
        super.onDestroy();
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a pending load from redrawing once the view is gone, because a
        // cancelled AsyncTask skips onPostExecute.
        super.onDestroyView();
        if (syncTask != null) {
            syncTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        // Registers the sync receiver once per instance and refreshes the active plan strip on
        // every resume, so a purchase made elsewhere shows up when the user returns.
        super.onResume();
        if (syncReceiver == null) {
            syncReceiver = new PlansSyncReceiver();
            IntentFilter syncFilter = new IntentFilter("com.syleNex.courseList.sync");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, syncFilter);
        }
        showCurrentPlanValidity();
    }
}
