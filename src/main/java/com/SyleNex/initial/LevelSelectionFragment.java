/*
 * Lets the user pick one of three proficiency cards during initial setup and passes the choice to
 * the hosting setup activity. onCreateView wires each card to setLevel and then restores an
 * earlier choice, from the saved instance state first and otherwise from the stored preference.
 * Restoring brings back the tick and highlight after recreation or a return visit. setLevel is the
 * single place that updates the visuals, writes preferences, copies the level onto the activity
 * and reveals its next button. canLoadNext stays false until setLevel has run at least once.
 */
package com.SyleNex.initial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

public class LevelSelectionFragment extends InitialSetupFragment {
    /**
     * Raw level key as passed to setLevel ("beginner", "intermediate" or "expert"); kept across
     * recreation by onSaveInstanceState.
     */
    public String selectedLevel;
    /**
     * Set by setLevel and never cleared, so once a card is tapped or a stored level is restored
     * the setup flow may advance.
     */
    public boolean levelSelected;
    public RelativeLayout beginnerTickLayout, intermediateTickLayout, expertTickLayout;
    public CardView beginnerCard;
    public CardView intermediateCard;
    public CardView expertCard;
    public FirebaseAnalytics analytics;

    public LevelSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean canLoadNext() {
        return levelSelected;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level_selection, container, false);

        beginnerCard = (CardView) view.findViewById(R.id.beginner);
        intermediateCard = (CardView) view.findViewById(R.id.intermediate);
        expertCard = (CardView) view.findViewById(R.id.expert);
        beginnerTickLayout = (RelativeLayout) view.findViewById(R.id.tickLayout1);
        intermediateTickLayout = (RelativeLayout) view.findViewById(R.id.tickLayout2);
        expertTickLayout = (RelativeLayout) view.findViewById(R.id.tickLayout3);

        beginnerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLevel("beginner");
            }
        });

        intermediateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLevel("intermediate");
            }
        });

        expertCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLevel("expert");
            }
        });

        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent("InitialLevelSelectionScreenShown", null);

        // A saved bundle wins over the stored preference, so the in-memory choice survives
        // recreation even if the preference holds an older value.
        if (savedInstanceState != null) {
            selectedLevel = savedInstanceState.getString("selectedLevel");
        } else {
            selectedLevel = Preferences.get(getActivity(), "INITIAL_SELECTED_LEVEL", "");
        }

        // Skipped when nothing was stored (empty default), which leaves every tick hidden and
        // canLoadNext false.
        if (CAUtility.isValidString(selectedLevel)) {
            setLevel(selectedLevel);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedLevel", selectedLevel);
    }

    /**
     * Sets user selected level in shared preferences and mark level selected
     * @param level user level
     */
    public final void setLevel(String level){
        levelSelected = true;
        selectedLevel = level;
        // Matching ignores case, and any value that is neither "expert" nor "intermediate" falls
        // through to the beginner branch. Each branch shows only its own tick and sets the first
        // child of the other two cards to half opacity.
        if("expert".equalsIgnoreCase(level)){
            beginnerTickLayout.setVisibility(View.GONE);
            intermediateTickLayout.setVisibility(View.GONE);
            expertTickLayout.setVisibility(View.VISIBLE);
            beginnerCard.getChildAt(0).setAlpha((float) 0.5);
            intermediateCard.getChildAt(0).setAlpha((float) 0.5);
            expertCard.getChildAt(0).setAlpha((float) 1.0);
            // The stored label differs from the key: "expert" is saved as "Advanced" under
            // USER_INITIAL_LEVEL, while the raw key is written to INITIAL_SELECTED_LEVEL further
            // down.
            Preferences.put(getActivity(), "USER_INITIAL_LEVEL", "Advanced");
        }else if("intermediate".equalsIgnoreCase(level)){
            beginnerTickLayout.setVisibility(View.GONE);
            intermediateTickLayout.setVisibility(View.VISIBLE);
            expertTickLayout.setVisibility(View.GONE);
            beginnerCard.getChildAt(0).setAlpha((float) 0.5);
            intermediateCard.getChildAt(0).setAlpha((float) 1.0);
            expertCard.getChildAt(0).setAlpha((float) 0.5);
            Preferences.put(getActivity(), "USER_INITIAL_LEVEL", "Intermediate");
        } else {
            beginnerTickLayout.setVisibility(View.VISIBLE);
            intermediateTickLayout.setVisibility(View.GONE);
            expertTickLayout.setVisibility(View.GONE);
            beginnerCard.getChildAt(0).setAlpha((float) 1.0);
            intermediateCard.getChildAt(0).setAlpha((float) 0.5);
            expertCard.getChildAt(0).setAlpha((float) 0.5);
            Preferences.put(getActivity(), "USER_INITIAL_LEVEL", "Beginner");
        }

        ((InitialSetupActivityDynamic) getActivity()).selectedLevel = selectedLevel;
        // The next button and the raw-level preference are only touched while the fragment is
        // attached to its activity.
        if(isAdded()) {
            ((InitialSetupActivityDynamic) getActivity()).showNextButton();
            Preferences.put(getActivity(), "INITIAL_SELECTED_LEVEL", selectedLevel);
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        // The screen name is sent only when the page becomes visible, not when it is hidden.
        if(visible) {
            CAAnalyticsUtility.sendScreenName(getActivity(), "LevelSelectionFragment");
        }
    }
}
