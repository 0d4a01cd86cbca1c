/*
 * Shows a two-column grid of exam choices and, when the screen is hidden, submits the user's
 * learning reasons. The item list and adapter are built lazily the first time the screen becomes
 * visible, with this fragment passed to the adapter as the select listener. On hide, if any index
 * is selected, the stored learning reasons (minus "exam") are joined with the exam set into one
 * response string. That string is saved to preferences, logged to analytics and sent to the server
 * on a background thread. The selected indices survive recreation through the saved instance
 * state.
 */
package com.SyleNex.initial;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.ReasonAdapter;
import unnamed.ReasonItem;
import unnamed.ReasonSelectListener;

/*
 *  Reason Selection Fragment
 */

public class ExamLearningReasonFragment extends InitialSetupFragment implements ReasonSelectListener {
    // List of exams to choose from
    public RecyclerView reasonList;

    // Adapter that provides data to 'reasonList'
    public ReasonAdapter reasonAdapter;

    // Reason items
    public ReasonItem[] reasonItems;

    // List of currently selected items
    public ArrayList<Integer> selectedIndices = new ArrayList<>();

    /**
     * Set in onSelect to 1 when the tapped item's reason is exactly "exam", otherwise 0.
     */
    public int reasonStatus = 0;
    /**
     * Its entries become the "exam:" part of the response; as a HashSet its iteration order, and
     * so the joined order, is not fixed.
     */
    public Set<String> examLearningSet = new HashSet();
    /**
     * Reset to empty in onCreateView and rebuilt by submitReasons.
     */
    public String overallUserResponse = "";
    public String learningUserResponse = "";
    public String examResponseVal = "";


    public TextView headingView;

    /**
     * Builds nine items, each pairing a string resource and a shared icon with two text values
     * passed to ReasonItem.
     */
    public final void createReasonItems() {
        reasonItems = new ReasonItem[]{new ReasonItem(R.string.IELTS, R.drawable.ic_description_black_24dp,"IELTS","IELTS"),
                new ReasonItem(R.string.TOEFL, R.drawable.ic_description_black_24dp,"TOEFL","TOEFL"),
                new ReasonItem(R.string.Bank_PO, R.drawable.ic_description_black_24dp,"Bank PO","Bank PO"),
                new ReasonItem(R.string.ssc, R.drawable.ic_description_black_24dp,"SSC","SSC"),
                new ReasonItem(R.string.pte, R.drawable.ic_description_black_24dp,"PTE","PTE"),
                new ReasonItem(R.string.oet, R.drawable.ic_description_black_24dp,"OET","OET"),
                new ReasonItem(R.string.gmat, R.drawable.ic_description_black_24dp,"GMAT","GMAT"),
                new ReasonItem(R.string.GRE, R.drawable.ic_description_black_24dp,"GRE","GRE"),
                new ReasonItem(R.string.GRE, R.drawable.ic_description_black_24dp,"Other","ex other")};

    }

    public final void sendReasonResponse(final String response) {
        // A fire-and-forget call: it uses the application context, so it does not depend on the
        // fragment still being attached, and its result is ignored.
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CAApplication application = CAApplication.getApplication();
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("pref", "true"));
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(application)));
                parameters.add(new CAServerParameter("response", response));
                CAServerInterface.callPHPAction(application, "insertUserResponse", parameters);
            }
        });
        networkThread.start();
    }

    @Override
    public boolean canLoadNext() {
        return (selectedIndices.size() > 0);
    }

    @Override
    public void setVisibility(boolean visible) {
        if (visible) {
            // The adapter is built only once per view; onDestroyView nulls it so a recreated view
            // gets a new adapter on its new list.
            if (reasonAdapter == null) {
                createReasonItems();
                if (reasonItems != null) {
                    reasonAdapter = new ReasonAdapter(this, this);
                    reasonList.setAdapter(reasonAdapter);
                }
            }
        } else {
            // Reasons are submitted only when leaving the screen and only if at least one index is
            // selected.
            if (selectedIndices.size() > 0) {
                submitReasons();
            }
        }
    }
    public final void submitReasons() {
        CAApplication application = CAApplication.getApplication();
        Set<String> learnEnglishReasons = Preferences.get(application, "LEARN_ENGLISH_REASON", new HashSet<String>());
        learnEnglishReasons.remove("exam");
        Iterator<String> iterator = learnEnglishReasons.iterator();
        String mValue = "";
        // Joins each stored reason with a trailing semicolon, for example {"travel","work"} gives
        // "travel;work;" in set order.
        while (iterator.hasNext()) {
            mValue += iterator.next().toString() + ";";
        }
        learningUserResponse = mValue;
        String examValue = "";
        Iterator<String> mExamLearningItem = examLearningSet.iterator();
        while (mExamLearningItem.hasNext()) {
            // Exam names are comma-joined, for example "A,B,", and the "exam:" prefix is added
            // only when at least one exists.
            examValue += mExamLearningItem.next().toString() + ",";
        }
        if (!TextUtils.isEmpty(examValue)) {
            examValue = "exam:" + examValue;
        }
        examResponseVal = examValue;
        Log.d("ExamLRSCREn", "examResponseVal is " + examValue);
        overallUserResponse = learningUserResponse + examResponseVal;
        // Example: "travel;exam:A,B," becomes "travel;exam:A,B;"; with no exams the string keeps
        // the semicolon ending from the reasons part, or stays empty.
        if (overallUserResponse.endsWith(",")) {
            overallUserResponse = overallUserResponse.substring(0, overallUserResponse.lastIndexOf(",")) + ";";
        }

        Bundle params = new Bundle();
        params.putString("Reason", overallUserResponse);
        FirebaseAnalytics.getInstance(application).logEvent( "ExamNameSubmitted", params);
        CAAnalyticsUtility.sendEvent("InitialScreens", "ExamNameSubmitted", "");

        // The full combined string is kept under its own preference key alongside the analytics
        // and server copies.
        Preferences.put(getActivity(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", overallUserResponse);
        Bundle bundle = new Bundle();
        bundle.putString("value", overallUserResponse);
        CAUtility.appEventsLogger("WhyLearn", bundle);
        sendReasonResponse(overallUserResponse);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("InNewSc", " exam onCreateView");
        // Restores the indices saved in onSaveInstanceState before the view is rebuilt.
        if (savedInstanceState != null) {
            selectedIndices = savedInstanceState.getIntegerArrayList("selectedIndices");
        }
        View view = inflater.inflate(R.layout.fragment_exam_learning_reason_selection, container, false);
        reasonList = view.findViewById(R.id.list_exam_learning_reasons);
        headingView = view.findViewById(R.id.heading);
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        headingView.setTypeface(typeface);


        // Set layout and RecyclerView
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2, 32, true);
        reasonList.addItemDecoration(decoration);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        reasonList.setLayoutManager(layoutManager);

        // Each new view starts with empty response strings, so a rebuilt screen does not append to
        // an earlier submission.
        learningUserResponse = "";
        overallUserResponse = "";
        examResponseVal = "";

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the next visible call to setVisibility rebuild it for the new
        // view.
        reasonAdapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("selectedIndices", selectedIndices);
    }

    @Override
    public void onSelect(int index, ReasonItem item) {
        Bundle params = new Bundle();
        params.putString("Reason", item.reason);
        Log.d("ExamLRSCREn", "value Reason is " + item.reason+"; "+reasonStatus);
        if (item.reason.equals("exam") ) {
            reasonStatus = 1;
        }  else {
            reasonStatus = 0;
        }
        FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialExamSelected", params);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialReasonEnglishSelected", "Reason=" + item.reason);
    }
}
